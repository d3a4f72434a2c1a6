/*
 * Holds one company's configuration as seen by the mobile app. It stores identifiers, descriptive
 * text, sync dates, numeric limits and many single-letter flags, each with a default. The class
 * has no logic of its own: every member is a plain field with a getter and setter. Other model
 * classes read it while building display text. HistoricoVendasProduto, for example, takes its
 * quantity precision from here. It implements Serializable, and every field is a primitive or a
 * String, so Java's default serialization covers the whole object without custom code.
 */
package seldalia.xprocessmobile.model;

import java.io.Serializable;

/**
 * Any new field added here must also be Serializable (or transient) for instances to keep
 * serializing. Defaults are set on the declarations themselves, so a freshly constructed instance
 * is usable before any setter runs.
 */
public class Empresa implements Serializable{
    /**
     * Identifier fields start at 0 rather than being left unset. Code reading a new instance sees
     * 0 until a real id is assigned.
     */
    private int idEmpresaLocal = 0;
    private int idSistemaProtheus = 0;
    private int idEmpresa = 0;
    /**
     * Text fields default to the empty string instead of null, so concatenating or comparing them
     * on a new instance does not throw.
     */
    private String nrCnpj = "";
    private String nmEmpresa = "";
    private String dsSistemaProtheus = "";
    private int idFuncionarioLocal = 0;
    private int idFuncionario = 0;
    private int idVendedor = 0;
    private String dsLink = "";
    /**
     * Two separate sync timestamps are kept as raw strings. No date parsing or validation happens
     * in this class, so their format is whatever the caller stores.
     */
    private String dtUltimaSincronizacao = "";
    private String dtUltimaSincronizacaoDados = "";
    private String inAtivo = "";
    /**
     * Unlike the S/N flags, this one defaults to "V". A new instance therefore carries a non-empty
     * sale-type code before any configuration is loaded.
     */
    private String inTipoVendaFuncionario = "V";
    /**
     * Decimal places for quantities, defaulting to 2. HistoricoVendasProduto passes this value
     * straight into Util.formatarNumero as the precision for sold quantities.
     */
    private int qtdeCasasDecimaisQtde = 2;
    private String inExibeEstoqueProduto = "N";
    /**
     * Percentage and amount limits such as this one start at 0. Until set, a new instance reports
     * a limit of zero.
     */
    private double vlAcrescimoMaxProduto = 0;
    private String cdUF = "";
    private String cdIbge = "";
    /**
     * These two flags default to opposite letters ("N" and "S"), so a new instance reports no
     * credit restriction but permits orders under restriction.
     */
    private String inRestricaoCredito = "N";
    private String inPermiteFazerPedidoRestricao = "S";
    private String inAtualizacaoGeralObrigatoria = "N";
    private double vlDescontoMaxFuncionario = 0;
    private String inLimiteMensalDescontoVendedor = "N";
    private double vlLimiteDescontoMensal = 0;
    private int idMobileEntidade = 0;
    /**
     * Decimal places for monetary values, defaulting to 2 like the quantity precision above. It is
     * a separate field, so the two can differ.
     */
    private int qtdeCasasDecimaisValor = 2;
    private double vlMinimoVendaFaturada = 0;
    private String inTransformaPedidoAutomatico = "N";
    private String inConsiderarIcmsstFinanceiroPedido = "N";
    /**
     * One of the few numeric defaults that is not zero: a new instance starts with 18.0 here.
     */
    private double vlAliquotaInterna = 18.0;
    private String inEnvioPedidoAutomatico = "N";
    private String inExibePesoProduto = "N";
    private String inExibeObservacaoInternaPedido = "N";
    private String inEnviarEmailSincronizarPedido = "N";
    private String inEnvioPedidoAutomaticoFuncionario = "N";
    private String inCargaProdutoApenasEstoque = "N";
    /**
     * Defaults to "S", one of the few flags that starts enabled.
     */
    private String inExibeDescontoMaximo = "S";
    /**
     * The flag, amount-per-kg value and discount limit declared here form one group. All start
     * disabled or at zero.
     */
    private String inInservivelAtivo = "N";
    private double vlKgInservivel = 0;
    private double vlDescontoMaxInservivelFuncionario = 0;
    /**
     * Three IPI-related flags, each defaulting to "N" and each settable on its own.
     */
    private String inConsiderarIpiBaseCalculoIcms = "N";
    private String inConsiderarIpiBaseCalculoIcmsSt = "N";
    private String inExibirIpiVenda = "N";

