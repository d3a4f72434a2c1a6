/*
 * Opens a writable SQLite database through BaseDados for the stored Context, and closes a given
 * connection only when it is non-null and still open.
 */
package seldalia.xprocessmobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import seldalia.xprocessmobile.conexao.BaseDados;

public class ConnectBanco {
	private Context context;

	public ConnectBanco(Context context) {
		this.context = context;
	}

	public SQLiteDatabase abrirConexao() {
		BaseDados db = new BaseDados(this.context);
		SQLiteDatabase con = db.getWritableDatabase();
		return con;
	}

	public void fecharConexao(SQLiteDatabase con) {
		if (con != null && con.isOpen())
			con.close();
	}

}
