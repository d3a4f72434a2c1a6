/*
 * Lists the payment modalities of an order, one inflated row each. A row shows the modality name
 * with any surcharge percentage, an editable amount and, when there is a surcharge, the amount
 * with the surcharge added. The remove button asks for confirmation, and the edit button copies
 * the typed amount into the ModalidadePagamento. Both buttons then call back into the hosting
 * PedidoPagamentoNewActivity, so the constructor's context must be that activity.
 */
package seldalia.xprocessmobile.listas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.pedido.novo.PedidoPagamentoNewActivity;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.util.MascaraValor;
import seldalia.xprocessmobile.util.Util;

public class AdapterPedidoFormaPagamento extends BaseAdapter {
    private Context context;
    private ArrayList<ModalidadePagamento> modalidadePagamentos;
    private Empresa empresa;
    private SQLiteDatabase con;
    private Activity activity;

    public AdapterPedidoFormaPagamento(Context context, ArrayList<ModalidadePagamento> modalidadePagamentos, Empresa empresa, SQLiteDatabase con) {
        this.context = context;
        this.modalidadePagamentos = modalidadePagamentos;
        this.empresa = empresa;
        this.con = con;
        // This cast throws ClassCastException if the context is not an Activity. The click
        // handlers later cast it further to PedidoPagamentoNewActivity.
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return modalidadePagamentos.size();
    }

    @Override
    public Object getItem(int position) {
        return modalidadePagamentos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is getIdPedidoModalidadePagamento, the same value the remove button passes to
        // removerPedidoModalidadePagamento.
        return modalidadePagamentos.get(position).getIdPedidoModalidadePagamento();
    }

    /**
     * Groups the row's widgets found by id. An instance lives only for one getView call, because
     * rows are not recycled.
     */
    static class ViewHolder {
        protected TextView tv_adapter_pedido_forma_pagamento_modalidade_pagamento;
        protected ImageButton ib_adapter_pedido_forma_pagamento_remover_modalidade;
        protected TextView tv_adapter_pedido_forma_pagamento_valor_juros_texto;
        protected TextView tv_adapter_pedido_forma_pagamento_valor_juros;
        protected ImageButton bt_adapter_pedido_forma_pagamento_editar_valor;
        protected EditText et_adapter_pedido_forma_pagamento_valor;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // The recycled view v is ignored and a new row is inflated on every call. Each row's
        // listeners therefore capture only the modality at its own position.
        final View view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_pedido_forma_pagamento, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_adapter_pedido_forma_pagamento_modalidade_pagamento = (TextView) view.findViewById(R.id.tv_adapter_pedido_forma_pagamento_modalidade_pagamento);
        viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros = (TextView) view.findViewById(R.id.tv_adapter_pedido_forma_pagamento_valor_juros);
        viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_forma_pagamento_valor_juros_texto);
        viewHolder.ib_adapter_pedido_forma_pagamento_remover_modalidade = (ImageButton) view.findViewById(R.id.ib_adapter_pedido_forma_pagamento_remover_modalidade);
        viewHolder.bt_adapter_pedido_forma_pagamento_editar_valor = (ImageButton) view.findViewById(R.id.bt_adapter_pedido_forma_pagamento_editar_valor);
        viewHolder.et_adapter_pedido_forma_pagamento_valor = (EditText) view.findViewById(R.id.et_adapter_pedido_forma_pagamento_valor);
        // Attaches a MascaraValor watcher with mode "NUMERO" and 2 places to the amount field.
        // Select-all on focus lets typing replace the whole old amount.
        viewHolder.et_adapter_pedido_forma_pagamento_valor.addTextChangedListener(new MascaraValor(viewHolder.et_adapter_pedido_forma_pagamento_valor, "NUMERO", 2));
        viewHolder.et_adapter_pedido_forma_pagamento_valor.setSelectAllOnFocus(true);

        final ModalidadePagamento modalidadePagamento = modalidadePagamentos.get(position);

