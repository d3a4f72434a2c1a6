/*
 * Holds the views of one row in a seller's order list: six text views, the row's RelativeLayout
 * and an ImageButton, each found once by id when the row is created. An adapter fills the text on
 * each bind. It can also use the layout and the button, for example to attach click handling. The
 * fields are package-private, so only classes in this package reach them.
 */
package seldalia.xprocessmobile.listas;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import seldalia.xprocessmobile.R;

public class PedidosVendedorDetalhesViewHolder extends RecyclerView.ViewHolder {

    TextView nome;
    TextView dtRegistro;
    TextView dtEntrega;
    TextView status;
    TextView valor;
    TextView nrPedido;
    RelativeLayout relativeLayoutPedidosVendedorDetalhes;
    ImageButton ibDetalhesPedido;

    public PedidosVendedorDetalhesViewHolder(View itemView) {
        super(itemView);
        nome = (TextView) itemView.findViewById(R.id.txtNome);
        dtRegistro = (TextView) itemView.findViewById(R.id.txtDataRegistro);
        dtEntrega = (TextView) itemView.findViewById(R.id.txtDataEntrega);
        status = (TextView) itemView.findViewById(R.id.txtStatus);
        valor = (TextView) itemView.findViewById(R.id.txtValor);
        nrPedido = (TextView) itemView.findViewById(R.id.txtNrPedido);
        // The cast requires the layout element with this id to be a RelativeLayout; any other view
        // type fails with a ClassCastException when the holder is built.
        relativeLayoutPedidosVendedorDetalhes = (RelativeLayout) itemView.findViewById(R.id.relative_layout_pedidos_vendedor_detalhes);
        ibDetalhesPedido = (ImageButton) itemView.findViewById(R.id.ibDetalhesPedido);

    }
}
