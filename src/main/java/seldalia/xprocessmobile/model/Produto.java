/*
 * Holds one product's catalogue, price, tax and stock values as plain mutable fields, and turns
 * them into an HTML summary through informacoesProduto. That method is the only one that does more
 * than get or set a field. It reads the promotion id, stock, the sale flags and the prices, and
 * asks the given Empresa whether stock is shown and how many decimals quantities and money use.
 * Flags are tested with "S".equals, so a null flag counts as not set. The lot and per-company
 * stock lists stay null until a setter supplies them.
 */
package seldalia.xprocessmobile.model;

import java.util.ArrayList;

import seldalia.xprocessmobile.util.HtmlFormat;
import seldalia.xprocessmobile.util.Util;

public class Produto {
    private String cdBarras;
    private String dsDescricaoComercial;
    private String dsDescricaoDetalhada;
    private String dsUnidade;
    private double qtdeEstoque;
    private double vlUnidade;
    /**
     * Starts at 0, so a promoted product whose original price was never set falls into the
     * single-price branch of informacoesProduto, because 0 is never greater than a positive price.
     */
    private double vlUnidadeOriginal = 0;
    private double vlDescMax;
    private String inAtivo;
    private String inPromocao;
    /**
     * Read as a percentage of vlUnidade when informacoesProduto prices a product with no
     * promotion.
     */
    private double vlDesconto;
    /**
     * When "S", quantities shown by informacoesProduto use the company's decimal places; any other
     * value, null included, shows them with 0 decimals.
     */
    private String inVendaFracionada;
    /**
     * When "S", informacoesProduto adds a line showing qtdUnidadeMultiplo.
     */
    private String inControleQuantidade;
    private double qtdUnidadeMultiplo;
    private int idProdutoLocal;
    private int idProduto;
    private String dtUltimaSincronizacao;
    /**
     * Zero means no promotion in informacoesProduto; positive values switch on the promotion tag
     * and promotional pricing. A negative value gets neither the promotion display nor the
     * max-discount line.
     */
    private int idPromocao = 0;
    private String dsCst = "";
    private double vlAliquotaIcms = 0.0;
    private double mvaDe = 0.0;
    private double mvaFe12 = 0.0;
    private double mvaFe7 = 0.0;
    private double mvaFe4 = 0.0;
    /**
     * These flags default to "N", while inAtivo, inPromocao and the other flags declared without a
     * value stay null until set.
     */
    private String inPortaria6482011 = "N";
    private String temProtocoloIcms84Produto = "N";
    private String temProtocoloIcms85Produto = "N";
    private String temProtocoloIcms130Produto = "N";
    private String cdFornecedor = "";
    private double vlPesoBruto = 0;
    private String inProdutoInservivel;
    private double vlAliquotaIpi = 0;

    /**
     * Both lists are null, not empty, until set, so callers must check for null before iterating.
     */
    private ArrayList<ProdutoLote> produtoLotes = null;
    private ArrayList<ProdutoEstoqueEmpresa> produtoEstoqueEmpresas = null;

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

    public String getDsUnidade() {
        return dsUnidade;
    }

    public void setDsUnidade(String dsUnidade) {
        this.dsUnidade = dsUnidade;
    }

    public double getQtdeEstoque() {
        return qtdeEstoque;
    }

    public void setQtdeEstoque(double qtdeEstoque) {
        this.qtdeEstoque = qtdeEstoque;
    }

    public double getVlUnidade() {
        return vlUnidade;
    }

    public void setVlUnidade(double vlUnidade) {
        this.vlUnidade = vlUnidade;
    }

    public double getVlDescMax() {
        return vlDescMax;
    }

    public void setVlDescMax(double vlDescMax) {
        this.vlDescMax = vlDescMax;
    }

    public String getInAtivo() {
        return inAtivo;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }

    public int getIdProdutoLocal() {
        return idProdutoLocal;
    }

    public void setIdProdutoLocal(int idProdutoLocal) {
        this.idProdutoLocal = idProdutoLocal;
    }

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public String getDtUltimaSincronizacao() {
        return dtUltimaSincronizacao;
    }

    public void setDtUltimaSincronizacao(String dtUltimaSincronizacao) {
        this.dtUltimaSincronizacao = dtUltimaSincronizacao;
    }

