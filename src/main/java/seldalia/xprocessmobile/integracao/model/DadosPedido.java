/*
 * Holds one order as plain mutable fields: header values, location readings, an Endereco
 * reference, and two child lists (one of DadosPedidoFormaPagamento, one of DadosPedidoProduto).
 * Every member is a getter or setter with no logic, so no total, tax or count is derived here.
 * Each value is whatever the caller last set. Strings start empty, numbers start at zero, and the
 * Endereco and both lists start null.
 */
package seldalia.xprocessmobile.integracao.model;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Endereco;

public class DadosPedido {
    private int idEmpresa = 0;
    /**
     * idEmpresa, idPedidoMobile, idVendedor and idEntidade are separate ints that all default to
     * 0. A 0 therefore reads the same as an id that was never set.
     */
    private int idPedidoMobile = 0;
    private String dtRegistro = "";
    private int idVendedor = 0;
    /**
     * latitude, longitude and precisao all default to 0. An order whose position was never set
     * reports 0, 0 and cannot be told apart from a reading at those coordinates.
     */
    private double latitude = 0;
    private double longitude = 0;
    private double precisao = 0;
    private String dsDispositivo = "";
    /**
     * random is an arbitrary string stored as given; this class neither generates nor checks it.
     */
    private String random = "";
    private String dsObservacao = "";
    /**
     * idEntidade, nrCpfCnpj and nmEntidade are stored independently, so nothing here keeps the
     * name or document in step with the id.
     */
    private int idEntidade = 0;
    private String nrCpfCnpj = "";
    private String nmEntidade = "";
    private String inTipoVenda = "";
    /**
     * dtRegistro and dtPrevisaoEntrega are plain strings with no parsing, so their format is not
     * enforced here.
     */
    private String dtPrevisaoEntrega = "";
    /**
     * vlIcmsSubst is a single order-level double, and nothing here sums it from the product lines.
     */
    private double vlIcmsSubst = 0;
    /**
     * Null until set, so readers must check before dereferencing. The setter keeps the passed
     * Endereco object by reference.
     */
    private Endereco endereco = null;
    private String dsEmailMobile = "";
    private String dsObservacaoInterna = "";
    /**
     * qtdeInservivel and vlKgInservivelNegociado are stored separately, and this class never
     * multiplies or otherwise combines them.
     */
    private double qtdeInservivel = 0;
    private double vlKgInservivelNegociado = 0;

    /**
     * Both child lists start null rather than empty. Their setters store the caller's list by
     * reference, so the getters return that same list and edits made through it change this order.
     */
    private ArrayList<DadosPedidoFormaPagamento> dadosPedidoFormaPagamentos = null;
    private ArrayList<DadosPedidoProduto> dadosPedidoProdutos = null;

    public DadosPedido(){}

    public int getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(int idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public int getIdPedidoMobile() {
        return idPedidoMobile;
    }

    public void setIdPedidoMobile(int idPedidoMobile) {
        this.idPedidoMobile = idPedidoMobile;
    }

    public String getDtRegistro() {
        return dtRegistro;
    }

    public void setDtRegistro(String dtRegistro) {
        this.dtRegistro = dtRegistro;
    }

    public int getIdVendedor() {
        return idVendedor;
    }

    public void setIdVendedor(int idVendedor) {
        this.idVendedor = idVendedor;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getPrecisao() {
        return precisao;
    }

    public void setPrecisao(double precisao) {
        this.precisao = precisao;
    }

    public String getDsDispositivo() {
        return dsDispositivo;
    }

    public void setDsDispositivo(String dsDispositivo) {
        this.dsDispositivo = dsDispositivo;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getDsObservacao() {
        return dsObservacao;
    }

    public void setDsObservacao(String dsObservacao) {
        this.dsObservacao = dsObservacao;
    }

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

    public String getInTipoVenda() {
        return inTipoVenda;
    }

    public void setInTipoVenda(String inTipoVenda) {
        this.inTipoVenda = inTipoVenda;
    }

    public String getDtPrevisaoEntrega() {
        return dtPrevisaoEntrega;
    }

    public void setDtPrevisaoEntrega(String dtPrevisaoEntrega) {
        this.dtPrevisaoEntrega = dtPrevisaoEntrega;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public ArrayList<DadosPedidoProduto> getDadosPedidoProdutos() {
        return dadosPedidoProdutos;
    }

    public void setDadosPedidoProdutos(ArrayList<DadosPedidoProduto> dadosPedidoProdutos) {
        this.dadosPedidoProdutos = dadosPedidoProdutos;
    }

    public ArrayList<DadosPedidoFormaPagamento> getDadosPedidoFormaPagamentos() {
        return dadosPedidoFormaPagamentos;
    }

    public void setDadosPedidoFormaPagamentos(ArrayList<DadosPedidoFormaPagamento> dadosPedidoFormaPagamentos) {
        this.dadosPedidoFormaPagamentos = dadosPedidoFormaPagamentos;
    }

    public double getVlIcmsSubst() {
        return vlIcmsSubst;
    }

    public void setVlIcmsSubst(double vlIcmsSubst) {
        this.vlIcmsSubst = vlIcmsSubst;
    }

    public String getDsEmailMobile() {
        return dsEmailMobile;
    }

    public void setDsEmailMobile(String dsEmailMobile) {
        this.dsEmailMobile = dsEmailMobile;
    }

    public String getDsObservacaoInterna() {
        return dsObservacaoInterna;
    }

    public void setDsObservacaoInterna(String dsObservacaoInterna) {
        this.dsObservacaoInterna = dsObservacaoInterna;
    }

    public double getQtdeInservivel() {
        return qtdeInservivel;
    }

    public void setQtdeInservivel(double qtdeInservivel) {
        this.qtdeInservivel = qtdeInservivel;
    }

    public double getVlKgInservivelNegociado() {
        return vlKgInservivelNegociado;
    }

    public void setVlKgInservivelNegociado(double vlKgInservivelNegociado) {
        this.vlKgInservivelNegociado = vlKgInservivelNegociado;
    }
}
