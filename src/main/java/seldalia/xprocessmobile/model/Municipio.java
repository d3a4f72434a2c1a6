/*
 * Plain holder for one tb_municipio row. cdUf and inAtivo have setters but no getters, so only the
 * IBGE code and the name can be read back.
 */
package seldalia.xprocessmobile.model;

/**
 * Municipality from tb_municipio, keyed by its IBGE code.
 */
public class Municipio {
    private String cdIbge = "";
    private String dsMunicipio = "";
    private String cdUf = "";
    private String inAtivo = "";

    public String getCdIbge() {
        return cdIbge;
    }

    public void setCdIbge(String cdIbge) {
        this.cdIbge = cdIbge;
    }

    public String getDsMunicipio() {
        return dsMunicipio;
    }

    public void setDsMunicipio(String dsMunicipio) {
        this.dsMunicipio = dsMunicipio;
    }

    public void setCdUf(String cdUf) {
        this.cdUf = cdUf;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }
}
