/*
 * Shows the payment methods of an order, one per row, with the amount formatted to the company's
 * configured number of decimal places. When a method has interest, the row also shows the rate and
 * the amount plus that interest. Otherwise those four views are hidden and the interest label is
 * re-anchored below the method name. Every bind sets both the visibility and the anchor again, so
 * recycled rows always match their current item.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.modalidade_pagamento.ModalidadePagamentoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.util.Util;

public class AdapterRecyclerViewInformacoesPedidoPagamento extends RecyclerView.Adapter<AdapterRecyclerViewInformacoesPedidoPagamento.ViewHolder> {

    private Context context;
    private PedidoDAO pedidoDAO;
    private Empresa empresa;
    private SQLiteDatabase con;
    private ModalidadePagamentoDAO modalidadePagamentoDAO;
    /**
     * Kept as the caller's list and read at bind time; the adapter itself never changes it.
     */
    private ArrayList<ModalidadePagamento> modalidadePagamentos;

    public AdapterRecyclerViewInformacoesPedidoPagamento(Context context, ArrayList<ModalidadePagamento> modalidadePagamentos, Empresa empresa, SQLiteDatabase con) {
        this.context = context;
        this.modalidadePagamentos = modalidadePagamentos;
        this.empresa = empresa;
        this.con = con;
        this.pedidoDAO = new PedidoDAO(context, empresa, con);
        this.modalidadePagamentoDAO = new ModalidadePagamentoDAO(context, empresa, con);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_informacoes_pedido_pagamento, parent, false);
        return new ViewHolder(view, this.empresa);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterRecyclerViewInformacoesPedidoPagamento.ViewHolder holder, int position) {
        try {
            ModalidadePagamento modalidadePagamento = modalidadePagamentos.get(position);

            holder.tx_adapter_informacoes_pedido_pagamento_modalidade.setText(modalidadePagamento.getDsModalidadePagamento());
            // Decimal places come from the company settings rather than a fixed format.
            holder.tx_adapter_informacoes_pedido_pagamento_valor.setText(Util.formatarDinheiro(modalidadePagamento.getVlValor(), empresa.getQtdeCasasDecimaisValor()));

            // First re-anchors the interest label below the amount. RelativeLayout keeps one
            // anchor per rule, so this overwrites any BELOW set by an earlier bind of this holder.
            // The no-interest branch then overwrites it again.
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.tx_adapter_informacoes_pedido_pagamento_juros_texto.getLayoutParams();
            param.addRule(RelativeLayout.BELOW, R.id.tx_adapter_informacoes_pedido_pagamento_valor);

            holder.tx_adapter_informacoes_pedido_pagamento_juros_texto.setLayoutParams(param);
            // Any rate above zero shows the interest block; zero or a negative rate hides it.
            if (modalidadePagamento.getVlJuros() > 0) {
                // A recycled holder may have had these hidden by a previous item
                holder.tx_adapter_informacoes_pedido_pagamento_juros_texto.setVisibility(View.VISIBLE);
                holder.tx_adapter_informacoes_pedido_pagamento_juros.setVisibility(View.VISIBLE);
                holder.tx_adapter_informacoes_pedido_pagamento_valor_total_texto.setVisibility(View.VISIBLE);
                holder.tx_adapter_informacoes_pedido_pagamento_valor_total.setVisibility(View.VISIBLE);
                // The rate is treated as a percentage and shown with four decimal places followed
                // by a percent sign.
                holder.tx_adapter_informacoes_pedido_pagamento_juros.setText(Util.formatarNumero(modalidadePagamento.getVlJuros(), 4) + "%");
                // Total = amount + amount × rate / 100. For example, amount 200 at rate 2.5 gives
                // 200 + 200 × 0.025 = 205, formatted with the company's decimal places.
                holder.tx_adapter_informacoes_pedido_pagamento_valor_total.setText(Util.formatarDinheiro(modalidadePagamento.getVlValor() + (modalidadePagamento.getVlValor() * (modalidadePagamento.getVlJuros() / 100)), empresa.getQtdeCasasDecimaisValor()));
            } else {
                // INVISIBLE keeps the space of the hidden views in the layout, unlike GONE.
                holder.tx_adapter_informacoes_pedido_pagamento_juros_texto.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_pagamento_juros.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_pagamento_valor_total_texto.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_pagamento_valor_total.setVisibility(View.INVISIBLE);

                // Replaces the same BELOW rule, now pointing at the method name, so the label sits
                // under it instead of under the amount.
                param = (RelativeLayout.LayoutParams) holder.tx_adapter_informacoes_pedido_pagamento_juros_texto.getLayoutParams();
                param.addRule(RelativeLayout.BELOW, R.id.tx_adapter_informacoes_pedido_pagamento_modalidade);

                holder.tx_adapter_informacoes_pedido_pagamento_juros_texto.setLayoutParams(param);
            }
        } catch (Exception e) {
            // Any exception during the bind is printed and shown as an alert. This includes a
            // failed cast when the interest label's parent is not a RelativeLayout.
            e.printStackTrace();
            Util.alerta(context, e.getMessage(), false);
        }
    }

    @Override
    public int getItemCount() {
        return modalidadePagamentos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tx_adapter_informacoes_pedido_pagamento_modalidade;
        public TextView tx_adapter_informacoes_pedido_pagamento_valor;
        public TextView tx_adapter_informacoes_pedido_pagamento_juros_texto;
        public TextView tx_adapter_informacoes_pedido_pagamento_juros;
        public TextView tx_adapter_informacoes_pedido_pagamento_valor_total_texto;
        public TextView tx_adapter_informacoes_pedido_pagamento_valor_total;

        /**
         * Looks up the six views once per holder. Each id must exist in
         * adapter_informacoes_pedido_pagamento, or that field is null and binding throws.
         */
        public ViewHolder(View itemView, Empresa empresa) {
            super(itemView);
            this.tx_adapter_informacoes_pedido_pagamento_modalidade          = itemView.findViewById(R.id.tx_adapter_informacoes_pedido_pagamento_modalidade);
            this.tx_adapter_informacoes_pedido_pagamento_valor               = itemView.findViewById(R.id.tx_adapter_informacoes_pedido_pagamento_valor);
            this.tx_adapter_informacoes_pedido_pagamento_juros_texto         = itemView.findViewById(R.id.tx_adapter_informacoes_pedido_pagamento_juros_texto);
            this.tx_adapter_informacoes_pedido_pagamento_juros               = itemView.findViewById(R.id.tx_adapter_informacoes_pedido_pagamento_juros);
            this.tx_adapter_informacoes_pedido_pagamento_valor_total_texto   = itemView.findViewById(R.id.tx_adapter_informacoes_pedido_pagamento_valor_total_texto);
            this.tx_adapter_informacoes_pedido_pagamento_valor_total         = itemView.findViewById(R.id.tx_adapter_informacoes_pedido_pagamento_valor_total);
        }
    }
}
