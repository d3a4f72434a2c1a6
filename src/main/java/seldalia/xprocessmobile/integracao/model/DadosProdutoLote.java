/*
 * Mutable holder for one lot entry listed under DadosProduto: an int id, a lot text, a double
 * stock quantity and two date strings, each set and read directly.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosProdutoLote {
    private int idProdutoEstoqueEmpresaLote =0;
    private String dsLote = "";
    private double qtdEstoque = 0;
    /**
     * Both dates stay as strings with an empty default. No format is parsed or checked, so
     * comparing them as dates is left to the caller.
     */
    private String dtVencimentoLote = "";
    private String dtFabricacaoLote = "";

    public int getIdProdutoEstoqueEmpresaLote() {
        return idProdutoEstoqueEmpresaLote;
    }

    public void setIdProdutoEstoqueEmpresaLote(int idProdutoEstoqueEmpresaLote) {
        this.idProdutoEstoqueEmpresaLote = idProdutoEstoqueEmpresaLote;
    }

    public String getDsLote() {
        return dsLote;
    }

    public void setDsLote(String dsLote) {
        this.dsLote = dsLote;
    }

    public double getQtdEstoque() {
        return qtdEstoque;
    }

    public void setQtdEstoque(double qtdEstoque) {
        this.qtdEstoque = qtdEstoque;
    }

    public String getDtVencimentoLote() {
        return dtVencimentoLote;
    }

    public void setDtVencimentoLote(String dtVencimentoLote) {
        this.dtVencimentoLote = dtVencimentoLote;
    }

    public String getDtFabricacaoLote() {
        return dtFabricacaoLote;
    }

    public void setDtFabricacaoLote(String dtFabricacaoLote) {
        this.dtFabricacaoLote = dtFabricacaoLote;
    }
}
