/*
 * Mutable holder pairing an int idProduto with four double values, all starting at 0 and set
 * through plain setters with no checks. Instances are gathered in the list held by
 * DadosPercentualPreco.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosPercentualPrecoProduto {
    private int idProduto = 0;
    /**
     * A zero default cannot be told apart from an explicit zero sent by the source, because no
     * flag records whether a value was set.
     */
    private double vlPercentualPreco = 0;
    private double vlPercentualPrecoAtacado = 0;
    private double vlPrecoFixo = 0;
    private double vlPrecoFixoAtacado = 0;


    public int getIdProduto() {
        return idProduto;
    }

    public void setIdProduto(int idProduto) {
        this.idProduto = idProduto;
    }

    public double getVlPercentualPreco() {
        return vlPercentualPreco;
    }

    public void setVlPercentualPreco(double vlPercentualPreco) {
        this.vlPercentualPreco = vlPercentualPreco;
    }

    public double getVlPercentualPrecoAtacado() {
        return vlPercentualPrecoAtacado;
    }

    public void setVlPercentualPrecoAtacado(double vlPercentualPrecoAtacado) {
        this.vlPercentualPrecoAtacado = vlPercentualPrecoAtacado;
    }

    public double getVlPrecoFixo() {
        return vlPrecoFixo;
    }

    public void setVlPrecoFixo(double vlPrecoFixo) {
        this.vlPrecoFixo = vlPrecoFixo;
    }

    public double getVlPrecoFixoAtacado() {
        return vlPrecoFixoAtacado;
    }

    public void setVlPrecoFixoAtacado(double vlPrecoFixoAtacado) {
        this.vlPrecoFixoAtacado = vlPrecoFixoAtacado;
    }
}
