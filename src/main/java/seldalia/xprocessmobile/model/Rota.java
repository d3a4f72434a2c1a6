/*
 * Holds one route record with local and remote ids, a description, an observation and an active
 * flag. rota() joins the description and the observation into one display label. The string fields
 * start non-null, and rota() depends on that.
 */
package seldalia.xprocessmobile.model;

public class Rota {
    private int idRotaLocal = 0;
    private int idEmpresaLocal = 0;
    private int idRota = 0;
    private String dsRota = "";
    private String dsObservacao = "";
    /**
     * A new route defaults to active ("S") until a setter changes it.
     */
    private String inAtivo = "S";

    public int getIdRotaLocal() {
        return idRotaLocal;
    }

    public void setIdRotaLocal(int idRotaLocal) {
        this.idRotaLocal = idRotaLocal;
    }

    public int getIdEmpresaLocal() {
        return idEmpresaLocal;
    }

    public void setIdEmpresaLocal(int idEmpresaLocal) {
        this.idEmpresaLocal = idEmpresaLocal;
    }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }

    public String getDsRota() {
        return dsRota;
    }

    public void setDsRota(String dsRota) {
        this.dsRota = dsRota;
    }

    public String getDsObservacao() {
        return dsObservacao;
    }

    public void setDsObservacao(String dsObservacao) {
        this.dsObservacao = dsObservacao;
    }

    public String getInAtivo() {
        return inAtivo;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }

    /**
     * The observation is added in parentheses only if it has text after trimming. For example,
     * dsRota "Norte" with dsObservacao " " gives "Norte", and with "x" gives "Norte (x)". The
     * untrimmed observation is the one appended. Setting dsObservacao to null makes this call
     * throw a NullPointerException at trim().
     */
    public String rota() {
        return getDsRota() + (getDsObservacao().trim().length() > 0 ? " (" + getDsObservacao() + ")" : "");
    }
}
