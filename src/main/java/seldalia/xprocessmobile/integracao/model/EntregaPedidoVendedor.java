/*
 * Mutable row holder with snake_case fields: an int id_produto, text codes and description, a unit
 * string, a double qtde, and tp_entrega and dt_entrega strings. Each field has a direct getter and
 * setter.
 */
package seldalia.xprocessmobile.integracao.model;

public class EntregaPedidoVendedor {
    /**
     * No field here has an initializer, so unlike the Dados classes every String starts null,
     * while id_produto and qtde start at 0. Callers reading a fresh instance must allow for null
     * text.
     */
    private int id_produto;
    private String cd_fornecedor;
    private String cd_barras;
    private String ds_descricao_comercial;
    private String unidade;
    /**
     * A double, so fractional quantities are kept as given; no sign or range check is applied.
     */
    private double qtde;
    private String tp_entrega;
    /**
     * A plain string; no date format is parsed or enforced.
     */
    private String dt_entrega;

    public int getId_produto() {
        return id_produto;
    }

    public void setId_produto(int id_produto) {
        this.id_produto = id_produto;
    }

    public String getCd_fornecedor() {
        return cd_fornecedor;
    }

    public void setCd_fornecedor(String cd_fornecedor) {
        this.cd_fornecedor = cd_fornecedor;
    }

    public String getCd_barras() {
        return cd_barras;
    }

    public void setCd_barras(String cd_barras) {
        this.cd_barras = cd_barras;
    }

    public String getDs_descricao_comercial() {
        return ds_descricao_comercial;
    }

    public void setDs_descricao_comercial(String ds_descricao_comercial) {
        this.ds_descricao_comercial = ds_descricao_comercial;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public String getTp_entrega() {
        return tp_entrega;
    }

    public void setTp_entrega(String tp_entrega) {
        this.tp_entrega = tp_entrega;
    }

    public String getDt_entrega() {
        return dt_entrega;
    }

    public void setDt_entrega(String dt_entrega) {
        this.dt_entrega = dt_entrega;
    }
}
