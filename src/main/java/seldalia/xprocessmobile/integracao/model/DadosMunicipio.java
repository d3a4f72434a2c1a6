package seldalia.xprocessmobile.integracao.model;

/**
 * Municipality as sent by the server. The field names are the JSON keys; all default to empty.
 */
public class DadosMunicipio {

    /**
     * There are no setters, so these values are filled only from the server's JSON.
     */
    private String cdIbge = "";
    private String cdUf = "";
    private String dsUf = "";
    private String dsMunicipio = "";

    public String getCdIbge() {
        return cdIbge;
    }

    public String getCdUf() {
        return cdUf;
    }

    public String getDsUf() {
        return dsUf;
    }

    public String getDsMunicipio() {
        return dsMunicipio;
    }
}
