/*
 * Holds one open financial entry as plain fields with getters and setters: an entity id, documento
 * and dsParcela strings, a due date kept as a string, and two double amounts. vlParcela and
 * vlParcelaComJuros are set separately, and nothing here computes one from the other. Each keeps
 * whatever value the caller last assigned.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosEntidadeFinanceiroAberto {
    private int idEntidade = 0;
    private String documento = "";
    private String dsParcela = "";
    /**
     * Stored as a string and never parsed, so the empty default or any malformed text passes
     * through unchanged.
     */
    private String dtVencimento = "";
    private double vlParcela = 0;
    private double vlParcelaComJuros = 0;

    public DadosEntidadeFinanceiroAberto(){}

    public int getIdEntidade() {
        return idEntidade;
    }

    public void setIdEntidade(int idEntidade) {
        this.idEntidade = idEntidade;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getDsParcela() {
        return dsParcela;
    }

    public void setDsParcela(String dsParcela) {
        this.dsParcela = dsParcela;
    }

    public String getDtVencimento() {
        return dtVencimento;
    }

    public void setDtVencimento(String dtVencimento) {
        this.dtVencimento = dtVencimento;
    }

    public double getVlParcela() {
        return vlParcela;
    }

    public void setVlParcela(double vlParcela) {
        this.vlParcela = vlParcela;
    }

    public double getVlParcelaComJuros() {
        return vlParcelaComJuros;
    }

    public void setVlParcelaComJuros(double vlParcelaComJuros) {
        this.vlParcelaComJuros = vlParcelaComJuros;
    }
}
