/*
 * Mutable pair of an int idTipoEndereco (default 0) and a text dsTipoEndereco (default empty),
 * read and written directly through getters and setters.
 */
package seldalia.xprocessmobile.integracao.model;

public class DadosTipoEndereco {

    private int idTipoEndereco = 0;
    private String dsTipoEndereco = "";

    public int getIdTipoEndereco() {
        return idTipoEndereco;
    }

    public void setIdTipoEndereco(int idTipoEndereco) {
        this.idTipoEndereco = idTipoEndereco;
    }

    public String getDsTipoEndereco() {
        return dsTipoEndereco;
    }

    public void setDsTipoEndereco(String dsTipoEndereco) {
        this.dsTipoEndereco = dsTipoEndereco;
    }
}
