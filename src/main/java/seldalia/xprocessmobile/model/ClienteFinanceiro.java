/*
 * Holds one receivable installment of a customer and renders it as an HTML fragment:
 * informacoesClienteFinanceiro joins labelled values with <br> tags, using HtmlFormat for bold
 * labels and colour and Util for money formatting.
 */
package seldalia.xprocessmobile.model;

import seldalia.xprocessmobile.util.HtmlFormat;
import seldalia.xprocessmobile.util.Util;

public class ClienteFinanceiro {

	private int idEntidadeLocal;
	private String dsDocumento;
	private String dsNumeroParcela;
	private String dtVencimento;
	private double vlValor;
	private boolean vencido = false;
	private double vlValorComJuros;

	public int getIdEntidadeLocal() {
		return idEntidadeLocal;
	}
	public void setIdEntidadeLocal(int idEntidadeLocal) {
		this.idEntidadeLocal = idEntidadeLocal;
	}
	public String getDsDocumento() {
		return dsDocumento;
	}
	public void setDsDocumento(String dsDocumento) {
		this.dsDocumento = dsDocumento;
	}
	public String getDsNumeroParcela() {
		return dsNumeroParcela;
	}
	public void setDsNumeroParcela(String dsNumeroParcela) {
		this.dsNumeroParcela = dsNumeroParcela;
	}
	public String getDtVencimento() {
		return dtVencimento;
	}
	public void setDtVencimento(String dtVencimento) {
		this.dtVencimento = dtVencimento;
	}
	public double getVlValor() {
		return vlValor;
	}
	public void setVlValor(double vlValor) {
		this.vlValor = vlValor;
	}
	public boolean isVencido() {
		return vencido;
	}
	public void setVencido(boolean vencido) {
		this.vencido = vencido;
	}
	
	/**
	 * Builds the text by string concatenation, so a null text field prints as "null". The interest
	 * lines appear only when vlValorComJuros is above 0, so at its default of 0 they are skipped.
	 * Example: vlValor 100.0 and vlValorComJuros 110.0 add Juros of 10.0 and Total of 110.0, each
	 * formatted by Util.formatarDinheiro.
	 */
	public String informacoesClienteFinanceiro() {
        String result = "<br>";
        
        result += HtmlFormat.negrito("Documento: ") + getDsDocumento() + "<br>";
        result += HtmlFormat.negrito("Nº Parcela: ") + getDsNumeroParcela() + "<br>";
        result += HtmlFormat.negrito("Vencimento: ") + getDtVencimento() + "<br>";
        result += HtmlFormat.negrito("Valor: ") + Util.formatarDinheiro(getVlValor());

        if (getVlValorComJuros() > 0) {
            result += "<br>" + HtmlFormat.negrito("Juros: ") + Util.formatarDinheiro(getVlValorComJuros() - getVlValor());
            result += "<br>" + HtmlFormat.negrito("Total: ") + Util.formatarDinheiro(getVlValorComJuros());
        }

        result = result + "<br>";
        
        // Overdue installments get colour #FF0000; otherwise an empty colour string is passed, and
        // its effect depends on HtmlFormat.cor.
        return HtmlFormat.cor(result, isVencido() ? "#FF0000" : "");
    }
	
	public double getVlValorComJuros() {
		return vlValorComJuros;
	}
	public void setVlValorComJuros(double vlValorComJuros) {
		this.vlValorComJuros = vlValorComJuros;
	}
	
}
