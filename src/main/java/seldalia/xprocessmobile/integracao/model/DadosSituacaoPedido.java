/*
 * Mutable pair of an int nrPedido (default 0) and an inStatus string (default empty), with plain
 * getters and setters and no checks.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosSituacaoPedido {
    private int nrPedido = 0;
    private String inStatus = "";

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

}
