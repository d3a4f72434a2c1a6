/*
 * Loads the municipalities of one state on a background thread and wraps them, with the progress
 * dialog, in a RetornoListaMunicipio. A dialog passed to the constructor is reused; otherwise
 * onPreExecute opens a new one. onPostExecute closes whichever dialog the task holds.
 */
package seldalia.xprocessmobile.dao.endereco;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.RetornoListaMunicipio;
import seldalia.xprocessmobile.util.ThreadProgressDialog;

public class ListaMunicipiosAsyncTask extends AsyncTask<Void, Void, RetornoListaMunicipio> {
	
	private Context context;
	private SQLiteDatabase con;
	private Empresa empresa;
	private String cd_uf;
	private ThreadProgressDialog threadProgressDialog;
	
	public ListaMunicipiosAsyncTask(Context context, Empresa empresa, String cd_uf, SQLiteDatabase con, ThreadProgressDialog progressBar) {
		this.empresa = empresa;
		this.context = context;
		this.con = con;
		this.cd_uf = cd_uf;
		this.threadProgressDialog = progressBar;
	}	
	
	@Override
	protected void onPreExecute() {
		if (threadProgressDialog == null) {
			threadProgressDialog = new ThreadProgressDialog(context, "Procurando municípios...");
			threadProgressDialog.abrirThread();
		}
	}	
	
	@Override
	protected void onPostExecute(RetornoListaMunicipio municipio) {
		super.onPostExecute(municipio);
		
		threadProgressDialog.finalizarThread();
		// Cancels the task once its result has been delivered. doInBackground checks isCancelled
		// before doing any work.
		cancel(true);
	}	
	
	@Override
	protected RetornoListaMunicipio doInBackground(Void... params) {
		if (isCancelled()) return null;
		
		MunicipioDAO dao = new MunicipioDAO(context, empresa, con);
		
		try {
			RetornoListaMunicipio r = new RetornoListaMunicipio();
			r.setThreadProgressDialog(threadProgressDialog);
			
			r.setMunicipios(dao.obterMunicipios(cd_uf));
			
			return r;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the error is printed and an empty result is returned, with neither
			// municipalities nor dialog set. The exception is not propagated.
			return new RetornoListaMunicipio();
		}
	}

}
