/*
 * Pairs a returned String with an optional ThreadProgressDialog. The text starts empty rather than
 * null, and the dialog stays null until setThreadProgressDialog supplies one.
 */
package seldalia.xprocessmobile.integracao.model;

import seldalia.xprocessmobile.util.ThreadProgressDialog;

public class RetornoConexao {
    private String retorno = "";
    private ThreadProgressDialog threadProgressDialog = null;

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }

    public ThreadProgressDialog getThreadProgressDialog() {
        return threadProgressDialog;
    }

    public void setThreadProgressDialog(ThreadProgressDialog threadProgressDialog) {
        this.threadProgressDialog = threadProgressDialog;
    }
}
