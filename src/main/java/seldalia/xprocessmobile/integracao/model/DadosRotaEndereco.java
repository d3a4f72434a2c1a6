package seldalia.xprocessmobile.integracao.model;

/**
 * Route as sent by the server. The field names are the JSON keys; the strings default to empty,
 * because ds_observacao is later trimmed by Rota.rota().
 */
public class DadosRotaEndereco {

    /**
     * There are no setters. The fields are filled from the server's JSON and read through the
     * getters.
     */
    private int idRota = 0;
    private String dsRota = "";
    private String dsObservacao = "";

    public int getIdRota() {
        return idRota;
    }

    public String getDsRota() {
        return dsRota;
    }

    public String getDsObservacao() {
        return dsObservacao;
    }
}
