/*
 * Supplies TipoEndereco objects to a spinner. Each row shows the type's description in a freshly
 * inflated spinner_layout TextView and uses the entity id as the item id.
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
import seldalia.xprocessmobile.model.TipoEndereco;

public class AdapterTipoEndereco extends BaseAdapter {

    private Context context;
    private ArrayList<TipoEndereco> tipoEnderecos;

    public AdapterTipoEndereco(Context context, ArrayList<TipoEndereco> tipoEnderecos) {
        this.context = context;
        this.tipoEnderecos = tipoEnderecos;
    }


    @Override
    public int getCount() {
        return this.tipoEnderecos.size();
    }

    @Override
    public Object getItem(int i) {
        return this.tipoEnderecos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from getIdTipoEndereco, so a selection can be mapped to the record
        // regardless of its position in the list.
        return this.tipoEnderecos.get(i).getIdTipoEndereco();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView t = null;
        LayoutInflater lf = (LayoutInflater) this.context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        t = (TextView) lf.inflate(R.layout.spinner_layout, null);
        // A new view is built per call; the recycled view passed in is ignored.
        t.setText(this.tipoEnderecos.get(i).getDsTipoEndereco());
        return t;
    }

}
