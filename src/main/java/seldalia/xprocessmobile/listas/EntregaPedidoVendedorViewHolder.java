/*
 * Holds the seven text views of one delivery row in a seller's order details, each found once by
 * its id in the inflated row. An adapter then only sets their text on each bind. The fields are
 * package-private, so only classes in this package reach them. An id that is missing from the
 * inflated layout leaves its field null, and that shows up only when the field is used.
 */
package seldalia.xprocessmobile.listas;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import seldalia.xprocessmobile.R;

public class EntregaPedidoVendedorViewHolder extends RecyclerView.ViewHolder {
    TextView tp_entrega;
    TextView dt_entrega;
    TextView ds_descricao_comercial;
    TextView quantidade;
    TextView unidade;
    TextView cd_barras;
    TextView cd_fornecedor;

    public EntregaPedidoVendedorViewHolder(View itemView){
        super(itemView);
        tp_entrega = (TextView) itemView.findViewById(R.id.textTipoEntrega);
        dt_entrega = (TextView) itemView.findViewById(R.id.textDtEntregaPV);
        ds_descricao_comercial = (TextView) itemView.findViewById(R.id.txtDsProdutoEntrega);
        quantidade = (TextView) itemView.findViewById(R.id.txtQuantidadeEntrega);
        unidade = (TextView) itemView.findViewById(R.id.txtUnidadeEntrega);
        cd_barras = (TextView) itemView.findViewById(R.id.txtCodBarrasEntrega);
        cd_fornecedor = (TextView) itemView.findViewById(R.id.txtCodFornecedorEntrega);
    }
}
