/*
 * Holds one company's stock quantity for a product as a mutable record: the company name, the
 * quantity and a local id. Every field starts with a default (0 or the empty string), so an unset
 * record reads as zero stock.
 */
package seldalia.xprocessmobile.model;

public class ProdutoEstoqueEmpresa {
    private int idProdutoEstoqueEmpresaLocal = 0;
    private String nmEmpresa = "";
    /**
     * Kept as a double, so fractional quantities are stored as given.
     */
    private double qtdeEstoque = 0;

    public String getNmEmpresa() {
        return nmEmpresa;
    }

    public void setNmEmpresa(String nmEmpresa) {
        this.nmEmpresa = nmEmpresa;
    }

    public double getQtdeEstoque() {
        return qtdeEstoque;
    }

    public void setQtdeEstoque(double qtdeEstoque) {
        this.qtdeEstoque = qtdeEstoque;
    }

    public int getIdProdutoEstoqueEmpresaLocal() {
        return idProdutoEstoqueEmpresaLocal;
    }

    public void setIdProdutoEstoqueEmpresaLocal(int idProdutoEstoqueEmpresaLocal) {
        this.idProdutoEstoqueEmpresaLocal = idProdutoEstoqueEmpresaLocal;
    }
}
