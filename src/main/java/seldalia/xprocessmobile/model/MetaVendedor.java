/*
 * Holds one monthly goal record as plain fields with getters and setters: month and year numbers,
 * goal, achieved and discount amounts, a monthly discount limit, and a synchronisation date kept
 * as text; nothing here computes or validates.
 */
package seldalia.xprocessmobile.model;

public class MetaVendedor {
	
	private int idMetaVendedor;
	private int idEmpresaLocal;
	/**
	 * Month and year are stored exactly as given; no range check happens here, so a month of 13 or
	 * a year of 0 is accepted.
	 */
	private int nrMes;
	private int nrAno;

	private double vlMeta;
	private double vlApurado;

	private double vlDesconto;

	private double vlLimiteDescontoMensal;
	
	private String dtSincronizacao;
	
	/**
	 * Sets every number to zero and the date to an empty string, so a fresh instance has no null
	 * field and reads as an empty record until setters fill it.
	 */
	public MetaVendedor(){		
		super();
		
		//Inicia Variáveis
		this.idMetaVendedor = 0;
		this.idEmpresaLocal = 0;
		this.nrMes = 0;
		this.nrAno = 0;
		this.vlMeta = 0;
		this.vlApurado = 0;
		this.vlDesconto = 0;
		this.vlLimiteDescontoMensal = 0;
		this.dtSincronizacao = "";
				
	}
		
	public int getIdMetaVendedor() {
		return idMetaVendedor;
	}
	public void setIdMetaVendedor(int idMetaVendedor) {
		this.idMetaVendedor = idMetaVendedor;
	}
	public int getIdEmpresaLocal() {
		return idEmpresaLocal;
	}
	public void setIdEmpresaLocal(int idEmpresaLocal) {
		this.idEmpresaLocal = idEmpresaLocal;
	}
	public int getNrMes() {
		return nrMes;
	}
	public void setNrMes(int nrMes) {
		this.nrMes = nrMes;
	}
	public int getNrAno() {
		return nrAno;
	}
	public void setNrAno(int nrAno) {
		this.nrAno = nrAno;
	}
	public double getVlMeta() {
		return vlMeta;
	}
	public void setVlMeta(double vlMeta) {
		this.vlMeta = vlMeta;
	}
	public double getVlApurado() {
		return vlApurado;
	}
	public void setVlApurado(double vlApurado) {
		this.vlApurado = vlApurado;
	}
	public double getVlDesconto() {
		return vlDesconto;
	}
	public void setVlDesconto(double vlDesconto) {
		this.vlDesconto = vlDesconto;
	}
	public double getVlLimiteDescontoMensal() {
		return vlLimiteDescontoMensal;
	}
	public void setVlLimiteDescontoMensal(double vlLimiteDescontoMensal) {
		this.vlLimiteDescontoMensal = vlLimiteDescontoMensal;
	}
	public String getDtSincronizacao() {
		return dtSincronizacao;
	}
	public void setDtSincronizacao(String dtSincronizacao) {
		this.dtSincronizacao = dtSincronizacao;
	}	

}
