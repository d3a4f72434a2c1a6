package seldalia.xprocessmobile.integracao.model;

/**
 * Client of one of the salesperson's orders, as in tb_cliente_pedido_vendedor. The strings start
 * empty, since the adapter reads them without a null check.
 */
public class ClientePedidoVendedor {
    private String nome = "";
    private String telefone = "";
    private String cpf_cnpj = "";

    public String getNome() {
        return nome;
    }

    /**
     * Passing null here removes the empty default that the adapter relies on.
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCpf_cnpj() {
        return cpf_cnpj;
    }

    public void setCpf_cnpj(String cpf_cnpj) {
        this.cpf_cnpj = cpf_cnpj;
    }
}
