/*
 * Loads the employee's companies on a background thread behind a progress dialog. onPreExecute
 * opens the dialog, doInBackground calls obterEmpresas with the importadas filter on a fresh
 * EmpresaDAO over the same connection, and onPostExecute closes the dialog.
 * EmpresaDAO.obterListaEmpresas starts this task and waits on get() for the list.
 */
package seldalia.xprocessmobile.dao.empresa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Funcionario;
import seldalia.xprocessmobile.util.ThreadProgressDialog;

public class ListaEmpresasAsyncTask extends AsyncTask<Void, Void, ArrayList<Empresa>> {

	private ThreadProgressDialog threadProgressDialog = null;
	private Context context;
	private boolean importadas;
	private Funcionario funcionario;
	private SQLiteDatabase con;
	
	public ListaEmpresasAsyncTask(Context context, Funcionario funcionario, boolean importadas, SQLiteDatabase con) {
		this.context = context;
		this.funcionario = funcionario;
		this.importadas = importadas;
		this.con = con;
	}
	
	protected void onPreExecute() {
		threadProgressDialog = new ThreadProgressDialog(context, "Buscando Unidades(s)");
		threadProgressDialog.abrirThread();
	}

	protected void onPostExecute(ArrayList<Empresa> result) {
		super.onPostExecute(result);
		threadProgressDialog.finalizarThread();
		cancel(true);
	}

	protected ArrayList<Empresa> doInBackground(Void... params) {
		if (isCancelled()) {
			return null;
		} else {
			EmpresaDAO empresaDAO = new EmpresaDAO(context, funcionario, con);
			try {
				return empresaDAO.obterEmpresas(importadas);
			} catch (Exception e) {
				// A failed query is printed and becomes an empty list; null comes back only when
				// the task was cancelled before running.
				e.printStackTrace();
				return new ArrayList<Empresa>();
			}
		}
	}
}
