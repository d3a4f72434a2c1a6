/*
 * Downloads reference data from a remote service and merges it into the local SQLite database for
 * one company: municipalities, address types, routes, payment modalities, sales history and the
 * seller goal. Each public sincronizar method fills the shared Parametros with the load type,
 * progress texts, file name and URL. It then runs ConexaoXPAsyncTask, blocks on its result and
 * checks the first line of the downloaded file. importarDadosGson then re-reads that line, parses
 * the JSON according to the load type stored in Parametros, and updates the rows found in the id
 * maps or inserts the rest. Parametros and the hm maps are shared instance fields, so loads must
 * run one after another, never overlapping.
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
import seldalia.xprocessmobile.dao.vendedor.VendedorDAO;
import seldalia.xprocessmobile.integracao.model.DadosHistoricoVenda;
import seldalia.xprocessmobile.integracao.model.DadosMetaVendedor;
import seldalia.xprocessmobile.integracao.model.DadosModalidadePagamento;
import seldalia.xprocessmobile.integracao.model.DadosMunicipio;
import seldalia.xprocessmobile.integracao.model.DadosRotaEndereco;
import seldalia.xprocessmobile.integracao.model.DadosTipoEndereco;
import seldalia.xprocessmobile.integracao.model.RetornoConexao;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.ThreadProgressDialog;
import seldalia.xprocessmobile.util.Util;

public class Geral {

    private Context context;
    private Empresa empresa;
    private Parametros parametros;
    /**
     * Every query, insert, update, delete and transaction in this class goes through this one
     * connection, including the per-record transactions opened during import.
     */
    private SQLiteDatabase con;
    /**
     * Built in the constructor from the app's private files directory; every load file is read
     * from here, and the file name set in Parametros is appended to it.
     */
    private String diretorioApp = "";
    /**
     * Stays empty if the package lookup in the constructor fails; it is copied into Parametros
     * before every download.
     */
    private String versionName = "";
    /**
     * Keeps the default of 1 when the package lookup fails.
     */
    private int versionCode = 1;
    private Carga carga;
    private Gson gson;
    /**
     * Keys are server address-type ids already stored for this company; the value repeats the key
     * and only the key is checked. It is null when the company has none, and it is reset to null
     * after each completed load.
     */
    private HashMap<Integer, Integer> hmTipoEndereco;
    /**
     * Maps a server route id (id_rota) to the local row id (id_rota_local), which selects the row
     * to update; for example, an entry 15 -> 3 makes route 15 update the row whose id_rota_local
     * is 3.
     */
    private HashMap<Integer, Integer> hmRotaEndereco;
    /**
     * Holds the IBGE codes already in tb_municipio, as key and value. Unlike the other maps it is
     * not filtered by company and is assigned from the return value of alimentaHashMunicipio.
     */
    private HashMap<String, String> hmMunicipio;
    /**
     * Maps a server payment-modality id to id_modalidade_pagamento_local, the local row id used in
     * the update's where clause.
     */
    private HashMap<Integer, Integer> hmModalidadePagamento;

    /**
     * Stores the collaborators and prepares the load directory, the Carga helper and one Gson
     * instance reused for every parse.
     */
    public Geral(Context context, Empresa empresa, Parametros parametros, SQLiteDatabase con) {
        this.context = context;
        this.empresa = empresa;
        this.parametros = parametros;
        this.con        = con;
        diretorioApp    = context.getFilesDir().getPath() + "/integracao/";
        carga           = new Carga(context, empresa, con);
        gson            = new Gson();
        // A failed package lookup is swallowed so the object is still usable, with versionName ""
        // and versionCode 1 sent to the server.
        try {
            versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionName;
            versionCode = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
        } catch (Exception ex) {}
    }

    /**
     * When inTelaSincronizar is true the download always runs. When it is false it runs only if
     * tb_municipio has no rows, so an automatic call on an already filled table does nothing.
     */
    public void sincronizarMunicipios(boolean inTelaSincronizar) throws Exception {
        boolean inSincronizar = inTelaSincronizar;
        if (!inSincronizar) { // Verifica à primeira sincronização
            // Any row at all is enough; moveToFirst returning false means the table is empty and
            // this is the first synchronization.
            Cursor cursor = con.rawQuery("select 1 from tb_municipio", null);
            if (!cursor.moveToFirst())
                inSincronizar = true;
            cursor.close();
        }
        if (inSincronizar) {
            // These setters overwrite the shared Parametros in place; fields not set here keep
            // whatever an earlier load left in them.
            parametros.setDsVersaoApp(versionName);
            parametros.setNrVersaoCodeApp(versionCode);
            parametros.setTipoCarga("MUNICIPIO");
            parametros.setMensagemThread("Baixando Municípios");
            parametros.setMensagemThreadPreparandoArquivo("Municípios");
            parametros.setNmArquivoCarga("/SELDALIA_CARGA_MUNICIPIO.txt");
            parametros.setDsLink(empresa.getDsLink());
            // The URL is built last so montarURLConexao receives the object with the load type,
            // version and link already filled.
            parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

            try {
                // get() blocks the calling thread until the background download finishes; each
                // later get() returns the same finished result.
                AsyncTask<Void, Void, RetornoConexao> task = new ConexaoXPAsyncTask(context, this.parametros).execute();
                // A non-empty return that starts with "ERRO" aborts the load. The "bad base-64"
                // text is replaced by a generic retry message, and any other error text is passed
                // up unchanged.
                if (task.get().getRetorno().toString().trim().length() > 0 &&
                    task.get().getRetorno().toString().startsWith("ERRO")) {
                    if ("ERRO: bad base-64".equals(task.get().getRetorno().toString()))
                        throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                    else
                        throw new Exception(task.get().getRetorno().toString());
                }
                String mensagemRetorno;
                BufferedReader br;
                try {
                    // Only the first line is read, as ISO-8859-1. The whole JSON payload is
                    // expected on that line, because importarDadosGson also parses just the first
                    // line.
                    br = new BufferedReader(new InputStreamReader(new FileInputStream(diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));
                    mensagemRetorno = br.readLine();
                } catch (Exception ex) {
                    // Any failure to open or read the file becomes one user-facing message that
                    // names the expected file.
                    throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
                }
                // Runs before the content is checked. If the file is empty, importarDadosGson is
                // skipped, and so is its delete of rows left with in_ativo = 'N'.
                carga.inativarRegistrosMunicipio();
                if (mensagemRetorno != null && mensagemRetorno.trim().length() > 0) {
                    String[] linhas  = mensagemRetorno.split("\n");
                    mensagemRetorno  = linhas[0];
                    // The reader is closed only on this path; importarDadosGson opens the file
                    // again by itself.
                    br.close();
                    // The server can also write an error into the file's first line instead of
                    // JSON; that text becomes the exception message.
                    if (mensagemRetorno.startsWith("ERRO"))
                        throw new Exception(mensagemRetorno);

                    // The map has to exist before the import so each downloaded code can choose
                    // between update and insert. Clearing it afterwards keeps stale codes out of
                    // the next run.
                    hmMunicipio = alimentaHashMunicipio();
                    importarDadosGson(task.get().getThreadProgressDialog());
                    hmMunicipio = null;
                }
            } catch (Exception ex) {
                // Rethrows unchanged, so callers see either the server text or the messages built
                // above.
                throw ex;
            }
        }
    }

    /**
     * Follows the same download, check and import sequence as the municipality load, but always
     * runs. Matching is scoped to the current company through alimentaHashTipoEndereco and the
     * update's where clause.
     */
    public void sincronizarTipoEndereco() throws Exception {
        parametros.setDsVersaoApp(versionName);
        parametros.setNrVersaoCodeApp(versionCode);
        parametros.setTipoCarga("TIPO_ENDERECO");
        parametros.setMensagemThread("Baixando Tipo Endereço");
        parametros.setMensagemThreadPreparandoArquivo("Tipos de Endereço");
        parametros.setNmArquivoCarga("/SELDALIA_CARGA_TIPO_ENDERECO.txt");
        parametros.setDsLink(empresa.getDsLink());
        parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

        try {
            AsyncTask<Void, Void, RetornoConexao> task = new ConexaoXPAsyncTask(context, this.parametros).execute();
            if (task.get().getRetorno().toString().trim().length() > 0 &&
                    task.get().getRetorno().toString().startsWith("ERRO")) {
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString()))
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                else
                    throw new Exception(task.get().getRetorno().toString());
            }
            String mensagemRetorno;
            BufferedReader br;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));
                mensagemRetorno = br.readLine();
            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }
            // Called before the content check, with the short table name; the import later sets
            // in_ativo to 'S' on every address type it writes.
            carga.inativarRegistros("tipo_endereco");
            if (mensagemRetorno != null && mensagemRetorno.trim().length() > 0) {
                String[] linhas  = mensagemRetorno.split("\n");
                mensagemRetorno  = linhas[0];
                br.close();
                if (mensagemRetorno.startsWith("ERRO"))
                    throw new Exception(mensagemRetorno);

                // Fills the hmTipoEndereco field directly rather than returning a map, and the
                // import reads that field.
                alimentaHashTipoEndereco();
                importarDadosGson(task.get().getThreadProgressDialog());
                hmTipoEndereco = null;
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Same sequence for routes, with matching done through the server-id to local-id map so that
     * updates target id_rota_local.
     */
    public void sincronizarRotaEndereco() throws Exception {
        parametros.setDsVersaoApp(versionName);
        parametros.setNrVersaoCodeApp(versionCode);
        parametros.setTipoCarga("ROTA_ENDERECO");
        parametros.setMensagemThread("Baixando Rota de Endereço");
        parametros.setMensagemThreadPreparandoArquivo("Rotas de Endereço");
        parametros.setNmArquivoCarga("/SELDALIA_CARGA_ROTA_ENDERECO.txt");
        parametros.setDsLink(empresa.getDsLink());
        parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

        try {
            AsyncTask<Void, Void, RetornoConexao> task = new ConexaoXPAsyncTask(context, this.parametros).execute();
            if (task.get().getRetorno().toString().trim().length() > 0 &&
                task.get().getRetorno().toString().startsWith("ERRO")) {
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString()))
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                else
                    throw new Exception(task.get().getRetorno().toString());
            }
            String mensagemRetorno;
            BufferedReader br;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));
                mensagemRetorno = br.readLine();
            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }
            // Runs before the content check. Rows that the import does not rewrite with in_ativo
            // 'S' are candidates for the final delete.
            carga.inativarRegistros("rota");
            if (mensagemRetorno != null && mensagemRetorno.trim().length() > 0) {
                String[] linhas  = mensagemRetorno.split("\n");
                mensagemRetorno  = linhas[0];
                br.close();
                if (mensagemRetorno.startsWith("ERRO"))
                    throw new Exception(mensagemRetorno);

                // Must run before importarDadosGson, which turns the map's local ids into updates.
                alimentaHashRotaEndereco();
                importarDadosGson(task.get().getThreadProgressDialog());
                hmRotaEndereco = null;
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Replaces the seller's goal data. MensagemThreadPreparandoArquivo is not set here, so it
     * keeps the value from the previous load that used the shared Parametros.
     */
    public void sincronizarMetaVendedor() throws Exception {
        parametros.setDsVersaoApp(versionName);
        parametros.setNrVersaoCodeApp(versionCode);
        parametros.setTipoCarga("META_VENDEDOR");
        parametros.setMensagemThread("Sincronizando Meta do Vendedor");
        parametros.setNmArquivoCarga("/SELDALIA_META_VENDEDOR.txt");
        parametros.setDsLink(empresa.getDsLink());
        parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

        try {
            AsyncTask<Void, Void, RetornoConexao> task = new ConexaoXPAsyncTask(context, this.parametros).execute();
            if (task.get().getRetorno().toString().trim().length() > 0 &&
                    task.get().getRetorno().toString().startsWith("ERRO")) {
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString()))
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                else
                    throw new Exception(task.get().getRetorno().toString());
            }
            String mensagemRetorno;
            BufferedReader br;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));
                mensagemRetorno = br.readLine();
            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }
            // Existing goals are removed before the file content is checked. An empty file
            // therefore leaves the table with no goal.
            new VendedorDAO(context, empresa, con).excluirMetas();
            if (mensagemRetorno != null && mensagemRetorno.trim().length() > 0) {
                String[] linhas  = mensagemRetorno.split("\n");
                mensagemRetorno  = linhas[0];
                br.close();
                if (mensagemRetorno.startsWith("ERRO"))
                    throw new Exception(mensagemRetorno);

                // No lookup map is built because the goal row is always inserted, never matched.
                importarDadosGson(task.get().getThreadProgressDialog());
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Fills hmTipoEndereco with the address-type ids stored for the current company. With no rows
     * the field is not assigned, so after a finished load it is still null and every downloaded
     * record is inserted.
     */
    public void alimentaHashTipoEndereco() throws Exception {
        try {
            String   sql = "select id_tipo_endereco from tb_tipo_endereco where id_empresa_local = ?";
            Cursor cursor = con.rawQuery(sql, new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
            if (cursor.moveToFirst()) {
                hmTipoEndereco = new HashMap<Integer, Integer>();
                do {
                    // The same int goes in as key and value; the import only calls containsKey and
                    // remove.
                    hmTipoEndereco.put(cursor.getInt(0), cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Fills hmRotaEndereco with server id -> local id for the current company's routes. With no
     * rows the field is left as it was, normally null.
     */
    public void alimentaHashRotaEndereco() throws Exception {
        try {
            String   sql = "select id_rota, id_rota_local from tb_rota where id_empresa_local = ?";
            Cursor cursor = con.rawQuery(sql, new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
            if (cursor.moveToFirst()) {
                hmRotaEndereco = new HashMap<Integer, Integer>();
                do {
                    hmRotaEndereco.put(cursor.getInt(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Always returns a new map, empty when tb_municipio has no rows. The local variable shadows
     * the field, so the caller has to assign the result.
     */
    public HashMap<String, String> alimentaHashMunicipio() throws Exception {
        HashMap<String, String> hmMunicipio = new HashMap<String, String>();
        try {
            // No company filter: municipalities are shared by every company in the database.
            String   sql = "select cd_ibge from tb_municipio";
            Cursor cursor = con.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    hmMunicipio.put(cursor.getString(0), cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            throw ex;
        }
        return hmMunicipio;
    }

    /**
     * Passes an empty date, which only changes the progress texts; dtVendas is used only by the
     * sales-history branch.
     */
    private void importarDadosGson(ThreadProgressDialog threadProgressDialog) throws Exception {
        importarDadosGson(threadProgressDialog, "");
    }

    /**
     * Parses the first line of the current load file as JSON and writes it to the table chosen by
     * parametros.getTipoCarga(). Each record is written in its own transaction; failures are
     * collected and thrown together after the file has been closed and deleted.
     */
    private void importarDadosGson(ThreadProgressDialog threadProgressDialog, String dtVendas) throws Exception {
        String mensagemRetorno;
        BufferedReader br;
        try {
            String msgErro = "";
            try {
                // Reopens the file because callers close their own reader after checking the first
                // line for an error.
                br = new BufferedReader(new InputStreamReader(new FileInputStream(diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));
                mensagemRetorno = br.readLine();
            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }
            // The type string must equal the one set by the calling sincronizar method. Any other
            // value parses nothing, but the file is still closed and deleted below.
            if ("MUNICIPIO".equals(parametros.getTipoCarga())) {
                Type type = new TypeToken<ArrayList<DadosMunicipio>>(){}.getType();
                // Gson returns null for a null or empty line, which the size check below treats as
                // nothing to import.
                ArrayList<DadosMunicipio> dadosMunicipios = gson.fromJson(mensagemRetorno, type);
                if (dadosMunicipios != null && dadosMunicipios.size() > 0) {
                    threadProgressDialog.alterarThread("Iniciando sincronização dos Municípios");
                    for (int i=0; i < dadosMunicipios.size(); i++) {
                        // One transaction per record: a record that throws is rolled back by
                        // endTransaction in finally, because setTransactionSuccessful was never
                        // reached, while earlier records stay committed.
                        con.beginTransaction();
                        try {
                            threadProgressDialog.alterarThread("Sincronizando Município\n" + (i+1) + " de " + dadosMunicipios.size());
                            DadosMunicipio dadosMunicipio = dadosMunicipios.get(i);
                            int inExite = 0;
                            // The code is removed once matched, so if the same code appears twice
                            // in the download the second copy takes the insert path.
                            if (hmMunicipio != null && hmMunicipio.size() > 0 && hmMunicipio.containsKey(dadosMunicipio.getCdIbge())) { // Registrar existe
                                inExite = 1;
                                hmMunicipio.remove(dadosMunicipio.getCdIbge());
                            }
                            ContentValues dados = new ContentValues();
                            // Writing 'S' marks the row active again, which keeps it out of the
                            // in_ativo = 'N' delete after the loop.
                            dados.put("in_ativo"     , "S");
                            dados.put("cd_uf"        , dadosMunicipio.getCdUf());
                            dados.put("ds_uf"        , dadosMunicipio.getDsUf());
                            dados.put("ds_municipio" , dadosMunicipio.getDsMunicipio());
                            if (inExite != 0) { // Alterar
                                con.update("tb_municipio", dados, "cd_ibge = ? ", new String[]{dadosMunicipio.getCdIbge()});
                            } else { // Inserir
                                // cd_ibge is added only on insert; updates find the row by cd_ibge
                                // alone, with no company column involved.
                                dados.put("cd_ibge", dadosMunicipio.getCdIbge());
                                con.insert("tb_municipio", null, dados);
                            }
                            // Commit da transação
                            con.setTransactionSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // The prefix is added only for the first failure, and later failures
                            // are joined with ", ". For example, two failures give "Não consegui
                            // importar o(s) Município(s): A/X, B/Y".
                            msgErro += (msgErro.trim().length() > 0 ? ", " : "Não consegui importar o(s) Município(s): ")
                                    +  dadosMunicipios.get(i).getDsMunicipio() + "/" + dadosMunicipios.get(i).getCdUf();
                        } finally {
                            con.endTransaction();
                        }
                    }
                }
                // Runs even when the list is null or empty, so every municipality still marked 'N'
                // is removed.
                con.delete("tb_municipio", "in_ativo = ?", new String[]{"N"});
            } else
            if ("TIPO_ENDERECO".equals(parametros.getTipoCarga())) {
                Type type = new TypeToken<ArrayList<DadosTipoEndereco>>(){}.getType();
                ArrayList<DadosTipoEndereco> dadosTiposEnderecos = gson.fromJson(mensagemRetorno, type);
                if (dadosTiposEnderecos != null && dadosTiposEnderecos.size() > 0) {
                    threadProgressDialog.alterarThread("Iniciando sincronização dos Tipos de Endereço");
                    for (int i=0; i < dadosTiposEnderecos.size(); i++) {
                        con.beginTransaction();
                        try {
                            threadProgressDialog.alterarThread("Sincronizando Tipo Endereço\n" + (i+1) + " de " + dadosTiposEnderecos.size());
                            DadosTipoEndereco dadosTipoEndereco = dadosTiposEnderecos.get(i);
                            int inExite = 0;
                            // Lookup by server id. A hit turns the write into an update of that
                            // company's row; a miss inserts a new row that carries the company id.
                            if (hmTipoEndereco != null && hmTipoEndereco.size() > 0 && hmTipoEndereco.containsKey(dadosTipoEndereco.getIdTipoEndereco())) { // Registrar existe
                                inExite = 1;
                                hmTipoEndereco.remove(dadosTipoEndereco.getIdTipoEndereco());
                            }
                            ContentValues dados = new ContentValues();
                            dados.put("in_ativo",            "S");
                            dados.put("ds_tipo_endereco",    dadosTipoEndereco.getDsTipoEndereco());
                            if (inExite != 0) { // Alterar
                                // Matched on both the server id and id_empresa_local, so another
                                // company's row with the same server id is untouched.
                                con.update("tb_tipo_endereco", dados, "id_tipo_endereco = ? and id_empresa_local = ? ", new String[]{String.valueOf(dadosTipoEndereco.getIdTipoEndereco()), String.valueOf(empresa.getIdEmpresaLocal())});
                            } else { // Inserir
                                dados.put("id_tipo_endereco", dadosTipoEndereco.getIdTipoEndereco());
                                dados.put("id_empresa_local", empresa.getIdEmpresaLocal());
                                con.insert("tb_tipo_endereco", null, dados);
                            }
                            // Commit da transação
                            con.setTransactionSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            msgErro += (msgErro.trim().length() > 0 ? ", " : "Não consegui importar o(s) Tipo de Endereço(s): ")
                                    +  dadosTiposEnderecos.get(i).getDsTipoEndereco();
                        } finally {
                            con.endTransaction();
                        }
                    }
                }
                // Removes the address types that were inactive before the load and were not
                // rewritten by it.
                con.delete("tb_tipo_endereco", "in_ativo = ?", new String[]{"N"});
            } else
            if ("ROTA_ENDERECO".equals(parametros.getTipoCarga())) {
                Type type = new TypeToken<ArrayList<DadosRotaEndereco>>(){}.getType();
                ArrayList<DadosRotaEndereco> dadosRotas = gson.fromJson(mensagemRetorno, type);
                if (dadosRotas != null && dadosRotas.size() > 0) {
                    threadProgressDialog.alterarThread("Iniciando sincronização das Rotas de Endereço");
                    for (int i=0; i < dadosRotas.size(); i++) {
                        con.beginTransaction();
                        try {
                            threadProgressDialog.alterarThread("Sincronizando Rota\n" + (i+1) + " de " + dadosRotas.size());
                            DadosRotaEndereco dadosRotaEndereco = dadosRotas.get(i);
                            int intIdRota = 0;
                            // The value taken from the map is the local row id, and it decides the
                            // branch below; a stored local id of 0 or less would take the insert
                            // path.
                            if (hmRotaEndereco != null && hmRotaEndereco.size() > 0 && hmRotaEndereco.containsKey(dadosRotaEndereco.getIdRota())) { // Registrar existe
                                intIdRota = hmRotaEndereco.get(dadosRotaEndereco.getIdRota());
                                hmRotaEndereco.remove(dadosRotaEndereco.getIdRota());
                            }
                            ContentValues dados = new ContentValues();
                            dados.put("in_ativo",         "S");
                            dados.put("ds_rota",          dadosRotaEndereco.getDsRota());
                            dados.put("ds_observacao",    dadosRotaEndereco.getDsObservacao());
                            if (intIdRota > 0) { // Alterar
                                // Updates by the local primary key, so id_rota and
                                // id_empresa_local are not rewritten on existing rows.
                                con.update("tb_rota", dados, "id_rota_local = ?", new String[]{String.valueOf(intIdRota)});
                            } else { // Inserir
                                dados.put("id_rota", dadosRotaEndereco.getIdRota());
                                dados.put("id_empresa_local", empresa.getIdEmpresaLocal());
                                con.insert("tb_rota", null, dados);
                            }
                            // Commit da transação
                            con.setTransactionSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            msgErro += (msgErro.trim().length() > 0 ? ", " : "Não consegui importar o(s) Tipo de Endereço(s): ")
                                    +  dadosRotas.get(i).getDsRota();
                        } finally {
                            con.endTransaction();
                        }
                    }
                }
                // Removes routes still marked 'N' after the loop.
                con.delete("tb_rota", "in_ativo = ?", new String[]{"N"});
            } else
            if ("FORMA_PAGAMENTO".equals(parametros.getTipoCarga())) {
                // Payment modalities use a server id -> local id map in the same way as routes.
                Type type = new TypeToken<ArrayList<DadosModalidadePagamento>>(){}.getType();
                ArrayList<DadosModalidadePagamento> dadosModalidadesPagamentos = gson.fromJson(mensagemRetorno, type);
                if (dadosModalidadesPagamentos != null && dadosModalidadesPagamentos.size() > 0) {
                    threadProgressDialog.alterarThread("Iniciando sincronização das Formas de Pagamento");
                    for (int i=0; i < dadosModalidadesPagamentos.size(); i++) {
                        con.beginTransaction();
                        try {
                            threadProgressDialog.alterarThread("Sincronizando Forma de Pagamento\n" + (i+1) + " de " + dadosModalidadesPagamentos.size());
                            DadosModalidadePagamento dadosModalidadePagamento = dadosModalidadesPagamentos.get(i);
                            int intIdModalidadePagamento = 0;
                            if (hmModalidadePagamento != null && hmModalidadePagamento.size() > 0 && hmModalidadePagamento.containsKey(dadosModalidadePagamento.getIdModalidadePagamento())) { // Registrar existe
                                intIdModalidadePagamento = hmModalidadePagamento.get(dadosModalidadePagamento.getIdModalidadePagamento());
                                hmModalidadePagamento.remove(dadosModalidadePagamento.getIdModalidadePagamento());
                            }
                            ContentValues dados = new ContentValues();
                            dados.put("ds_modalidade_pagamento",            dadosModalidadePagamento.getDsModalidadePagamento());
                            dados.put("in_ativo",                           "S");
                            // The server's getInPago value is stored in the in_modalidade_avista
                            // column.
                            dados.put("in_modalidade_avista",               dadosModalidadePagamento.getInPago());
                            dados.put("in_faturado",                        dadosModalidadePagamento.getInFaturado());
                            dados.put("vl_juros",                           dadosModalidadePagamento.getVlJuros());
                            if (intIdModalidadePagamento > 0) { // Alterar
                                // Updates by the local id taken from hmModalidadePagamento;
                                // id_empresa_local and the server id are written only on insert.
                                con.update("tb_modalidade_pagamento", dados, "id_modalidade_pagamento_local = ?", new String[]{String.valueOf(intIdModalidadePagamento)});
                            } else { // Inserir
                                dados.put("id_empresa_local",             empresa.getIdEmpresaLocal());
                                dados.put("id_modalidade_pagamento",      dadosModalidadePagamento.getIdModalidadePagamento());
                                con.insert("tb_modalidade_pagamento", null, dados);
                            }
                            // Commit da transação
                            con.setTransactionSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            msgErro += (msgErro.trim().length() > 0 ? ", " : "Não consegui importar a(s) Forma(s) de Pagamento(s): ")
                                    +  dadosModalidadesPagamentos.get(i).getDsModalidadePagamento();
                        } finally {
                            con.endTransaction();
                        }
                    }
                }
            } else
            if ("HISTORICO_VENDAS".equals(parametros.getTipoCarga())) {
                // Sales history rows are only inserted, never matched, so loading the same data
                // twice duplicates rows unless the history was cleared first, as the no-argument
                // sincronizarDadosHistoricoVenda does.
                Type type = new TypeToken<ArrayList<DadosHistoricoVenda>>(){}.getType();
                ArrayList<DadosHistoricoVenda> dadosHistoricoVendas = gson.fromJson(mensagemRetorno, type);
                if (dadosHistoricoVendas != null && dadosHistoricoVendas.size() > 0) {
                    threadProgressDialog.alterarThread("Iniciando sincronização dos Históricos de Vendas " + dtVendas);
                    for (int i=0; i < dadosHistoricoVendas.size(); i++) {
                        // When reached from the no-argument sincronizarDadosHistoricoVenda, this
                        // transaction is nested in its outer one and commits only with it. Under
                        // Android's rules, a nested transaction ended without being marked
                        // successful makes the whole outer transaction roll back.
                        con.beginTransaction();
                        try {
                            threadProgressDialog.alterarThread("Sincronizando Histórico de Venda\n" + (i+1) + " de " + dadosHistoricoVendas.size() + " " + dtVendas);
                            DadosHistoricoVenda dadosHistoricoVenda  = dadosHistoricoVendas.get(i);
                            // Server client and product ids are turned into local ids;
                            // exiteRegistro returns 0 when the record is not on the device.
                            int   idEntidadeLocal          = exiteRegistro(dadosHistoricoVenda.getIdEntidadeCliente() ,"entidade"    ,"id_entidade");
                            int   idProdutoLocal           = exiteRegistro(dadosHistoricoVenda.getIdProduto()         ,"produto"     ,"id_produto");
                            // A sale whose client or product is unknown locally is skipped without
                            // an error, and its empty transaction is still marked successful.
                            if (idEntidadeLocal > 0 && idProdutoLocal > 0) {
                                ContentValues dados = new ContentValues();
                                dados.put("id_entidade_local"      , idEntidadeLocal);
                                dados.put("id_produto_local"       , idProdutoLocal);
                                dados.put("qtde_vendida"           , dadosHistoricoVenda.getQtde());
                                dados.put("dt_venda"               , dadosHistoricoVenda.getDtVenda());
                                dados.put("nr_pedido"              , dadosHistoricoVenda.getNrPedido());
                                dados.put("vl_unidade"             , dadosHistoricoVenda.getVlUnidade());
                                dados.put("vl_desconto"            , dadosHistoricoVenda.getVlDesconto());
                                dados.put("vl_desconto_calculado"  , dadosHistoricoVenda.getVlDescontoCalculado());
                                con.insert("tb_historico_vendas_produto", null, dados);
                            }
                            // Commit da transação
                            con.setTransactionSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Only one generic message is kept for sales history, however many
                            // records fail.
                            if (msgErro.trim().length() <= 0)
                                msgErro = "Não consegui importar o Histórico de Vendas";
                        } finally {
                            con.endTransaction();
                        }
                    }
                }
            } else
            if ("META_VENDEDOR".equals(parametros.getTipoCarga())) {
                // The payload is a single object rather than a list.
                DadosMetaVendedor dadosMetaVendedor = gson.fromJson(mensagemRetorno, DadosMetaVendedor.class);
                // A goal of zero or less, or a null parse, stores nothing. Since the caller
                // already deleted the old goals, the table is then left empty.
                if (dadosMetaVendedor != null && dadosMetaVendedor.getVlMeta() > 0) {
                    con.beginTransaction();
                    try {
                        ContentValues dados = new ContentValues();
                        dados.put("id_empresa_local", empresa.getIdEmpresaLocal());
                        dados.put("vl_meta", dadosMetaVendedor.getVlMeta());
                        dados.put("vl_apurado", dadosMetaVendedor.getVlApurado());
                        dados.put("vl_limite_desconto_mensal", dadosMetaVendedor.getVlLimiteDescontoMensal());
                        dados.put("vl_desconto", dadosMetaVendedor.getVlDesconto());
                        dados.put("nr_mes", dadosMetaVendedor.getMes());
                        dados.put("nr_ano", dadosMetaVendedor.getAno());
                        con.insert("tb_meta_vendedor", null, dados);
                        // Commit da transação
                        con.setTransactionSuccessful();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        msgErro = "Não consegui importar o Histórico de Vendas";
                    } finally {
                        con.endTransaction();
                    }
                }
            }
            // The reader is closed before the file is deleted, so each load starts from a fresh
            // download.
            br.close();
            try {
                // A failed delete is ignored, so a leftover file cannot hide the result of the
                // import.
                Util.excluirArquivo(diretorioApp + this.parametros.getNmArquivoCarga());
            } catch (Exception ex) {};
            // Thrown only after every record was tried, so records that succeeded stay in the
            // database.
            if (msgErro.trim().length() > 0) {
                msgErro += "\nTente novamente. Caso o problema persista, entre em contato com o administrador.";
                throw new Exception(msgErro);
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Same sequence as the route load, for payment modalities, with matching by server id through
     * hmModalidadePagamento.
     */
    public void sincronizarFormaPagamento() throws Exception {
        parametros.setDsVersaoApp(versionName);
        parametros.setNrVersaoCodeApp(versionCode);
        parametros.setTipoCarga("FORMA_PAGAMENTO");
        parametros.setMensagemThread("Baixando Forma de Pagamento");
        parametros.setMensagemThreadPreparandoArquivo("Formas de Pagamento");
        parametros.setNmArquivoCarga("/SELDALIA_CARGA_FORMA_PAGAMENTO.txt");
        parametros.setDsLink(empresa.getDsLink());
        parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

        try {
            AsyncTask<Void, Void, RetornoConexao> task = new ConexaoXPAsyncTask(context, this.parametros).execute();
            if (task.get().getRetorno().toString().trim().length() > 0 &&
                task.get().getRetorno().toString().startsWith("ERRO")) {
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString()))
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                else
                    throw new Exception(task.get().getRetorno().toString());
            }
            String mensagemRetorno;
            BufferedReader br;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(diretorioApp + this.parametros.getNmArquivoCarga()), "ISO-8859-1"));
                mensagemRetorno = br.readLine();
            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }
            // Runs before the content check, with the short table name, like the other reconciled
            // loads.
            carga.inativarRegistros("modalidade_pagamento");
            if (mensagemRetorno != null && mensagemRetorno.trim().length() > 0) {
                String[] linhas  = mensagemRetorno.split("\n");
                mensagemRetorno  = linhas[0];
                br.close();
                if (mensagemRetorno.startsWith("ERRO"))
                    throw new Exception(mensagemRetorno);

                // Fills the map that importarDadosGson uses to turn known modalities into updates
                // by local id.
                alimentaHashFormaPagamento();
                importarDadosGson(task.get().getThreadProgressDialog());
                hmModalidadePagamento = null;
            }
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Fills hmModalidadePagamento for the current company. With no rows the field is left as it
     * was, normally null, and every downloaded modality is inserted.
     */
    public void alimentaHashFormaPagamento() throws Exception {
        try {
            String   sql = "select id_modalidade_pagamento, id_modalidade_pagamento_local from tb_modalidade_pagamento where id_empresa_local = ?";
            Cursor cursor = con.rawQuery(sql, new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
            if (cursor.moveToFirst()) {
                hmModalidadePagamento = new HashMap<Integer, Integer>();
                do {
                    hmModalidadePagamento.put(cursor.getInt(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Clears this empresa's sales history and downloads it again, all products and dates, for the
     * active clients. alDados is not used.
     */
    public void sincronizarDadosHistoricoVenda() throws Exception {
        // Exceptions from the delete, the query or the download are rethrown unchanged after the
        // finally block has ended the transaction.
        try {
            ArrayList<String[]> alDados       = new ArrayList<String[]>();
            ArrayList<Integer>  alIdsClientes = new ArrayList<Integer>();
            // The outer transaction covers both the delete and the download, so if anything
            // throws, endTransaction rolls back the delete and the old history stays.
            con.beginTransaction();
            try {
            // Apaga o histórico de venda dos produtos
            apagarHistoricoVendaProduto();

            // Collects the ids of the current company's active clients; inactive ones get no
            // history.
            Cursor cursor = con.rawQuery("select id_entidade from tb_entidade where in_ativo = 'S' and id_empresa_local = ?", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
            while (cursor.moveToNext())
                alIdsClientes.add(cursor.getInt(0));
            cursor.close();
            // The ids are sent as a JSON array, for example clients 4, 9 and 12 become "[4,9,12]",
            // with products and date empty. With no active clients nothing is downloaded, but the
            // delete still commits.
            if (alIdsClientes.size() > 0)
                sincronizarDadosHistoricoVenda(gson.toJson(alIdsClientes), "", "");
            con.setTransactionSuccessful();
            } finally {
                con.endTransaction();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Downloads history for the given client and product id lists; dtVendas appears only in the
     * progress texts. Every record is inserted, so calling this twice for the same data duplicates
     * rows.
     */
    public void sincronizarDadosHistoricoVenda(String idsClientes, String idsProdutos, String dtVendas) throws Exception {
        String mensagemRetorno;
        BufferedReader br;
        parametros.setDsVersaoApp(versionName);
        parametros.setNrVersaoCodeApp(versionCode);
        parametros.setTipoCarga("HISTORICO_VENDAS");
        parametros.setMensagemThread("Baixando Histórico de Vendas " + dtVendas);
        parametros.setMensagemThreadPreparandoArquivo("Históricos de Vendas " + dtVendas);
        parametros.setNmArquivoCarga("/SELDALIA_CARGA_HISTORICO_VENDA.txt");
        // These id lists remain in the shared Parametros after this call and go along with any
        // later load that reads them.
        parametros.setIdClientes(idsClientes);
        parametros.setIdProdutos(idsProdutos);
        parametros.setDsLink(empresa.getDsLink());
        parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

        try {
            AsyncTask<Void, Void, RetornoConexao> task = new ConexaoXPAsyncTask(context, this.parametros).execute();
            // This checks task.get().toString() rather than getRetorno(), unlike the other loads.
            if (task.get().toString().trim().length() > 0 &&
                task.get().getRetorno().toString().startsWith("ERRO")) {
                if ("ERRO: bad base-64".equals(task.get().getRetorno().toString()))
                    throw new Exception("Erro ao sincronizar os dados. Tente novamente.");
                else
                    throw new Exception(task.get().getRetorno().toString());
            }
            // Stores this task's progress dialog on Parametros only when none is stored yet; an
            // existing one is kept.
            if (parametros.getThreadProgressConexao() == null)
                parametros.setThreadProgressConexao(task.get().getThreadProgressDialog());
            try {
                // This reader only checks the first line for content and errors; importarDadosGson
                // reopens the file as ISO-8859-1 for parsing.
                br = new BufferedReader(new FileReader(diretorioApp + this.parametros.getNmArquivoCarga()));
                mensagemRetorno = br.readLine();
            } catch (Exception ex) {
                throw new Exception("Não encontrei o " + this.parametros.getNmArquivoCarga() + " para importar os dados. Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }
            if (mensagemRetorno != null && mensagemRetorno.trim().length() > 0) {
                String[] linhas  = mensagemRetorno.split("\n");
                mensagemRetorno  = linhas[0];
                br.close();
                if (mensagemRetorno.startsWith("ERRO"))
                    throw new Exception(mensagemRetorno);

                // Passes dtVendas so the progress texts show which date is being imported.
                importarDadosGson(task.get().getThreadProgressDialog(), dtVendas);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns the local id for a server id, or 0 when no row matches. For example, ("entidade",
     * "id_entidade", code 42, company 7) runs "SELECT id_entidade_local FROM tb_entidade WHERE
     * id_empresa_local = 7 and id_entidade = 42".
     */
    private int exiteRegistro(int codigo, String tabela, String campo) throws Exception {
        String sql = "SELECT id_" + tabela + "_local FROM tb_" + tabela + " " +
                      "WHERE id_empresa_local = " + empresa.getIdEmpresaLocal() + " and " + campo + " = " + codigo;
        Cursor cursor = null;
        try {
            cursor = con.rawQuery(sql, null);
            // Only the first matching row is read; a second row with the same server id is
            // ignored.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception ex) {
            throw ex;
        } finally {
            // The cursor is closed in finally so it is released whether a row was found or not.
            cursor.close();
        }
    }

    /**
     * Removes the company's sales history by filtering through tb_produto, selecting history rows
     * whose product belongs to the current company.
     */
    private void apagarHistoricoVendaProduto() throws Exception {
        try {
            con.delete("tb_historico_vendas_produto", "id_produto_local in (select id_produto_local from tb_produto where id_empresa_local = ?)", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});
        } catch (Exception ex) {
            throw ex;
        }
    }
}
