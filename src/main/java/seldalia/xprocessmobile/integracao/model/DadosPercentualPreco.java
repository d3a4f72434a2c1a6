/*
 * Mutable holder for one record of this kind: an int id, a type flag string, two date strings, a
 * list of Integer ids and a list of DadosPercentualPrecoProduto entries. Each field is read and
 * written directly through its getter/setter pair, with no validation.
 */
package seldalia.xprocessmobile.integracao.model;

import java.util.ArrayList;

public class DadosPercentualPreco {
    private int idPercentualPreco = 0;
    private String inTpPercentual = "";
    /**
     * Both dates are kept as plain strings with an empty default; no format is parsed or checked
     * here.
     */
    private String dtInicio = "";
    private String dtFim = "";
    /**
     * Starts null rather than empty, so callers must check before iterating. The setter stores the
     * caller's list reference as is, so later changes to that list show through the getter.
     */
    private ArrayList<Integer> idEntidades = null;
    /**
     * Also null until set. It is shared by reference with whoever passed it in.
     */
    private ArrayList<DadosPercentualPrecoProduto> dadosTabelaPrecoProdutos = null;

    public int getIdPercentualPreco() {
        return idPercentualPreco;
    }

    public void setIdPercentualPreco(int idPercentualPreco) {
        this.idPercentualPreco = idPercentualPreco;
    }

    public String getInTpPercentual() {
        return inTpPercentual;
    }

    public void setInTpPercentual(String inTpPercentual) {
        this.inTpPercentual = inTpPercentual;
    }

    public String getDtInicio() {
        return dtInicio;
    }

    public void setDtInicio(String dtInicio) {
        this.dtInicio = dtInicio;
    }

    public String getDtFim() {
        return dtFim;
    }

    public void setDtFim(String dtFim) {
        this.dtFim = dtFim;
    }

    public ArrayList<Integer> getIdEntidades() {
        return idEntidades;
    }

    public void setIdEntidades(ArrayList<Integer> idEntidades) {
        this.idEntidades = idEntidades;
    }

    public ArrayList<DadosPercentualPrecoProduto> getDadosTabelaPrecoProdutos() {
        return dadosTabelaPrecoProdutos;
    }

    public void setDadosTabelaPrecoProdutos(ArrayList<DadosPercentualPrecoProduto> dadosTabelaPrecoProdutos) {
        this.dadosTabelaPrecoProdutos = dadosTabelaPrecoProdutos;
    }
}
