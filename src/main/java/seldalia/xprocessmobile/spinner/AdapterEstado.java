/*
 * Supplies Estado objects to a spinner through the BaseAdapter contract. The adapter keeps the
 * caller's list reference, so later changes to that list show up in the rows. Each row is a
 * freshly inflated spinner_layout TextView.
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
import seldalia.xprocessmobile.model.Estado;

public class AdapterEstado extends BaseAdapter {

    private Context context;
    private ArrayList<Estado> estados;

    public AdapterEstado(Context context, ArrayList<Estado> estados) {
        this.context = context;
        this.estados = estados;
    }

    public int getCount() {
        return this.estados.size();
    }

    public Object getItem(int position) {
        return this.estados.get(position);
    }

    public long getItemId(int position) {
        // The row position serves as the id, so ids change if the list is reordered.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        TextView t = null;
        LayoutInflater lf = (LayoutInflater) this.context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call; the recycled view argument is not reused.
        t = (TextView) lf.inflate(R.layout.spinner_layout, null);
        // The choice depends on the Estado's toString(), not on getDsUf(): a non-empty toString()
        // shows the description, and an empty one shows the code.
        if(!this.estados.get(position).toString().isEmpty()) {
            t.setText(this.estados.get(position).getDsUf());
        } else {
            t.setText(this.estados.get(position).getCdUf());
        }
        return t;
    }
}
