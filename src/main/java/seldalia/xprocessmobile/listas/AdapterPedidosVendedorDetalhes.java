/*
 * Lists individual seller orders, one pedido_vendedor_detalhes_card per PedidoVendedor, with
 * customer name, status, order number, total, and registration and delivery dates. Taps on a
 * card's detail button go to the SelectPedidosVendedorDetalhesListener given at construction. That
 * listener receives the order found in the list at the tapped card's bound position.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.interfaces.SelectPedidosVendedorDetalhesListener;
import seldalia.xprocessmobile.integracao.model.PedidoVendedor;
import seldalia.xprocessmobile.util.Util;

public class AdapterPedidosVendedorDetalhes extends RecyclerView.Adapter<PedidosVendedorDetalhesViewHolder> {

    private Context context;
    private ArrayList<PedidoVendedor> itens;
    private SelectPedidosVendedorDetalhesListener listener;

    public AdapterPedidosVendedorDetalhes(Context context, ArrayList<PedidoVendedor> itens,
                                          SelectPedidosVendedorDetalhesListener listener) {
        this.context = context;
        this.itens = itens;
        this.listener = listener;
    }

    @Override
    public PedidosVendedorDetalhesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pedido_vendedor_detalhes_card,
                parent, false);

        PedidosVendedorDetalhesViewHolder viewHolder = new PedidosVendedorDetalhesViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PedidosVendedorDetalhesViewHolder holder, final int position) {
        PedidoVendedor pedidos = itens.get(position);

        holder.nome.setText(pedidos.getNm_entidade());
        // The status code is shown as stored, with no mapping to a label.
        holder.status.setText(pedidos.getIn_status());
        holder.nrPedido.setText(Integer.toString(pedidos.getNr_pedido()));
        holder.valor.setText(Util.formatarDinheiro(pedidos.getTotal()));
        // The registration date is shown as received, unlike the delivery date below, which can be
        // replaced by a placeholder.
        holder.dtRegistro.setText(pedidos.getDt_registro());

        // A delivery date that is null or the literal text "null" shows "-". The null check comes
        // first, so equals never runs on a null value.
        if(pedidos.getDt_entrega() == null || pedidos.getDt_entrega().equals("null"))
            holder.dtEntrega.setText("-");
        else
            holder.dtEntrega.setText(pedidos.getDt_entrega());

        // Registered again on each bind, so a recycled holder reports the order it now shows. The
        // order is read from the list by the bound position when the tap happens.
        holder.ibDetalhesPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemCliked(itens.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
}
