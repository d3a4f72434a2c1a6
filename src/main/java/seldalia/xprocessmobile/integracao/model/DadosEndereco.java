/*
 * Holds one address as flat fields with getters and setters. No method checks or derives a value,
 * so whatever a setter receives, null included, is stored as given.
 */
package seldalia.xprocessmobile.integracao.model;

/**
 * Address of a client, sent inside DadosCliente and read back from the server. The field names
 * are the JSON keys, so no other field may be added; numbers default to 0 and text to empty.
 */
public class DadosEndereco {

    /**
     * idEnderecoMobile and idEntidade have setters but no getters, so they leave this object only
     * as part of its serialized fields.
     */
    private int idEnderecoMobile = 0;
    private int idEntidade = 0;
    private int idEndereco = 0;
    private String dsEndereco = "";
    private String dsComplemento = "";
    private String dsBairro = "";
    /**
     * Phone, fax and CEP are kept as text, so leading zeros and separators are not lost.
     */
    private String nrTelefone = "";
    private String nrFax = "";
    private String nrCep = "";
    private String dsDescricao = "";
    /**
     * IBGE code as text, the same key Municipio uses for tb_municipio rows.
     */
    private String cdIbge = "";
    /**
     * inAtivo can only be set here; nothing in the class reads it back.
     */
    private String inAtivo = "";
    private int idTipoEndereco = 0;
    /**
     * Route id, matching DadosRotaEndereco.getIdRota().
     */
    private int idRota = 0;

    public void setIdEnderecoMobile(int idEnderecoMobile) {
        this.idEnderecoMobile = idEnderecoMobile;
    }

    public void setIdEntidade(int idEntidade) {
        this.idEntidade = idEntidade;
    }

    public int getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(int idEndereco) {
        this.idEndereco = idEndereco;
    }

    public String getDsEndereco() {
        return dsEndereco;
    }

    public void setDsEndereco(String dsEndereco) {
        this.dsEndereco = dsEndereco;
    }

    public String getDsComplemento() {
        return dsComplemento;
    }

    public void setDsComplemento(String dsComplemento) {
        this.dsComplemento = dsComplemento;
    }

    public String getDsBairro() {
        return dsBairro;
    }

    public void setDsBairro(String dsBairro) {
        this.dsBairro = dsBairro;
    }

    public String getNrTelefone() {
        return nrTelefone;
    }

    public void setNrTelefone(String nrTelefone) {
        this.nrTelefone = nrTelefone;
    }

    public String getNrFax() {
        return nrFax;
    }

    public void setNrFax(String nrFax) {
        this.nrFax = nrFax;
    }

    public String getNrCep() {
        return nrCep;
    }

    public void setNrCep(String nrCep) {
        this.nrCep = nrCep;
    }

    public String getDsDescricao() {
        return dsDescricao;
    }

    public void setDsDescricao(String dsDescricao) {
        this.dsDescricao = dsDescricao;
    }

    public String getCdIbge() {
        return cdIbge;
    }

    public void setCdIbge(String cdIbge) {
        this.cdIbge = cdIbge;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }

    public int getIdTipoEndereco() {
        return idTipoEndereco;
    }

    public void setIdTipoEndereco(int idTipoEndereco) {
        this.idTipoEndereco = idTipoEndereco;
    }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }
}
