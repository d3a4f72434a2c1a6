/*
 * Holds three values for one row: a date kept as a String, an int order count and a double total.
 * Each value is read and written only through its getter and setter.
 */
package seldalia.xprocessmobile.integracao.model;

public class PedidoVendedorAgrupadoPorData {
    private String dtPedidos;
    private int qtdePedidos;
    private double total;

    public int getQtdePedidos() {
        return qtdePedidos;
    }

    public void setQtdePedidos(int qtdePedidos) {
        this.qtdePedidos = qtdePedidos;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getDtPedidos() {
        return dtPedidos;
    }

    public void setDtPedidos(String dtPedidos) {
        this.dtPedidos = dtPedidos;
    }
}
