/*
 * Collects the values the app sends to the server in one request and turns them into form
 * parameters. Callers start from the constructor's defaults, set fields through setters, then call
 * alimentarPairs. That method builds a new NameValuePair list from the current values and stores
 * it in pairs, so later changes are not reflected until it runs again. Fields such as url, dsLink,
 * the thread messages, the load file names and the progress dialog are never added to the list and
 * are only held for other code to read.
 */
package seldalia.xprocessmobile.conexao;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import seldalia.xprocessmobile.util.ThreadProgressDialog;

public class Parametros {

    private int idEmpresa;
    private int idVendedor;
    private int idfuncionario;
    /**
     * Text flag sent as "compactado"; defaults to "S".
     */
    private String inCompactado;
    private String url;
    private String dsLogin;
    private String dsSenha;
    private String imei;
    private String dsModeloAparelho;
    private String dsVersaoAndroid;
    private String dsSerialDispositivo;
    private String dsVersaoApp;
    /**
     * Sent as "nr_versao_code_app"; defaults to 1, while the id fields default to 0.
     */
    private int nrVersaoCodeApp;
    private String mensagemThread;
    private String mensagemThreadPreparandoArquivo;
    private String tipoCarga;
    private String dsLink;
    private String arquivo;
    private int idSistemaProtheus;
    private int idMobileEntidade;
    private String nmFuncionario;
    private double latitude;
    private double longitude;
    private double precisao;

    /**
     * Defaults to "2" and is sent as "ds_versao_tipo_acesso".
     */
    private String dsVersaoTipoAcesso;

    private String configuracaoEmpresaMobile;

    private int idEntidade;

    /**
     * Holds the last list built by alimentarPairs or given through setPairs. It starts empty, so
     * before the first build getPairs returns an empty list rather than null.
     */
    private List<NameValuePair> pairs;

    //Define qual arquivo é enviado: cliente, endereço ou pedido
    private String tipoUrl;

    /**
     * Sent as plain text under "idClientes" and "idProdutos"; both are empty by default.
     */
    private String idClientes;
    private String idProdutos;
    /**
     * Kept as text and sent as is under "nrPedidosMobile"; defaults to "0".
     */
    private String nrPedidosMobile;
    /**
     * Both default to the same file name, and neither is added to the request list.
     */
    private String nmArquivoCarga;
    private String nmArquivoCargaLista;

    //Filtros da busca de pedidos
    private String dataInicial;
    private String dataFinal;
    private int idPedido;
    private String nmCliente;

    /**
     * Null until set; it is not part of the request list.
     */
    private ThreadProgressDialog threadProgressConexao;


    /**
     * Every String field gets a non-null value, mostly "", so a freshly built object sends no null
     * values from its defaults.
     */
    public Parametros() {
        this.idEmpresa = 0;
        this.idVendedor = 0;
        this.idfuncionario = 0;
        this.inCompactado = "S";
        this.url = "";
        this.dsLogin = "";
        this.dsSenha = "";
        this.imei = "";
        this.dsModeloAparelho = "";
        this.dsVersaoAndroid = "";
        this.dsSerialDispositivo = "";
        this.dsVersaoApp = "";
        this.nrVersaoCodeApp = 1;
        this.mensagemThread = "";
        this.mensagemThreadPreparandoArquivo = "";
        this.tipoCarga = "";
        this.dsLink = "";
        this.arquivo = "";
        this.idSistemaProtheus = 0;
        this.idMobileEntidade = 0;
        this.nmFuncionario = "";
        this.latitude = 0;
        this.longitude = 0;
        this.precisao = 0;
        this.dsVersaoTipoAcesso = "2";
        this.configuracaoEmpresaMobile = "";
        this.idEntidade = 0;
        this.pairs = new ArrayList<>();
        this.tipoUrl = "";
        this.idClientes = "";
        this.idProdutos = "";
        this.nrPedidosMobile = "0";
        this.nmArquivoCarga = "/SELDALIA_CARGA.txt";
        this.nmArquivoCargaLista = "/SELDALIA_CARGA.txt";
        this.dataInicial = "";
        this.dataFinal = "";
        this.idPedido = 0;
        this.nmCliente = "";
        this.threadProgressConexao = null;
    }

