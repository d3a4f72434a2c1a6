/*
 * Carries one customer record as a serializable bean: every field has a plain getter and setter
 * with no checks, so a value is whatever the caller last stored. Yes/no flags are kept as strings
 * with defaults such as "S" and "N", numbers start at zero and most text starts empty. The two
 * lists start null until set and are shared by reference. Implementing Serializable lets the whole
 * object be written out, provided every object it holds is serializable too.
 */
package seldalia.xprocessmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Cliente implements Serializable {


	/**
	 * Both ids start at 0, so a record never filled in reads as id 0 rather than failing; callers
	 * cannot tell an unset id from a stored 0.
	 */
	private int idEntidadeLocal = 0;
	private int idEntidade = 0;
	private String nrCpfCnpj = "";
	private String nmEntidade = "";
	private String nmFantasia = "";
	private String nrIdentidade = "";
	/**
	 * This flag, like inAtivo, defaults to "S", while inRestricao and inAtualizaCadastroVencido
	 * default to "N"; the setters accept any string, so nothing keeps these to those two values.
	 */
	private String inIsentoInscEst = "S";
	private String nrInscricaoEstadual = "";
	private String inRestricao = "N";
	/**
	 * Unlike the other flags this one starts empty, so code comparing it with "S" or "N" matches
	 * neither until its setter runs.
	 */
	private String inSicronizado = "";
	private String inAtivo = "S";
	private String nrTelefone = "";
	private String dsEmail = "";
	private int idEmpresaLocal = 0;
	private String inAtualizaCadastroVencido = "N";
	/**
	 * Kept as text and empty by default; nothing here parses it or checks its format.
	 */
	private String dtValidadeCadastro = "";
	private double vlSaldoCredito = 0;
	private boolean pendenteAtualizacao = false;
	private int qtdeDiasValidadeAtualizacaoMobile = 0;
	private String dsSituacaoCliente = "";
	/**
	 * Not initialized, so getModalidadePagamentos returns null until setModalidadePagamentos is
	 * called; serializing the client with a non-null list needs each element to be serializable as
	 * well.
	 */
	private ArrayList<ModalidadePagamento> modalidadePagamentos;
	/**
	 * Defaults to "AM" when never set, unlike the other non-flag text fields, which start empty.
	 */
	private String tpPrecoVenda = "AM";
	private String inIsentoSubstituicaoTributaria = "";
	/**
	 * Also null until set; the getter returns this very list, so a caller that adds to it changes
	 * this client.
	 */
	private ArrayList<Integer> idEnderecos;
	private String tpCalculoSt = "";
	private String inCobrarIcmsstVenda = "";
	private int idEnderecoLocal = 0;

	public String getNrCpfCnpj() {
		return nrCpfCnpj;
	}
	public void setNrCpfCnpj(String nrCpfCnpj) {
		this.nrCpfCnpj = nrCpfCnpj;
	}
	public String getNmEntidade() {
		return nmEntidade;
	}
	public void setNmEntidade(String nmEntidade) {
		this.nmEntidade = nmEntidade;
	}
	public String getNmFantasia() {
		return nmFantasia;
	}
	public void setNmFantasia(String nmFantasia) {
		this.nmFantasia = nmFantasia;
	}
	public String getNrIdentidade() {
		return nrIdentidade;
	}
	public void setNrIdentidade(String nrIdentidade) {
		this.nrIdentidade = nrIdentidade;
	}
	public String getInIsentoInscEst() {
		return inIsentoInscEst;
	}
	public void setInIsentoInscEst(String inIsentoInscEst) {
		this.inIsentoInscEst = inIsentoInscEst;
	}
	public String getNrInscricaoEstadual() {
		return nrInscricaoEstadual;
	}
	public void setNrInscricaoEstadual(String nrInscricaoEstadual) {
		this.nrInscricaoEstadual = nrInscricaoEstadual;
	}
	public String getInRestricao() {
		return inRestricao;
	}
	public void setInRestricao(String inRestricao) {
		this.inRestricao = inRestricao;
	}
	public String getInSicronizado() {
		return inSicronizado;
	}
	public void setInSicronizado(String inSicronizado) {
		this.inSicronizado = inSicronizado;
	}
	public String getInAtivo() {
		return inAtivo;
	}
	public void setInAtivo(String inAtivo) {
		this.inAtivo = inAtivo;
	}
	public int getIdEntidadeLocal() {
		return idEntidadeLocal;
	}
	public void setIdEntidadeLocal(int idEntidadeLocal) {
		this.idEntidadeLocal = idEntidadeLocal;
	}
	public int getIdEntidade() {
		return idEntidade;
	}
	public void setIdEntidade(int idEntidade) {
		this.idEntidade = idEntidade;
	}
	public String getNrTelefone() {
		return nrTelefone;
	}
	public void setNrTelefone(String nrTelefone) {
		this.nrTelefone = nrTelefone;
	}
	public String getDsEmail() {
		return dsEmail;
	}
	public void setDsEmail(String dsEmail) {
		this.dsEmail = dsEmail;
	}
	public int getIdEmpresaLocal() {
		return idEmpresaLocal;
	}
	public void setIdEmpresaLocal(int idEmpresaLocal) {
		this.idEmpresaLocal = idEmpresaLocal;
	}
	public int getIdEnderecoLocal() {
		return idEnderecoLocal;
	}
	public void setIdEnderecoLocal(int idEnderecoLocal) {
		this.idEnderecoLocal = idEnderecoLocal;
	}
	public String getInAtualizaCadastroVencido() {
		return inAtualizaCadastroVencido;
	}
	public void setInAtualizaCadastroVencido(String inAtualizaCadastroVencido) {
		this.inAtualizaCadastroVencido = inAtualizaCadastroVencido;
	}
	public double getVlSaldoCredito() {
		return vlSaldoCredito;
	}
	public void setVlSaldoCredito(double vlSaldoCredito) {
		this.vlSaldoCredito = vlSaldoCredito;
	}
	public String getDtValidadeCadastro() {
		return dtValidadeCadastro;
	}
	public void setDtValidadeCadastro(String dtValidadeCadastro) {
		this.dtValidadeCadastro = dtValidadeCadastro;
	}
	public boolean isPendenteAtualizacao() {
		return pendenteAtualizacao;
	}
	public void setPendenteAtualizacao(boolean pendenteAtualizacao) {
		this.pendenteAtualizacao = pendenteAtualizacao;
	}
	public int getQtdeDiasValidadeAtualizacaoMobile() {
		return qtdeDiasValidadeAtualizacaoMobile;
	}
	public void setQtdeDiasValidadeAtualizacaoMobile(int qtdeDiasValidadeAtualizacaoMobile) {
		this.qtdeDiasValidadeAtualizacaoMobile = qtdeDiasValidadeAtualizacaoMobile;
	}
	public String getDsSituacaoCliente() {
		return dsSituacaoCliente;
	}
	public void setDsSituacaoCliente(String dsSituacaoCliente) {
		this.dsSituacaoCliente = dsSituacaoCliente;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through the result are seen by
	 * every holder of this Cliente.
	 */
	public ArrayList<ModalidadePagamento> getModalidadePagamentos() {
		return modalidadePagamentos;
	}
	public void setModalidadePagamentos(ArrayList<ModalidadePagamento> modalidadePagamentos) {
		this.modalidadePagamentos = modalidadePagamentos;
	}

	public String getTpPrecoVenda() {
		return tpPrecoVenda;
	}

	public void setTpPrecoVenda(String tpPrecoVenda) {
		this.tpPrecoVenda = tpPrecoVenda;
	}

	public String getInIsentoSubstituicaoTributaria() {
		return inIsentoSubstituicaoTributaria;
	}

	public void setInIsentoSubstituicaoTributaria(String inIsentoSubstituicaoTributaria) {
		this.inIsentoSubstituicaoTributaria = inIsentoSubstituicaoTributaria;
	}

	public ArrayList<Integer> getIdEnderecos() {
		return idEnderecos;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show up
	 * here too.
	 */
	public void setIdEnderecos(ArrayList<Integer> idEnderecos) {
		this.idEnderecos = idEnderecos;
	}

	public String getTpCalculoSt() {
		return tpCalculoSt;
	}

	public void setTpCalculoSt(String tpCalculoSt) {
		this.tpCalculoSt = tpCalculoSt;
	}

	public String getInCobrarIcmsstVenda() {
		return inCobrarIcmsstVenda;
	}

	public void setInCobrarIcmsstVenda(String inCobrarIcmsstVenda) {
		this.inCobrarIcmsstVenda = inCobrarIcmsstVenda;
	}
}
