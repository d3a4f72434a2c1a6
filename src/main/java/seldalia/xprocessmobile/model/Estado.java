package seldalia.xprocessmobile.model;

/**
 * State (UF) taken from the distinct cd_uf, ds_uf pairs of tb_municipio.
 */
public class Estado {
    /**
     * Both start empty, so a state whose setters were never called shows an empty label instead of
     * failing.
     */
    private String cdUf = "";
    private String dsUf = "";

    public String getCdUf() {
        return cdUf;
    }

    public void setCdUf(String cdUf) {
        this.cdUf = cdUf;
    }

    public String getDsUf() {
        return dsUf;
    }

    public void setDsUf(String dsUf) {
        this.dsUf = dsUf;
    }

    /**
     * AdapterEstado shows getCdUf() when this is empty, so it must never be null.
     */
    @Override
    public String toString() {
        return dsUf == null ? "" : dsUf;
    }
}
