/*
 * Shows one pedido_vendedor_card per PedidoVendedorAgrupadoPorData, a per-date summary with the
 * date, the number of orders and the total value. Taps on a card's detail button go to the
 * SelectPedidosVendedorListener given at construction. RecyclerView drives creation and binding.
 * The adapter keeps the caller's list and listener and reads the list again when a tap arrives.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.interfaces.SelectPedidosVendedorListener;
import seldalia.xprocessmobile.integracao.model.PedidoVendedorAgrupadoPorData;
import seldalia.xprocessmobile.util.Util;

public class AdapterPedidosVendedor extends RecyclerView.Adapter<PedidosVendedorViewHolder> {

    private Context context;
    private ArrayList<PedidoVendedorAgrupadoPorData> itens;
    private SelectPedidosVendedorListener listener;

    public AdapterPedidosVendedor(Context context, ArrayList<PedidoVendedorAgrupadoPorData> itens,
                                  SelectPedidosVendedorListener listener) {
        this.context = context;
        this.itens = itens;
        this.listener = listener;
    }

    @Override
    public PedidosVendedorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pedido_vendedor_card,
                parent, false);

        PedidosVendedorViewHolder viewHolder = new PedidosVendedorViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PedidosVendedorViewHolder holder, final int position) {
        PedidoVendedorAgrupadoPorData pedidos = itens.get(position);

        holder.dataPedidosAgrupados.setText(pedidos.getDtPedidos());
        holder.qtdePedidosDaData.setText(Integer.toString(pedidos.getQtdePedidos()));
        // The total goes through Util.formatarDinheiro for money display, while the order count is
        // shown as a plain integer.
        holder.total.setText(Util.formatarDinheiro(pedidos.getTotal()));

        // A new click listener is attached on every bind, replacing the one a recycled holder
        // carried. Each button therefore reports the group bound to it last, and that group is
        // read from the list at tap time by its position, not captured at bind time.
        holder.ibPedidoVendedorDetalhe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClicked(itens.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
}
