/*
 * Holds the nine text views of one payment row in a seller's order details, each found once by its
 * id in the inflated row view. The adapter that creates the holder writes their text on each bind
 * without searching the view tree again. The fields are package-private, so only classes in this
 * package fill them. An id missing from the layout leaves its field null.
 */
package seldalia.xprocessmobile.listas;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import seldalia.xprocessmobile.R;

public class PagamentoPedidoVendedorViewHolder extends RecyclerView.ViewHolder {
    TextView dt_vencimento;
    TextView vl_parcela;
    TextView nr_banco;
    TextView nr_agencia;
    TextView nr_conta;
    TextView nr_cheque;
    TextView id_modalidade_pagamento;
    TextView ds_modalidade_pagamento;
    TextView in_pago;

    public PagamentoPedidoVendedorViewHolder(View itemView){
        super(itemView);
        dt_vencimento = (TextView) itemView.findViewById(R.id.dt_vencimento_pedido_pagamento_valor);
        vl_parcela = (TextView) itemView.findViewById(R.id.vl_parcela_valor);
        nr_banco = (TextView) itemView.findViewById(R.id.nr_banco_valor);
        nr_agencia = (TextView) itemView.findViewById(R.id.nr_agencia_valor);
        nr_conta = (TextView) itemView.findViewById(R.id.nr_conta_valor);
        nr_cheque = (TextView) itemView.findViewById(R.id.nr_cheque_valor);
        id_modalidade_pagamento = (TextView) itemView.findViewById(R.id.id_modalidade_pagamento_valor);
        ds_modalidade_pagamento = (TextView) itemView.findViewById(R.id.ds_modalidade_pagamento_valor);
        in_pago = (TextView) itemView.findViewById(R.id.in_pago_valor);
    }
}
