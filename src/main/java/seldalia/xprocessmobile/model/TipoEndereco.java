/*
 * Holds one address-type record as plain fields: a company-local id, a type id, a description and
 * an active flag. Each field has a default, and nothing is computed from the fields.
 */
package seldalia.xprocessmobile.model;

public class TipoEndereco {
    private int idEmpresaLocal = 0;
    private int idTipoEndereco = 0;
    private String dsTipoEndereco = "";
    /**
     * Defaults to the empty string, not "S" as in Rota, so a new address type is not marked active
     * until the flag is set.
     */
    private String inAtivo = "";

    public int getIdEmpresaLocal() {
        return idEmpresaLocal;
    }

    public void setIdEmpresaLocal(int idEmpresaLocal) {
        this.idEmpresaLocal = idEmpresaLocal;
    }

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

    public String getInAtivo() {
        return inAtivo;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }
}
