/*
 * Shows HistoricoVendasProduto records in an AdapterView. Each row is a freshly created TextView
 * whose HTML comes from informacoesHistoricoVendasProduto, called with the stored Empresa.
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

public class AdapterHistoricoVendasProduto extends BaseAdapter {
    private Context context;
    private ArrayList<HistoricoVendasProduto> historicoVendasProdutos;
    private Empresa empresa;

    public AdapterHistoricoVendasProduto(Context context, ArrayList<HistoricoVendasProduto> historicoVendasProdutos, Empresa empresa){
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
        // The row id is getIdProdutoLocal, so records with the same product value share an id.
        // AdapterClienteProduto keys the same type by getIdEntidadeLocal instead.
        return historicoVendasProdutos.get(position).getIdProdutoLocal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(context);

        // Html.fromHtml turns the markup into styled text. Nothing catches an exception thrown
        // while building it, so that exception reaches the caller of getView.
        textView.setText(Html.fromHtml(historicoVendasProdutos.get(position).informacoesHistoricoVendasProduto(empresa)));
        return textView;
    }
}
