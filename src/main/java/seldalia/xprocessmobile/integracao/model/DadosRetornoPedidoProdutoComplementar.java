/*
 * Mutable pair of an int idProduto and a double qtde, both 0 by default, held in the list of
 * DadosRetornoPedido.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosRetornoPedidoProdutoComplementar {

    private int idProduto = 0;
    private double qtde = 0;

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }
}
