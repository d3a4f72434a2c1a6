/*
 * Mutable holder for one product record, made up of an int id, text fields such as cdBarras and
 * dsDescricaoComercial, double quantities and values, flag strings, rate and MVA-named doubles,
 * and two optional lists of DadosProdutoLote and DadosProdutoEstoqueEmpresa. Every field is
 * private, with one getter and one setter that read or assign it directly, with no checks,
 * rounding or derived values. Defaults are 0 for numbers and empty strings for most text. Three
 * protocol-named flags and one portaria-named flag default to "N", and both lists default to null.
 */
package seldalia.xprocessmobile.integracao.model;

import java.util.ArrayList;

public class DadosProduto {
    /**
     * Stays at 0 until set, so a 0 can mean either unset or an id the source really sent as 0.
     */
    private int idProduto = 0;
    /**
     * Text fields start as empty strings, not null, so a fresh instance can be read without null
     * checks. A setter given null replaces that default with null.
     */
    private String cdBarras = "";
    private String dsDescricaoComercial = "";
    private String dsUnidadeVd = "";
    /**
     * Held as a double, so fractional stock amounts such as 2.5 are kept as given; no sign or
     * range check is applied.
     */
    private double qtdEstoque = 0;
    private double vlVarejo = 0;
    private double vlDescontoMax = 0;
    /**
     * Flag strings like this one carry whatever value the source sends; no set of allowed values
     * is enforced here.
     */
    private String inTipoVenda = "";
    private String inPromocao = "";
    private double vlAtacado = 0;
    /**
     * Stored apart from vlVarejo, and setting one never changes the other, so the two can differ
     * (e.g. vlVarejo 9.0 with vlVarejoOriginal 10.0). The same holds for vlAtacado and
     * vlAtacadoOriginal.
     */
    private double vlVarejoOriginal = 0;
    private double vlAtacadoOriginal = 0;
    /**
     * 0 when unset. Nothing ties it to inPromocao, so the two may disagree unless the code that
     * fills them keeps them in step.
     */
    private int idPromocao = 0;
    private String inVendaFracionada = "";
    private String inControleQuantidade = "";
    /**
     * A double, so a value such as 0.5 is kept. 0 is the default and no range is checked.
     */
    private double qtdUnidadeMultiplo = 0;
    private String dsCst = "";
    private double vlAliquotaIcms = 0;
    private double mvaDe = 0;
    private double mvaFe12 = 0;
    private double mvaFe7 = 0;
    private double mvaFe4 = 0;
    /**
     * Starts as "N" rather than empty, unlike the other text fields, so an instance the source
     * never fills reads as "N" here and in the three protocol flags below.
     */
    private String inPortaria6842011 = "N";
    private String temProtocoloIcms84Produto = "N";
    private String temProtocoloIcms85Produto = "N";
    private String temProtocoloIcms130Produto = "N";
    private String cdFornecedor = "";
    private double vlPesoBruto = 0;
    private String inProdutoInservivel = "";
    private String dsDescricaoDetalhada = "";
    /**
     * Default 0. Rates are stored exactly as given, with no scaling between percentage and
     * fraction.
     */
    private double vlAliquotaIpi = 0;

    /**
     * Both lists start null, not empty, so callers must test for null before iterating. The
     * setters keep the caller's list reference, so later changes to that list appear through the
     * getters.
     */
    private ArrayList<DadosProdutoLote> dadosProdutoLotes = null;
    private ArrayList<DadosProdutoEstoqueEmpresa> dadosProdutoEstoqueEmpresas = null;

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public String getCdBarras() {
        return cdBarras;
    }

    public void setCdBarras(String cdBarras) {
        this.cdBarras = cdBarras;
    }

    public String getDsDescricaoComercial() {
        return dsDescricaoComercial;
    }

    public void setDsDescricaoComercial(String dsDescricaoComercial) {
        this.dsDescricaoComercial = dsDescricaoComercial;
    }

    public String getDsUnidadeVd() {
        return dsUnidadeVd;
    }

    public void setDsUnidadeVd(String dsUnidadeVd) {
        this.dsUnidadeVd = dsUnidadeVd;
    }

    public double getQtdEstoque() {
        return qtdEstoque;
    }

    public void setQtdEstoque(double qtdEstoque) {
        this.qtdEstoque = qtdEstoque;
    }

    public double getVlVarejo() {
        return vlVarejo;
    }

    public void setVlVarejo(double vlVarejo) {
        this.vlVarejo = vlVarejo;
    }

    public double getVlDescontoMax() {
        return vlDescontoMax;
    }

    public void setVlDescontoMax(double vlDescontoMax) {
        this.vlDescontoMax = vlDescontoMax;
    }

    public String getInTipoVenda() {
        return inTipoVenda;
    }

