/*
 * Fills delivery cards in a RecyclerView from a list of EntregaPedidoVendedor records, one card
 * per list entry. RecyclerView calls onCreateViewHolder to inflate the
 * entrega_pedido_vendedor_card layout and onBindViewHolder to copy one record's fields into that
 * holder's views. getItemCount bounds the positions it asks for. The adapter keeps the caller's
 * list itself, not a copy, so changes to it only show after the owner notifies the adapter.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.integracao.model.EntregaPedidoVendedor;
import seldalia.xprocessmobile.util.Util;

public class AdapterPedidoVendedorEntrega extends RecyclerView.Adapter<EntregaPedidoVendedorViewHolder> {

    private Context context;
    private ArrayList<EntregaPedidoVendedor> itens;

    public AdapterPedidoVendedorEntrega(Context context, ArrayList<EntregaPedidoVendedor> itens) {
        this.context = context;
        this.itens = itens;
    }

    @Override
    public EntregaPedidoVendedorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.entrega_pedido_vendedor_card,
                parent, false);

        EntregaPedidoVendedorViewHolder viewHolder = new EntregaPedidoVendedorViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EntregaPedidoVendedorViewHolder holder, int position) {
        EntregaPedidoVendedor pedidos = itens.get(position);

        // The delivery type code picks the label: "L" shows LOJA, "R" shows RETIRADA, and any
        // other value, null included, shows EXPEDIÇÃO. Calling equals on the literal keeps a null
        // code from throwing.
        if("L".equals(pedidos.getTp_entrega()))
            holder.tp_entrega.setText("LOJA");
        else if("R".equals(pedidos.getTp_entrega()))
            holder.tp_entrega.setText("RETIRADA");
        else
            holder.tp_entrega.setText("EXPEDIÇÃO");


        holder.dt_entrega.setText(pedidos.getDt_entrega());
        holder.unidade.setText(pedidos.getUnidade());

        // Util.ifVazio gets "-" as the fallback text for the supplier code.
        holder.cd_fornecedor.setText(Util.ifVazio(pedidos.getCd_fornecedor(), "-"));
        holder.cd_barras.setText(pedidos.getCd_barras());
        // The quantity goes through Double.toString, so a whole amount such as 3 appears as "3.0".
        holder.quantidade.setText(Double.toString(pedidos.getQtde()));
        holder.ds_descricao_comercial.setText(pedidos.getDs_descricao_comercial());

    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
}
