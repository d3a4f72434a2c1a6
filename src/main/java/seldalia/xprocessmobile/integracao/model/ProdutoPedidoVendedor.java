/*
 * Carries one product line of an order as plain fields with getters and setters and no logic of
 * its own. Ids and quantities are primitive ints, so an unset one reads as 0. The unit price and
 * discount are boxed Doubles, so they stay null until set.
 */
package seldalia.xprocessmobile.integracao.model;

public class ProdutoPedidoVendedor {
    private int id_pedido_produto;
    private int id_produto;
    private int qtde_pedido;
    private int qtde_entregue;
    private String cd_fornecedor;
    private String ds_descricao_comercial;
    private String unidade;
    /**
     * Boxed Double, so getVl_unidade returns null if never set, and unboxing that null into a
     * double throws NullPointerException.
     */
    private Double vl_unidade;
    /**
     * Also a boxed Double with the same null rule, so arithmetic that mixes price and discount
     * must check both for null first.
     */
    private Double vl_desconto;
    private String in_status;
    /**
     * The company id is a String, unlike the int ids above, so comparing two values needs equals
     * rather than ==, which compares references.
     */
    private String id_empresa;

    public int getId_pedido_produto() {
        return id_pedido_produto;
    }

    public void setId_pedido_produto(int id_pedido_produto) {
        this.id_pedido_produto = id_pedido_produto;
    }

    public Double getVl_desconto() {
        return vl_desconto;
    }

    public void setVl_desconto(Double vl_desconto) {
        this.vl_desconto = vl_desconto;
    }

    public String getCd_fornecedor() {
        return cd_fornecedor;
    }

    public void setCd_fornecedor(String cd_fornecedor) {
        this.cd_fornecedor = cd_fornecedor;
    }

    public int getId_produto() {
        return id_produto;
    }

    public void setId_produto(int id_produto) {
        this.id_produto = id_produto;
    }

    public String getDs_descricao_comercial() {
        return ds_descricao_comercial;
    }

    public void setDs_descricao_comercial(String ds_descricao_comercial) {
        this.ds_descricao_comercial = ds_descricao_comercial;
    }

    public int getQtde_pedido() {
        return qtde_pedido;
    }

    public void setQtde_pedido(int qtde_pedido) {
        this.qtde_pedido = qtde_pedido;
    }

    public Double getVl_unidade() {
        return vl_unidade;
    }

    public void setVl_unidade(Double vl_unidade) {
        this.vl_unidade = vl_unidade;
    }

    public int getQtde_entregue() {
        return qtde_entregue;
    }

    public void setQtde_entregue(int qtde_entregue) {
        this.qtde_entregue = qtde_entregue;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public String getIn_status() {
        return in_status;
    }

    public void setIn_status(String in_status) {
        this.in_status = in_status;
    }

    public String getId_empresa() {
        return id_empresa;
    }

    public void setId_empresa(String id_empresa) {
        this.id_empresa = id_empresa;
    }
}
