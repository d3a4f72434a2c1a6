/*
 * Holds one row of a product's sales history: quantities, prices, discount, dates, and the related
 * customer and product. It renders the row as an HTML fragment in one of two layouts. Formatting
 * is delegated to HtmlFormat and Util, and the caller's Empresa supplies the decimal precision for
 * quantities.
 */
package seldalia.xprocessmobile.model;

import seldalia.xprocessmobile.util.HtmlFormat;
import seldalia.xprocessmobile.util.Util;

public class HistoricoVendasProduto {
	private int idEntidadeLocal = 0;
	private int idProdutoLocal = 0;
	/**
	 * Quantities and values are doubles that are displayed as stored. The class never derives the
	 * total from the quantity and unit price, so the fields are not checked against each other.
	 */
	private double qtdeVendida = 0;
	private String dtVenda = "";
	private int nrPedido = 0;
	private double vlUnidade = 0;
	/**
	 * Two discount fields are kept side by side. The display shows vlDescontoCalculado as money
	 * and vlDesconto followed by a "%" sign, so this one holds the percentage.
	 */
	private double vlDesconto  = 0;
    private double vlDescontoCalculado  = 0;
	private String dsDescricaoComercial = "";
	private double vlTotalVendido = 0;
	private int idProduto = 0;
	private String nmCliente = "";
	private String dtUltimaCompra = "";

	public int getIdEntidadeLocal() {
		return idEntidadeLocal;
	}

	public void setIdEntidadeLocal(int idEntidadeLocal) {
		this.idEntidadeLocal = idEntidadeLocal;
	}

	public int getIdProdutoLocal() {
		return idProdutoLocal;
	}

	public void setIdProdutoLocal(int idProdutoLocal) {
		this.idProdutoLocal = idProdutoLocal;
	}

	public double getQtdeVendida() {
		return qtdeVendida;
	}

	public void setQtdeVendida(double qtdeVendida) {
		this.qtdeVendida = qtdeVendida;
	}

	public String getDtVenda() {
		return dtVenda;
	}

	public void setDtVenda(String dtVenda) {
		this.dtVenda = dtVenda;
	}

	public int getNrPedido() {
		return nrPedido;
	}

	public void setNrPedido(int nrPedido) {
		this.nrPedido = nrPedido;
	}

	public double getVlUnidade() {
		return vlUnidade;
	}

	public void setVlUnidade(double vlUnidade) {
		this.vlUnidade = vlUnidade;
	}

	public double getVlDesconto() {
		return vlDesconto;
	}

	public void setVlDesconto(double vlDesconto) {
		this.vlDesconto = vlDesconto;
	}

	public double getVlDescontoCalculado() {
		return vlDescontoCalculado;
	}

	public void setVlDescontoCalculado(double vlDescontoCalculado) {
		this.vlDescontoCalculado = vlDescontoCalculado;
	}

	public String getDtUltimaCompra() {
		return dtUltimaCompra;
	}

	public void setDtUltimaCompra(String dtUltimaCompra) {
		this.dtUltimaCompra = dtUltimaCompra;
	}

	public double getVlTotalVendido() {
		return vlTotalVendido;
	}

	public void setVlTotalVendido(double vlTotalVendido) {
		this.vlTotalVendido = vlTotalVendido;
	}
	
	public String getDsDescricaoComercial() {
		return dsDescricaoComercial;
	}

	public void setDsDescricaoComercial(String dsDescricaoComercial) {
		this.dsDescricaoComercial = dsDescricaoComercial;
	}

	public String getNmCliente() {
		return nmCliente;
	}

	public void setNmCliente(String nmCliente) {
		this.nmCliente = nmCliente;
	}

	public int getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(int idProduto) {
		this.idProduto = idProduto;
	}

    /**
     * Order-centred layout: order number, customer, date, quantity, unit value, discount and
     * total. pEmpresa must be non-null, since its getQtdeCasasDecimaisQtde() is called. With the
     * default precision of 2, the quantity is formatted with 2 decimals, while the discount
     * percentage always uses a fixed 2 regardless of the company setting.
     */
    public String informacoesHistoricoVendasProduto(Empresa pEmpresa){
        return "<br>" + HtmlFormat.negrito("Nº Pedido Externo: ") + this.getNrPedido() +
                "<br>" + HtmlFormat.negrito("Cliente: ") + this.getNmCliente() +
                "<br>" + HtmlFormat.negrito("Data: ") + this.getDtVenda() +
                "<br>" + HtmlFormat.negrito("Quantidade: ") +
                Util.formatarNumero(this.getQtdeVendida(), pEmpresa.getQtdeCasasDecimaisQtde()) +
                "<br>" + HtmlFormat.negrito("Valor: ") +
                Util.formatarDinheiro((this.getVlUnidade())) + "<br>" + HtmlFormat.negrito("Desconto: ") +
                Util.formatarDinheiro(this.getVlDescontoCalculado()) + " (" + Util.formatarNumero(this.getVlDesconto(), 2) + "%)<br>" +
                HtmlFormat.negrito("Total: ") + Util.formatarDinheiro(this.getVlTotalVendido()) + "<br>";
    }

    /**
     * Product-centred layout: it shows the product description, quantity, vlTotalVendido under the
     * "Valor" label, and dtUltimaCompra. It omits order number, customer, unit price and discount.
     * Quantity precision again comes from pEmpresa, which must be non-null.
     */
    public String informacoesHistoricoVendasProdutoCliente(Empresa pEmpresa){
        return "<br>" + HtmlFormat.negrito("Produto: ") + this.getDsDescricaoComercial() +
                "<br>" + HtmlFormat.negrito("Quantidade: ") +
                Util.formatarNumero(this.getQtdeVendida(), pEmpresa.getQtdeCasasDecimaisQtde()) +
                "<br>" + HtmlFormat.negrito("Valor: ") + Util.formatarDinheiro((this.getVlTotalVendido()))  +
                "<br>" + HtmlFormat.negrito("Última Compra: ") + this.getDtUltimaCompra() + "<br>";
    }
}
