/*
 * Holds four double amounts tagged with a mes and ano pair, as plain fields with getters and
 * setters. No method compares vlApurado with vlMeta, or vlDesconto with vlLimiteDescontoMensal.
 * Any such comparison happens outside this class using the raw values.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosMetaVendedor {
    private double vlMeta = 0;
    private double vlApurado = 0;
    private double vlLimiteDescontoMensal = 0;
    private double vlDesconto = 0;
    /**
     * mes and ano are plain ints with no range check, so 0, 13 or negative numbers are stored as
     * given; both default to 0.
     */
    private int mes = 0;
    private int ano = 0;

    public DadosMetaVendedor(){}

    public double getVlMeta() {
        return vlMeta;
    }

    public void setVlMeta(double vlMeta) {
        this.vlMeta = vlMeta;
    }

    public double getVlApurado() {
        return vlApurado;
    }

    public void setVlApurado(double vlApurado) {
        this.vlApurado = vlApurado;
    }

    public double getVlLimiteDescontoMensal() {
        return vlLimiteDescontoMensal;
    }

    public void setVlLimiteDescontoMensal(double vlLimiteDescontoMensal) {
        this.vlLimiteDescontoMensal = vlLimiteDescontoMensal;
    }

    public double getVlDesconto() {
        return vlDesconto;
    }

    public void setVlDesconto(double vlDesconto) {
        this.vlDesconto = vlDesconto;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public int getAno() {
        return ano;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }
}
