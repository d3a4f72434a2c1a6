package seldalia.xprocessmobile.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.model.Empresa;

/**
 * Spinner adapter for companies, labelled by getDsSistemaProtheus(), the name the login answer
 * gives (getNmEmpresa() is only known after the company's first load). A null list counts as
 * empty, since the list is null when its load was cancelled or failed.
 */
public class AdapterEmpresa extends BaseAdapter {

    private Context context;
    private ArrayList<Empresa> empresas;

    public AdapterEmpresa(Context context, ArrayList<Empresa> empresas) {
        this.context = context;
        this.empresas = empresas;
    }


    @Override
    public int getCount() {
        return this.empresas == null ? 0 : this.empresas.size();
    }

    @Override
    public Object getItem(int i) {
        // The spinner only asks for positions below getCount(), so a null list is never indexed
        // here.
        return this.empresas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the company's local id, so the spinner's selected item id identifies the
        // company directly.
        return this.empresas.get(i).getIdEmpresaLocal();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView t = null;
        LayoutInflater lf = (LayoutInflater) this.context.getApplicationContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and does not reuse the view passed in.
        t = (TextView) lf.inflate(R.layout.spinner_layout, null);
        t.setText(this.empresas.get(i).getDsSistemaProtheus());
        return t;
    }

}