        // The surcharge suffix is appended only when getVlJuros is above 0. For 2.5, the name is
        // followed by " (Acrésc.", the formatted 2.5 and " %)". A zero or negative rate shows the
        // bare name.
        viewHolder.tv_adapter_pedido_forma_pagamento_modalidade_pagamento.setText(modalidadePagamento.getDsModalidadePagamento()
                + (modalidadePagamento.getVlJuros() > 0
                ? " (Acrésc."
                + Util.formatarNumero(modalidadePagamento.getVlJuros(), 2)
                + " %)" : ""));

        // Both surcharge views start hidden and become visible only in the branch below.
        viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros_texto.setVisibility(View.INVISIBLE);
        viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams relativeLayoutValorJurosTexto = (RelativeLayout.LayoutParams) viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros_texto.getLayoutParams();
        // Adds a BELOW rule with no anchor id before the surcharge branch may anchor the label
        // under the amount field.
        relativeLayoutValorJurosTexto.addRule(RelativeLayout.BELOW);
        viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros_texto.setLayoutParams(relativeLayoutValorJurosTexto);

        if (modalidadePagamento.getVlJuros() > 0) {
            viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros_texto.setVisibility(View.VISIBLE);
            viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros.setVisibility(View.VISIBLE);

            relativeLayoutValorJurosTexto = (RelativeLayout.LayoutParams) viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros_texto.getLayoutParams();
            // Only rows with a surcharge place the label under the amount field, so the visible
            // total sits beneath the input.
            relativeLayoutValorJurosTexto.addRule(RelativeLayout.BELOW, R.id.et_adapter_pedido_forma_pagamento_valor);
            viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros_texto.setLayoutParams(relativeLayoutValorJurosTexto);

            // Amount with surcharge = value + value × rate / 100. For value 200 and rate 5 this
            // gives 200 + 10 = 210, shown through Util.formatarDinheiro.
            double valorJuros = (modalidadePagamento.getVlValor() + (modalidadePagamento.getVlValor() * modalidadePagamento.getVlJuros() / 100));
            viewHolder.tv_adapter_pedido_forma_pagamento_valor_juros.setText(Util.formatarDinheiro(valorJuros, 2));
        }

        // Shows the current value with 2 places. The edit button later parses this same text back
        // with Util.toNumber.
        viewHolder.et_adapter_pedido_forma_pagamento_valor.setText(Util.formatarNumero(modalidadePagamento.getVlValor(), 2));

        // Removal goes through a non-cancelable Yes/No dialog, and only Yes calls the activity.
        // Errors while building the dialog are shown as an alert.
        viewHolder.ib_adapter_pedido_forma_pagamento_remover_modalidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Deseja remover a modalidade " + modalidadePagamento.getDsModalidadePagamento() + "?");
                    builder.setCancelable(false);
                    builder.setNegativeButton("Não", null);
                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Uses the id captured from this row's final modalidadePagamento, so
                            // the right modality is removed even if the list shifts before Yes is
                            // pressed.
                            try {
                                ((PedidoPagamentoNewActivity)activity).removerPedidoModalidadePagamento(modalidadePagamento.getIdPedidoModalidadePagamento());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.alerta(context, e.getMessage(), false);
                            }
                        }
                    });
                    builder.show();
                }catch (Exception e){
                    e.printStackTrace();
                    Util.alerta(context, e.getMessage(), false);
                }
            }
        });

        // Saving an edited amount happens only when this button is pressed, not as the user types.
        viewHolder.bt_adapter_pedido_forma_pagamento_editar_valor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The parsed value is written straight into the shared ModalidadePagamento
                    // before the activity is notified. If parsing throws, the model stays
                    // unchanged and an alert shows the message. If the activity call throws
                    // instead, the new value remains in the model.
                    modalidadePagamento.setVlValor(Util.toNumber(viewHolder.et_adapter_pedido_forma_pagamento_valor.getText().toString()).doubleValue());
                    ((PedidoPagamentoNewActivity)activity).alterarValorModalidadePagamento(modalidadePagamento);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(context, e.getMessage(), false);
                }
            }
        });
        return view;
    }
}
