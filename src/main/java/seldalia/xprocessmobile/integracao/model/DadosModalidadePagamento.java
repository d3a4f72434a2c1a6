/*
 * Holds an id, a description string, the strings inPago and inFaturado, and a vlJuros double. All
 * are plain fields with getters and setters and no logic.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosModalidadePagamento {
    private int idModalidadePagamento = 0;
    private String dsModalidadePagamento = "";
    /**
     * inPago and inFaturado default to empty strings and accept any string. The class never
     * relates one to the other, so any pair of values can be stored.
     */
    private String inPago = "";
    private String inFaturado = "";
    /**
     * vlJuros is stored exactly as set, with no unit or range check; it defaults to 0.
     */
    private double vlJuros = 0;

    public DadosModalidadePagamento(){}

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

    public String getInPago() {
        return inPago;
    }

    public void setInPago(String inPago) {
        this.inPago = inPago;
    }

    public String getInFaturado() {
        return inFaturado;
    }

    public void setInFaturado(String inFaturado) {
        this.inFaturado = inFaturado;
    }

    public double getVlJuros() {
        return vlJuros;
    }

    public void setVlJuros(double vlJuros) {
        this.vlJuros = vlJuros;
    }
}
