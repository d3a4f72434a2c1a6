/*
 * Holds one stock lot for a product as a mutable record: the lot description, its stock quantity,
 * its expiry and manufacture dates, and three integer ids. Every field starts at 0, 0.0 or the
 * empty string, so an unset lot never returns null.
 */
package seldalia.xprocessmobile.model;

public class ProdutoLote {
    private int idProdutoLoteLocal = 0;
    /**
     * Shares its name with Produto.idProdutoLocal, but nothing in this class checks that the two
     * match.
     */
    private int idProdutoLocal = 0;
    private int idProdutoEstoqueEmpresaLote = 0;
    private String dsLote = "";
    private double qtdEstoque = 0.0;
    /**
     * Both dates are stored as raw strings with no parsing or format check, so any text a setter
     * passes is kept as is, and an unset date reads as "".
     */
    private String dtVencimentoLote = "";
    private String dtFabricacaoLote = "";

    public int getIdProdutoLoteLocal() {
        return idProdutoLoteLocal;
    }

    public void setIdProdutoLoteLocal(int idProdutoLoteLocal) {
        this.idProdutoLoteLocal = idProdutoLoteLocal;
    }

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

    public int getIdProdutoLocal() {
        return idProdutoLocal;
    }

    public void setIdProdutoLocal(int idProdutoLocal) {
        this.idProdutoLocal = idProdutoLocal;
    }
}
