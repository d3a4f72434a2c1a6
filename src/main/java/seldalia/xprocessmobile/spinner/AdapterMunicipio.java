/*
 * Supplies Municipio objects to a spinner, showing each one's name in a freshly inflated
 * spinner_layout TextView. The item id comes from the municipality's IBGE code.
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
import seldalia.xprocessmobile.model.Municipio;

public class AdapterMunicipio extends BaseAdapter {

    private Context context;
    private ArrayList<Municipio> municipios;

    public AdapterMunicipio(Context context, ArrayList<Municipio> municipios) {
        this.context = context;
        this.municipios = municipios;
    }

    public int getCount() {
        return this.municipios.size();
    }

    public Object getItem(int position) {
        return this.municipios.get(position);
    }

    public long getItemId(int position) {
        // The IBGE code string is parsed as the id. A null or non-numeric code, or one that does
        // not fit an int, throws NumberFormatException here.
        return Integer.parseInt(this.municipios.get(position).getCdIbge());
    }

    public View getView(int position, View view, ViewGroup parent) {
        TextView t = null;
        LayoutInflater lf = (LayoutInflater) this.context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE); // Converter xml
        t = (TextView) lf.inflate(R.layout.spinner_layout, null); // Criar uma view do xml
        // Only the name is displayed; the code is used solely as the id.
        t.setText(this.municipios.get(position).getDsMunicipio());
        return t;
    }
}
