/*
 * Holds a pair of address ids, idEnderecoMobile and idEndereco, each starting at 0 until set, so
 * reading back 0 can mean it was never assigned.
 */
package seldalia.xprocessmobile.integracao.model;

public class RetornoDadosEndereco {
    private int idEnderecoMobile = 0;
    private int idEndereco = 0;

    public int getIdEnderecoMobile() {
        return idEnderecoMobile;
    }

    public void setIdEnderecoMobile(int idEnderecoMobile) {
        this.idEnderecoMobile = idEnderecoMobile;
    }

    public int getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(int idEndereco) {
        this.idEndereco = idEndereco;
    }
}
