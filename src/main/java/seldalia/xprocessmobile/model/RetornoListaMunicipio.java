package seldalia.xprocessmobile.model;

import java.util.ArrayList;

import seldalia.xprocessmobile.integracao.model.RetornoConexao;

/**
 * Result of the municipality lookup: the list and, through RetornoConexao, the progress dialog
 * to reuse on the next lookup (null on a fresh instance).
 */
public class RetornoListaMunicipio extends RetornoConexao {
    /**
     * Until setMunicipios is called, getMunicipios returns an empty list, never null.
     */
    private ArrayList<Municipio> municipios = new ArrayList<Municipio>();

    public ArrayList<Municipio> getMunicipios() {
        return municipios;
    }

    public void setMunicipios(ArrayList<Municipio> municipios) {
        this.municipios = municipios;
    }
}