    /**
     * Builds the summary by appending HTML pieces to aux in a fixed order: header, stock, multiple
     * quantity, max discount, then price, each section starting with "<br>". The empresa argument
     * is dereferenced at the stock check, so passing null throws a NullPointerException.
     */
    public String informacoesProduto(Empresa empresa) {
        // The header is always present: the id and commercial description in bold, preceded by a
        // line break.
        String aux = "<br>" + HtmlFormat.negrito(getIdProduto() + " - " + getDsDescricaoComercial());
        if (getIdPromocao() > 0) {
            aux = aux + HtmlFormat.cor(HtmlFormat.negrito(HtmlFormat.italico(" (Produto em Promoção)")), "blue");
        }

        if ("S".equals(empresa.getInExibeEstoqueProduto())){
            // Quantity decimals come from the company only for fractional sales. For example,
            // stock 12.5 with the flag "N" is formatted with 0 decimals.
            aux = aux + "<br>" + HtmlFormat.negrito("Estoque: ") + Util.formatarNumero(getQtdeEstoque(), "S".equals(getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0) + " " + getDsUnidade();
            // Uses <= so negative stock is also flagged as having none.
            if (getQtdeEstoque() <= 0.0) {
                aux = aux + HtmlFormat.cor(HtmlFormat.italico(" (Sem Estoque)"), "red");
            }

        }

        if ("S".equals(inControleQuantidade)) {
            aux = aux + "<br>" + HtmlFormat.negrito("Qtde. Múltipla: ") + Util.formatarNumero(getQtdUnidadeMultiplo(), "S".equals(getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0) + " " + getDsUnidade();
        }

        // Only products with idPromocao exactly 0 show the maximum discount, formatted with 4
        // decimals and a percent sign.
        if (getIdPromocao() == 0) {
            aux = aux + "<br>" + HtmlFormat.negrito("Desc. Máx.: ") + Util.formatarNumero(getVlDescMax(), 4) + "%";
        }
        aux = aux + "<br>" + HtmlFormat.negrito("Valor: ");
        if (getIdPromocao() > 0) {
            // A "from X to Y" display needs an original price above the current one; an equal or
            // lower original price shows just the current price in blue.
            if (getVlUnidadeOriginal() > getVlUnidade() ) {
                aux = aux + HtmlFormat.cor(HtmlFormat.italico("de " + HtmlFormat.negrito(Util.formatarDinheiro(getVlUnidadeOriginal(), empresa.getQtdeCasasDecimaisValor()))), "red") + " por " + HtmlFormat.cor(HtmlFormat.negrito(Util.formatarDinheiro(getVlUnidade(), empresa.getQtdeCasasDecimaisValor())), "blue") + "<br>";
            } else {
                aux = aux + HtmlFormat.cor(HtmlFormat.negrito(Util.formatarDinheiro(getVlUnidade(), empresa.getQtdeCasasDecimaisValor())), "blue") + "<br>";
            }
        } else if (getVlDesconto() > 0.0) {
            // Applies vlDesconto as a percentage of the unit price. For example, 50.00 with
            // vlDesconto 10 gives 50 - (50 * 10 / 100) = 45.00.
            aux = aux + Util.formatarDinheiro(getVlUnidade() - ((getVlUnidade() * getVlDesconto()) / 100), empresa.getQtdeCasasDecimaisValor()) + "<br>";
        } else {
            // With no promotion and no positive discount, the plain unit price is shown. Each
            // price branch ends with "<br>", so the result always ends with a line break.
            aux = aux + Util.formatarDinheiro(getVlUnidade(), empresa.getQtdeCasasDecimaisValor()) + "<br>";
        }

        return aux;
    }

    public String getInPromocao() {
        return inPromocao;
    }

    public void setInPromocao(String inPromocao) {
        this.inPromocao = inPromocao;
    }

    public double getVlDesconto() {
        return vlDesconto;
    }

    public void setVlDesconto(double vlDesconto) {
        this.vlDesconto = vlDesconto;
    }

    public int getIdPromocao() {
        return idPromocao;
    }

    public void setIdPromocao(int idPromocao) {
        this.idPromocao = idPromocao;
    }

    public double getVlUnidadeOriginal() {
        return vlUnidadeOriginal;
    }

    public void setVlUnidadeOriginal(double vlUnidadeOriginal) {
        this.vlUnidadeOriginal = vlUnidadeOriginal;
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

    public ArrayList<ProdutoLote> getProdutoLotes() {
        return produtoLotes;
    }

    public void setProdutoLotes(ArrayList<ProdutoLote> produtoLotes) {
        this.produtoLotes = produtoLotes;
    }

    public String getCdFornecedor() {
        return cdFornecedor;
    }

    public void setCdFornecedor(String cdFornecedor) {
        this.cdFornecedor = cdFornecedor;
    }

    public ArrayList<ProdutoEstoqueEmpresa> getProdutoEstoqueEmpresas() {
        return produtoEstoqueEmpresas;
    }

    public void setProdutoEstoqueEmpresas(ArrayList<ProdutoEstoqueEmpresa> produtoEstoqueEmpresas) {
        this.produtoEstoqueEmpresas = produtoEstoqueEmpresas;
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

    public String getInPortaria6482011() {
        return inPortaria6482011;
    }

    public void setInPortaria6482011(String inPortaria6482011) {
        this.inPortaria6482011 = inPortaria6482011;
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
