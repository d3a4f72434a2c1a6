/*
 * Holds one past sale line for a client and product as plain fields with getters and setters, with
 * no computation. vlDesconto and vlDescontoCalculado are stored separately. Neither is derived
 * from the other or from qtde and vlUnidade, so each keeps whatever value was last set.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosHistoricoVenda {
    private int idEntidadeCliente = 0;
    private double qtde = 0;
    /**
     * The date is a string with no parsing or format check, and it defaults to empty.
     */
    private String dtVenda = "";
    /**
     * nrPedido and idProduto default to 0, so an unset value reads the same as a stored zero.
     */
    private int nrPedido = 0;
    private double vlUnidade = 0;
    private double vlDesconto = 0;
    private double vlDescontoCalculado = 0;
    private int idProduto = 0;

    public DadosHistoricoVenda(){}

    public int getIdEntidadeCliente() {
        return idEntidadeCliente;
    }

    public void setIdEntidadeCliente(int idEntidadeCliente) {
        this.idEntidadeCliente = idEntidadeCliente;
    }

    public double getQtde() {
        return qtde;
    }

    public void setQtde(double qtde) {
        this.qtde = qtde;
    }

    public String getDtVenda() {
        return dtVenda;
    }

    public void setDtVenda(String dtVenda) {
        this.dtVenda = dtVenda;
    }

    public int getNrPedido() {
        return nrPedido;
    }

    public void setNrPedido(int nrPedido) {
        this.nrPedido = nrPedido;
    }

    public double getVlUnidade() {
        return vlUnidade;
    }

    public void setVlUnidade(double vlUnidade) {
        this.vlUnidade = vlUnidade;
    }

    public double getVlDesconto() {
        return vlDesconto;
    }

    public void setVlDesconto(double vlDesconto) {
        this.vlDesconto = vlDesconto;
    }

    public double getVlDescontoCalculado() {
        return vlDescontoCalculado;
    }

    public void setVlDescontoCalculado(double vlDescontoCalculado) {
        this.vlDescontoCalculado = vlDescontoCalculado;
    }

    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }
}
