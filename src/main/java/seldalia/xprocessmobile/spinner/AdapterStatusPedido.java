/*
 * Supplies order statuses to a spinner as String arrays. Only the second element of each array is
 * shown, in a spinner_layout_pedido TextView; the other elements are left for callers to read
 * through getItem.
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

public class AdapterStatusPedido extends BaseAdapter {

    private Context context;
    private ArrayList<String[]> statusPedidos;

    public AdapterStatusPedido(Context context,  ArrayList<String[]> statusPedidos) {
        this.context = context;
        this.statusPedidos = statusPedidos;
    }
    @Override
    public int getCount() {
        return this.statusPedidos.size();
    }

    @Override
    public Object getItem(int i) {
        return this.statusPedidos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so callers that need the status key must read it from the array
        // returned by getItem.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView t = null;
        LayoutInflater lf = (LayoutInflater) this.context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        t = (TextView) lf.inflate(R.layout.spinner_layout_pedido, null);
        // Each array needs at least two elements; a shorter one throws
        // ArrayIndexOutOfBoundsException.
        t.setText(this.statusPedidos.get(i)[1]);
        return t;
    }
}
