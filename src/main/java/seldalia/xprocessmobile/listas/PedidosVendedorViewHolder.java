/*
 * Caches the views of one RecyclerView row: the constructor runs each findViewById lookup once, so
 * the adapter binding this holder can fill the three text views and wire the layout and button on
 * reuse without searching the view tree again.
 */
package seldalia.xprocessmobile.listas;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import seldalia.xprocessmobile.R;

public class PedidosVendedorViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so binding code in this package sets them directly; each is null if the row
     * layout lacks the matching id.
     */
    TextView dataPedidosAgrupados, qtdePedidosDaData, total;
    RelativeLayout relativeLayoutPedidosVendedor;
    ImageButton ibPedidoVendedorDetalhe;

    public PedidosVendedorViewHolder(View itemView) {
        super(itemView);

        dataPedidosAgrupados = (TextView) itemView.findViewById(R.id.txtDataPedidosVendedor);
        qtdePedidosDaData = (TextView) itemView.findViewById(R.id.txtQtdePedidos);
        total = (TextView) itemView.findViewById(R.id.txtTotal);
        relativeLayoutPedidosVendedor = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutPedidosVendedor);
        ibPedidoVendedorDetalhe = (ImageButton) itemView.findViewById(R.id.ib_adapter_pedido_vendedor_detalhe);

    }
}
