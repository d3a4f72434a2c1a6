/*
 * Lists a product's lots inside the dialog opened from the product list, one row per ProdutoLote.
 * Each row shows the lot description, the expiry date string exactly as stored and the lot's
 * quantity. Quantity decimals come from the parent Produto's fractional-sale flag and the
 * Empresa's decimal-place count. Whether the quantity and its label are visible is decided once
 * per inflated row, from the company's stock flag.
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
import seldalia.xprocessmobile.model.ProdutoLote;
import seldalia.xprocessmobile.util.Util;

public class AdapterRecyclerViewProdutoLote extends RecyclerView.Adapter<AdapterRecyclerViewProdutoLote.ViewHolder> {

    private Context context;
    private ArrayList<ProdutoLote> produtoLotes;
    private Empresa empresa;
    /**
     * Read only for its fractional-sale flag and unit description, which are the same for all lots
     * of the product.
     */
    private Produto produto;

    public AdapterRecyclerViewProdutoLote(Context context, ArrayList<ProdutoLote> produtoLotes, Empresa empresa, Produto produto) {
        this.context = context;
        this.produtoLotes = produtoLotes;
        this.empresa = empresa;
        this.produto = produto;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_produto_lote, parent, false);
        ViewHolder viewHolder = new ViewHolder(v, this.empresa);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ProdutoLote produtoLote = produtoLotes.get(position);

        holder.tv_adapter_produto_lote_lote.setText(produtoLote.getDsLote());
        // The expiry date is set as returned by the model, with no formatting here.
        holder.tv_adapter_produto_lote_vencimento.setText(produtoLote.getDtVencimentoLote());
        // Example: with the fractional flag "S" and 3 decimal places set for quantities, the lot
        // stock gets 3 places, otherwise 0, followed by a space and the unit. The text is written
        // even when the company hides stock, since visibility is set in the holder.
        holder.tv_adapter_produto_lote_estoque.setText(Util.formatarNumero(produtoLote.getQtdEstoque(), "S".equals(this.produto.getInVendaFracionada()) ? this.empresa.getQtdeCasasDecimaisQtde() : 0) + " " + produto.getDsUnidade());
    }

    @Override
    public int getItemCount() {

        // One row per lot; the product adapter opens this dialog only for a non-empty lot list.
        return produtoLotes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_adapter_produto_lote_lote;
        public TextView tv_adapter_produto_lote_vencimento;
        public TextView tv_adapter_produto_lote_estoque;
        public TextView tv_adapter_produto_lote_estoque_texto;

        public ViewHolder(View v, Empresa empresa) {
            super(v);

            this.tv_adapter_produto_lote_lote = (TextView) v.findViewById(R.id.tv_adapter_produto_lote_lote);
            this.tv_adapter_produto_lote_vencimento = (TextView) v.findViewById(R.id.tv_adapter_produto_lote_vencimento);
            this.tv_adapter_produto_lote_estoque = (TextView) v.findViewById(R.id.tv_adapter_produto_lote_estoque);
            this.tv_adapter_produto_lote_estoque_texto = (TextView) v.findViewById(R.id.tv_adapter_produto_lote_estoque_texto);

            // Visibility is fixed when the row is inflated, so the company flag is read once per
            // view and not again on rebinding.
            if ("S".equals(empresa.getInExibeEstoqueProduto())) {
                this.tv_adapter_produto_lote_estoque.setVisibility(View.VISIBLE);
                this.tv_adapter_produto_lote_estoque_texto.setVisibility(View.VISIBLE);
            }
            else {
                this.tv_adapter_produto_lote_estoque.setVisibility(View.INVISIBLE);
                this.tv_adapter_produto_lote_estoque_texto.setVisibility(View.INVISIBLE);
            }
        }
    }
}
