/*
 * Holds one payment method as plain fields with getters and setters; the only other method returns
 * the description wrapped in newlines.
 */
package seldalia.xprocessmobile.model;

public class ModalidadePagamento{
	
	private int idModalidadePagamentoLocal;
	private int idModalidadePagamento;
	private String dsModalidadePagamento;
	private String inAtivo;
	private int idEmpresaLocal;
	private String inModalidadeAvista;
	private String inFaturado;
	private double vlJuros;
	private double vlValor;
	/**
	 * Stays 0 until a setter assigns it; nothing in this class links it to an order instance.
	 */
	private int idPedidoModalidadePagamento;
	
	/**
	 * Sets both flags to "N" and the interest, value and order-link id to 0; the local and remote
	 * ids, the company id, the description and inAtivo keep Java defaults, so those two strings
	 * stay null until set.
	 */
	public ModalidadePagamento(){		
		super();		
		this.inModalidadeAvista = "N";
		this.inFaturado = "N";
		this.vlJuros = 0;
		this.vlValor = 0;
		this.idPedidoModalidadePagamento = 0;
	}
	
	
	public int getIdModalidadePagamentoLocal() {
		return idModalidadePagamentoLocal;
	}

	public void setIdModalidadePagamentoLocal(int idModalidadePagamentoLocal) {
		this.idModalidadePagamentoLocal = idModalidadePagamentoLocal;
	}

	public int getIdModalidadePagamento() {
		return idModalidadePagamento;
	}

	public void setIdModalidadePagamento(int idModalidadePagamento) {
		this.idModalidadePagamento = idModalidadePagamento;
	}

	public String getDsModalidadePagamento() {
		return dsModalidadePagamento;
	}

	public void setDsModalidadePagamento(String dsModalidadePagamento) {
		this.dsModalidadePagamento = dsModalidadePagamento;
	}

	public String getInAtivo() {
		return inAtivo;
	}

	public void setInAtivo(String inAtivo) {
		this.inAtivo = inAtivo;
	}
	
	public int getIdEmpresaLocal() {
		return idEmpresaLocal;
	}
	
	public void setIdEmpresaLocal(int idEmpresaLocal) {
		this.idEmpresaLocal = idEmpresaLocal;
	}
	
	/**
	 * Concatenation turns a description of "Cash" into "\nCash\n"; a null description gives
	 * "\nnull\n" rather than an exception.
	 */
	public String informacoesModalidadePagamento(){
		return "\n" + getDsModalidadePagamento() + "\n";
	}

	public String getInModalidadeAvista() {
		return inModalidadeAvista;
	}

	public void setInModalidadeAvista(String inModalidadeAvista) {
		this.inModalidadeAvista = inModalidadeAvista;
	}

	public String getInFaturado() {
		return inFaturado;
	}

	public void setInFaturado(String inFaturado) {
		this.inFaturado = inFaturado;
	}

	public double getVlJuros() {
		return vlJuros;
	}

	public void setVlJuros(double vlJuros) {
		this.vlJuros = vlJuros;
	}

	public double getVlValor() {
		return vlValor;
	}

	public void setVlValor(double vlValor) {
		this.vlValor = vlValor;
	}


	public int getIdPedidoModalidadePagamento() {
		return idPedidoModalidadePagamento;
	}

	public void setIdPedidoModalidadePagamento(int idPedidoModalidadePagamento) {
		this.idPedidoModalidadePagamento = idPedidoModalidadePagamento;
	}
	
}
