/*
 * Reads and writes employee rows in the local SQLite table tb_funcionario through a connection
 * handed in at construction. Both lookups return a new Funcionario whose fields stay unset when no
 * row matches, so callers get an empty object rather than null. One lookup matches a login with an
 * optional password, and the other matches the local id. Saving updates the row when the local id
 * is positive and otherwise inserts it, then reads the newest id back into the same object.
 */
package seldalia.xprocessmobile.dao.funcionario;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import seldalia.xprocessmobile.model.Funcionario;
import seldalia.xprocessmobile.util.Util;

public class FuncionarioDAO {

    // Objeto de conexao
    private SQLiteDatabase con;

    /**
     * Construtor na classe
     *
     * @param con Conexao com o banco de dados
     */
    public FuncionarioDAO(SQLiteDatabase con) {
        // The methods below use this connection without opening or closing it.
        this.con = con;
    }

    /**
     * Metodo para obter o funcionario logado atraves do login
     *
     * @param dsLogin - Descricao do Login
     * @param dsSenha - Senha; se vazia, nao entra no filtro
     * @return Retorna o funcionario
     */
    public Funcionario obterFuncionario(String dsLogin, String dsSenha) throws Exception {
        // Created before the query so that an unknown login yields an empty object instead of
        // null.
        Funcionario funcionario = new Funcionario();
        try {
            String sql = "";
            sql += "select id_funcionario_local, nm_funcionario ";
            sql += "from tb_funcionario ";
            sql += "where ds_login =? ";
            // The password clause and the second bind argument depend on the same trimmed test, so
            // placeholders and arguments always match in number; for example, a password of "  "
            // gives one placeholder and a one-element array, and the query matches on login alone.
            sql += (dsSenha.trim().length() > 0 ? " and ds_senha = ?" : "");
            String[] args = new String[(dsSenha.trim().length() > 0 ? 2 : 1)];
            args[0] = dsLogin;
            if (dsSenha.trim().length() > 0) args[1] = dsSenha;

            Cursor cursor = con.rawQuery(sql, args);

            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                int idFuncionarioLocal = cursor.getInt(0);
                String nmFuncionario = cursor.getString(1);

                funcionario.setIdFuncionarioLocal(idFuncionarioLocal);
                funcionario.setNmFuncionario(nmFuncionario);
                // Login and password are copied from the arguments, not from the row.
                funcionario.setDsLogin(dsLogin);
                funcionario.setDsSenha(dsSenha);
            }
            cursor.close();


        } catch (Exception e) {
            throw e;
        }

        return funcionario;
    }

    /**
     * Loads one employee by local id, including the last access date, and returns an empty
     * Funcionario when the id is absent.
     */
    public Funcionario obterFuncionario(int idFuncionario) throws Exception {
        Funcionario funcionario = new Funcionario();
        try {
            String sql = "";
            sql += "select id_funcionario_local, nm_funcionario, ds_login, ds_senha, dt_ultimo_acesso ";
            sql += "from tb_funcionario ";
            sql += "where id_funcionario_local = ?";

            Cursor cursor = con.rawQuery(sql, new String[]{String.valueOf(idFuncionario)});

            if (cursor.moveToFirst()) {
                funcionario.setIdFuncionarioLocal(cursor.getInt(0));
                funcionario.setNmFuncionario(cursor.getString(1));
                funcionario.setDsLogin(cursor.getString(2));
                funcionario.setDsSenha(cursor.getString(3));
                funcionario.setDtUltimoAcesso(cursor.getString(4));
            }
            cursor.close();


        } catch (Exception e) {
            throw e;
        }
        return funcionario;
    }

    /**
     * The name is passed through Util.retirarAcentos before it is stored, while login and password
     * are stored as given.
     */
    public Funcionario adicionarAlterarFuncionario(Funcionario funcionario) throws Exception {
        try {
            ContentValues values = new ContentValues();
            String sql = "";
            values.put("nm_funcionario", Util.retirarAcentos(funcionario.getNmFuncionario()));
            values.put("ds_login", funcionario.getDsLogin());
            values.put("ds_senha", funcionario.getDsSenha());
            // A positive local id means the row already exists; zero or a negative id takes the
            // insert branch.
            if (funcionario.getIdFuncionarioLocal() > 0) {
                con.update("tb_funcionario", values, "id_funcionario_local = ?", new String[]{String.valueOf(funcionario.getIdFuncionarioLocal())});

                // A second statement stamps dt_ultimo_acesso with SQLite's local time, and only
                // updates reach this branch, so inserts leave that column as the table defaults
                // it.
                sql = "UPDATE tb_funcionario SET dt_ultimo_acesso = (datetime('now','localtime')) WHERE id_funcionario_local = " + funcionario.getIdFuncionarioLocal();
                con.execSQL(sql);
            } else {
                con.insert("tb_funcionario", null, values);

                // The new id is taken as the largest id_funcionario_local in the table, which
                // names the inserted row only while ids grow with each insert.
                sql = "";
                sql += "select id_funcionario_local from ";
                sql += "tb_funcionario order by id_funcionario_local desc limit 1";
                Cursor cursor = con.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    funcionario.setIdFuncionarioLocal(cursor.getInt(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            throw e;
        }
        // The same object is returned, now holding the id for inserts.
        return funcionario;
    }
}
