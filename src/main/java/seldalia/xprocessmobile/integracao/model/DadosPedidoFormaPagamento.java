/*
 * Holds one entry of the payment list in DadosPedido: an id, a description, vlTotalPedido and
 * vlJuros, as plain fields with getters and setters.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosPedidoFormaPagamento {
    private int idModalidadePagamento = 0;
    private String dsModalidadePagamento  = "";
    /**
     * vlTotalPedido and vlJuros are independent doubles. No method combines them, so each reads
     * back exactly as it was set, defaulting to 0.
     */
    private double vlTotalPedido = 0;
    private double vlJuros = 0;

    public DadosPedidoFormaPagamento(){}

    public int getIdModalidadePagamento() {
        return idModalidadePagamento;
    }

    public void setIdModalidadePagamento(int idModalidadePagamento) {
        this.idModalidadePagamento = idModalidadePagamento;
    }

    public String getDsModalidadePagamento() {
        return dsModalidadePagamento;
    }

    public void setDsModalidadePagamento(String dsModalidadePagamento) {
        this.dsModalidadePagamento = dsModalidadePagamento;
    }

    public double getVlTotalPedido() {
        return vlTotalPedido;
    }

    public void setVlTotalPedido(double vlTotalPedido) {
        this.vlTotalPedido = vlTotalPedido;
    }

    public double getVlJuros() {
        return vlJuros;
    }

    public void setVlJuros(double vlJuros) {
        this.vlJuros = vlJuros;
    }
}
