/*
 * Fills each RecyclerView row with one ClienteFinanceiro entry: document, due date, installment
 * number, base value, interest and total. Interest and total come from the value with interest
 * when that value is positive. Entries flagged as overdue get a visible overdue label and red
 * amounts. Each bind restores the default look first, so a row recycled from an overdue entry does
 * not keep the red styling.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.model.ClienteFinanceiro;
import seldalia.xprocessmobile.util.Util;

public class AdapterRecyclerViewClienteFinanceiro extends RecyclerView.Adapter<AdapterRecyclerViewClienteFinanceiro.ViewHolder> {

    private Context context;
    /**
     * Kept as the caller's list, not a copy. getItemCount and onBindViewHolder read it at call
     * time, so changes to it only appear after the usual RecyclerView notify calls.
     */
    private ArrayList<ClienteFinanceiro> clienteFinanceiros;

    public AdapterRecyclerViewClienteFinanceiro(Context context, ArrayList<ClienteFinanceiro> clienteFinanceiros) {
        this.context = context;
        this.clienteFinanceiros = clienteFinanceiros;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cliente_financeiro, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterRecyclerViewClienteFinanceiro.ViewHolder holder, int position) {
        ClienteFinanceiro clienteFinanceiro = clienteFinanceiros.get(position);
        holder.tv_adapter_cliente_financeiro_documento.setText(clienteFinanceiro.getDsDocumento());
        holder.tv_adapter_cliente_financeiro_vencimento.setText(clienteFinanceiro.getDtVencimento());
        holder.tv_adapter_cliente_financeiro_numero_parcela.setText(clienteFinanceiro.getDsNumeroParcela());
        holder.tv_adapter_cliente_financeiro_valor.setText(Util.formatarDinheiro(clienteFinanceiro.getVlValor()));
        // Interest is the value with interest minus the base value, and it is shown only when the
        // value with interest is positive. For example, value 100 with interest 105 shows 5, and
        // value 100 with interest 0 shows "-".
        holder.tv_adapter_cliente_financeiro_juros.setText(clienteFinanceiro.getVlValorComJuros() > 0 ? Util.formatarDinheiro(clienteFinanceiro.getVlValorComJuros() - clienteFinanceiro.getVlValor()) : "-");
        // Total falls back to the base value when there is no positive amount with interest: 100
        // and 105 shows 105, while 100 and 0 shows 100.
        holder.tv_adapter_cliente_financeiro_total.setText(Util.formatarDinheiro(clienteFinanceiro.getVlValorComJuros() > 0 ? clienteFinanceiro.getVlValorComJuros() : clienteFinanceiro.getVlValor()));

        // Reset before the overdue check because holders are reused; without it, a row bound after
        // an overdue entry would keep the label and the red text. The default color is copied from
        // the installment-number view, which this adapter never recolors.
        holder.tv_adapter_cliente_financeiro_em_atraso.setVisibility(View.INVISIBLE);
        holder.tv_adapter_cliente_financeiro_valor.setTextColor(holder.tv_adapter_cliente_financeiro_numero_parcela.getTextColors());
        holder.tv_adapter_cliente_financeiro_juros.setTextColor(holder.tv_adapter_cliente_financeiro_numero_parcela.getTextColors());
        holder.tv_adapter_cliente_financeiro_total.setTextColor(holder.tv_adapter_cliente_financeiro_numero_parcela.getTextColors());
        // Overdue rows override the reset above with a visible label and pure red on the three
        // money fields.
        if (clienteFinanceiro.isVencido()) {
            holder.tv_adapter_cliente_financeiro_em_atraso.setVisibility(View.VISIBLE);
            holder.tv_adapter_cliente_financeiro_valor.setTextColor(Color.parseColor("#FF0000"));
            holder.tv_adapter_cliente_financeiro_juros.setTextColor(Color.parseColor("#FF0000"));
            holder.tv_adapter_cliente_financeiro_total.setTextColor(Color.parseColor("#FF0000"));
        }
    }

    @Override
    public int getItemCount() {
        return clienteFinanceiros.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_adapter_cliente_financeiro_documento;
        public TextView tv_adapter_cliente_financeiro_vencimento;
        public TextView tv_adapter_cliente_financeiro_numero_parcela;
        public TextView tv_adapter_cliente_financeiro_valor;
        public TextView tv_adapter_cliente_financeiro_juros;
        public TextView tv_adapter_cliente_financeiro_total;
        public TextView tv_adapter_cliente_financeiro_em_atraso;

        /**
         * Looks up each view once per holder so binding avoids repeated findViewById calls. Every
         * id must exist in adapter_cliente_financeiro, or that field stays null and setText fails
         * during bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_adapter_cliente_financeiro_documento       = itemView.findViewById(R.id.tv_adapter_cliente_financeiro_documento);
            this.tv_adapter_cliente_financeiro_vencimento      = itemView.findViewById(R.id.tv_adapter_cliente_financeiro_vencimento);
            this.tv_adapter_cliente_financeiro_numero_parcela  = itemView.findViewById(R.id.tv_adapter_cliente_financeiro_numero_parcela);
            this.tv_adapter_cliente_financeiro_valor           = itemView.findViewById(R.id.tv_adapter_cliente_financeiro_valor);
            this.tv_adapter_cliente_financeiro_juros           = itemView.findViewById(R.id.tv_adapter_cliente_financeiro_juros);
            this.tv_adapter_cliente_financeiro_total           = itemView.findViewById(R.id.tv_adapter_cliente_financeiro_total);
            this.tv_adapter_cliente_financeiro_em_atraso       = itemView.findViewById(R.id.tv_adapter_cliente_financeiro_em_atraso);
        }
    }
}
