/*
 * Downloads a product value and stock load from the server for one company and applies it to the
 * local SQLite database. The constructor and onPreExecute prepare request parameters, the database
 * connection, the DAO and the Produtos helper. doInBackground then starts a separate thread that
 * posts the request, saves the reply to a file and passes it to importarValoresProdutos. That
 * method maps server product ids to local ids through alimentaHash. fecharConexao closes the
 * connection, clears the progress notification and cancels the task when the work ends.
 */
package seldalia.xprocessmobile.integracao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.integracao.model.DadosProduto;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

/**
 * One instance runs one load; the static lock below is shared across instances.
 */
public class ConexaoXPAsyncTaskAtualizacaoValoresProdutos extends AsyncTask<Void, Void, Void> {
    private Context context;
    private Empresa empresa;
    private Parametros parametros;
    /**
     * Files directory plus "/integracao/", where the downloaded load file is written and later
     * deleted.
     */
    private String diretorioApp = "";
    private String versionName = "";
    private int versionCode = 1;
    /**
     * Static, so only one thread from any instance of this class downloads and imports at a time.
     */
    private static final Object bloqueio = new Object();
    private Produtos produtosIntegracao;

    private ProdutoDAO produtoDAO;
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private Gson gson;

    /**
     * Maps server id_produto to local id_produto_local for the current company; filled by
     * alimentaHash and set to null after an import.
     */
    private HashMap<Integer,Integer> hmProduto;

    /**
     * Copies the company, vendor and employee ids into the request parameters.
     */
    public ConexaoXPAsyncTaskAtualizacaoValoresProdutos(Context context, Empresa empresa){
        this.context = context;
        this.empresa = empresa;

        parametros = new Parametros();
        parametros.setIdEmpresa(this.empresa.getIdEmpresa());
        parametros.setIdVendedor(this.empresa.getIdVendedor());
        parametros.setIdfuncionario(this.empresa.getIdFuncionario());

        diretorioApp = this.context.getFilesDir().getPath()+"/integracao/";

        gson = new Gson();

        // If the package info lookup fails, versionName stays "" and versionCode stays 1.
        try {
            versionName = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = this.context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex){}
    }

    @Override
    protected void onPreExecute() {
        try {
            parametros.setDsVersaoApp(versionName);
            parametros.setNrVersaoCodeApp(versionCode);
            parametros.setTipoCarga("VALOR_ESTOQUE_PRODUTOS");
            parametros.setNmArquivoCarga("/SELDALIA_CARGA_VALOR_ESTOQUE_PRODUTOS.txt");
            parametros.setDsLink(empresa.getDsLink());
            // The URL is built only after the load type, file name and link are set on parametros.
            parametros.setUrl(URLConexao.montarURLConexao("CARGA", parametros));

            hmProduto = new HashMap<Integer,Integer>();

            connectBanco = new ConnectBanco(context);
            // Any failure here is only printed, so later steps can find the connection, DAO or
            // helper unset.
            con = connectBanco.abrirConexao();

            produtoDAO = new ProdutoDAO(context, empresa, con);
            produtosIntegracao = new Produtos(context, empresa, parametros, con);

        } catch (Exception exp){
            exp.printStackTrace();
        }
    }

    /**
     * Null or empty messages are ignored. Type 1 is the notification that fecharConexao removes.
     */
    private void exibirMensagem(String msg, int tipo){
        if(msg != null && !msg.isEmpty()) {
            Util.notificacaoSimples(context, "Valores dos Produtos", msg, tipo);
        }
    }

