/*
 * Supplies ModalidadePagamento objects to a spinner, one inflated spinner_layout TextView per row.
 * Rows with interest also show the rate as a percentage suffix after the description. The list
 * passed in is read directly on every call.
 */
package seldalia.xprocessmobile.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.util.Util;

public class AdapterModalidadePagamento extends BaseAdapter {

    private Context context;
    private ArrayList<ModalidadePagamento> modalidadePagamentos;

    public AdapterModalidadePagamento(Context context, ArrayList<ModalidadePagamento> modalidadePagamentos) {
        this.context = context;
        this.modalidadePagamentos = modalidadePagamentos;
    }

    public int getCount() {
        return this.modalidadePagamentos.size();
    }

    public Object getItem(int position) {
        return this.modalidadePagamentos.get(position);
    }

    public long getItemId(int position) {
        // The id is the entity's local id rather than the position, so a selected row can be
        // matched back to its record.
        return this.modalidadePagamentos.get(position).getIdModalidadePagamentoLocal();
    }

    public View getView(int position, View view, ViewGroup parent) {
        TextView t = null;
        LayoutInflater lf = (LayoutInflater) this.context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        t = (TextView) lf.inflate(R.layout.spinner_layout, null);
        String texto = this.modalidadePagamentos.get(position).getDsModalidadePagamento();
        // The suffix is added only for a positive rate. The rate is formatted by
        // Util.formatarNumero with 2 as the precision argument and wrapped as " (Acrésc.<rate>
        // %)". A zero or negative rate shows the description alone.
        if (this.modalidadePagamentos.get(position).getVlJuros() > 0) {
            t.setText(texto + " (Acrésc." + Util.formatarNumero(this.modalidadePagamentos.get(position).getVlJuros(), 2) + " %)");
        } else {
            t.setText(texto);
        }
        return t;
    }
}