    public void setInTipoVenda(String inTipoVenda) {
        this.inTipoVenda = inTipoVenda;
    }

    public String getInPromocao() {
        return inPromocao;
    }

    public void setInPromocao(String inPromocao) {
        this.inPromocao = inPromocao;
    }

    public double getVlAtacado() {
        return vlAtacado;
    }

    public void setVlAtacado(double vlAtacado) {
        this.vlAtacado = vlAtacado;
    }

    public double getVlVarejoOriginal() {
        return vlVarejoOriginal;
    }

    public void setVlVarejoOriginal(double vlVarejoOriginal) {
        this.vlVarejoOriginal = vlVarejoOriginal;
    }

    public double getVlAtacadoOriginal() {
        return vlAtacadoOriginal;
    }

    public void setVlAtacadoOriginal(double vlAtacadoOriginal) {
        this.vlAtacadoOriginal = vlAtacadoOriginal;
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

    public String getDsCst() {
        return dsCst;
    }

    public void setDsCst(String dsCst) {
        this.dsCst = dsCst;
    }

    public double getMvaDe() {
        return mvaDe;
    }

    public void setMvaDe(double mvaDe) {
        this.mvaDe = mvaDe;
    }

    public double getMvaFe12() {
        return mvaFe12;
    }

    public void setMvaFe12(double mvaFe12) {
        this.mvaFe12 = mvaFe12;
    }

    public double getMvaFe7() {
        return mvaFe7;
    }

    public void setMvaFe7(double mvaFe7) {
        this.mvaFe7 = mvaFe7;
    }

    public double getMvaFe4() {
        return mvaFe4;
    }

    public void setMvaFe4(double mvaFe4) {
        this.mvaFe4 = mvaFe4;
    }

    public double getVlAliquotaIcms() {
        return vlAliquotaIcms;
    }

    public void setVlAliquotaIcms(double vlAliquotaIcms) {
        this.vlAliquotaIcms = vlAliquotaIcms;
    }

    public ArrayList<DadosProdutoLote> getDadosProdutoLotes() {
        return dadosProdutoLotes;
    }

    public void setDadosProdutoLotes(ArrayList<DadosProdutoLote> dadosProdutoLotes) {
        this.dadosProdutoLotes = dadosProdutoLotes;
    }

    public String getCdFornecedor() {
        return cdFornecedor;
    }

    public void setCdFornecedor(String cdFornecedor) {
        this.cdFornecedor = cdFornecedor;
    }

    public ArrayList<DadosProdutoEstoqueEmpresa> getDadosProdutoEstoqueEmpresas() {
        return dadosProdutoEstoqueEmpresas;
    }

    public void setDadosProdutoEstoqueEmpresas(ArrayList<DadosProdutoEstoqueEmpresa> dadosProdutoEstoqueEmpresas) {
        this.dadosProdutoEstoqueEmpresas = dadosProdutoEstoqueEmpresas;
    }

    public double getVlPesoBruto() {
        return vlPesoBruto;
    }

    public void setVlPesoBruto(double vlPesoBruto) {
        this.vlPesoBruto = vlPesoBruto;
    }

    public String getInProdutoInservivel() {
        return inProdutoInservivel;
    }

    public void setInProdutoInservivel(String inProdutoInservivel) {
        this.inProdutoInservivel = inProdutoInservivel;
    }

    public String getDsDescricaoDetalhada() {
        return dsDescricaoDetalhada;
    }

    public void setDsDescricaoDetalhada(String dsDescricaoDetalhada) {
        this.dsDescricaoDetalhada = dsDescricaoDetalhada;
    }

    public double getVlAliquotaIpi() {
        return vlAliquotaIpi;
    }

    public void setVlAliquotaIpi(double vlAliquotaIpi) {
        this.vlAliquotaIpi = vlAliquotaIpi;
    }

    public String getInPortaria6842011() {
        return inPortaria6842011;
    }

    public void setInPortaria6842011(String inPortaria6842011) {
        this.inPortaria6842011 = inPortaria6842011;
    }

    public String getTemProtocoloIcms84Produto() {
        return temProtocoloIcms84Produto;
    }

    public void setTemProtocoloIcms84Produto(String temProtocoloIcms84Produto) {
        this.temProtocoloIcms84Produto = temProtocoloIcms84Produto;
    }

    public String getTemProtocoloIcms85Produto() {
        return temProtocoloIcms85Produto;
    }

    public void setTemProtocoloIcms85Produto(String temProtocoloIcms85Produto) {
        this.temProtocoloIcms85Produto = temProtocoloIcms85Produto;
    }

    public String getTemProtocoloIcms130Produto() {
        return temProtocoloIcms130Produto;
    }

    public void setTemProtocoloIcms130Produto(String temProtocoloIcms130Produto) {
        this.temProtocoloIcms130Produto = temProtocoloIcms130Produto;
    }
}
