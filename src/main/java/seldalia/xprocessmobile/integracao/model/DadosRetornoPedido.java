/*
 * Mutable holder for one returned record: nrPedido, an inStatus string, idEndereco,
 * nrPedidoComplementar and an optional list of DadosRetornoPedidoProdutoComplementar entries. All
 * are set and read directly through plain accessors.
 */
package seldalia.xprocessmobile.integracao.model;

import java.util.ArrayList;

public class DadosRetornoPedido {
    private int nrPedido = 0;
    private String inStatus = "";
    private int idEndereco = 0;
    /**
     * Defaults to 0 like nrPedido. The two ints are independent, and nothing here links or
     * compares them.
     */
    private int nrPedidoComplementar = 0;
    /**
     * Null until set, so callers must check before iterating. The setter stores the caller's list
     * reference without copying it.
     */
    private ArrayList<DadosRetornoPedidoProdutoComplementar> dadosRetornoPedidoProdutoComplementars = null;

    public int getNrPedido() {
        return nrPedido;
    }

    public void setNrPedido(int nrPedido) {
        this.nrPedido = nrPedido;
    }

    public String getInStatus() {
        return inStatus;
    }

    public void setInStatus(String inStatus) {
        this.inStatus = inStatus;
    }

    public int getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(int idEndereco) {
        this.idEndereco = idEndereco;
    }

    public int getNrPedidoComplementar() {
        return nrPedidoComplementar;
    }

    public void setNrPedidoComplementar(int nrPedidoComplementar) {
        this.nrPedidoComplementar = nrPedidoComplementar;
    }

    public ArrayList<DadosRetornoPedidoProdutoComplementar> getDadosRetornoPedidoProdutoComplementars() {
        return dadosRetornoPedidoProdutoComplementars;
    }

    public void setDadosRetornoPedidoProdutoComplementars(ArrayList<DadosRetornoPedidoProdutoComplementar> dadosRetornoPedidoProdutoComplementars) {
        this.dadosRetornoPedidoProdutoComplementars = dadosRetornoPedidoProdutoComplementars;
    }
}
