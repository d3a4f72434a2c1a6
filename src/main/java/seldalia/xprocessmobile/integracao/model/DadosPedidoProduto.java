/*
 * Holds one entry of the product list in DadosPedido: idProduto, qtde, vlUnidade, dsUnidade,
 * vlDesconto, vlUnidadeOriginal, idPromocao, vlIpi and vlAcrescimoAdicional. All are plain fields
 * behind getters and setters. No line total is computed here; qtde and the amounts are kept
 * separately and combined, if at all, outside this class.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosPedidoProduto {
    private int idProduto = 0;
    private double qtde = 0;
    /**
     * vlUnidade and vlUnidadeOriginal are separate fields, so setting one leaves the other
     * unchanged; both default to 0.
     */
    private double vlUnidade = 0;
    /**
     * dsUnidade defaults to empty and is not checked against any set of allowed values.
     */
    private String dsUnidade = "";
    private double vlDesconto = 0;
    private double vlUnidadeOriginal = 0;
    /**
     * idPromocao defaults to 0, so an unset value and a stored 0 look the same.
     */
    private int idPromocao = 0;
    private double vlIpi = 0;
    private double vlAcrescimoAdicional = 0;

    public DadosPedidoProduto(){}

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

    public double getVlUnidade() {
        return vlUnidade;
    }

    public void setVlUnidade(double vlUnidade) {
        this.vlUnidade = vlUnidade;
    }

    public String getDsUnidade() {
        return dsUnidade;
    }

    public void setDsUnidade(String dsUnidade) {
        this.dsUnidade = dsUnidade;
    }

    public double getVlDesconto() {
        return vlDesconto;
    }

    public void setVlDesconto(double vlDesconto) {
        this.vlDesconto = vlDesconto;
    }

    public double getVlUnidadeOriginal() {
        return vlUnidadeOriginal;
    }

    public void setVlUnidadeOriginal(double vlUnidadeOriginal) {
        this.vlUnidadeOriginal = vlUnidadeOriginal;
    }

    public int getIdPromocao() {
        return idPromocao;
    }

    public void setIdPromocao(int idPromocao) {
        this.idPromocao = idPromocao;
    }

    public double getVlIpi() {
        return vlIpi;
    }

    public void setVlIpi(double vlIpi) {
        this.vlIpi = vlIpi;
    }

    public double getVlAcrescimoAdicional() {
        return vlAcrescimoAdicional;
    }

    public void setVlAcrescimoAdicional(double vlAcrescimoAdicional) {
        this.vlAcrescimoAdicional = vlAcrescimoAdicional;
    }
}
