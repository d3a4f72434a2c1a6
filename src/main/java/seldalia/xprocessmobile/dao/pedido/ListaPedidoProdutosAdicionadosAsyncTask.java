/*
 * Loads the products of one order off the UI thread while a progress dialog is shown. onPreExecute
 * opens the dialog, doInBackground asks PedidoDAO.obterProdutosPedido with the stored connection,
 * and onPostExecute closes the dialog. The list is only handed to the base class, so it reaches
 * callers through the task's result.
 */
package seldalia.xprocessmobile.dao.pedido;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.util.ThreadProgressDialog;

public class ListaPedidoProdutosAdicionadosAsyncTask extends AsyncTask<Void, Void, ArrayList<PedidoProduto>> {

    private Context context;
    private Empresa empresa;
    int id_pedido;
    private SQLiteDatabase con;

    private ThreadProgressDialog threadProgressDialog = null;

    public ListaPedidoProdutosAdicionadosAsyncTask(Context context, Empresa empresa, int id_pedido, SQLiteDatabase con) {
        this.empresa = empresa;
        this.context = context;
        this.con = con;
        this.id_pedido = id_pedido;
    }


    @Override
    protected void onPreExecute() {
        threadProgressDialog = new ThreadProgressDialog(context, "Buscando produto(s) do Pedido");
        threadProgressDialog.abrirThread();
    }

    @Override
    protected void onPostExecute(ArrayList<PedidoProduto> produtos) {
        super.onPostExecute(produtos);

        // The dialog opened in onPreExecute is closed here whatever the list holds.
        threadProgressDialog.finalizarThread();
        cancel(true);
    }

    @Override
    protected ArrayList<PedidoProduto> doInBackground(Void... params) {
        // A task cancelled before it runs returns null instead of a list.
        if (isCancelled()) return null;
        PedidoDAO pedidoDAO = new PedidoDAO(context, empresa, con);
        try {
            return pedidoDAO.obterProdutosPedido(id_pedido);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
