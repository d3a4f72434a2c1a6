/*
 * Lists the installments of an order's payment, one pagamento_pedido_vendedor_card per
 * PagamentoPedidoVendedor in the given list. onCreateViewHolder inflates the card, and
 * onBindViewHolder fills it, turning the due date, amount and paid flag into display text.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.integracao.model.PagamentoPedidoVendedor;
import seldalia.xprocessmobile.util.Data;
import seldalia.xprocessmobile.util.Util;

public class AdapterPedidoVendedorPagamento extends RecyclerView.Adapter<PagamentoPedidoVendedorViewHolder> {

    private Context context;
    private ArrayList<PagamentoPedidoVendedor> itens;

    public AdapterPedidoVendedorPagamento(Context context, ArrayList<PagamentoPedidoVendedor> itens) {
        this.context = context;
        this.itens = itens;
    }

    @Override
    public PagamentoPedidoVendedorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pagamento_pedido_vendedor_card,
                parent, false);

        PagamentoPedidoVendedorViewHolder viewHolder = new PagamentoPedidoVendedorViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PagamentoPedidoVendedorViewHolder holder, int position) {
        PagamentoPedidoVendedor pedidos = itens.get(position);

        // The due date is shown after Data.YMDToDMY reorders it, not in the form it has in the
        // record.
        holder.dt_vencimento.setText(Data.YMDToDMY(pedidos.getDt_vencimento()));

        holder.vl_parcela.setText(Util.formatarDinheiro(pedidos.getVl_parcela()));

        // Each bank field equal to the literal text "null" is shown as "-". Any other string, an
        // empty one included, is shown unchanged.
        holder.nr_banco.setText(!pedidos.getNr_banco().equals("null")?pedidos.getNr_banco():"-");
        holder.nr_agencia.setText(!pedidos.getNr_agencia().equals("null")?pedidos.getNr_agencia():"-");
        holder.nr_conta.setText(!pedidos.getNr_conta().equals("null")?pedidos.getNr_conta():"-");
        holder.nr_cheque.setText(!pedidos.getNr_cheque().equals("null")?pedidos.getNr_cheque():"-");

        // The modality id is shown as a plain number beside the modality description bound below.
        holder.id_modalidade_pagamento.setText(Integer.toString(pedidos.getId_modalidade_pagamento()));

        // Only an exact "S" marks the installment PAGO. Any other flag, such as "N" or lowercase
        // "s", shows AGUARDANDO PAGAMENTO.
        holder.in_pago.setText(pedidos.getIn_pago().equals("S")?"PAGO":"AGUARDANDO PAGAMENTO");

        holder.ds_modalidade_pagamento.setText(pedidos.getDs_modalidade_pagamento());
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
}
