/*
 * Feeds an AdapterView with addresses given as a list of Integer ids. Each row is a new TextView
 * whose HTML text comes from looking up the id through EnderecoDAO and calling informacoesEndereco
 * on the result. The DAO is built once in the constructor from the context, Empresa and database
 * handle. It is queried again every time a row is drawn.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.Util;

public class AdapterClienteEnderecos extends BaseAdapter {
    private Context context;
    private ArrayList<Integer> enderecos;
    private EnderecoDAO enderecoDAO;

    public AdapterClienteEnderecos(Context context, Empresa empresa, SQLiteDatabase con, ArrayList<Integer> enderecos){
        this.context = context;
        this.enderecos = enderecos;
        this.enderecoDAO = new EnderecoDAO(context, empresa, con);
    }

    @Override
    public int getCount() {
        return enderecos.size();
    }

    @Override
    public Object getItem(int position) {
        return enderecos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Integer id itself is unboxed and widened to long and used as the row id.
        return enderecos.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh TextView is built on every call instead of reusing a
        // recycled row.
        TextView textView = new TextView(context);

        // A failed lookup shows an alert and still returns the empty TextView, so one bad id does
        // not stop the other rows from drawing.
        try {
            textView.setText(Html.fromHtml(enderecoDAO.obterEndereco(enderecos.get(position)).informacoesEndereco()));
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(context, e.getMessage(), false);
        }
        return textView;
    }
}
