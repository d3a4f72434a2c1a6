/*
 * Keeps the device's client records for one company in step with the server. It first uploads
 * clients and addresses changed on the device, then downloads the server's client list and, in
 * blocks, the clients themselves, followed by open financial items, payment-method tables and
 * price-percentage tables. Each download writes its settings into the shared parametros object,
 * runs ConexaoXPAsyncTask and waits for it, rejects a reply or file whose first line starts with
 * "ERRO", and then passes the file to importarDadosGson, which chooses its parsing branch from the
 * load type stored in parametros. The list import marks every local client and address inactive
 * and maps server ids to local ids, so returned records are updated in place and reactivated, new
 * ones are inserted, and inactive clients without orders are removed afterwards.
 * sincronizarClientes fixes the order, and the id list it builds after the client import drives
 * the three per-client loads.
 */
package seldalia.xprocessmobile.integracao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.integracao.model.DadosCliente;
import seldalia.xprocessmobile.integracao.model.DadosEndereco;
import seldalia.xprocessmobile.integracao.model.DadosEntidadeFinanceiroAberto;
import seldalia.xprocessmobile.integracao.model.DadosFormaPagamentoEntidade;
import seldalia.xprocessmobile.integracao.model.DadosPercentualPreco;
import seldalia.xprocessmobile.integracao.model.DadosPercentualPrecoProduto;
import seldalia.xprocessmobile.integracao.model.RetornoConexao;
import seldalia.xprocessmobile.integracao.model.RetornoDadosCliente;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Endereco;
import seldalia.xprocessmobile.util.ThreadProgressDialog;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

/**
 * All sync state lives in instance fields: the request settings, the id maps, the client id list
 * and the target client for the balance check. Every public method changes some of it, so one
 * instance must not run two syncs at once, and each method relies on the fields left behind by the
 * calls made before it.
 */
public class Clientes {
    private Context context;
    private Empresa empresa;
    /**
     * Supplied by the caller and overwritten by every download method with a load type, file name,
     * message and URL. importarDadosGson reads the load type and file name back from this object,
     * so the method that configured it most recently decides what gets parsed. enviarCliente is
     * the only sender that uses its own Parametros instead.
     */
    private Parametros parametros;
    private Carga carga;
    private Geral geral;
    /**
     * Shared by every query, update and per-record transaction in the class, and passed to Carga,
     * Geral and the DAOs. It is never opened or closed here, so its lifetime belongs to the
     * caller.
     */
    private SQLiteDatabase con;
    private Gson gson;

    /**
     * Directory where the connection task leaves the downloaded files. Every file name set on
     * parametros begins with "/", and each reader builds its path by plain concatenation with this
     * value.
     */
    private String diretorioApp = "";
    /**
     * Together with versionCode, sent with every request. If the package lookup in the constructor
     * fails, the defaults "" and 1 are sent unchanged.
     */
    private String versionName = "";
    private int versionCode     = 1;
    /**
     * Server ids of the company's active clients, collected by alimentarArrayClientes. It stays
     * null until that method runs, and while it is null or empty the financial, payment-table and
     * price-percentage loads make no request.
     */
    private ArrayList<Integer> idClientes = null;
    /**
     * Local id of the single client whose balance is being refreshed. sincronizarSaldoRestricao
     * sets it just before importing, and the CLIENTE_SALDO_RESTRICAO branch of importarDadosGson
     * updates exactly that row.
     */
    private int idEntidadeLocal = 0;

    /**
     * Server client id mapped to local client id for the current company. sincronizarDadosCliente
     * creates it, the CLIENTE import removes each entry it matches, and it is set back to null
     * once the list import ends.
     */
    private HashMap<Integer, Integer> hmEntidade;
    /**
     * Server address id mapped to local address id for the company's clients, loaded by
     * alimentaHashEndereco. It has the same lifetime as hmEntidade.
     */
    private HashMap<Integer, Integer> hmEndereco;
    /**
     * Municipalities keyed by IBGE code, supplied by Geral. The address import reloads it whenever
     * a municipality re-sync has run.
     */
    private HashMap<String, String> hmMunicipio;

    /**
     * Carga and Geral receive the same context, company and database, and Geral also receives the
     * same parametros object, so both helpers operate on the data this class changes.
     */
    public Clientes(Context context, Empresa empresa, Parametros parametros, SQLiteDatabase con) {
        this.context	  = context;
        this.empresa	  = empresa;
        this.parametros   = parametros;
        this.carga        = new Carga(context, empresa, con);
        this.geral        = new Geral(context, empresa, parametros, con);
        this.con	      = con;
        this.diretorioApp = context.getFilesDir().getPath() + "/integracao/";
        this.gson		  = new Gson();

        // Both values come from the same package-info lookup. Any failure is swallowed, which
        // leaves versionName as "" and versionCode as 1.
        try {
            this.versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            this.versionCode = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception ex){}
    }

    /**
     * The order of these calls matters. The list import uploads pending local changes first and
     * rebuilds tb_entidade. The id list can only be built afterwards, because it reads the active
     * clients that the import left behind. The three per-client loads then request data only for
     * those ids. Any exception stops the chain at the step that failed.
     */
    public void sincronizarClientes()  throws Exception{

        /**
         * Sincronizar dados modificados dos clientes
         */
        this.sincronizarDadosCliente();

        // alimentar a lista de clientes para as outras tabelas
        this.alimentarArrayClientes();

        // sincronizar dados de histórico de venda
        Geral geral = new Geral(this.context, this.empresa, this.parametros, this.con);
        // Runs with a freshly built Geral, after the client list has been rebuilt and before the
        // per-client financial and price loads.
        geral.sincronizarDadosHistoricoVenda();
        /**
         * Sincronizar dados financeiro dos clientes
         */
        this.sincronizarEntidadeFinanceiroAberto();

        /**
         * Sincronizar dados tabela de formas de pagamentos dos clientes
         */
        this.sincronizarFormaPagamentoEntidade();

        /**
         * Sincronizar dados percentuais de precos dos clientes
         */
        this.sincronizarPercentualPreco();

    }

