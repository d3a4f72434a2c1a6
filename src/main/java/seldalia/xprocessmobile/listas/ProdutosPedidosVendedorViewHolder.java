/*
 * Caches the six text views of one RecyclerView row, found once by resource id in the constructor,
 * so binding code in this package can set each field's text directly whenever the row is reused.
 */
package seldalia.xprocessmobile.listas;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import seldalia.xprocessmobile.R;

public class ProdutosPedidosVendedorViewHolder extends RecyclerView.ViewHolder {


    TextView dsProduto, preco, qtdePedida, desconto, total, unidade;

    /**
     * Each cast assumes the id names a TextView in the inflated layout; any other widget type
     * there throws ClassCastException.
     */
    public ProdutosPedidosVendedorViewHolder(@NonNull View itemView) {
        super(itemView);

        dsProduto = (TextView) itemView.findViewById(R.id.txtDsProduto);
        preco = (TextView) itemView.findViewById(R.id.textPreco);
        qtdePedida = (TextView) itemView.findViewById(R.id.textQtdPedida);
        desconto = (TextView) itemView.findViewById(R.id.textDesconto);
        total = (TextView) itemView.findViewById(R.id.textTotal);
        unidade = (TextView) itemView.findViewById(R.id.textUnidade);

    }
}
