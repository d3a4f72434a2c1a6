/*
 * Backs a Spinner with a list of Rota. Count, item and id come straight from the list by position,
 * and each row is a TextView built from spinner_layout that shows the route's label.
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
import seldalia.xprocessmobile.model.Rota;

/**
 * Spinner adapter for routes, labelled by Rota.rota(): "description (observation)".
 */
public class AdapterRota extends BaseAdapter {

    private Context context;
    private ArrayList<Rota> rotas;

    public AdapterRota(Context context, ArrayList<Rota> rotas) {
        this.context = context;
        this.rotas = rotas;
    }


    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return this.rotas.size();
    }

    @Override
    public Object getItem(int i) {
        return this.rotas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The spinner's item id is the route's local id, not its position.
        return this.rotas.get(i).getIdRotaLocal();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView t = null;
        LayoutInflater lf = (LayoutInflater) this.context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call, and the recycled view passed in is ignored.
        t = (TextView) lf.inflate(R.layout.spinner_layout, null);
        // ds_observacao may be stored NULL, and rota() would throw on it
        Rota rota = this.rotas.get(i);
        t.setText(rota.getDsObservacao() == null ? rota.getDsRota() : rota.rota());
        return t;
    }

}
