/*
 * Lists one product's stock per company unit, one row per ProdutoEstoqueEmpresa, inside the dialog
 * opened from the product list. Each row shows the unit name and its quantity. The parent Produto
 * supplies the unit description and decides whether the quantity is fractional, and the Empresa
 * supplies how many decimal places a fractional quantity gets.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.model.ProdutoEstoqueEmpresa;
import seldalia.xprocessmobile.util.Util;

public class AdapterRecyclerViewProdutoEstoqueEmpresa extends RecyclerView.Adapter<AdapterRecyclerViewProdutoEstoqueEmpresa.ViewHolder> {

    private Context context;
    private ArrayList<ProdutoEstoqueEmpresa> produtoEstoqueEmpresas;
    private Empresa empresa;
    /**
     * Shared by every row: only its fractional-sale flag and unit description are read while
     * binding.
     */
    private Produto produto;

    public AdapterRecyclerViewProdutoEstoqueEmpresa(Context context, ArrayList<ProdutoEstoqueEmpresa> produtoEstoqueEmpresas, Empresa empresa, Produto produto) {
        this.context = context;
        // Kept by reference; the product adapter only shows this list after checking that it is
        // non-null and non-empty.
        this.produtoEstoqueEmpresas = produtoEstoqueEmpresas;
        this.empresa = empresa;
        this.produto = produto;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_produto_estoque_empresa, parent, false);
        ViewHolder viewHolder = new ViewHolder(v, this.empresa);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ProdutoEstoqueEmpresa produtoEstoqueEmpresa = produtoEstoqueEmpresas.get(position);

        holder.tv_adapter_produto_estoque_empresa_unidade.setText(produtoEstoqueEmpresa.getNmEmpresa());
        // Example: with the product's fractional flag "S" and 2 decimal places set for quantities,
        // the unit's stock is formatted with 2 places; with any other flag it gets 0. Then a space
        // and the product's unit follow.
        holder.tv_adapter_produto_estoque_empresa_estoque.setText(Util.formatarNumero(produtoEstoqueEmpresa.getQtdeEstoque(), "S".equals(this.produto.getInVendaFracionada()) ? this.empresa.getQtdeCasasDecimaisQtde() : 0) + " " + produto.getDsUnidade());
    }

    @Override
    public int getItemCount() {

        // One row per stock entry; an empty list gives no rows.
        return produtoEstoqueEmpresas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_adapter_produto_estoque_empresa_unidade;
        public TextView tv_adapter_produto_estoque_empresa_estoque;

        public ViewHolder(View v, Empresa empresa) {
            super(v);

            this.tv_adapter_produto_estoque_empresa_unidade = (TextView) v.findViewById(R.id.tv_adapter_produto_estoque_empresa_unidade);
            this.tv_adapter_produto_estoque_empresa_estoque = (TextView) v.findViewById(R.id.tv_adapter_produto_estoque_empresa_estoque);
        }
    }
}
