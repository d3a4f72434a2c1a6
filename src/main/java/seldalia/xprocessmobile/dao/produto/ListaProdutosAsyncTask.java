/*
 * Searches products off the UI thread while a progress dialog is shown. The search text, entity id
 * and wholesale flag are fixed at construction. onPreExecute opens the dialog, doInBackground
 * passes the stored values to ProdutoDAO.buscarProdutos, and onPostExecute closes the dialog. The
 * list goes only to the base class, so callers get it through the task's result.
 */
package seldalia.xprocessmobile.dao.produto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.ThreadProgressDialog;

public class ListaProdutosAsyncTask extends AsyncTask<Void, Void, ArrayList<Produto>> {

    private Context context;
    private Empresa empresa;
    private int id_entidade_local;
    private String ds_pesquisa;
    private boolean isAtacado;
    private SQLiteDatabase con;

    private ThreadProgressDialog threadProgressDialog = null;

    public ListaProdutosAsyncTask(Context context, Empresa empresa, String ds_pesquisa, int id_entidade_local, boolean isAtacado, SQLiteDatabase con) {
        this.empresa = empresa;
        this.context = context;
        this.con = con;
        this.ds_pesquisa = ds_pesquisa;
        this.id_entidade_local = id_entidade_local;
        this.isAtacado = isAtacado;
    }


    @Override
    protected void onPreExecute() {
        threadProgressDialog = new ThreadProgressDialog(context, "Pesquisando Produto(s)");
        threadProgressDialog.abrirThread();
    }

    @Override
    protected void onPostExecute(ArrayList<Produto> produtos) {
        super.onPostExecute(produtos);

        // The dialog is closed whether the search returned products, an empty list or null.
        threadProgressDialog.finalizarThread();
        cancel(true);
    }

    @Override
    protected ArrayList<Produto> doInBackground(Void... params) {
        // A task cancelled before it runs returns null rather than a list.
        if (isCancelled()) return null;
        ProdutoDAO produtoDAO = new ProdutoDAO(context, empresa, con);
        try {
            return produtoDAO.buscarProdutos(ds_pesquisa, id_entidade_local, isAtacado);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

}
