/*
 * Mutable pair of a name string (default empty) and a double stock quantity (default 0), used as
 * an element of the list held by DadosProduto.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosProdutoEstoqueEmpresa {

    private String nmEmpresa = "";
    private double qtdEstoque = 0;

    public String getNmEmpresa() {
        return nmEmpresa;
    }

    public void setNmEmpresa(String nmEmpresa) {
        this.nmEmpresa = nmEmpresa;
    }

    public double getQtdEstoque() {
        return qtdEstoque;
    }

    public void setQtdEstoque(double qtdEstoque) {
        this.qtdEstoque = qtdEstoque;
    }
}
