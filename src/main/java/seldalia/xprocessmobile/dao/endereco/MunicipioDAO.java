/*
 * Reads municipalities and states from the local tb_municipio table over a connection supplied by
 * the caller. obterMunicipios collects one state's IBGE codes sorted by name and loads each one
 * with obterMunicipio, while a progress dialog is shown. obterListaMunicipio runs that same load
 * through ListaMunicipiosAsyncTask and waits for its result.
 */
package seldalia.xprocessmobile.dao.endereco;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Estado;
import seldalia.xprocessmobile.model.Municipio;
import seldalia.xprocessmobile.model.RetornoListaMunicipio;
import seldalia.xprocessmobile.util.ThreadProgressDialog;
import seldalia.xprocessmobile.util.Util;

public class MunicipioDAO {
	
	private Empresa empresa;
	private Context context;
	private SQLiteDatabase con;
	
	public MunicipioDAO(Context context, Empresa empresa, SQLiteDatabase con) {
		this.empresa = empresa;
		this.context = context;
		this.con = con;
	}	
	
	public ArrayList<Municipio> obterMunicipios(String cd_uf) throws Exception {
		ArrayList<Municipio> listaMunicipios = new ArrayList<Municipio>();
		
		// The dialog is closed in the finally block, so it also goes away when the query throws.
		ThreadProgressDialog progressBar = new ThreadProgressDialog(context, "Procurando municípios...");
		progressBar.abrirThread();
		
		try {
			Cursor c = con.rawQuery("select cd_ibge from tb_municipio where cd_uf = ? order by ds_municipio", new String[]{cd_uf});
			
			if (c.moveToFirst()) {
				do {
					listaMunicipios.add(obterMunicipio(c.getString(0)));
				} while (c.moveToNext());
				
			}
			
			c.close();
			
		} catch (Exception e) {
			throw e;
		} finally {
			progressBar.finalizarThread();
		}
		
		return listaMunicipios;
	}
	
	public Municipio obterMunicipio(String cdIBGE) throws Exception {
		Municipio municipio = new Municipio();
		
		try {
			// An unknown code yields an unfilled Municipio rather than null.
			Cursor c = con.rawQuery("select cd_ibge, ds_municipio, cd_uf, in_ativo from tb_municipio where cd_ibge = ?", new String[]{cdIBGE});
			if (c.moveToFirst()) {
				
				municipio.setCdIbge(c.getString(0));
				municipio.setDsMunicipio(c.getString(1));
				municipio.setCdUf(c.getString(2));
				municipio.setInAtivo(c.getString(3));
					
			}
			c.close();
			
		} catch (Exception e) {
			throw e;
			
		}
		
		return municipio;
	}
	
	public ArrayList<Estado> obterEstados() throws Exception {
		ArrayList<Estado> listaEstados = new ArrayList<Estado>();
		
		try {
			// There is no state table, so the list is built from the distinct code and name pairs
			// in tb_municipio, sorted by code. The name is passed through Util.ifNull.
			Cursor c = con.rawQuery("select distinct cd_uf, ds_uf from tb_municipio order by cd_uf", null);
			
			if (c.moveToFirst()) {
				do {
					Estado estado = new Estado();
					estado.setCdUf(c.getString(0));
					estado.setDsUf(Util.ifNull(c.getString(1)));
					listaEstados.add(estado);
				} while (c.moveToNext());
			}			
			c.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			// After printing the stack trace, the error is rethrown as a plain Exception that
			// carries only the message.
			throw new Exception(e.getMessage());
		}
		
		return listaEstados;
	}	
	
	public RetornoListaMunicipio obterListaMunicipio(String cd_uf, ThreadProgressDialog threadProgressDialog) throws Exception {
		try {
			
			ListaMunicipiosAsyncTask listaMunicipiosAsyncTask = new ListaMunicipiosAsyncTask(context, empresa, cd_uf, con, threadProgressDialog);
			// get() blocks the calling thread until doInBackground returns its
			// RetornoListaMunicipio.
			return listaMunicipiosAsyncTask.execute().get();
			
		} catch (Exception e) {
			throw e;
		}
	}
	
}
