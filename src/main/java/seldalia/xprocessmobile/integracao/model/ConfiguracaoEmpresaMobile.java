/*
 * Holds four string settings, each starting as "N" and changed only through its own setter. No
 * method reads one setting to decide another, and nothing checks the values. Any string passed in,
 * including null, is stored exactly as given.
 */
package seldalia.xprocessmobile.integracao.model;

public class ConfiguracaoEmpresaMobile {
    /**
     * Every field starts as "N", so a new instance returns "N" from each getter until the matching
     * setter is called.
     */
    private String inExibePesoProduto = "N";
    private String inExibeObservacaoInternaPedido = "N";
    private String inEnviarEmailSincronizarPedido = "N";
    private String inEnvioPedidoAutomaticoFuncionario = "N";

    public ConfiguracaoEmpresaMobile(){}

    public String getInExibePesoProduto() {
        return inExibePesoProduto;
    }

    public void setInExibePesoProduto(String inExibePesoProduto) {
        this.inExibePesoProduto = inExibePesoProduto;
    }

    public String getInExibeObservacaoInternaPedido() {
        return inExibeObservacaoInternaPedido;
    }

    public void setInExibeObservacaoInternaPedido(String inExibeObservacaoInternaPedido) {
        this.inExibeObservacaoInternaPedido = inExibeObservacaoInternaPedido;
    }

    public String getInEnviarEmailSincronizarPedido() {
        return inEnviarEmailSincronizarPedido;
    }

    public void setInEnviarEmailSincronizarPedido(String inEnviarEmailSincronizarPedido) {
        this.inEnviarEmailSincronizarPedido = inEnviarEmailSincronizarPedido;
    }

    public String getInEnvioPedidoAutomaticoFuncionario() {
        return inEnvioPedidoAutomaticoFuncionario;
    }

    public void setInEnvioPedidoAutomaticoFuncionario(String inEnvioPedidoAutomaticoFuncionario) {
        this.inEnvioPedidoAutomaticoFuncionario = inEnvioPedidoAutomaticoFuncionario;
    }
}
