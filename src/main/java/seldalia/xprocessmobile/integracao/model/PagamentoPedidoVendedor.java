/*
 * Mutable holder for one payment line. It holds a dt_vencimento string, a double vl_parcela, the
 * text fields nr_banco, nr_agencia, nr_conta, nr_cheque and nr_cod_barras, a modality id with its
 * description, and an in_pago flag. Each field is read and written through a plain getter and
 * setter with no checks.
 */
package seldalia.xprocessmobile.integracao.model;

public class PagamentoPedidoVendedor {
    /**
     * With no initializers, all String fields start null and the numeric ones start at 0. A fresh
     * instance therefore needs null checks before any text is used.
     */
    private String dt_vencimento;
    private double vl_parcela;
    /**
     * These number-named fields are Strings, so leading zeros such as "0012" are kept exactly as
     * given, and no digit check is made.
     */
    private String nr_banco;
    private String nr_agencia;
    private String nr_conta;
    private String nr_cheque;
    private String nr_cod_barras;
    /**
     * The id and ds_modalidade_pagamento are set separately; nothing here keeps the description in
     * step with the id.
     */
    private int id_modalidade_pagamento;
    private String ds_modalidade_pagamento;
    /**
     * A flag string with no allowed values enforced; null until set.
     */
    private String in_pago;

    public String getDt_vencimento() {
        return dt_vencimento;
    }

    public void setDt_vencimento(String dt_vencimento) {
        this.dt_vencimento = dt_vencimento;
    }

    public double getVl_parcela() {
        return vl_parcela;
    }

    public void setVl_parcela(double vl_parcela) {
        this.vl_parcela = vl_parcela;
    }

    public String getNr_banco() {
        return nr_banco;
    }

    public void setNr_banco(String nr_banco) {
        this.nr_banco = nr_banco;
    }

    public String getNr_agencia() {
        return nr_agencia;
    }

    public void setNr_agencia(String nr_agencia) {
        this.nr_agencia = nr_agencia;
    }

    public String getNr_conta() {
        return nr_conta;
    }

    public void setNr_conta(String nr_conta) {
        this.nr_conta = nr_conta;
    }

    public String getNr_cheque() {
        return nr_cheque;
    }

    public void setNr_cheque(String nr_cheque) {
        this.nr_cheque = nr_cheque;
    }

    public String getNr_cod_barras() {
        return nr_cod_barras;
    }

    public void setNr_cod_barras(String nr_cod_barras) {
        this.nr_cod_barras = nr_cod_barras;
    }

    public int getId_modalidade_pagamento() {
        return id_modalidade_pagamento;
    }

    public void setId_modalidade_pagamento(int id_modalidade_pagamento) {
        this.id_modalidade_pagamento = id_modalidade_pagamento;
    }

    public String getIn_pago() {
        return in_pago;
    }

    public void setIn_pago(String in_pago) {
        this.in_pago = in_pago;
    }

    public String getDs_modalidade_pagamento() {
        return ds_modalidade_pagamento;
    }

    public void setDs_modalidade_pagamento(String ds_modalidade_pagamento) {
        this.ds_modalidade_pagamento = ds_modalidade_pagamento;
    }
}
