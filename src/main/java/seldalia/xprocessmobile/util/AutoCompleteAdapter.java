/*
 * Backs an auto-complete field. The full list is kept as given, and an inner Filter builds, per
 * query, the subset whose accent-stripped lowercase text contains the lowercased query. getCount,
 * getItem and getView read only the filtered list, which publishResults replaces. Until a filter
 * pass has run, nothing is shown.
 */
package seldalia.xprocessmobile.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
*   Classe AutoCompleteAdapter
*   Classe usada para adaptar um ArrayList para o AutoComplete
*/

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    /**
     * This is the source list used by every filtering pass; it is read by reference, not copied.
     */
    private ArrayList<String> lista;
    /**
     * Holds the filtered entries. It starts empty, so getCount returns 0 until the first filtering
     * pass completes.
     */
    private ArrayList<String> listaAux;
    private Context context;
    private Filter filter;

    //construtor que recebe contexto e lista
    public AutoCompleteAdapter(Context c, ArrayList<String> lista){
        // The layout and text view ids are 0 because getView builds its own TextView and never
        // uses them.
        super(c, 0, 0, lista);
        this.context = c;
        this.lista = lista;
        this.listaAux = new ArrayList<String>();
    }

    @Override
    public int getCount(){
        return this.listaAux.size();
    }
    @Override
    public String getItem(int position){
        return this.listaAux.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(this.context);
        tv.setText(this.listaAux.get(position));
        return tv;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every query.
        if(filter == null)
            filter = new ArrayFilter();
        return filter;
    }


    private class ArrayFilter extends Filter{
        //sobrescreve o metodo de filtragem
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            String strFiltro = constraint + "";
            strFiltro = strFiltro.toLowerCase();
            // A null or empty query returns a copy of the whole list. Only list entries pass
            // through Util.retirarAcentos; the query is just lowercased, since strFiltro is built
            // before this check.
            if(constraint != null && constraint.length() != 0){
                ArrayList<String> lista = new ArrayList<String>(AutoCompleteAdapter.this.lista.size());
                for (int i = 0; i < AutoCompleteAdapter.this.lista.size(); i++) {
                    if (Util.retirarAcentos(AutoCompleteAdapter.this.lista.get(i)).toLowerCase().indexOf(strFiltro) != -1)
                        lista.add(AutoCompleteAdapter.this.lista.get(i));
                }
                results.count = lista.size();
                results.values = lista;
            }else{
                ArrayList<String> lista = new ArrayList<String>(AutoCompleteAdapter.this.lista);
                results.count = lista.size();
                results.values = lista;
            }
            return results;
        }

        //sobrescreve o metodo de publicação
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null values field leaves an empty list rather than null, so getCount stays safe to
            // call.
            if(results.values != null)
                listaAux = (ArrayList<String>) results.values;
            else
                listaAux = new ArrayList<String>();

            // Zero matches are reported as invalidated data rather than a change, so observers can
            // handle an empty result differently.
            if(results.count == 0)
                notifyDataSetInvalidated();
            else
                notifyDataSetChanged();
        }
    }
}