    /**
     * Looks up a local id from a server id. It returns the first column of the first row whose
     * given column equals id within the current company, and 0 when no row matches. For example,
     * tabela "rota", coluna "id_rota" and id 7 select id_rota_local from tb_rota for this company
     * where id_rota = 7. Callers treat 0 as "not on the device".
     */
    private int exiteRegistro(int id, String tabela, String coluna) throws Exception {
        Cursor cursor   = null;
        int idRegistro  = 0;
        String sql	    = "";

        try {

            // Table and column names cannot be bound as query parameters, so they are
            // concatenated. Every caller passes fixed literals, and id is an int, so it is always
            // formatted as a plain number.
            sql	 = "SELECT id_" + tabela + "_local FROM " +
                    " tb_" + tabela + " WHERE id_empresa_local = " + this.empresa.getIdEmpresaLocal() +
                    " and " + coluna + " = " + id;

            cursor = this.con.rawQuery(sql, null);

            // Only the first matching row is read. When several rows share the same server id,
            // whichever one SQLite returns first is used.
            if(cursor.moveToFirst())
                idRegistro = cursor.getInt(0);

            return idRegistro;
        }
        catch (Exception ex){
            throw  ex;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Marks inactive every active address that belongs to a client of the current company. The
     * list import then sets in_ativo back to "S" on each address the server returns, so only
     * addresses the server no longer sends stay inactive.
     */
    private void inativarRegistrosEndereco() throws Exception{

        try {
            ContentValues cv = new ContentValues();
            cv.put("in_ativo", "N");

            this.con.update("tb_endereco", cv,
                    "in_ativo = 'S' and id_entidade_local in (select id_entidade_local from tb_entidade " +
                            "where  id_empresa_local = ?)",
                    new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Uploads, one request each, every client of the current company that is flagged
     * unsynchronized itself or has at least one unsynchronized address.
     */
    public void enviarClientes() throws Exception {
        Cursor cursor = null;

        try {

            // The exists clause picks up clients whose own row is synchronized but which have an
            // address that is not. This lets an address edit alone trigger an upload.
            cursor = this.con.rawQuery("select id_entidade_local from tb_entidade e " +
                            " where (in_sicronizado = 'N' " +
                            " or exists(select 1 from tb_endereco ende where ende.id_entidade_local = e.id_entidade_local and ende.in_sincronizado = 'N'))" +
                            " and id_empresa_local = ?", new String[]{ String.valueOf(this.empresa.getIdEmpresaLocal())});

            if (cursor.moveToFirst()){
                do{
                    // An exception from any client ends the loop and propagates, so clients later
                    // in the cursor wait for the next run.
                    enviarCliente(cursor.getInt(0));
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Sends one client and its unsynchronized addresses as compressed JSON, reads the server's
     * reply file, and writes the server ids and synchronized flags back onto the client and
     * address rows.
     */
    public void enviarCliente(int idEntidadeLocal) throws Exception{

        Parametros parametros;

        try {
            ClienteDAO clienteDAO = new ClienteDAO(this.context, this.empresa, this.con);
            EnderecoDAO enderecoDAO = new EnderecoDAO(this.context, this.empresa, this.con);

            Cliente cliente = clienteDAO.obterCliente(idEntidadeLocal);

            // obterCliente already reports "N" for a client with an unsynchronized address, so
            // only a client with nothing pending returns here.
            if ("S".equals(cliente.getInSicronizado()))
                return;

            DadosCliente dadosCliente = new DadosCliente();

            dadosCliente.setIdEntidadeMobile(cliente.getIdEntidadeLocal());
            dadosCliente.setIdEntidade(cliente.getIdEntidade());
            dadosCliente.setNrCpfCnpj(cliente.getNrCpfCnpj());
            dadosCliente.setNmEntidade(cliente.getNmEntidade());
            dadosCliente.setNmFantasia(cliente.getNmFantasia());
            dadosCliente.setNrIdentidade(cliente.getNrIdentidade());
            dadosCliente.setInIsentoInscEst(cliente.getInIsentoInscEst());
            dadosCliente.setNrInscricaoEstadual(cliente.getNrInscricaoEstadual());
            dadosCliente.setInRestricaoCliente(cliente.getInRestricao());
            dadosCliente.setInAtivo(cliente.getInAtivo());
            dadosCliente.setNrTelefone(cliente.getNrTelefone());
            dadosCliente.seteMailResponsavel(cliente.getDsEmail());
            dadosCliente.setInIsentoSubstituicaoTributaria(cliente.getInIsentoSubstituicaoTributaria());

            // Only addresses whose in_sincronizado is not "S" are packed. An empty list is still
            // attached when none qualify, so the request always carries a dadosEnderecos array.
            ArrayList<DadosEndereco> dadosEnderecos = new ArrayList<DadosEndereco>();
            ArrayList<Integer> idEnderecos = cliente.getIdEnderecos();

            if (idEnderecos != null){
                if (idEnderecos.size() > 0)
                    for (int i = 0; i < idEnderecos.size(); i++){
                        Endereco endereco = enderecoDAO.obterEndereco(idEnderecos.get(i));
                        if ("S".equals(endereco.getInSincronizado()))
                            continue;

                        DadosEndereco dadosEndereco  = new DadosEndereco();
                        dadosEndereco.setIdEnderecoMobile(endereco.getIdEnderecoLocal());
                        dadosEndereco.setIdEntidade(cliente.getIdEntidade());
                        dadosEndereco.setIdEndereco(endereco.getIdEndereco());
                        dadosEndereco.setDsEndereco(endereco.getDsEndereco());
                        dadosEndereco.setDsComplemento(endereco.getDsComplemento());
                        dadosEndereco.setDsBairro(endereco.getDsBairro());
                        dadosEndereco.setNrTelefone(endereco.getNrTelefone());
                        dadosEndereco.setNrFax(endereco.getNrFax());
                        dadosEndereco.setNrCep(endereco.getNrCep());
                        dadosEndereco.setDsDescricao(endereco.getDsDescricao());
                        dadosEndereco.setCdIbge(endereco.getCdIbge());
                        dadosEndereco.setInAtivo(endereco.getInAtivo());
                        dadosEndereco.setIdTipoEndereco(endereco.getIdTipoEndereco());
                        // A route goes out by its server id only when the address has a route with
                        // a positive local id. Otherwise 0 is sent in place of a route.
                        if (endereco.getRota() != null && endereco.getRota().getIdRotaLocal() > 0)
                            dadosEndereco.setIdRota(endereco.getRota().getIdRota());
                        else
                            dadosEndereco.setIdRota(0);

                        dadosEnderecos.add(dadosEndereco);
                    }
            }

            dadosCliente.setDadosEnderecos(dadosEnderecos);

            // The client is serialized with Gson, and the JSON is passed through
            // Util.compactarZipBase64 before it is attached as the request file. The "S" flag set
            // below tells the request that the payload is compressed.
            String retornoArquivo = this.gson.toJson(dadosCliente);
            retornoArquivo = Util.compactarZipBase64(retornoArquivo);

            // A local Parametros is used instead of the field. enviarClientes runs in the middle
            // of sincronizarDadosCliente, after the field has already been configured for
            // LISTA_CLIENTE, and that configuration must still be intact when the list download
            // starts.
            parametros = new Parametros();
            parametros.setInCompactado("S");
            parametros.setDsVersaoApp(this.versionName);
            parametros.setNrVersaoCodeApp(this.versionCode);
            parametros.setDsLink(this.empresa.getDsLink());
            parametros.setArquivo(retornoArquivo);
            parametros.setIdEmpresa(this.empresa.getIdEmpresa());
            parametros.setIdVendedor(this.empresa.getIdVendedor());
            parametros.setIdfuncionario(this.empresa.getIdFuncionario());
            parametros.setMensagemThread("Enviando Cliente " + cliente.getNrCpfCnpj());
            // The reply file name carries the client's local id, for example
            // "/SINCRONIZACAO_ENTIDADE_12.txt" for local id 12, so each upload has its own reply
            // file.
            parametros.setNmArquivoCarga("/SINCRONIZACAO_ENTIDADE_" + idEntidadeLocal + ".txt");
            parametros.setTipoUrl("ENVIAR_CLIENTE");
            parametros.setUrl(URLConexao.montarURLConexao("ENVIAR_CLIENTE", parametros));

            ConexaoXPAsyncTask conexaoXPAsyncTask = new ConexaoXPAsyncTask(this.context, parametros);
            // get() waits for the task to finish, so this method returns only after the server has
            // answered and the reply file has been written.
            AsyncTask<Void, Void, RetornoConexao> task = conexaoXPAsyncTask.execute();

            // A non-blank reply starting with "ERRO" aborts the upload with that text. The client
            // keeps its unsynchronized flag and is sent again on the next run.
            if (task.get().getRetorno().toString().trim().length() > 0 && task.get().getRetorno().toString().startsWith("ERRO")){
                /**
                 * Se der erro na transferencia do arquivo, exibo a msg do erro.
                 */
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())){
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                }else{
                    throw new Exception(task.get().getRetorno().toString());
                }
            }

            BufferedReader br = null;
            String linha = "";

            try {

                // Only the first line of the reply is read, so the whole JSON reply has to arrive
                // on a single line.
                br = new BufferedReader(new FileReader(this.diretorioApp + parametros.getNmArquivoCarga()));
                linha = br.readLine();

            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + parametros.getNmArquivoCarga() +
                        " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            // A missing or blank first line updates nothing. The client stays pending and is
            // uploaded again on the next run.
            if (linha != null && linha.trim().length() > 0) {

                // readLine already removes the line terminator, so linhaValidacao holds the whole
                // first line.
                String linhaValidacao =  linha.split("\n")[0];
                br.close();

                if (linhaValidacao.startsWith("ERRO")){
                    throw new Exception(linhaValidacao);
                }

                RetornoDadosCliente retorno = this.gson.fromJson(linha, RetornoDadosCliente.class);

                // The reply echoes the device's local id. Only a positive value is accepted, and
                // that row receives the server id and the synchronized flag.
                if (retorno.getIdEntidadeMobile() > 0){

                    ContentValues cv = new ContentValues();
                    cv.put("id_entidade", retorno.getIdEntidade());
                    cv.put("in_sicronizado", "S");

                    this.con.update("tb_entidade", cv,
                            "id_entidade_local = ?",
                            new String[]{String.valueOf(retorno.getIdEntidadeMobile())});

                    // Each returned address pairs a local address id with its server id. Matching
                    // rows get the server id and are flagged synchronized, so they are not resent
                    // by enviarClientes.
                    if (retorno.getRetornoReceberEnderecos() != null && retorno.getRetornoReceberEnderecos().size() > 0){
                        for (int i = 0; i < retorno.getRetornoReceberEnderecos().size(); i++){
                            ContentValues cvEnde = new ContentValues();
                            cvEnde.put("in_sincronizado", "S");
                            cvEnde.put("id_endereco", retorno.getRetornoReceberEnderecos().get(i).getIdEndereco());

                            this.con.update("tb_endereco", cvEnde,
                                    "id_endereco_local = ?",
                                    new String[]{String.valueOf(retorno.getRetornoReceberEnderecos().get(i).getIdEnderecoMobile())});

                        }
                    }
                }
            }
        }
        catch (Exception ex){
            throw ex;
        }
        /**
         * Removo os arquivos compactados
         */
        try {

            // This is reached only when nothing above threw, because the catch rethrows. A failed
            // upload leaves its reply file in place, and a failed delete is ignored.
            Util.excluirArquivo(this.diretorioApp + parametros.getNmArquivoCarga());

        } catch (Exception ex) {

        }

    }

    /**
     * Deletes, through ClienteDAO.removerCliente with true as the second argument, each inactive
     * client that no order in tb_pedido refers to.
     */
    public void removerClientesInativos() throws Exception{

        try {

            ClienteDAO clienteDAO = new ClienteDAO(this.context, this.empresa, this.con);

            // The query has no id_empresa_local condition. After the list import, the inactive
            // clients it finds for the current company are those the server stopped returning.
            Cursor cursor = this.con.rawQuery("select e.id_entidade_local from tb_entidade e " +
                    " where e.in_ativo = 'N' and not exists(select 1 from tb_pedido p where p.id_entidade_local = e.id_entidade_local)", null);

            if (cursor.moveToFirst()){
                do {
                    clienteDAO.removerCliente(cursor.getInt(0), true);
                }while (cursor.moveToNext());
            }
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Fills a server-id to local-id map for "entidade" or "endereco", reading columns named
     * id_<tabela> and id_<tabela>_local from tb_<tabela> for the current company. Any other table
     * name runs the query but stores nothing.
     */
    public void alimentaHash(String tabela) throws Exception{

        try {

            Cursor cursor = this.con.rawQuery("select id_" + tabela + ", id_" + tabela + "_local from " +
                    " tb_" + tabela + " where id_empresa_local = ?", new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

            if (cursor.moveToFirst()){
                do {

                    // Keys come from the server id column and values from the local id column, so
                    // a repeated server id keeps the local id of the last row read.
                    if ("entidade".equals(tabela))
                        this.hmEntidade.put(cursor.getInt(0), cursor.getInt(1));
                    else if ("endereco".equals(tabela))
                        this.hmEndereco.put(cursor.getInt(0), cursor.getInt(1));

                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Addresses have no id_empresa_local filter of their own here, so this method selects them
     * through their client's company instead of using alimentaHash("endereco").
     */
    public void alimentaHashEndereco() throws Exception{

        try {

            Cursor cursor = this.con.rawQuery("select id_endereco, id_endereco_local from tb_endereco where " +
                    " id_entidade_local in (select id_entidade_local from tb_entidade where  id_empresa_local = ?)", new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

            if (cursor.moveToFirst()){
                do {
                    this.hmEndereco.put(cursor.getInt(0), cursor.getInt(1));

                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * The two link tables are emptied before tb_tabela_forma_pagamento. Their where clauses find
     * rows through the parent table, so deleting the parents first would leave the links unmatched
     * and still present.
     */
    private void apagarTabelaFormaPagamento() throws Exception{
        try{
            /**
             * Remove os dados do cliente
             */
            this.con.delete("tb_tabela_forma_pagamento_entidade",
                    "id_tabela_forma_pagamento_local in (select id_tabela_forma_pagamento_local from tb_tabela_forma_pagamento where id_empresa_local = ?)",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

            this.con.delete("tb_tabela_forma_pagamento_modalidade_pagamento",
                    "id_tabela_forma_pagamento_local in (select id_tabela_forma_pagamento_local from tb_tabela_forma_pagamento where id_empresa_local = ?)",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

            this.con.delete("tb_tabela_forma_pagamento",
                    "id_empresa_local = ?",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Removes every open financial item held for the company's clients. The
     * ENTIDADE_FINANCEIRO_ABERTO load then inserts the current items from scratch.
     */
    private void apagarPendenciaFinanceiraCliente() throws Exception{
        try{
            /**
             * Remove os dados do cliente
             */
            this.con.delete("tb_entidade_financeiro",
                    "id_entidade_local in (select id_entidade_local from tb_entidade where id_empresa_local = ? )",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Refreshes credit balance, restriction and situation for one client. With no connection it
     * returns without error or change. Otherwise it downloads a single client record and lets
     * importarDadosGson update the given local row.
     */
    public void sincronizarSaldoRestricao(int idEntidadeLocal) throws Exception{

        boolean existeConexao = new VerificaConexao(context).existeConexao();
        if (existeConexao) {

            this.parametros.setDsVersaoApp(this.versionName);
            this.parametros.setNrVersaoCodeApp(this.versionCode);
            // Load type CLIENTE_SALDO_RESTRICAO selects the single-object branch of
            // importarDadosGson. The file name is fixed, so each balance check overwrites the
            // previous file.
            this.parametros.setTipoCarga("CLIENTE_SALDO_RESTRICAO");
            this.parametros.setMensagemThread("Verificando saldo do cliente");
            this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_CLIENTE_SALDO_CARGA.txt");
            this.parametros.setDsLink(this.empresa.getDsLink());
            this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

            try {
                /**
                 * Verifico se possui arquivo pra importar
                 */
                ConexaoXPAsyncTask conexaoXPAsyncTask = new ConexaoXPAsyncTask(this.context, this.parametros);
                AsyncTask<Void, Void, RetornoConexao> task = conexaoXPAsyncTask.execute();

                // The same reply check as the other downloads: a non-blank "ERRO" reply aborts the
                // check before any file is read.
                if (task.get().getRetorno().toString().trim().length() > 0 && task.get().getRetorno().toString().startsWith("ERRO")){
                    /**
                     * Se der erro na transferencia do arquivo, exibo a msg do erro.
                     */
                    if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())){
                        throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                    }else{
                        throw new Exception(task.get().getRetorno().toString());
                    }
                }

                BufferedReader br = null;
                String linha = "";

                try {

                    br = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
                    linha = br.readLine();

                } catch (Exception ex) {
                    throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() +
                            " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
                }

                if (linha != null && linha.trim().length() > 0) {

                    String linhaValidacao =  linha.split("\n")[0];
                    br.close();

                    if (linhaValidacao.startsWith("ERRO")){
                        throw new Exception(linhaValidacao);
                    }

                    // Must be set before the import, because that branch updates the row with this
                    // local id and not a row found from the server's id.
                    this.idEntidadeLocal = idEntidadeLocal;

                    // importarDadosGson opens the file again from its name on parametros, so the
                    // reader opened above serves only the "ERRO" check.
                    importarDadosGson(task.get().getThreadProgressDialog(), "");
                }
            }
            catch (Exception ex){
                throw ex;
            }
        }
    }

    /**
     * Downloads the server's list of client ids, clears or deactivates the dependent local data,
     * and imports the clients in blocks through importarDadosGson. Inactive clients without orders
     * are removed at the end.
     */
    private void sincronizarDadosCliente() throws Exception{

        /**
         * Configura para buscar os dados dos clientes do servidor
         */
        this.parametros.setDsVersaoApp(this.versionName);
        this.parametros.setNrVersaoCodeApp(this.versionCode);
        this.parametros.setTipoCarga("LISTA_CLIENTE");
        this.parametros.setMensagemThread("Baixando Lista de Clientes");
        this.parametros.setMensagemThreadPreparandoArquivo("Lista de Clientes");
        // Both names point to the same list file. The nested block imports change NmArquivoCarga,
        // while NmArquivoCargaLista keeps the list's name so the final cleanup can still delete
        // the list file.
        this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_LISTA_CLIENTE.txt");
        this.parametros.setNmArquivoCargaLista("/SELDALIA_CARGA_LISTA_CLIENTE.txt");
        this.parametros.setDsLink(this.empresa.getDsLink());
        this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

        // Fresh maps for each run. They are filled only after the download succeeds, so a failed
        // download leaves them empty.
        this.hmEntidade	  = new HashMap<>();
        this.hmEndereco   = new HashMap<>();

        // Pending local changes are uploaded before the list download. The import below overwrites
        // every returned client with server values and marks it synchronized, so anything not yet
        // uploaded by then would be overwritten.
        try {

            /**
             * Verifico se possui arquivo pra importar
             */
            this.enviarClientes();

            ConexaoXPAsyncTask conexaoXPAsyncTask = new ConexaoXPAsyncTask(this.context, this.parametros);
            AsyncTask<Void, Void, RetornoConexao> task = conexaoXPAsyncTask.execute();

            // An "ERRO" reply aborts the run before any local data is deactivated or deleted.
            if (task.get().getRetorno().toString().trim().length() > 0 && task.get().getRetorno().toString().startsWith("ERRO")){
                /**
                 * Se der erro na transferencia do arquivo, exibo a msg do erro.
                 */
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())){
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                }else{
                    throw new Exception(task.get().getRetorno().toString());
                }
            }

            BufferedReader br = null;
            String linha = "";

            try {

                br = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCargaLista()));
                linha = br.readLine();

            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCargaLista() +
                        " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            // The reader is closed before the contents are checked. Only the first line, held in
            // linha, is needed from here on.
            br.close();

            if (linha != null && linha.trim().length() > 0) {

                String linhaValidacao =  linha.split("\n")[0];

                if (linhaValidacao.startsWith("ERRO")){
                    throw new Exception(linhaValidacao);
                }

                // From this point the local tables are reset. Clients and addresses are only
                // marked inactive, so their local ids stay valid, while payment tables, price
                // percentages and open financial items are deleted outright and rebuilt by the
                // later per-client loads.
                this.carga.inativarRegistros("entidade");
                this.inativarRegistrosEndereco();
                this.apagarTabelaFormaPagamento();
                this.apagarPercentualPreco();
                this.apagarPendenciaFinanceiraCliente();

                // The maps are filled after the deactivation, and in_ativo is not part of their
                // queries, so they hold every client and address of the company, active or not.
                this.alimentaHash("entidade");
                this.alimentaHashEndereco();
                this.hmMunicipio = this.geral.alimentaHashMunicipio();

                /**
                 * Se for LISTA_CLIENTE faz conexao buscando os dados do cliente do servidor
                 * se for CLIENTE faz o import dos clientes.
                 */
                importarDadosGson(task.get().getThreadProgressDialog(), "");

                // Dropping the maps makes any later CLIENTE import fall back to database lookups
                // in exiteRegistro for clients.
                this.hmEntidade = null;
                this.hmEndereco = null;
                this.hmMunicipio = null;

                // Runs last so that it sees the in_ativo flags the import left behind: clients the
                // server returned are active again, and the remaining inactive ones without orders
                // are deleted.
                this.removerClientesInativos();
            }
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Downloads and imports one block of full client records. listaClientes is the block's server
     * ids as a JSON array, complemento labels the block in progress messages, and the dialog
     * passed in is reused for the download.
     */
    private void sincronizarDadosCliente(String listaClientes, String complemento, ThreadProgressDialog threadProgressDialog) throws Exception{

        /**
         * Configura para buscar os dados dos clientes do servidor
         */
        this.parametros.setDsVersaoApp(this.versionName);
        this.parametros.setNrVersaoCodeApp(this.versionCode);
        // Switching the load type to CLIENTE changes what the nested importarDadosGson call
        // parses. The LISTA_CLIENTE branch of the outer call has already chosen its path, so that
        // switch does not affect it.
        this.parametros.setTipoCarga("CLIENTE");
        this.parametros.setMensagemThread("Baixando Clientes " + complemento);
        this.parametros.setMensagemThreadPreparandoArquivo("Clientes " + complemento);
        this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_CLIENTE.txt");
        // The caller's progress dialog is passed on so that every block reports through the same
        // dialog.
        this.parametros.setThreadProgressConexao(threadProgressDialog);
        this.parametros.setIdClientes(listaClientes);
        this.parametros.setDsLink(this.empresa.getDsLink());
        this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

        // The block import uses the maps filled in the list pass, so clients and addresses the
        // device already has are updated under their local ids.

        try {
            /**
             * Verifico se possui arquivo pra importar
             */
            ConexaoXPAsyncTask conexaoXPAsyncTask = new ConexaoXPAsyncTask(this.context, this.parametros);
            AsyncTask<Void, Void, RetornoConexao> task = conexaoXPAsyncTask.execute();

            if (task.get().getRetorno().toString().trim().length() > 0 && task.get().getRetorno().toString().startsWith("ERRO")){
                /**
                 * Se der erro na transferencia do arquivo, exibo a msg do erro.
                 */
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())){
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                }else{
                    throw new Exception(task.get().getRetorno().toString());
                }
            }

            BufferedReader br = null;
            String linha = "";

            try {

                br = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
                linha = br.readLine();

            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() +
                        " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            br.close();

            // A blank first line ends the block quietly, with no import and no error.
            if (linha != null && linha.trim().length() > 0) {

                String linhaValidacao =  linha.split("\n")[0];

                if (linhaValidacao.startsWith("ERRO")){
                    throw new Exception(linhaValidacao);
                }

                // Uses the hmEntidade, hmEndereco and hmMunicipio maps prepared by the list pass.
                importarDadosGson(task.get().getThreadProgressDialog(), complemento);

            }
        }
        catch (Exception ex){
            throw ex;
        }

    }

    /**
     * Parses the current download file according to parametros.getTipoCarga() and writes it to the
     * database. A list load fans out into block downloads, and each other type is imported record
     * by record, one transaction per record. Failures of single records are collected into one
     * message, and the exception is thrown only after the whole file has been processed and the
     * files have been deleted.
     */
    private void importarDadosGson(ThreadProgressDialog threadProgressDialog, String complemento) throws Exception {

        String linha	    = "";
        String mensagem	    = "";
        BufferedReader br   = null;
        boolean inseriu	    = false;

        try {

            try {

                // The file is decoded as ISO-8859-1, and only its first line is parsed, so each
                // payload has to arrive as one JSON line in that encoding.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(this.diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));
                linha = br.readLine();

            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() +
                        " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            // The list arrives as a JSON array of server client ids. A null or empty array imports
            // nothing, so no clients are reactivated.
            if ("LISTA_CLIENTE".equals(this.parametros.getTipoCarga())){

                Type typeClientes = new TypeToken<ArrayList<Integer>>(){}.getType();
                ArrayList<Integer> listaClientes = this.gson.fromJson(linha, typeClientes);

                if (listaClientes != null && listaClientes.size() > 0) {

                    // Lists of more than 500 ids are split into blocks. With 1200 ids, blocos =
                    // 1200/500 + 1 = 3. At i = 500 the first block holds indexes 0 to 500, which
                    // is 501 ids. At i = 1000 the second holds 501 to 1000, which is 500 ids. The
                    // 199 ids left over go out after the loop labelled "(Bloco 3 de 3)".
                    if (listaClientes.size() > 500) {
                        int blocos = (listaClientes.size() / 500) + 1;
                        int blocoAtual = 1;
                        ArrayList<Integer> listaClientesBloco = new ArrayList<>();

                        for (int i = 0; i < listaClientes.size(); i++) {
                            listaClientesBloco.add(listaClientes.get(i));
                            if (i > 0){
                                int valor = i % 500;
                                if (valor == 0){
                                    // Each block runs a full nested download and import, which
                                    // rewrites parametros and deletes the list file when it
                                    // finishes. The list is already in memory, so the remaining
                                    // blocks are unaffected.
                                    sincronizarDadosCliente(this.gson.toJson(listaClientesBloco), "(Bloco " + blocoAtual + " de " + blocos + ")", threadProgressDialog);
                                    listaClientesBloco = new ArrayList<>();
                                    blocoAtual ++;
                                }
                            }
                        }

                        if (listaClientesBloco != null && listaClientesBloco.size() > 0){
                            sincronizarDadosCliente(this.gson.toJson(listaClientesBloco), "(Bloco " + blocos + " de " + blocos + ")", threadProgressDialog);
                        }
                    }
                    else{
                        // 500 ids or fewer go out in a single request, with no block label.
                        sincronizarDadosCliente(this.gson.toJson(listaClientes), "", threadProgressDialog);
                    }
                }


            }else if ("CLIENTE".equals(this.parametros.getTipoCarga())){

                // Full client records, each with its addresses. Every record is written inside its
                // own transaction, so a failure rolls back only that client and its addresses.
                Type typeDadosClientes = new TypeToken<ArrayList<DadosCliente>>(){}.getType();
                ArrayList<DadosCliente> listaDadosCliente = this.gson.fromJson(linha, typeDadosClientes);

                if (listaDadosCliente != null){
                    if (listaDadosCliente.size() > 0){

                        // threadProgressDialog is used without a null check, so this branch needs
                        // the dialog that the download task handed back.
                        threadProgressDialog.alterarThread("Iniciando sincronização dos Clientes " + complemento);

                        for (int i = 0; i < listaDadosCliente.size(); i++){

                            this.con.beginTransaction();

                            try {
                                threadProgressDialog.alterarThread("Sincronizando Cliente\n" + (i + 1) + " de " + listaDadosCliente.size() + " " + complemento);

                                int idEntidadeLocal = 0;
                                DadosCliente dadosCliente = listaDadosCliente.get(i);
                                int idEntidade = dadosCliente.getIdEntidade();

                                // Matched entries are removed from the map, so the map can empty
                                // part-way through a run. Once it is empty, the remaining clients
                                // are looked up in the database with exiteRegistro instead.
                                if (this.hmEntidade != null && this.hmEntidade.size() > 0){
                                    /**
                                     * Verifica se existe o idEntidade do cliente no HashMap
                                     */
                                    if (this.hmEntidade.containsKey(idEntidade)){
                                        idEntidadeLocal = this.hmEntidade.get(idEntidade);

                                        /**
                                         * Remove entidade da lista de hmEntidade para que delete os registros depois
                                         */
                                        this.hmEntidade.remove(idEntidade);
                                    }

                                }
                                else{
                                    // Also the path taken when no map was prepared, since
                                    // hmEntidade is null outside the list import.
                                    idEntidadeLocal = this.exiteRegistro(idEntidade, "entidade", "id_entidade");
                                }

                                ContentValues cv = new ContentValues();
                                cv.put("nr_cpf_cnpj", dadosCliente.getNrCpfCnpj());
                                cv.put("nm_entidade", dadosCliente.getNmEntidade());
                                cv.put("nm_fantasia", dadosCliente.getNmFantasia());
                                cv.put("nr_identidade", dadosCliente.getNrIdentidade());
                                cv.put("in_isento_insc_est", dadosCliente.getInIsentoInscEst());
                                cv.put("nr_inscricao_estadual", dadosCliente.getNrInscricaoEstadual());
                                // These two columns are always written as "S", whatever the server
                                // sent.
                                cv.put("in_isento_cont_icms", "S");
                                cv.put("in_isento_subst_trib", "S");
                                cv.put("in_restricao", dadosCliente.getInRestricaoCliente());
                                cv.put("nr_telefone", dadosCliente.getNrTelefone());
                                cv.put("ds_email", dadosCliente.geteMailResponsavel());
                                // Setting both flags is what undoes the earlier deactivation for
                                // every client the server returns, and it stops enviarClientes
                                // from sending the client back.
                                cv.put("in_sicronizado", "S");
                                cv.put("in_ativo", "S");

                                // The expiry date must not be null, because trim() would throw and
                                // the client would be recorded as failed. A non-blank value is
                                // converted with Util.DMYToYMD, and a blank one clears the column.
                                if (dadosCliente.getDtVencimentoLimiteCredito().trim().length() > 0)
                                    cv.put("dt_validade_cadastro", Util.DMYToYMD(dadosCliente.getDtVencimentoLimiteCredito()));
                                else
                                    cv.putNull("dt_validade_cadastro");

                                cv.put("vl_saldo_credito", dadosCliente.getVlSaldoCompra());
                                // The flag follows the day count: 30 days gives "S" with 30
                                // stored, and 0 days gives "N" with 0 stored.
                                cv.put("in_atualiza_cadastro_vencido", dadosCliente.getQtdeDiasValidadeAtualizacaoMobile() > 0 ? "S" : "N");
                                cv.put("qtde_dias_validade_atualizacao_mobile", dadosCliente.getQtdeDiasValidadeAtualizacaoMobile());
                                cv.put("ds_situacao_cliente", dadosCliente.getInListaNegra());
                                cv.put("tp_preco_venda", dadosCliente.getTpPrecoVenda());
                                cv.put("in_isento_substituicao_tributaria", dadosCliente.getInIsentoSubstituicaoTributaria());
                                cv.put("tp_calculo_st", Util.ifVazio(dadosCliente.getTpCalculoSt(), "REVENDA"));
                                cv.put("in_cobrar_icmsst_venda", Util.ifVazio(dadosCliente.getInIsentoSubstituicaoTributaria(), "N"));

                                // A positive local id means the client already exists on the
                                // device and is updated where it is. The server id and company are
                                // written only on insert, because an existing row already holds
                                // them.
                                if (idEntidadeLocal > 0){

                                    this.con.update("tb_entidade", cv,
                                            "id_entidade_local = ?",
                                            new String[]{String.valueOf(idEntidadeLocal)});
                                }
                                else{

                                    cv.put("id_empresa_local", this.empresa.getIdEmpresaLocal());
                                    cv.put("id_entidade", idEntidade);

                                    // SQLiteDatabase.insert returns -1 on failure, so only a
                                    // positive row id counts as inserted, and a failed insert
                                    // raises the exception below.
                                    inseriu = this.con.insert("tb_entidade", null, cv) > 0;

                                    if (!inseriu)
                                        throw new Exception("Não consegui importar os clientes");

                                    // The new row's local id is taken as the company's highest
                                    // id_entidade_local. Its addresses are then linked to that id.
                                    Cursor cursor = this.con.rawQuery("select id_entidade_local from tb_entidade " +
                                            "where id_empresa_local = ? order by id_entidade_local desc limit 1", new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

                                    if (cursor.moveToFirst()){
                                        idEntidadeLocal = cursor.getInt(0);
                                    }
                                    cursor.close();
                                }

                                ArrayList<DadosEndereco> dadosEnderecos = dadosCliente.getDadosEnderecos();
                                if (dadosEnderecos != null){
                                    if (dadosEnderecos.size() > 0){

                                        for (int j = 0; j < dadosEnderecos.size(); j++){

                                            DadosEndereco dadosEndereco = dadosEnderecos.get(j);

                                            int idEnderecoLocal = 0;

                                            // Same rule as hmEntidade: a matched address is
                                            // updated under its local id and removed, so the map
                                            // ends up holding addresses the server did not return.
                                            // Unlike clients, an empty map gives no database
                                            // fallback: an address missing from it is inserted.
                                            if (this.hmEndereco != null && this.hmEndereco.size() > 0 ){
                                                /**
                                                 * Verifica se existe o idEndereco no HashMap
                                                 */
                                                if (this.hmEndereco.containsKey(dadosEndereco.getIdEndereco())){

                                                    idEnderecoLocal = this.hmEndereco.get(dadosEndereco.getIdEndereco());

                                                    /**
                                                     * Remove endereco da lista de hmEndereco para que delete os registros depois
                                                     */
                                                    this.hmEndereco.remove(dadosEndereco.getIdEndereco());
                                                }

                                            }

                                            // A municipality re-sync runs only when the map is
                                            // non-empty and lacks the address's IBGE code, and the
                                            // map is reloaded afterwards. With an empty or null
                                            // map, no re-sync happens.
                                            boolean atualizarMunicipios = false;

                                            if (this.hmMunicipio != null && this.hmMunicipio.size() > 0)
                                                atualizarMunicipios = !this.hmMunicipio.containsKey(dadosEndereco.getCdIbge());

                                            if (atualizarMunicipios){

                                                this.geral.sincronizarMunicipios(true);

                                                this.hmMunicipio = this.geral.alimentaHashMunicipio();
                                            }

                                            ContentValues cvEnde = new ContentValues();
                                            cvEnde.put("ds_endereco", dadosEndereco.getDsEndereco());
                                            cvEnde.put("ds_complemento", dadosEndereco.getDsComplemento());
                                            cvEnde.put("ds_bairro", dadosEndereco.getDsBairro());
                                            cvEnde.put("nr_telefone", dadosEndereco.getNrTelefone());
                                            cvEnde.put("nr_fax", dadosEndereco.getNrFax());
                                            cvEnde.put("nr_cep", dadosEndereco.getNrCep());
                                            cvEnde.put("ds_descricao", dadosEndereco.getDsDescricao());
                                            cvEnde.put("cd_ibge", dadosEndereco.getCdIbge());
                                            cvEnde.put("in_sincronizado", "S");
                                            cvEnde.put("in_ativo", "S");
                                            cvEnde.put("id_tipo_endereco", dadosEndereco.getIdTipoEndereco());
                                            // The route is stored by its local id. A server route
                                            // id with no local route, 0 included, stores 0.
                                            cvEnde.put("id_rota_local", this.exiteRegistro(dadosEndereco.getIdRota(), "rota", "id_rota"));

                                            // Existing addresses keep their client link and server
                                            // id. New ones are attached to idEntidadeLocal, which
                                            // at this point is either the matched client or the
                                            // one just inserted.
                                            if (idEnderecoLocal > 0)
                                                this.con.update("tb_endereco", cvEnde,
                                                        "id_endereco_local = ?",
                                                        new String[]{String.valueOf(idEnderecoLocal)});
                                            else{
                                                cvEnde.put("id_endereco", dadosEndereco.getIdEndereco());
                                                cvEnde.put("id_entidade_local", idEntidadeLocal);

                                                this.con.insert("tb_endereco", null, cvEnde);
                                            }
                                        }
                                    }
                                }

                                // Only reached when the client and all of its addresses were
                                // written. Any exception skips it, so endTransaction rolls the
                                // record back.
                                this.con.setTransactionSuccessful();
                            }
                            catch (Exception ex){
                                // Failed clients are named in one running message, for example
                                // "Não consegui importar o(s) Cliente(s): A", then ", B" after a
                                // second failure. Processing continues with the next client.
                                ex.printStackTrace();
                                mensagem += (mensagem.trim().length() > 0 ? ", " : "Não consegui importar o(s) Cliente(s): ") + listaDadosCliente.get(i).getNmEntidade();
                            }
                            finally {
                                // Closing the transaction in finally makes sure none stays open
                                // after a failure. Without setTransactionSuccessful,
                                // endTransaction discards the record's writes.
                                this.con.endTransaction();
                            }
                        }
                    }
                }
            }
            else if ("PERCENTUAL_PRECO".equals(this.parametros.getTipoCarga())){

                // Price tables are inserted fresh each time, because sincronizarPercentualPreco
                // deletes the company's tables before downloading.
                Type typeDadosPercentualPrecos = new TypeToken<ArrayList<DadosPercentualPreco>>(){}.getType();
                ArrayList<DadosPercentualPreco> listaDadosPercentualPrecos = this.gson.fromJson(linha, typeDadosPercentualPrecos);

                if (listaDadosPercentualPrecos != null){
                    if (listaDadosPercentualPrecos.size() > 0){

                        threadProgressDialog.alterarThread("Iniciando sincronização das Tabelas de Preços dos Clientes");

                        for (int i = 0; i < listaDadosPercentualPrecos.size(); i++){

                            this.con.beginTransaction();

                            try {
                                DadosPercentualPreco dadosPercentualPreco = listaDadosPercentualPrecos.get(i);
                                threadProgressDialog.alterarThread("Sincronizando Tabela de Preços de Cliente\n" + (i + 1) + " de " + listaDadosPercentualPrecos.size()  + " " + complemento);

                                ContentValues cv = new ContentValues();
                                cv.put("id_empresa_local", this.empresa.getIdEmpresaLocal());
                                cv.put("id_percentual_preco", dadosPercentualPreco.getIdPercentualPreco());
                                cv.put("in_tipo_percentual", dadosPercentualPreco.getInTpPercentual());

                                // Blank dates are left out of the insert, so the columns keep
                                // their table defaults.
                                if (dadosPercentualPreco.getDtInicio().trim().length() > 0)
                                    cv.put("dt_inicio", dadosPercentualPreco.getDtInicio());

                                if (dadosPercentualPreco.getDtFim().trim().length() > 0)
                                    cv.put("dt_fim", dadosPercentualPreco.getDtFim());

                                // Insert returns -1 on failure. Only a positive row id continues
                                // to the links, and a failure throws the message below, which
                                // rolls back the record.
                                inseriu = this.con.insert("tb_percentual_preco", null, cv) > 0;

                                if (inseriu) {

                                    int idPercentualPrecoLocal = 0;
                                    // Takes the company's highest id_percentual_preco_local as the
                                    // id of the table just inserted, the same way the client
                                    // insert does.
                                    Cursor cursor = this.con.rawQuery("select id_percentual_preco_local from tb_percentual_preco where id_empresa_local = ? order by 1 desc",
                                            new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

                                    if (cursor.moveToFirst()){
                                        idPercentualPrecoLocal = cursor.getInt(0);
                                    }
                                    cursor.close();

                                    ArrayList<Integer> dadosEntidades = dadosPercentualPreco.getIdEntidades();

                                    if (dadosEntidades != null && dadosEntidades.size() > 0){
                                        // The same ContentValues is reused for every client link.
                                        // id_percentual_preco_local stays fixed, and each put
                                        // replaces id_entidade_local before the next insert.
                                        ContentValues cvPercentualEntidade = new ContentValues();
                                        cvPercentualEntidade.put("id_percentual_preco_local", idPercentualPrecoLocal);

                                        for (int j = 0; j < dadosEntidades.size(); j++) {

                                            int dadosEntidade = this.exiteRegistro(dadosEntidades.get(j), "entidade", "id_entidade");

                                            // Clients not present on the device get no link and
                                            // are skipped without error.
                                            if (dadosEntidade > 0) {

                                                cvPercentualEntidade.put("id_entidade_local", dadosEntidade);

                                                this.con.insert("tb_percentual_preco_entidade", null, cvPercentualEntidade);
                                            }
                                        }
                                    }

                                    ArrayList<DadosPercentualPrecoProduto> dadosTabelaPrecoProdutos = dadosPercentualPreco.getDadosTabelaPrecoProdutos();

                                    if (dadosTabelaPrecoProdutos != null && dadosTabelaPrecoProdutos.size() > 0){

                                        ContentValues cvPercentualProduto = new ContentValues();
                                        cvPercentualProduto.put("id_percentual_preco_local", idPercentualPrecoLocal);

                                        for (int j = 0; j < dadosTabelaPrecoProdutos.size(); j++){

                                            DadosPercentualPrecoProduto dadosTabelaPrecoProduto = dadosTabelaPrecoProdutos.get(j);

                                            int idProduto = this.exiteRegistro(dadosTabelaPrecoProduto.getIdProduto(), "produto", "id_produto");

                                            // Products unknown on the device are skipped. The
                                            // reused values replace all five product columns on
                                            // each pass, so no value carries over from the
                                            // previous product.
                                            if (idProduto > 0){
                                                cvPercentualProduto.put("id_produto_local", idProduto);
                                                cvPercentualProduto.put("vl_percentual_preco", dadosTabelaPrecoProduto.getVlPercentualPreco());
                                                cvPercentualProduto.put("vl_percentual_preco_atacado", dadosTabelaPrecoProduto.getVlPercentualPrecoAtacado());
                                                cvPercentualProduto.put("vl_preco_fixo", dadosTabelaPrecoProduto.getVlPrecoFixo());
                                                cvPercentualProduto.put("vl_preco_fixo_atacado", dadosTabelaPrecoProduto.getVlPrecoFixoAtacado());

                                                this.con.insert("tb_percentual_preco_produto", null, cvPercentualProduto);
                                            }

                                        }
                                    }
                                }
                                else {
                                    throw new Exception("Não consegui adicionar o percentual preço");
                                }

                                this.con.setTransactionSuccessful();
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                                // Only the first failure sets the message. Later failures of this
                                // type leave it unchanged.
                                if (mensagem.trim().length() <= 0)
                                    mensagem = "Não consegui importar os Percentuais de Preço.";
                            }
                            finally {
                                this.con.endTransaction();
                            }
                        }
                    }
                }
            }
            else if ("ENTIDADE_FINANCEIRO_ABERTO".equals(this.parametros.getTipoCarga())){

                // Open financial items per client, inserted fresh because the list import deleted
                // the company's items beforehand.
                Type typeDadosEntidadeFinanceiroAberto = new TypeToken<ArrayList<DadosEntidadeFinanceiroAberto>>(){}.getType();
                ArrayList<DadosEntidadeFinanceiroAberto> listaDadosEntidadeFinanceiroAberto = this.gson.fromJson(linha, typeDadosEntidadeFinanceiroAberto);

                if (listaDadosEntidadeFinanceiroAberto != null){
                    if (listaDadosEntidadeFinanceiroAberto.size() > 0){

                        threadProgressDialog.alterarThread("Iniciando sincronização das Pendências Financeiras dos Clientes " + complemento);

                        for (int i = 0; i < listaDadosEntidadeFinanceiroAberto.size(); i++){

                            this.con.beginTransaction();

                            try {
                                DadosEntidadeFinanceiroAberto dadosEntidadeFinanceiroAberto = listaDadosEntidadeFinanceiroAberto.get(i);

                                threadProgressDialog.alterarThread("Sincronizando Pendência Financeira do Cliente\n" + (i + 1) + " de " + listaDadosEntidadeFinanceiroAberto.size() + " " +  complemento);

                                int idEntidadeLocal = this.exiteRegistro(dadosEntidadeFinanceiroAberto.getIdEntidade(), "entidade", "id_entidade");

                                // Items for clients not on the device are dropped, and the
                                // transaction is still committed, so no error is reported for
                                // them.
                                if (idEntidadeLocal > 0){

                                    ContentValues cv = new ContentValues();

                                    cv.put("id_entidade_local", idEntidadeLocal);
                                    cv.put("ds_documento", dadosEntidadeFinanceiroAberto.getDocumento());
                                    cv.put("ds_numero_parcela", dadosEntidadeFinanceiroAberto.getDsParcela());
                                    cv.put("dt_vencimento", dadosEntidadeFinanceiroAberto.getDtVencimento());
                                    cv.put("vl_valor", dadosEntidadeFinanceiroAberto.getVlParcela());
                                    cv.put("vl_valor_com_juros", dadosEntidadeFinanceiroAberto.getVlParcelaComJuros());

                                    this.con.insert("tb_entidade_financeiro", null, cv);

                                }

                                this.con.setTransactionSuccessful();
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                                if (mensagem.trim().length() <= 0)
                                    mensagem = "Não consegui importar as Pendências Financeiras dos Clientes";
                            }
                            finally {
                                this.con.endTransaction();
                            }
                        }
                    }
                }

            }
            else if ("TABELA_FORMA_PAGAMENTO".equals(this.parametros.getTipoCarga())){

                // Each record is one payment table together with the clients and payment
                // modalities linked to it.
                Type typeDadosFormaPagamentoEntidade = new TypeToken<ArrayList<DadosFormaPagamentoEntidade>>(){}.getType();
                ArrayList<DadosFormaPagamentoEntidade> listaDadosFormaPagamentoEntidades = this.gson.fromJson(linha, typeDadosFormaPagamentoEntidade);

                if (listaDadosFormaPagamentoEntidades != null){
                    if (listaDadosFormaPagamentoEntidades.size() > 0){

                        threadProgressDialog.alterarThread("Iniciando sincronização das Tabelas de Formas de Pagamentos dos Clientes " + complemento);

                        for (int i = 0; i < listaDadosFormaPagamentoEntidades.size(); i++){

                            this.con.beginTransaction();

                            try {
                                DadosFormaPagamentoEntidade dadosFormaPagamentoEntidade = listaDadosFormaPagamentoEntidades.get(i);

                                threadProgressDialog.alterarThread("Sincronizando Tabela de Forma de Pagamento do Cliente\n" + (i + 1) + " de " + listaDadosFormaPagamentoEntidades.size() + " " +  complemento);

                                boolean inseriuFormaPagto = false;

                                ContentValues cv = new ContentValues();
                                cv.put("id_tabela_forma_pagamento", dadosFormaPagamentoEntidade.getIdTabelaFormaPagamento());
                                cv.put("id_empresa_local", this.empresa.getIdEmpresaLocal());

                                // When the header insert fails, nothing is linked and the empty
                                // transaction is committed without a message.
                                inseriuFormaPagto = this.con.insert("tb_tabela_forma_pagamento", null, cv) > 0;

                                if (inseriuFormaPagto){

                                    int idTabelaFormaLocal = 0;

                                    // The new table's local id is found again from its server id
                                    // within the company, not from the highest local id.
                                    Cursor cursor = this.con.rawQuery("select id_tabela_forma_pagamento_local from tb_tabela_forma_pagamento " +
                                                    "where id_tabela_forma_pagamento = ? and id_empresa_local = ?",
                                            new String[]{String.valueOf(dadosFormaPagamentoEntidade.getIdTabelaFormaPagamento()),
                                                    String.valueOf(this.empresa.getIdEmpresaLocal())});

                                    if (cursor.moveToFirst()){
                                        idTabelaFormaLocal = cursor.getInt(0);
                                    }
                                    cursor.close();

                                    if (idTabelaFormaLocal > 0){

                                        if (dadosFormaPagamentoEntidade.getIdEntidades() != null && dadosFormaPagamentoEntidade.getIdEntidades().size() > 0){

                                            for (int j = 0; j < dadosFormaPagamentoEntidade.getIdEntidades().size(); j++){

                                                int idEntidadeLocal = this.exiteRegistro(dadosFormaPagamentoEntidade.getIdEntidades().get(j), "entidade", "id_entidade");
                                                // Clients not found locally are skipped, so a table
                                                // can end up linked to fewer clients than the server
                                                // listed.
                                                if (idEntidadeLocal > 0){
                                                    ContentValues cvEntidade = new ContentValues();
                                                    cvEntidade.put("id_tabela_forma_pagamento_local", idTabelaFormaLocal);
                                                    cvEntidade.put("id_entidade_local", idEntidadeLocal);

                                                    this.con.insert("tb_tabela_forma_pagamento_entidade", null, cvEntidade);
                                                }
                                            }
                                        }

                                        if (dadosFormaPagamentoEntidade.getIdModalidadePagamentos() != null && dadosFormaPagamentoEntidade.getIdModalidadePagamentos().size() > 0){

                                            for (int j = 0; j < dadosFormaPagamentoEntidade.getIdModalidadePagamentos().size(); j++){

                                                // Modalities are looked up in
                                                // tb_modalidade_pagamento, and unknown ones are
                                                // skipped in the same way as clients.
                                                int idModalidadeLocal = this.exiteRegistro(dadosFormaPagamentoEntidade.getIdModalidadePagamentos().get(j), "modalidade_pagamento", "id_modalidade_pagamento");

                                                if (idModalidadeLocal > 0){

                                                    ContentValues cvModalidade = new ContentValues();
                                                    cvModalidade.put("id_tabela_forma_pagamento_local", idTabelaFormaLocal);
                                                    cvModalidade.put("id_modalidade_pagamento_local", idModalidadeLocal);

                                                    this.con.insert("tb_tabela_forma_pagamento_modalidade_pagamento", null, cvModalidade);

                                                }
                                            }
                                        }
                                    }
                                }

                                this.con.setTransactionSuccessful();
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                                if (mensagem.trim().length() <= 0)
                                    mensagem = "Não consegui importar as Tabelas de Formas de Pagamento do Cliente";
                            }
                            finally {
                                this.con.endTransaction();
                            }
                        }
                    }
                }
            }
            else if ("CLIENTE_SALDO_RESTRICAO".equals(this.parametros.getTipoCarga())){

                // This load is a single JSON object, not an array. It is applied only when it
                // carries a positive server client id.
                DadosCliente dadosCliente = this.gson.fromJson(linha, DadosCliente.class);

                if (dadosCliente != null){
                    if (dadosCliente.getIdEntidade() > 0){

                        this.con.beginTransaction();

                        try {

                            ContentValues cv = new ContentValues();
                            cv.put("vl_saldo_credito", dadosCliente.getVlSaldoCompra());
                            cv.put("in_restricao", dadosCliente.getInRestricaoCliente());
                            cv.put("ds_situacao_cliente", dadosCliente.getInListaNegra());

                            // The row comes from this.idEntidadeLocal, which
                            // sincronizarSaldoRestricao sets. The server's client id is checked
                            // above but not used to pick the row.
                            this.con.update("tb_entidade", cv, "id_entidade_local = ?", new String[]{String.valueOf(this.idEntidadeLocal)});

                            this.con.setTransactionSuccessful();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            mensagem = "Não consegui verificar o Saldo do CLiente";
                        }
                        finally {
                            this.con.endTransaction();
                        }
                    }
                }

            }

            // Both branches reach this point only after every record has been processed, since
            // record failures are caught inside the loops.
            br.close();

            try {

                // Both file names from parametros are deleted, and errors here are ignored. During
                // a list import, each nested block also deletes the list file named by
                // NmArquivoCargaLista.
                Util.excluirArquivo(this.diretorioApp + this.parametros.getNmArquivoCarga());
                Util.excluirArquivo(this.diretorioApp + this.parametros.getNmArquivoCargaLista());

            } catch (Exception ex) {

            }

            // Collected record failures surface as one exception, raised only after the data that
            // did import has been committed and the files removed.
            if (mensagem.trim().length() > 0){
                mensagem += "\nTente novamente. Caso o problema persista, entre em contato com o administrador.";
                throw new Exception(mensagem);
            }

        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Rebuilds the price-percentage tables for every id in idClientes. The old tables are deleted
     * first, and the ids are then sent in blocks of 250.
     */
    public void sincronizarPercentualPreco() throws Exception{

        try {

            // The tables are deleted even when idClientes is empty, which leaves the company with
            // no price percentages.
            this.apagarPercentualPreco();

            if (this.idClientes != null && this.idClientes.size() > 0){

                // With 600 ids, blocos = 3. The requests carry 251 ids at i = 250, 250 ids at i =
                // 500, and the remaining 99 ids as "(Bloco 3 de 3)".
                if (this.idClientes.size() > 250){
                    int blocos = (this.idClientes.size() / 250) + 1;
                    int blocoAtual = 1;
                    ArrayList<Integer> idClientesBlocos = new ArrayList<>();

                    for (int i = 0; i < this.idClientes.size(); i++) {
                        idClientesBlocos.add(this.idClientes.get(i));

                        if (i > 0){
                            int valor = i % 250;

                            if (valor == 0){
                                this.sincronizarPercentualPreco(this.gson.toJson(idClientesBlocos), "(Bloco " + blocoAtual + " de " + blocos + ")");

                                idClientesBlocos = new ArrayList<>();
                                blocoAtual ++;
                            }
                        }
                    }

                    if (idClientesBlocos != null && idClientesBlocos.size() > 0){
                        this.sincronizarPercentualPreco(this.gson.toJson(idClientesBlocos), "(Bloco " + blocos + " de " + blocos + ")");
                    }
                }
                else{

                    this.sincronizarPercentualPreco(this.gson.toJson(this.idClientes), "");
                }
            }
        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Downloads and imports the price percentages for one block of server client ids, given as a
     * JSON array. complemento labels the progress messages.
     */
    public void sincronizarPercentualPreco(String idClientes, String complemento) throws Exception{

        this.parametros.setDsVersaoApp(this.versionName);
        this.parametros.setNrVersaoCodeApp(this.versionCode);
        this.parametros.setTipoCarga("PERCENTUAL_PRECO");
        this.parametros.setIdClientes(idClientes);
        this.parametros.setMensagemThread("Baixando Tab. de Preços Clientes " + complemento);
        this.parametros.setMensagemThreadPreparandoArquivo("Tab. de Preços Clientes " + complemento);
        this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_PERCENTUAL_PRECO.txt");
        this.parametros.setDsLink(this.empresa.getDsLink());
        this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

        try {
            // Recomputes the same directory path that the constructor set.
            this.diretorioApp 	 = this.context.getFilesDir().getPath() +  "/integracao/";

            /**
             * Verifico se possui arquivo pra importar
             */
            ConexaoXPAsyncTask conexaoXPAsyncTask = new ConexaoXPAsyncTask(this.context, this.parametros);
            AsyncTask<Void, Void, RetornoConexao> task = conexaoXPAsyncTask.execute();

            if (task.get().getRetorno().toString().trim().length() > 0 && task.get().getRetorno().toString().startsWith("ERRO")){
                /**
                 * Se der erro na transferencia do arquivo, exibo a msg do erro.
                 */
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())){
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                }else{
                    throw new Exception(task.get().getRetorno().toString());
                }
            }

            BufferedReader br = null;
            String linha = "";

            try {

                br = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
                linha = br.readLine();

            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() +
                        " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            // A blank first line means there is nothing for this block, and no import runs.
            if (linha != null && linha.trim().length() > 0) {

                String linhaValidacao =  linha.split("\n")[0];
                br.close();

                if (linhaValidacao.startsWith("ERRO")){
                    throw new Exception(linhaValidacao);
                }

                this.importarDadosGson(task.get().getThreadProgressDialog(), complemento);
            }

        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Sends idClientes in blocks of 250, split the same way as the price tables, and imports each
     * block's open financial items. Unlike the price tables, the old items are deleted earlier,
     * during the list import.
     */
    public void sincronizarEntidadeFinanceiroAberto() throws Exception{

        try {

            if (this.idClientes != null && this.idClientes.size() > 0){

                if (this.idClientes.size() > 250){
                    int blocos = (this.idClientes.size() / 250) + 1;
                    int blocoAtual = 1;
                    ArrayList<Integer> idClientesBlocos = new ArrayList<>();

                    for (int i = 0; i < this.idClientes.size(); i++) {
                        idClientesBlocos.add(this.idClientes.get(i));

                        if (i > 0){
                            int valor = i % 250;

                            if (valor == 0){
                                this.sincronizarEntidadeFinanceiroAberto(this.gson.toJson(idClientesBlocos), "(Bloco " + blocoAtual + " de " + blocos + ")");

                                idClientesBlocos = new ArrayList<>();
                                blocoAtual ++;
                            }
                        }
                    }

                    if (idClientesBlocos != null && idClientesBlocos.size() > 0){
                        this.sincronizarEntidadeFinanceiroAberto(this.gson.toJson(idClientesBlocos), "(Bloco " + blocos + " de " + blocos + ")");
                    }
                }
                else{

                    this.sincronizarEntidadeFinanceiroAberto(this.gson.toJson(this.idClientes), "");
                }
            }
        }
        catch (Exception ex){
            throw ex;
        }

    }

    /**
     * Downloads and imports the open financial items for one block of server client ids, given as
     * a JSON array.
     */
    public void sincronizarEntidadeFinanceiroAberto(String idClientes, String complemento) throws Exception{

        this.parametros.setDsVersaoApp(this.versionName);
        this.parametros.setNrVersaoCodeApp(this.versionCode);
        this.parametros.setTipoCarga("ENTIDADE_FINANCEIRO_ABERTO");
        this.parametros.setIdClientes(idClientes);
        this.parametros.setMensagemThread("Baixando Pend. Financ. Clientes " + complemento);
        this.parametros.setMensagemThreadPreparandoArquivo("Pend. Financ. Clientes " + complemento);
        this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_ENTIDADE_FINANCEIRO_ABERTO.txt");
        this.parametros.setDsLink(this.empresa.getDsLink());
        this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

        try {
            this.diretorioApp 	 = this.context.getFilesDir().getPath() +  "/integracao/";

            /**
             * Verifico se possui arquivo pra importar
             */
            ConexaoXPAsyncTask conexaoXPAsyncTask = new ConexaoXPAsyncTask(this.context, this.parametros);
            AsyncTask<Void, Void, RetornoConexao> task = conexaoXPAsyncTask.execute();

            if (task.get().getRetorno().toString().trim().length() > 0 && task.get().getRetorno().toString().startsWith("ERRO")){
                /**
                 * Se der erro na transferencia do arquivo, exibo a msg do erro.
                 */
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())){
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                }else{
                    throw new Exception(task.get().getRetorno().toString());
                }
            }

            BufferedReader br = null;
            String linha = "";

            try {

                br = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
                linha = br.readLine();

            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() +
                        " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            if (linha != null && linha.trim().length() > 0) {

                String linhaValidacao =  linha.split("\n")[0];
                br.close();

                if (linhaValidacao.startsWith("ERRO")){
                    throw new Exception(linhaValidacao);
                }

                // Load type ENTIDADE_FINANCEIRO_ABERTO routes the file to the financial branch of
                // importarDadosGson.
                this.importarDadosGson(task.get().getThreadProgressDialog(), complemento);
            }

        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Sends idClientes in blocks of 250 and imports the payment-method tables for each block. The
     * old tables were deleted during the list import.
     */
    public void sincronizarFormaPagamentoEntidade() throws Exception{

        try {

            if (this.idClientes != null && this.idClientes.size() > 0){

                if (this.idClientes.size() > 250){
                    int blocos = (this.idClientes.size() / 250) + 1;
                    int blocoAtual = 1;
                    ArrayList<Integer> idClientesBlocos = new ArrayList<>();

                    for (int i = 0; i < this.idClientes.size(); i++) {
                        idClientesBlocos.add(this.idClientes.get(i));

                        if (i > 0){
                            int valor = i % 250;

                            if (valor == 0){
                                this.sincronizarFormaPagamentoEntidade(this.gson.toJson(idClientesBlocos), "(Bloco " + blocoAtual + " de " + blocos + ")");

                                idClientesBlocos = new ArrayList<>();
                                blocoAtual ++;
                            }
                        }
                    }

                    if (idClientesBlocos != null && idClientesBlocos.size() > 0){
                        this.sincronizarFormaPagamentoEntidade(this.gson.toJson(idClientesBlocos), "(Bloco " + blocos + " de " + blocos + ")");
                    }
                }
                else{

                    this.sincronizarFormaPagamentoEntidade(this.gson.toJson(this.idClientes), "");
                }
            }
        }
        catch (Exception ex){
            throw ex;
        }

    }

    /**
     * Downloads and imports the payment-method tables for one block of server client ids, given as
     * a JSON array.
     */
    public void sincronizarFormaPagamentoEntidade(String idClientes, String complemento) throws Exception{

        this.parametros.setDsVersaoApp(this.versionName);
        this.parametros.setNrVersaoCodeApp(this.versionCode);
        this.parametros.setTipoCarga("TABELA_FORMA_PAGAMENTO");
        this.parametros.setIdClientes(idClientes);
        this.parametros.setMensagemThread("Baixando Tab de Formas de Pag. Clientes " + complemento);
        this.parametros.setMensagemThreadPreparandoArquivo("Tab. de Formas de Pag. Clientes " + complemento);
        this.parametros.setNmArquivoCarga("/SELDALIA_CARGA_TABELA_FORMA_PAGAMENTO.txt");
        this.parametros.setDsLink(this.empresa.getDsLink());
        this.parametros.setUrl(URLConexao.montarURLConexao("CARGA", this.parametros));

        try {
            this.diretorioApp 	 = this.context.getFilesDir().getPath() +  "/integracao/";

            /**
             * Verifico se possui arquivo pra importar
             */
            ConexaoXPAsyncTask conexaoXPAsyncTask = new ConexaoXPAsyncTask(this.context, this.parametros);
            AsyncTask<Void, Void, RetornoConexao> task = conexaoXPAsyncTask.execute();

            if (task.get().getRetorno().toString().trim().length() > 0 && task.get().getRetorno().toString().startsWith("ERRO")){
                /**
                 * Se der erro na transferencia do arquivo, exibo a msg do erro.
                 */
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString())){
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                }else{
                    throw new Exception(task.get().getRetorno().toString());
                }
            }

            BufferedReader br = null;
            String linha = "";

            try {

                br = new BufferedReader(new FileReader(this.diretorioApp + this.parametros.getNmArquivoCarga()));
                linha = br.readLine();

            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() +
                        " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            if (linha != null && linha.trim().length() > 0) {

                String linhaValidacao =  linha.split("\n")[0];
                br.close();

                if (linhaValidacao.startsWith("ERRO")){
                    throw new Exception(linhaValidacao);
                }

                // Load type TABELA_FORMA_PAGAMENTO routes the file to the payment-table branch of
                // importarDadosGson.
                this.importarDadosGson(task.get().getThreadProgressDialog(), complemento);
            }

        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * The entity and product links go first because their where clauses find rows through
     * tb_percentual_preco, and that match would fail if the parent rows were already gone.
     */
    private void apagarPercentualPreco() throws Exception{

        try{
            /**
             * Remove os dados do cliente
             */
            this.con.delete("tb_percentual_preco_entidade",
                    "id_percentual_preco_local in (select id_percentual_preco_local from tb_percentual_preco where id_empresa_local = ?)",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
            this.con.delete("tb_percentual_preco_produto",
                    "id_percentual_preco_local in (select id_percentual_preco_local from tb_percentual_preco where id_empresa_local = ?)",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
            this.con.delete("tb_percentual_preco",
                    "id_empresa_local = ?",
                    new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});

        }
        catch (Exception ex){
            throw ex;
        }
    }

    /**
     * Replaces idClientes with the server ids of the company's active clients. These ids feed the
     * three per-client loads.
     */
    private void alimentarArrayClientes() throws Exception{

        try {
            this.idClientes = new ArrayList<>();

            // When called after the list import, the active clients are the ones the server
            // returned, both reactivated and newly inserted. Clients left inactive are excluded.
            Cursor cursor = this.con.rawQuery("select id_entidade from tb_entidade where in_ativo = 'S' and id_empresa_local = ?", new String[]{String.valueOf(this.empresa.getIdEmpresaLocal())});
            if(cursor.moveToFirst())
            {
                do {
                    this.idClientes.add(cursor.getInt(0));
                }while(cursor.moveToNext());
            }

        }
        catch (Exception ex){
            throw ex;
        }
    }

}
