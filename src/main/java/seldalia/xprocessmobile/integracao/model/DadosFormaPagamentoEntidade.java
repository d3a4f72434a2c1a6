/*
 * Links one idTabelaFormaPagamento to two lists of integer ids, held as plain fields behind
 * getters and setters with no logic of their own.
 */
package seldalia.xprocessmobile.integracao.model;

import java.util.ArrayList;

public class DadosFormaPagamentoEntidade {
    private int idTabelaFormaPagamento = 0;
    /**
     * Both lists start null, not empty. The setters keep the caller's list by reference, so later
     * changes to that list show through the getters. Nothing checks for duplicates or requires the
     * two lists to have matching lengths.
     */
    private ArrayList<Integer> idEntidades = null;
    private ArrayList<Integer> idModalidadePagamentos = null;

    public DadosFormaPagamentoEntidade(){}

    public int getIdTabelaFormaPagamento() {
        return idTabelaFormaPagamento;
    }

    public void setIdTabelaFormaPagamento(int idTabelaFormaPagamento) {
        this.idTabelaFormaPagamento = idTabelaFormaPagamento;
    }

    public ArrayList<Integer> getIdEntidades() {
        return idEntidades;
    }

    public void setIdEntidades(ArrayList<Integer> idEntidades) {
        this.idEntidades = idEntidades;
    }

    public ArrayList<Integer> getIdModalidadePagamentos() {
        return idModalidadePagamentos;
    }

    public void setIdModalidadePagamentos(ArrayList<Integer> idModalidadePagamentos) {
        this.idModalidadePagamentos = idModalidadePagamentos;
    }
}