    public int getIdEmpresaLocal() {
        return idEmpresaLocal;
    }

    /**
     * Setters store the argument as given, with no range or format checks. A null passed to a
     * String setter replaces the "" default.
     */
    public void setIdEmpresaLocal(int idEmpresaLocal) {
        this.idEmpresaLocal = idEmpresaLocal;
    }

    public int getIdSistemaProtheus() {
        return idSistemaProtheus;
    }

    public void setIdSistemaProtheus(int idSistemaProtheus) {
        this.idSistemaProtheus = idSistemaProtheus;
    }

    public int getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(int idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getNrCnpj() {
        return nrCnpj;
    }

    public void setNrCnpj(String nrCnpj) {
        this.nrCnpj = nrCnpj;
    }

    public String getNmEmpresa() {
        return nmEmpresa;
    }

    public void setNmEmpresa(String nmEmpresa) {
        this.nmEmpresa = nmEmpresa;
    }

    public String getDsSistemaProtheus() {
        return dsSistemaProtheus;
    }

    public void setDsSistemaProtheus(String dsSistemaProtheus) {
        this.dsSistemaProtheus = dsSistemaProtheus;
    }

    public int getIdFuncionarioLocal() {
        return idFuncionarioLocal;
    }

    public void setIdFuncionarioLocal(int idFuncionarioLocal) {
        this.idFuncionarioLocal = idFuncionarioLocal;
    }

    public int getIdFuncionario() {
        return idFuncionario;
    }

    public void setIdFuncionario(int idFuncionario) {
        this.idFuncionario = idFuncionario;
    }

    public int getIdVendedor() {
        return idVendedor;
    }

    public void setIdVendedor(int idVendedor) {
        this.idVendedor = idVendedor;
    }

    public String getDsLink() {
        return dsLink;
    }

    public void setDsLink(String dsLink) {
        this.dsLink = dsLink;
    }

    public String getDtUltimaSincronizacao() {
        return dtUltimaSincronizacao;
    }

    public void setDtUltimaSincronizacao(String dtUltimaSincronizacao) {
        this.dtUltimaSincronizacao = dtUltimaSincronizacao;
    }

    public String getInAtivo() {
        return inAtivo;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }

    public String getDtUltimaSincronizacaoDados() {
        return dtUltimaSincronizacaoDados;
    }

    public void setDtUltimaSincronizacaoDados(String dtUltimaSincronizacaoDados) {
        this.dtUltimaSincronizacaoDados = dtUltimaSincronizacaoDados;
    }

    public String getInTipoVendaFuncionario() {
        return inTipoVendaFuncionario;
    }

    public void setInTipoVendaFuncionario(String inTipoVendaFuncionario) {
        this.inTipoVendaFuncionario = inTipoVendaFuncionario;
    }

    /**
     * Read by HistoricoVendasProduto's two display methods to decide how many decimals a sold
     * quantity shows.
     */
    public int getQtdeCasasDecimaisQtde() {
        return qtdeCasasDecimaisQtde;
    }

    /**
     * A negative or very large value is not rejected here; it reaches Util.formatarNumero
     * unchanged.
     */
    public void setQtdeCasasDecimaisQtde(int qtdeCasasDecimaisQtde) {
        this.qtdeCasasDecimaisQtde = qtdeCasasDecimaisQtde;
    }

    public String getInExibeEstoqueProduto() {
        return inExibeEstoqueProduto;
    }

    public void setInExibeEstoqueProduto(String inExibeEstoqueProduto) {
        this.inExibeEstoqueProduto = inExibeEstoqueProduto;
    }

    public double getVlAcrescimoMaxProduto() {
        return vlAcrescimoMaxProduto;
    }

    public void setVlAcrescimoMaxProduto(double vlAcrescimoMaxProduto) {
        this.vlAcrescimoMaxProduto = vlAcrescimoMaxProduto;
    }

    public String getCdUF() {
        return cdUF;
    }

    public void setCdUF(String cdUF) {
        this.cdUF = cdUF;
    }

    public String getCdIbge() {
        return cdIbge;
    }

    public void setCdIbge(String cdIbge) {
        this.cdIbge = cdIbge;
    }

    public String getInRestricaoCredito() {
        return inRestricaoCredito;
    }

    public void setInRestricaoCredito(String inRestricaoCredito) {
        this.inRestricaoCredito = inRestricaoCredito;
    }

    public String getInPermiteFazerPedidoRestricao() {
        return inPermiteFazerPedidoRestricao;
    }

    public void setInPermiteFazerPedidoRestricao(String inPermiteFazerPedidoRestricao) {
        this.inPermiteFazerPedidoRestricao = inPermiteFazerPedidoRestricao;
    }

    public String getInAtualizacaoGeralObrigatoria() {
        return inAtualizacaoGeralObrigatoria;
    }

    public void setInAtualizacaoGeralObrigatoria(String inAtualizacaoGeralObrigatoria) {
        this.inAtualizacaoGeralObrigatoria = inAtualizacaoGeralObrigatoria;
    }

    public double getVlDescontoMaxFuncionario() {
        return vlDescontoMaxFuncionario;
    }

    public void setVlDescontoMaxFuncionario(double vlDescontoMaxFuncionario) {
        this.vlDescontoMaxFuncionario = vlDescontoMaxFuncionario;
    }

    public String getInLimiteMensalDescontoVendedor() {
        return inLimiteMensalDescontoVendedor;
    }

    public void setInLimiteMensalDescontoVendedor(String inLimiteMensalDescontoVendedor) {
        this.inLimiteMensalDescontoVendedor = inLimiteMensalDescontoVendedor;
    }

    public double getVlLimiteDescontoMensal() {
        return vlLimiteDescontoMensal;
    }

    public void setVlLimiteDescontoMensal(double vlLimiteDescontoMensal) {
        this.vlLimiteDescontoMensal = vlLimiteDescontoMensal;
    }

    public int getIdMobileEntidade() {
        return idMobileEntidade;
    }

    public void setIdMobileEntidade(int idMobileEntidade) {
        this.idMobileEntidade = idMobileEntidade;
    }

    public int getQtdeCasasDecimaisValor() {
        return qtdeCasasDecimaisValor;
    }

    public void setQtdeCasasDecimaisValor(int qtdeCasasDecimaisValor) {
        this.qtdeCasasDecimaisValor = qtdeCasasDecimaisValor;
    }

    public double getVlMinimoVendaFaturada() {
        return vlMinimoVendaFaturada;
    }

    public void setVlMinimoVendaFaturada(double vlMinimoVendaFaturada) {
        this.vlMinimoVendaFaturada = vlMinimoVendaFaturada;
    }

    public String getInTransformaPedidoAutomatico() {
        return inTransformaPedidoAutomatico;
    }

    public void setInTransformaPedidoAutomatico(String inTransformaPedidoAutomatico) {
        this.inTransformaPedidoAutomatico = inTransformaPedidoAutomatico;
    }

    public String getInConsiderarIcmsstFinanceiroPedido() {
        return inConsiderarIcmsstFinanceiroPedido;
    }

    public void setInConsiderarIcmsstFinanceiroPedido(String inConsiderarIcmsstFinanceiroPedido) {
        this.inConsiderarIcmsstFinanceiroPedido = inConsiderarIcmsstFinanceiroPedido;
    }

    /**
     * Returns the stored rate as is, 18.0 unless a setter changed it.
     */
    public double getVlAliquotaInterna() {
        return vlAliquotaInterna;
    }

    public void setVlAliquotaInterna(double vlAliquotaInterna) {
        this.vlAliquotaInterna = vlAliquotaInterna;
    }

    public String getInEnvioPedidoAutomatico() {
        return inEnvioPedidoAutomatico;
    }

    public void setInEnvioPedidoAutomatico(String inEnvioPedidoAutomatico) {
        this.inEnvioPedidoAutomatico = inEnvioPedidoAutomatico;
    }

    public String getInExibePesoProduto() {
        return inExibePesoProduto;
    }

    public void setInExibePesoProduto(String inExibePesoProduto) {
        this.inExibePesoProduto = inExibePesoProduto;
    }

    public String getInEnviarEmailSincronizarPedido() {
        return inEnviarEmailSincronizarPedido;
    }

    /**
     * Despite the different parameter name, it writes the inEnviarEmailSincronizarPedido field
     * that the getter above returns.
     */
    public void setInEnviarEmailSincronizarPedido(String enviarEmailSincronizarPedido) {
        this.inEnviarEmailSincronizarPedido = enviarEmailSincronizarPedido;
    }

    public String getInExibeObservacaoInternaPedido() {
        return inExibeObservacaoInternaPedido;
    }

    public void setInExibeObservacaoInternaPedido(String inExibeObservacaoInternaPedido) {
        this.inExibeObservacaoInternaPedido = inExibeObservacaoInternaPedido;
    }

    public String getInEnvioPedidoAutomaticoFuncionario() {
        return inEnvioPedidoAutomaticoFuncionario;
    }

    public void setInEnvioPedidoAutomaticoFuncionario(String inEnvioPedidoAutomaticoFuncionario) {
        this.inEnvioPedidoAutomaticoFuncionario = inEnvioPedidoAutomaticoFuncionario;
    }

    public String getInCargaProdutoApenasEstoque() {
        return inCargaProdutoApenasEstoque;
    }

    public void setInCargaProdutoApenasEstoque(String inCargaProdutoApenasEstoque) {
        this.inCargaProdutoApenasEstoque = inCargaProdutoApenasEstoque;
    }

    public String getInExibeDescontoMaximo() {
        return inExibeDescontoMaximo;
    }

    public void setInExibeDescontoMaximo(String inExibeDescontoMaximo) {
        this.inExibeDescontoMaximo = inExibeDescontoMaximo;
    }

    public String getInInservivelAtivo() {
        return inInservivelAtivo;
    }

    public void setInInservivelAtivo(String inInservivelAtivo) {
        this.inInservivelAtivo = inInservivelAtivo;
    }

    public double getVlKgInservivel() {
        return vlKgInservivel;
    }

    public void setVlKgInservivel(double vlKgInservivel) {
        this.vlKgInservivel = vlKgInservivel;
    }

    public double getVlDescontoMaxInservivelFuncionario() {
        return vlDescontoMaxInservivelFuncionario;
    }

    public void setVlDescontoMaxInservivelFuncionario(double vlDescontoMaxInservivelFuncionario) {
        this.vlDescontoMaxInservivelFuncionario = vlDescontoMaxInservivelFuncionario;
    }

    public String getInConsiderarIpiBaseCalculoIcms() {
        return inConsiderarIpiBaseCalculoIcms;
    }

    public void setInConsiderarIpiBaseCalculoIcms(String inConsiderarIpiBaseCalculoIcms) {
        this.inConsiderarIpiBaseCalculoIcms = inConsiderarIpiBaseCalculoIcms;
    }

    public String getInConsiderarIpiBaseCalculoIcmsSt() {
        return inConsiderarIpiBaseCalculoIcmsSt;
    }

    public void setInConsiderarIpiBaseCalculoIcmsSt(String inConsiderarIpiBaseCalculoIcmsSt) {
        this.inConsiderarIpiBaseCalculoIcmsSt = inConsiderarIpiBaseCalculoIcmsSt;
    }

    public String getInExibirIpiVenda() {
        return inExibirIpiVenda;
    }

    public void setInExibirIpiVenda(String inExibirIpiVenda) {
        this.inExibirIpiVenda = inExibirIpiVenda;
    }
}
