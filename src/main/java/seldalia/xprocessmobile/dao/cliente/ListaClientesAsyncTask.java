/*
 * Searches clients on a background thread behind a progress dialog. onPreExecute opens the dialog
 * on the UI thread, doInBackground builds a ClienteDAO over the given connection and runs
 * buscarCliente with the search text and address flag, and onPostExecute closes the dialog.
 */
package seldalia.xprocessmobile.dao.cliente;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.ThreadProgressDialog;

public class ListaClientesAsyncTask extends AsyncTask<Void, Void, ArrayList<Cliente>> {

	private ThreadProgressDialog threadProgressDialog = null;
	private Empresa empresa;
	private Context context;
	private String ds_pesquisa;
	private boolean alimentaEndereco;
	private SQLiteDatabase con;

	public ListaClientesAsyncTask(Context context, Empresa empresa, String ds_pesquisa, boolean alimentaEndereco, SQLiteDatabase con) {
		this.empresa = empresa;
		this.context = context;
		this.con = con;
		this.ds_pesquisa = ds_pesquisa;
		this.alimentaEndereco = alimentaEndereco;
	}
	
	protected void onPreExecute() {
		threadProgressDialog = new ThreadProgressDialog(context, "Pesquisando cliente(s)");
		threadProgressDialog.abrirThread();
	}

	protected void onPostExecute(ArrayList<Cliente> result) {
		super.onPostExecute(result);
		threadProgressDialog.finalizarThread();
		cancel(true);
	}

	protected ArrayList<Cliente> doInBackground(Void... params) {
		if (isCancelled()) {
			return null;
		} else {
			ClienteDAO clienteDAO = new ClienteDAO(context, empresa, con);
			try {
				return clienteDAO.buscarCliente(ds_pesquisa, alimentaEndereco);
			} catch (Exception e) {
				e.printStackTrace();
				return new ArrayList<Cliente>();
			}
		}
	}

}
