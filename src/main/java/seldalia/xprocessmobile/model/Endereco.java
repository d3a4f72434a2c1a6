/*
 * Represents one address linked to a local entity, optionally carrying a Rota. It renders itself
 * in two ways: as an HTML fragment for display, built with HtmlFormat helpers, or as JSON through
 * Gson. The HTML version is drawn in blue when the address has not yet been synced, and it appends
 * route information only when a route with a positive local id is attached.
 */
package seldalia.xprocessmobile.model;

import com.google.gson.Gson;

import seldalia.xprocessmobile.util.HtmlFormat;

/**
 * Does not implement Serializable; the JSON method below is the serialization path this class
 * offers.
 */
public class Endereco {
    private int idEnderecoLocal =  0;
    private int idEndereco = 0;
    private int idEntidadeLocal = 0;
    private String dsEndereco = "";
    private String dsComplemento = "";
    private String dsBairro = "";
    private String nrTelefone = "";
    private String nrFax = "";
    private String nrCep = "";
    private String dsDescricao = "";
    private String cdIbge = "";
    /**
     * Compared against "N" when rendering. Only exactly "N" triggers the unsynced colour; "", null
     * or any other value does not.
     */
    private String inSincronizado = "";
    private String inAtivo = "";
    private String dsMunicipio = "";
    private String cdUf = "";
    private int idTipoEndereco = 0;
    private int idRotaLocal = 0;
    private int idRota = 0;
    /**
     * Holds the route object itself, separate from the idRota and idRotaLocal numbers below.
     * informacoesEndereco checks this object, not those id fields, when deciding whether to print
     * a route.
     */
    private Rota rota = null;
    private String dsTipoEndereco = "";

    public int getIdEnderecoLocal() {
        return idEnderecoLocal;
    }

    public void setIdEnderecoLocal(int idEnderecoLocal) {
        this.idEnderecoLocal = idEnderecoLocal;
    }

    public int getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(int idEndereco) {
        this.idEndereco = idEndereco;
    }

    public int getIdEntidadeLocal() {
        return idEntidadeLocal;
    }

    public void setIdEntidadeLocal(int idEntidadeLocal) {
        this.idEntidadeLocal = idEntidadeLocal;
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

    public String getInSincronizado() {
        return inSincronizado;
    }

    public void setInSincronizado(String inSincronizado) {
        this.inSincronizado = inSincronizado;
    }

    public String getInAtivo() {
        return inAtivo;
    }

    public void setInAtivo(String inAtivo) {
        this.inAtivo = inAtivo;
    }

    public String getDsMunicipio() {
        return dsMunicipio;
    }

    public void setDsMunicipio(String dsMunicipio) {
        this.dsMunicipio = dsMunicipio;
    }

    public String getCdUf() {
        return cdUf;
    }

    public void setCdUf(String cdUf) {
        this.cdUf = cdUf;
    }


    public String informacoesEndereco(){
        // Shorthand that always includes the address type line.
        return informacoesEndereco(true);
    }

    /**
     * Builds lines in this order: optional type, street and neighbourhood, then city/state. For
     * example, with pIncluirTipo false, dsEndereco "Rua A", dsBairro "Centro", dsMunicipio "X" and
     * cdUf "SP", the result so far is "<br>" + bold "Endereço: " + "Rua A - Centro<br>X/SP<br>".
     */
    public String informacoesEndereco(boolean pIncluirTipo){
        String value = (pIncluirTipo ? ("<br>" + HtmlFormat.negrito("Tipo: ") +
                this.getDsTipoEndereco()) : "") + "<br>" + HtmlFormat.negrito("Endereço: ") + this.getDsEndereco() + " - " + this.getDsBairro() +
                "<br>" + this.getDsMunicipio() + "/" + this.getCdUf() + "<br>";
        // Requires both a non-null rota and rota.getIdRotaLocal() > 0. A route object with local
        // id 0 adds nothing, and the null check must come first to avoid calling a method on null.
        value += this.rota != null && this.rota.getIdRotaLocal() > 0 ? (HtmlFormat.negrito("Rota: ") + this.rota.rota()) : "";

        // Writing "N".equals(...) with the literal first means a null inSincronizado does not
        // throw. The colour "#0000FF" is used only for "N"; every other value passes an empty
        // colour string to HtmlFormat.cor.
        return HtmlFormat.cor(value,"N".equals(this.getInSincronizado()) ? "#0000FF" : "");
    }

    /**
     * Gson serializes every non-transient field, including the nested rota when it is set. A null
     * rota is omitted under Gson's default settings.
     */
    public String informacoesEnderecoGson(){
        Gson g = new Gson();
        return g.toJson(this);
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

    public int getIdRotaLocal() {
        return idRotaLocal;
    }

    public void setIdRotaLocal(int idRotaLocal) {
        this.idRotaLocal = idRotaLocal;
    }

    public Rota getRota() {
        return rota;
    }

    public void setRota(Rota rota) {
        this.rota = rota;
    }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }
}