    /**
     * Returns at once after starting the worker thread, so the task's own lifecycle ends before
     * the download and import finish.
     */
    @Override
    protected Void doInBackground(Void... params) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A task cancelled while waiting for the lock returns without downloading; the
                // loop below makes at most three attempts.
                synchronized (bloqueio) {
                    if(isCancelled())
                        return;

                    try {
                        boolean conectou = false;
                        String sRetorno = "";
                        // só repete a tentativa em caso de falha de conexão
                        for (int i=0; i<3; i++) {
                            try {
                                exibirMensagem("Atualizando Valor" + ("S".equals(empresa.getInExibeEstoqueProduto())?"/Estoque":"") +
                                        " dos Produtos", 1);

                                // Thrown message lacks "Connection", so this case breaks out of
                                // the retry loop and reports "ERRO: Sem conexão".
                                if (!new VerificaConexao(context).existeConexao())
                                    throw new Exception("Sem conexão");

                                HttpClient httpClient = new DefaultHttpClient();
                                HttpPost post = new HttpPost(parametros.getUrl());
                                // Fills the form pairs from the current parameter values before
                                // each attempt.
                                parametros.alimentarPairs();
                                post.setEntity(new UrlEncodedFormEntity(parametros.getPairs()));

                                HttpResponse httpResponse = httpClient.execute(post);
                                BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

                                String linha = "";

                                StringBuffer resposta = new StringBuffer("");
                                while ((linha = br.readLine()) != null) {
                                    resposta.append(linha);
                                }

                                br.close();

                                File file = new File(diretorioApp + parametros.getNmArquivoCarga());
                                file.getParentFile().mkdirs();

                                // A compressed reply is Base64 zip text that is unpacked into the
                                // file; otherwise the raw text is written as is.
                                if("S".equals(parametros.getInCompactado())) {
                                    Util.descompactarZipBase64(resposta.toString(), file);
                                } else {
                                    FileOutputStream fos = new FileOutputStream(file);
                                    fos.write(resposta.toString().getBytes());
                                    fos.close();
                                }

                                conectou = true;
                                break;
                            } catch (Exception exp) {
                                // Only these connection-style messages cause a retry. For example,
                                // failures on attempts 0 and 1 loop again, and a third failure
                                // sets the "no connection" message.
                                if (exp.getMessage().indexOf("Connection") != -1 || exp.getMessage().indexOf("Unable to resolve host") != -1 ||
                                        exp.getMessage().indexOf("EHOSTUNREACH") != -1) {
                                    if (i == 2)
                                        sRetorno = "ERRO: Não consegui conexão com o servidor.\nVerifique sua Internet.";
                                } else {
                                    sRetorno = "ERRO: " + exp.getMessage();
                                    break;
                                }
                            }
                        }

                        // The load file is still read below even when no download succeeded.
                        if(!conectou)
                            exibirMensagem(sRetorno, 0);

                        // If the file cannot be opened, buffer stays null and the close below
                        // throws, which skips the import through the outer catch.
                        BufferedReader buffer=null;
                        String s="";
                        try{
                            buffer = new BufferedReader(new FileReader( diretorioApp + parametros.getNmArquivoCarga()));
                            s = buffer.readLine();
                            if (s == null) s = "";
                        } catch(Exception e){};

                        // The first line is the whole payload. A line starting with "ERRO" is a
                        // server error, shown before the import is still attempted.
                        String cod = s.split("\n")[0];
                        buffer.close();

                        if(cod.startsWith("ERRO"))
                            exibirMensagem(cod, 0);

                        importarValoresProdutos();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    } finally {
                        // fecharConexao also runs at the end of importarValoresProdutos, so it can
                        // run twice for one load.
                        fecharConexao();
                    }
                    // The load file is deleted inside the lock and again after leaving it.
                    Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
                }
                Util.excluirArquivo(diretorioApp + parametros.getNmArquivoCarga());
                interrupt();
            }
        };
        thread.start();

        return null;
    }

    /**
     * Reads only the first line of the file as ISO-8859-1 and expects it to hold a JSON array of
     * DadosProduto.
     */
    private void importarValoresProdutos() throws Exception {
        String s = "";

        try {
            try {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(diretorioApp + parametros.getNmArquivoCarga()), "ISO-8859-1"));

                // An empty file gives null here, which Gson turns into a null list. Stock and lots
                // are then cleared while no product is updated.
                s = bufferedReader.readLine();
            } catch (Exception exp){
                throw new Exception("Não encontrei o "+parametros.getNmArquivoCarga()+" para importar os dados. "+
                        "Tente novamente.\nCaso continue o erro, entre em contato com o administrador do aplicativo");
            }

            try {
                // The map is filled before parsing so each product can find its local id.
                alimentaHash();

                Type listType = new TypeToken<ArrayList<DadosProduto>>(){}.getType();
                ArrayList<DadosProduto> dadosProdutos = (ArrayList<DadosProduto>) gson.fromJson(s, listType);

                // Stock and lots are deleted only once the file has parsed, so a parse failure
                // leaves them as they were.
                produtoDAO.excluirEstoqueEmpresa();
                produtoDAO.excluirLotes();

                if (dadosProdutos != null && dadosProdutos.size() > 0){
                    for (DadosProduto dadosProduto : dadosProdutos){
                        int idProdutoLocal = 0;
                        try {
                            // Example: if the map holds 101→7, product 101 is updated with local
                            // id 7 and the entry is removed. A second 101 in the list then gets 0.
                            if (hmProduto != null && hmProduto.size() > 0) {
                                if (hmProduto.containsKey(dadosProduto.getIdProduto())) {
                                    idProdutoLocal = hmProduto.get(dadosProduto.getIdProduto());
                                    hmProduto.remove(dadosProduto.getIdProduto());
                                }
                            }
                            // Errors on a single product are printed and the loop continues with
                            // the next one.
                            produtosIntegracao.atualizarValoresProdutos(dadosProduto, idProdutoLocal);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    // Called only when the parsed list has at least one product.
                    produtosIntegracao.removerProdutosInativos();
                }
                hmProduto = null;
            } catch (Exception exp){
                throw exp;
            }
        } finally {
            // Closes the connection and cancels the task whether the import succeeded or failed.
            fecharConexao();
        }
    }

    /**
     * Reads every product of the company's local id into hmProduto, with later rows overwriting
     * earlier ones that share an id_produto.
     */
    private void alimentaHash() throws Exception {
        try{
            Cursor cursor = con.rawQuery("select id_produto, id_produto_local from tb_produto where id_empresa_local = ?", new String[]{String.valueOf(empresa.getIdEmpresaLocal())});

            if (cursor.moveToFirst()){
                do {
                    hmProduto.put(cursor.getInt(0), cursor.getInt(1));
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception exp){
            throw exp;
        }
    }

    /**
     * Each of the three steps catches its own exception, so a failure in one does not stop the
     * others.
     */
    private void fecharConexao(){
        try {
            connectBanco.fecharConexao(con);
        } catch (Exception ex){}

        try {
            // Removes the progress notification shown with type 1.
            Util.removerMotificacaoSimples(context, 1);
        } catch (Exception ex){}

        try{
            // Marks the task cancelled; a later run of the worker thread on this instance would
            // stop at its isCancelled check.
            this.cancel(true);
        }catch (Exception ex){}
    }
}
