/*
 * Holds two entity ids, idEntidadeMobile and idEntidade, both starting at 0, plus a list of
 * RetornoDadosEndereco entries.
 */
package seldalia.xprocessmobile.integracao.model;

import java.util.ArrayList;

public class RetornoDadosCliente {
    private int idEntidadeMobile = 0;
    private int idEntidade = 0;
    /**
     * Starts null rather than empty, so callers must check for null before iterating what
     * getRetornoReceberEnderecos returns. The setter stores the given list reference itself.
     */
    private ArrayList<RetornoDadosEndereco> retornoReceberEnderecos = null;

    public int getIdEntidadeMobile() {
        return idEntidadeMobile;
    }

    public void setIdEntidadeMobile(int idEntidadeMobile) {
        this.idEntidadeMobile = idEntidadeMobile;
    }

    public int getIdEntidade() {
        return idEntidade;
    }

    public void setIdEntidade(int idEntidade) {
        this.idEntidade = idEntidade;
    }

    public ArrayList<RetornoDadosEndereco> getRetornoReceberEnderecos() {
        return retornoReceberEnderecos;
    }

    public void setRetornoReceberEnderecos(ArrayList<RetornoDadosEndereco> retornoReceberEnderecos) {
        this.retornoReceberEnderecos = retornoReceberEnderecos;
    }
}
