/*
 * Models one order line: product identity, quantity and unit, unit price, discount percentage and
 * limit, complementary quantity, promotion and pricing flags, plus tax, weight and surcharge
 * values. informacoesProduto renders the line as HTML, taking decimal places from the given
 * Empresa; the rest are plain getters and setters. Flags are compared with "S", so any other
 * value, including null, counts as no.
 */
package seldalia.xprocessmobile.model;

import seldalia.xprocessmobile.util.HtmlFormat;
import seldalia.xprocessmobile.util.Util;

public class PedidoProduto{

	private int idPedidoProduto;
	private int idPedido;
	private int idProdutoLocal;
	private int idProduto;	
	private String dsDescricaoComercial;
	private double qtde;
	private String unidade;
	private double vlUnidade;
	private double vlDesconto;
	private double vlDescontoMax;
	/**
	 * Kept apart from vlUnidade; the summary and subtotal read only vlUnidade.
	 */
	private double vlUnidadeOriginal;
	private String inTabelaPreco;
	private double qtdePedidoComplementar;
	private int idPromocao;
	private String inVendaFracionada;
	private String inControleQuantidade;
	private double qtdUnidadeMultiplo;
		
	private double vlIcmsSubst;
	private double vlPesoBruto;
	private double vlIpi;
	private double vlAcrescimoAdicional;
	

	
	/**
	 * Zeroes the complementary quantity, promotion id, tax, weight and surcharge values; strings
	 * such as unidade and the flags stay null until set, and a null unidade prints as "null" in
	 * the summary.
	 */
	public PedidoProduto(){		
		super();
		
		//Inicia Variáveis		
		this.qtdePedidoComplementar = 0;
		this.idPromocao = 0;
		
		this.vlIcmsSubst = 0;
		this.vlPesoBruto = 0;
		this.vlIpi = 0;
		this.vlAcrescimoAdicional = 0;
		
	}

	public int getIdPedidoProduto() {
		return idPedidoProduto;
	}

	public void setIdPedidoProduto(int idPedidoProduto) {
		this.idPedidoProduto = idPedidoProduto;
	}

	public int getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(int idPedido) {
		this.idPedido = idPedido;
	}

	public int getIdProdutoLocal() {
		return idProdutoLocal;
	}

	public void setIdProdutoLocal(int idProdutoLocal) {
		this.idProdutoLocal = idProdutoLocal;
	}

	public String getDsDescricaoComercial() {
		return dsDescricaoComercial;
	}

	public void setDsDescricaoComercial(String dsDescricaoComercial) {
		this.dsDescricaoComercial = dsDescricaoComercial;
	}

	public double getQtde() {
		return qtde;
	}

	public void setQtde(double qtde) {
		this.qtde = qtde;
	}
	
	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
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
	
	public double getVlDescontoMax() {
		return vlDescontoMax;
	}

	public void setVlDescontoMax(double vlDescontoMax) {
		this.vlDescontoMax = vlDescontoMax;
	}

	public int getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(int idProduto) {
		this.idProduto = idProduto;
	}
	
