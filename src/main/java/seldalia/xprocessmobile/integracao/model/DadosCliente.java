/*
 * Holds one client record as plain mutable fields, each with a getter and setter and no logic
 * between them. Strings start empty, numbers start at zero and the address list starts null. An
 * untouched instance therefore returns null only from getDadosEnderecos. Setters store values
 * exactly as passed, with no trimming, format check or copy, and no field is derived from another.
 */
package seldalia.xprocessmobile.integracao.model;

import java.util.ArrayList;

public class DadosCliente {
    /**
     * idEntidade and idEntidadeMobile are independent ints that both default to 0. A record
     * holding 0 cannot be told apart from one whose id was never set.
     */
    private int idEntidade = 0;
    /**
     * Stored as a plain string with no digit filtering or length check, so any punctuation or
     * spacing the caller supplies is kept as is.
     */
    private String nrCpfCnpj = "";
    private String nmEntidade = "";
    private String nmFantasia = "";
    private String nrIdentidade = "";
    private String inIsentoInscEst = "";
    private String nrInscricaoEstadual = "";
    private String inRestricaoCliente = "";
    private String nrTelefone = "";
    private String eMailResponsavel = "";
    /**
     * Dates are kept as strings and never parsed, so the format is up to whoever writes and reads
     * this field.
     */
    private String dtVencimentoLimiteCredito = "";
    /**
     * A double with no rounding applied here; an unset balance also reads as 0.
     */
    private double vlSaldoCompra = 0;
    /**
     * This string and qtdeDiasValidadeAtualizacaoMobile are stored separately. Nothing here keeps
     * them consistent, so setting one leaves the other unchanged.
     */
    private String inDiasValidadeAtualizacaoMobile = "";
    private int qtdeDiasValidadeAtualizacaoMobile = 0;
    private String inListaNegra = "";
    private String tpPrecoVenda = "";
    private String inAtivo = "";
    private String inIsentoSubstituicaoTributaria = "";
    private String tpCalculoSt = "";
    private String inCobrarIcmsstVenda = "";

    /**
     * Starts null rather than empty, so callers must check for null before iterating. The setter
     * keeps the passed list by reference and the getter returns that same list, so adding to it
     * changes this record.
     */
    private ArrayList<DadosEndereco> dadosEnderecos = null;
    private int idEntidadeMobile = 0;

    public DadosCliente(){}

    public int getIdEntidade() {
        return idEntidade;
    }

    public void setIdEntidade(int idEntidade) {
        this.idEntidade = idEntidade;
    }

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

    public String getInRestricaoCliente() {
        return inRestricaoCliente;
    }

    public void setInRestricaoCliente(String inRestricaoCliente) {
        this.inRestricaoCliente = inRestricaoCliente;
    }

    public String getNrTelefone() {
        return nrTelefone;
    }

    public void setNrTelefone(String nrTelefone) {
        this.nrTelefone = nrTelefone;
    }

    /**
     * The accessor names keep the lowercase e after get and set, so callers must use
     * geteMailResponsavel and seteMailResponsavel exactly as written.
     */
    public String geteMailResponsavel() {
        return eMailResponsavel;
    }

    public void seteMailResponsavel(String eMailResponsavel) {
        this.eMailResponsavel = eMailResponsavel;
    }

    public String getDtVencimentoLimiteCredito() {
        return dtVencimentoLimiteCredito;
    }

    public void setDtVencimentoLimiteCredito(String dtVencimentoLimiteCredito) {
        this.dtVencimentoLimiteCredito = dtVencimentoLimiteCredito;
    }

    public double getVlSaldoCompra() {
        return vlSaldoCompra;
    }

    public void setVlSaldoCompra(double vlSaldoCompra) {
        this.vlSaldoCompra = vlSaldoCompra;
    }

    public String getInDiasValidadeAtualizacaoMobile() {
        return inDiasValidadeAtualizacaoMobile;
    }

    public void setInDiasValidadeAtualizacaoMobile(String inDiasValidadeAtualizacaoMobile) {
        this.inDiasValidadeAtualizacaoMobile = inDiasValidadeAtualizacaoMobile;
    }

    public int getQtdeDiasValidadeAtualizacaoMobile() {
        return qtdeDiasValidadeAtualizacaoMobile;
    }

    public void setQtdeDiasValidadeAtualizacaoMobile(int qtdeDiasValidadeAtualizacaoMobile) {
        this.qtdeDiasValidadeAtualizacaoMobile = qtdeDiasValidadeAtualizacaoMobile;
    }

    public String getInListaNegra() {
        return inListaNegra;
    }

    public void setInListaNegra(String inListaNegra) {
        this.inListaNegra = inListaNegra;
    }

    public String getTpPrecoVenda() {
        return tpPrecoVenda;
    }

    public void setTpPrecoVenda(String tpPrecoVenda) {
        this.tpPrecoVenda = tpPrecoVenda;
    }

    public String getInAtivo() {
        return inAtivo;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }

    public ArrayList<DadosEndereco> getDadosEnderecos() {
        return dadosEnderecos;
    }

    public void setDadosEnderecos(ArrayList<DadosEndereco> dadosEnderecos) {
        this.dadosEnderecos = dadosEnderecos;
    }

    public int getIdEntidadeMobile() {
        return idEntidadeMobile;
    }

    public void setIdEntidadeMobile(int idEntidadeMobile) {
        this.idEntidadeMobile = idEntidadeMobile;
    }

    /**
     * inIsentoSubstituicaoTributaria, tpCalculoSt and inCobrarIcmsstVenda are independent strings
     * that default to empty. No rule ties one to another, so any combination can be stored.
     */
    public String getInIsentoSubstituicaoTributaria() {
        return inIsentoSubstituicaoTributaria;
    }

    public void setInIsentoSubstituicaoTributaria(String inIsentoSubstituicaoTributaria) {
        this.inIsentoSubstituicaoTributaria = inIsentoSubstituicaoTributaria;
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
