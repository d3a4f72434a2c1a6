/*
 * Mutable holder for one order summary. It holds ids and numbers as ints, dt_registro and
 * dt_entrega as strings, status, name, payment and type flag strings, and three boxed Double
 * amounts. The int and String fields use their initializers (0 or empty string). The constructor
 * sets the three Doubles to 0.0 so a new instance never starts with null amounts.
 */
package seldalia.xprocessmobile.integracao.model;

public class PedidoVendedor {
    private int id_pedido = 0;
    private int nr_pedido = 0;
    private String dt_registro = "";
    private String dt_entrega = "";
    private String in_status = "";
    private String nm_entidade = "";
    private int id_entidade_cliente = 0;
    private String in_pagamento = "";
    private String in_tipo = "";
    /**
     * Boxed Double, not double, so a setter may store null; reading such a value into a primitive
     * double then throws NullPointerException.
     */
    private Double vl_lancamento;
    private Double total;
    private Double vl_ipi;

    public PedidoVendedor(){
        // The chained assignment runs right to left: vl_ipi gets a boxed 0.0, and total and
        // vl_lancamento receive that same Double object, which is harmless because Double is
        // immutable. Without this line all three would start null.
        vl_lancamento = total = vl_ipi = 0.0;
    }

    public int getId_pedido() {
        return id_pedido;
    }

    public void setId_pedido(int id_pedido) {
        this.id_pedido = id_pedido;
    }

    public int getNr_pedido() {
        return nr_pedido;
    }

    public void setNr_pedido(int nr_pedido) {
        this.nr_pedido = nr_pedido;
    }

    public String getDt_registro() {
        return dt_registro;
    }

    public void setDt_registro(String dt_registro) {
        this.dt_registro = dt_registro;
    }

    public String getDt_entrega() {
        return dt_entrega;
    }

    public void setDt_entrega(String dt_entrega) {
        this.dt_entrega = dt_entrega;
    }

    public String getIn_status() {
        return in_status;
    }

    public void setIn_status(String in_status) {
        this.in_status = in_status;
    }

    public String getNm_entidade() {
        return nm_entidade;
    }

    public void setNm_entidade(String nm_entidade) {
        this.nm_entidade = nm_entidade;
    }

    public int getId_entidade_cliente() {
        return id_entidade_cliente;
    }

    public void setId_entidade_cliente(int id_entidade_cliente) {
        this.id_entidade_cliente = id_entidade_cliente;
    }

    public String getIn_pagamento() {
        return in_pagamento;
    }

    public void setIn_pagamento(String in_pagamento) {
        this.in_pagamento = in_pagamento;
    }

    public String getIn_tipo() {
        return in_tipo;
    }

    public void setIn_tipo(String in_tipo) {
        this.in_tipo = in_tipo;
    }

    public Double getVl_lancamento() {
        return vl_lancamento;
    }

    public void setVl_lancamento(Double vl_lancamento) {
        this.vl_lancamento = vl_lancamento;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getVl_ipi() {
        return vl_ipi;
    }

    public void setVl_ipi(Double vl_ipi) {
        this.vl_ipi = vl_ipi;
    }
}