    public int getIdEmpresa() {
        return idEmpresa;
    }

    /**
     * Sent through String.valueOf, so the default 0 goes out as "0".
     */
    public void setIdEmpresa(int idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public int getIdVendedor() {
        return idVendedor;
    }

    public void setIdVendedor(int idVendedor) {
        this.idVendedor = idVendedor;
    }

    public int getIdfuncionario() {
        return idfuncionario;
    }

    public void setIdfuncionario(int idfuncionario) {
        this.idfuncionario = idfuncionario;
    }

    public String getInCompactado() {
        return inCompactado;
    }

    public void setInCompactado(String inCompactado) {
        this.inCompactado = inCompactado;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The url is held here but is not added to the request list.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getDsLogin() {
        return dsLogin;
    }

    /**
     * The login is sent twice, under "login" and under "login_funcionario".
     */
    public void setDsLogin(String dsLogin) {
        this.dsLogin = dsLogin;
    }

    public String getDsSenha() {
        return dsSenha;
    }

    public void setDsSenha(String dsSenha) {
        this.dsSenha = dsSenha;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDsVersaoApp() {
        return dsVersaoApp;
    }

    public void setDsVersaoApp(String dsVersaoApp) {
        this.dsVersaoApp = dsVersaoApp;
    }

    public String getDsVersaoAndroid() {
        return dsVersaoAndroid;
    }

    public void setDsVersaoAndroid(String dsVersaoAndroid) {
        this.dsVersaoAndroid = dsVersaoAndroid;
    }

    public String getDsModeloAparelho() {
        return dsModeloAparelho;
    }

    public void setDsModeloAparelho(String dsModeloAparelho) {
        this.dsModeloAparelho = dsModeloAparelho;
    }

    public String getMensagemThread() {
        return mensagemThread;
    }

    public void setMensagemThread(String mensagemThread) {
        this.mensagemThread = mensagemThread;
    }

    public String getTipoCarga() {
        return tipoCarga;
    }

    public void setTipoCarga(String tipoCarga) {
        this.tipoCarga = tipoCarga;
    }

    public String getDsLink() {
        return dsLink;
    }

    public void setDsLink(String dsLink) {
        this.dsLink = dsLink;
    }

    public String getArquivo() {
        return arquivo;
    }

    /**
     * Sent only when tipoUrl is one of the three values checked in alimentarPairs, under the key
     * that value selects.
     */
    public void setArquivo(String arquivo) {
        this.arquivo = arquivo;
    }

    public int getIdSistemaProtheus() {
        return idSistemaProtheus;
    }

    public void setIdSistemaProtheus(int idSistemaProtheus) {
        this.idSistemaProtheus = idSistemaProtheus;
    }

    public String getNmFuncionario() {
        return nmFuncionario;
    }

    public void setNmFuncionario(String nmFuncionario) {
        this.nmFuncionario = nmFuncionario;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Doubles are formatted by String.valueOf, so the default 0 goes out as "0.0".
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getPrecisao() {
        return precisao;
    }

    public void setPrecisao(double precisao) {
        this.precisao = precisao;
    }

    public String getNmArquivoCarga() {
        return nmArquivoCarga;
    }

    public void setNmArquivoCarga(String nmArquivoCarga) {
        this.nmArquivoCarga = nmArquivoCarga;
    }

    public String getNrPedidosMobile() {
        return nrPedidosMobile;
    }

    public void setNrPedidosMobile(String nrPedidosMobile) {
        this.nrPedidosMobile = nrPedidosMobile;
    }

    public int getIdMobileEntidade() {
        return idMobileEntidade;
    }

    public void setIdMobileEntidade(int idMobileEntidade) {
        this.idMobileEntidade = idMobileEntidade;
    }

    public int getIdEntidade() {
        return idEntidade;
    }

    public void setIdEntidade(int idEntidade) {
        this.idEntidade = idEntidade;
    }

    public List<NameValuePair> getPairs() {
        return pairs;
    }

    /**
     * The list set here is replaced wholesale the next time alimentarPairs runs.
     */
    public void setPairs(List<NameValuePair> pairs) {
        this.pairs = pairs;
    }

    /**
     * Builds a fresh list in a fixed order: 14 entries, then at most one file entry, then 16 more.
     * The field is replaced only at the end, so if anything throws part way the previous list
     * stays and the error is just printed. With tipoUrl "ENVIAR_PEDIDO", arquivo goes under
     * "pedidos" and the list has 31 entries; with the default "" it has 30.
     */
    public void alimentarPairs() {
        try {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("compactado", this.getInCompactado()));
            pairs.add(new BasicNameValuePair("id_empresa", String.valueOf(this.getIdEmpresa())));
            pairs.add(new BasicNameValuePair("id_funcionario", String.valueOf(this.getIdfuncionario())));
            pairs.add(new BasicNameValuePair("id_vendedor", String.valueOf(this.getIdVendedor())));
            pairs.add(new BasicNameValuePair("login", this.getDsLogin()));
            pairs.add(new BasicNameValuePair("senha", this.getDsSenha()));
            pairs.add(new BasicNameValuePair("tipo_carga", this.getTipoCarga()));
            pairs.add(new BasicNameValuePair("ds_versao_app", this.getDsVersaoApp()));
            pairs.add(new BasicNameValuePair("nr_versao_code_app", String.valueOf(this.getNrVersaoCodeApp())));
            pairs.add(new BasicNameValuePair("nrPedidosMobile", this.getNrPedidosMobile()));
            pairs.add(new BasicNameValuePair("idEntidade", String.valueOf(this.getIdEntidade())));
            pairs.add(new BasicNameValuePair("ds_versao_tipo_acesso", this.getDsVersaoTipoAcesso()));
            pairs.add(new BasicNameValuePair("idClientes", this.getIdClientes()));
            pairs.add(new BasicNameValuePair("idProdutos", this.getIdProdutos()));
            // The comparisons are exact and case-sensitive, so any other value, "" included, adds
            // no file entry.
            if ("ENVIAR_CLIENTE".equals(this.getTipoUrl())) {
                pairs.add(new BasicNameValuePair("cliente", this.getArquivo()));
            } else if ("ENVIAR_ENDERECO".equals(this.getTipoUrl())) {
                pairs.add(new BasicNameValuePair("endereco", this.getArquivo()));
            } else if ("ENVIAR_PEDIDO".equals(this.getTipoUrl())) {
                pairs.add(new BasicNameValuePair("pedidos", this.getArquivo()));
            }
            pairs.add(new BasicNameValuePair("imei", this.getImei()));
            pairs.add(new BasicNameValuePair("ds_serial_dispositivo", this.getDsSerialDispositivo()));
            pairs.add(new BasicNameValuePair("ds_modelo_aparelho", this.getDsModeloAparelho()));
            pairs.add(new BasicNameValuePair("ds_versao_android", this.getDsVersaoAndroid()));
            pairs.add(new BasicNameValuePair("id_sistema_protheus", String.valueOf(this.getIdSistemaProtheus())));
            pairs.add(new BasicNameValuePair("id_mobile_entidade", String.valueOf(this.getIdMobileEntidade())));
            pairs.add(new BasicNameValuePair("login_funcionario", this.getDsLogin()));
            pairs.add(new BasicNameValuePair("nm_funcionario_acesso", this.getNmFuncionario()));
            pairs.add(new BasicNameValuePair("vl_acesso_latitude", String.valueOf(this.getLatitude())));
            pairs.add(new BasicNameValuePair("vl_acesso_longitude", String.valueOf(this.getLongitude())));
            pairs.add(new BasicNameValuePair("vl_acesso_precisao", String.valueOf(this.getPrecisao())));
            pairs.add(new BasicNameValuePair("configuracao_empresa_mobile", this.getConfiguracaoEmpresaMobile()));
            pairs.add(new BasicNameValuePair("data_inicial_busca", this.getDataInicial()));
            pairs.add(new BasicNameValuePair("data_final_busca", this.getDataFinal()));
            // Integer.toString gives the same text as the String.valueOf calls used for the other
            // ids, for example "0" for the default.
            pairs.add(new BasicNameValuePair("id_pedido", Integer.toString(this.getIdPedido())));
            pairs.add(new BasicNameValuePair("nm_cliente", this.getNmCliente()));
            this.setPairs(pairs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getTipoUrl() {
        return tipoUrl;
    }

    /**
     * Only "ENVIAR_CLIENTE", "ENVIAR_ENDERECO" and "ENVIAR_PEDIDO" change the request list;
     * tipoUrl itself is never sent.
     */
    public void setTipoUrl(String tipoUrl) {
        this.tipoUrl = tipoUrl;
    }

    public String getDsVersaoTipoAcesso() {
        return dsVersaoTipoAcesso;
    }

    public void setDsVersaoTipoAcesso(String dsVersaoTipoAcesso) {
        this.dsVersaoTipoAcesso = dsVersaoTipoAcesso;
    }

    public int getNrVersaoCodeApp() {
        return nrVersaoCodeApp;
    }

    public void setNrVersaoCodeApp(int nrVersaoCodeApp) {
        this.nrVersaoCodeApp = nrVersaoCodeApp;
    }

    public String getMensagemThreadPreparandoArquivo() {
        return mensagemThreadPreparandoArquivo;
    }

    public void setMensagemThreadPreparandoArquivo(String mensagemThreadPreparandoArquivo) {
        this.mensagemThreadPreparandoArquivo = mensagemThreadPreparandoArquivo;
    }

    /**
     * Defaults to the same name as nmArquivoCarga; the two are independent fields.
     */
    public String getNmArquivoCargaLista() {
        return nmArquivoCargaLista;
    }

    public void setNmArquivoCargaLista(String nmArquivoCargaLista) {
        this.nmArquivoCargaLista = nmArquivoCargaLista;
    }

    public String getIdClientes() {
        return idClientes;
    }

    public void setIdClientes(String idClientes) {
        this.idClientes = idClientes;
    }

    public String getIdProdutos() {
        return idProdutos;
    }

    public void setIdProdutos(String idProdutos) {
        this.idProdutos = idProdutos;
    }

    public ThreadProgressDialog getThreadProgressConexao() {
        return threadProgressConexao;
    }

    /**
     * Held for the code that runs the connection; it is not sent.
     */
    public void setThreadProgressConexao(ThreadProgressDialog threadProgressConexao) {
        this.threadProgressConexao = threadProgressConexao;
    }

    public String getConfiguracaoEmpresaMobile() {
        return configuracaoEmpresaMobile;
    }

    public void setConfiguracaoEmpresaMobile(String configuracaoEmpresaMobile) {
        this.configuracaoEmpresaMobile = configuracaoEmpresaMobile;
    }

    public String getDsSerialDispositivo() {
        return dsSerialDispositivo;
    }

    public void setDsSerialDispositivo(String dsSerialDispositivo) {
        this.dsSerialDispositivo = dsSerialDispositivo;
    }

    public String getDataInicial() {
        return dataInicial;
    }

    /**
     * Sent unchanged as "data_inicial_busca", with no format check; empty by default.
     */
    public void setDataInicial(String dataInicial) {
        this.dataInicial = dataInicial;
    }

    public String getDataFinal() {
        return dataFinal;
    }

    /**
     * Sent unchanged as "data_final_busca"; empty by default.
     */
    public void setDataFinal(String dataFinal) {
        this.dataFinal = dataFinal;
    }

    public int getIdPedido() {
        return idPedido;
    }

    /**
     * Sent as "id_pedido"; the default 0 goes out as "0".
     */
    public void setIdPedido(int idPedido) {
        this.idPedido = idPedido;
    }

    public String getNmCliente() {
        return nmCliente;
    }

    /**
     * Sent as "nm_cliente"; empty by default.
     */
    public void setNmCliente(String nmCliente) {
        this.nmCliente = nmCliente;
    }
}