	/**
	 * empresa must not be null, since its value decimal count is read on every call.
	 */
	public String informacoesProduto(Empresa empresa){
		// Gross line total from quantity times unit price, e.g. 3 x 10.00 = 30.00.
		double vlTotal = this.getQtde() * this.getVlUnidade();
		// vlDesconto is a percentage of the gross total: 10% of 30.00 leaves a subtotal of 27.00.
		// ICMS, IPI, weight and the extra surcharge don't enter this figure.
		double vlSubtotal = 
			vlTotal - 
			((this.getVlDesconto() * vlTotal) / 100);
					
		// Quantities use empresa's quantity decimal count only when inVendaFracionada is "S",
		// otherwise 0 decimals, and the complementary quantity, shown in red with an asterisk only
		// when above 0, follows the same rule. The promotion note appears when idPromocao is above
		// 0 and the price-table note when inTabelaPreco is "S". "Valor" shows the unit price, not
		// the line total, and the discount is printed with 4 decimals.
		String msg = 
			"<br>" + HtmlFormat.negrito(this.getIdProduto()  + " - " +
				this.getDsDescricaoComercial()) +
				(this.getIdPromocao() > 0
					? 
					HtmlFormat.cor(
						HtmlFormat.negrito(
								HtmlFormat.italico(
									" (Produto em Promoção)"
								)
						),
						"blue"
					)
					: 
					""
				) +
				"<br>" + 
			HtmlFormat.negrito("Qtde.: ") +
				Util.formatarNumero(this.getQtde(), 
						("S".equals(this.getInVendaFracionada())
								? empresa.getQtdeCasasDecimaisQtde() 
								: 0 )) + " " + this.getUnidade()					
				+ (this.getQtdePedidoComplementar() > 0 
					? HtmlFormat.cor(
						HtmlFormat.italico(
							" (*" + Util.formatarNumero(this.getQtdePedidoComplementar(), 
								("S".equals(this.getInVendaFracionada())
										? empresa.getQtdeCasasDecimaisQtde() 
										: 0 )) + " " + this.getUnidade() + ")"				
						),
						"red"
					)
					: 
					""
				)
				+ 
			"<br>" +  
			HtmlFormat.negrito("Valor: ") + Util.formatarDinheiro(this.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()) +
			"<br>" +  
			HtmlFormat.negrito("Desc.: ") + Util.formatarNumero(this.getVlDesconto(), 4) + "%"
			+ 
			("S".equals(this.getInTabelaPreco()) 
				? 
				HtmlFormat.negrito(
					HtmlFormat.italico(
						" (Desconto concedido pela Tabela de Preços do Cliente)"
					)
				)  
				: 
				""			
		)
	+  
			"<br>" + 
			HtmlFormat.negrito("SubTotal: ") + Util.formatarDinheiro(vlSubtotal, empresa.getQtdeCasasDecimaisValor()) +					
			"<br>";
		
		// The string starts and ends with <br>, so summaries of several lines can be concatenated
		// directly.
		return msg;

	}

	public double getVlUnidadeOriginal() {
		return vlUnidadeOriginal;
	}

	public void setVlUnidadeOriginal(double vlUnidadeOriginal) {
		this.vlUnidadeOriginal = vlUnidadeOriginal;
	}

	public double getQtdePedidoComplementar() {
		return qtdePedidoComplementar;
	}

	public void setQtdePedidoComplementar(double qtdePedidoComplementar) {
		this.qtdePedidoComplementar = qtdePedidoComplementar;
	}

	public String getInTabelaPreco() {
		return inTabelaPreco;
	}

	public void setInTabelaPreco(String inTabelaPreco) {
		this.inTabelaPreco = inTabelaPreco;
	}
	
	public int getIdPromocao() {
		return idPromocao;
	}

	public void setIdPromocao(int idPromocao) {
		this.idPromocao = idPromocao;
	}

	public String getInVendaFracionada() {
		return inVendaFracionada;
	}

	public void setInVendaFracionada(String inVendaFracionada) {
		this.inVendaFracionada = inVendaFracionada;
	}

	public String getInControleQuantidade() {
		return inControleQuantidade;
	}

	public void setInControleQuantidade(String inControleQuantidade) {
		this.inControleQuantidade = inControleQuantidade;
	}

	public double getQtdUnidadeMultiplo() {
		return qtdUnidadeMultiplo;
	}

	public void setQtdUnidadeMultiplo(double qtdUnidadeMultiplo) {
		this.qtdUnidadeMultiplo = qtdUnidadeMultiplo;
	}

	public double getVlIcmsSubst() {
		return vlIcmsSubst;
	}

	public void setVlIcmsSubst(double vlIcmsSubst) {
		this.vlIcmsSubst = vlIcmsSubst;
	}

	public double getVlPesoBruto() {
		return vlPesoBruto;
	}

	public void setVlPesoBruto(double vlPesoBruto) {
		this.vlPesoBruto = vlPesoBruto;
	}

	public double getVlIpi() {
		return vlIpi;
	}

	public void setVlIpi(double vlIpi) {
		this.vlIpi = vlIpi;
	}

	public double getVlAcrescimoAdicional() {
		return vlAcrescimoAdicional;
	}

	public void setVlAcrescimoAdicional(double vlAcrescimoAdicional) {
		this.vlAcrescimoAdicional = vlAcrescimoAdicional;
	}

	

	
	
}
