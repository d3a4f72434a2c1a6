/*
 * Shows HistoricoVendasProduto records in an AdapterView. Each row is a freshly created TextView
 * whose HTML comes from informacoesHistoricoVendasProdutoCliente, called with the stored Empresa.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.HistoricoVendasProduto;

public class AdapterClienteProduto extends BaseAdapter {
    private Context context;
    private ArrayList<HistoricoVendasProduto> historicoVendasProdutos;
    private Empresa empresa;

    public AdapterClienteProduto(Context context, ArrayList<HistoricoVendasProduto> historicoVendasProdutos, Empresa empresa){
        this.context = context;
        this.historicoVendasProdutos = historicoVendasProdutos;
        this.empresa = empresa;
    }

    @Override
    public int getCount() {
        return historicoVendasProdutos.size();
    }

    @Override
    public Object getItem(int position) {
        return historicoVendasProdutos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is getIdEntidadeLocal, so two records with the same value get the same id.
        // AdapterHistoricoVendasProduto keys the same type by getIdProdutoLocal instead.
        return historicoVendasProdutos.get(position).getIdEntidadeLocal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, and no try/catch wraps the HTML building, so an exception
        // there reaches the caller of getView.
        TextView textView = new TextView(context);

        textView.setText(Html.fromHtml(historicoVendasProdutos.get(position).informacoesHistoricoVendasProdutoCliente(empresa)));
        return textView;
    }
}
