/*
 * Binds a list of order items to read-only RecyclerView rows that show product, quantity, unit
 * price, discount, ICMS substitution, IPI, subtotal and weight. Company flags are read once in the
 * constructor, and the database connection passed in is shared with the DAOs built there. On each
 * bind, the row looks up its product through ProdutoDAO, computes the subtotal from the item's
 * fields, then sets the visibility of the optional views and re-anchors the RelativeLayout rules.
 * Rows are recycled, so every bind sets visibility and anchors again rather than relying on the
 * inflated defaults.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.Util;

/**
 * One row per PedidoProduto; every binding decision depends on the item, its product and the
 * company flags captured at construction.
 */
public class AdapterRecyclerViewInformacoesPedidoProduto extends RecyclerView.Adapter<AdapterRecyclerViewInformacoesPedidoProduto.ViewHolder> {

    /**
     * Kept by reference, so getItemCount and onBindViewHolder see later changes to the caller's
     * list.
     */
    private ArrayList<PedidoProduto> pedidoProdutos;
    private PedidoDAO pedidoDAO;
    private ProdutoDAO produtoDAO;
    private Context context;
    private Empresa empresa;
    /**
     * The same connection is handed to both DAOs, so product lookups during binding run against
     * it.
     */
    private SQLiteDatabase con;
    /**
     * When true, rows show the complementary quantity and hide every price, discount, ICMS and
     * subtotal view; when false, they show full pricing and mark complementary quantities with an
     * asterisk.
     */
    private boolean isPedidoComplementar;
    boolean isExibeIpiVenda;
    boolean isConsiderarIpiBaseCalculoIcms;

    public AdapterRecyclerViewInformacoesPedidoProduto(Context context, ArrayList<PedidoProduto> pedidoProdutos, Empresa empresa, SQLiteDatabase con, boolean isPedidoComplementar) {
        this.context = context;
        this.pedidoProdutos = pedidoProdutos;
        this.empresa = empresa;
        this.con = con;
        this.pedidoDAO = new PedidoDAO(context, empresa, con);
        this.produtoDAO = new ProdutoDAO(context, empresa, con);
        this.isPedidoComplementar = isPedidoComplementar;
        // "S".equals is null-safe, so a null or any value other than "S" yields false. Both flags
        // are fixed here; changing them on empresa later does not affect this adapter.
        this.isConsiderarIpiBaseCalculoIcms = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcms());
        this.isExibeIpiVenda = "S".equals(empresa.getInExibirIpiVenda());
    }

    /**
     * Looks up each TextView once per inflated row, so binds reuse the references instead of
     * calling findViewById again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tx_adapter_informacoes_pedido_produto_produto;
        public TextView tx_adapter_informacoes_pedido_produto_qtde;
        public TextView tx_adapter_informacoes_pedido_produto_valor;
        public TextView tx_adapter_informacoes_pedido_produto_valor_texto;
        public TextView tx_adapter_informacoes_pedido_produto_desconto_texto;
        public TextView tx_adapter_informacoes_pedido_produto_desconto;
        public TextView tx_adapter_informacoes_pedido_produto_subtotal_texto;
        public TextView tx_adapter_informacoes_pedido_produto_subtotal;
        public TextView tx_adapter_informacoes_pedido_produto_promocao;
        public TextView tx_adapter_informacoes_pedido_produto_icmssubst_texto;
        public TextView tx_adapter_informacoes_pedido_produto_icmssubst;
        public TextView tx_adapter_informacoes_pedido_produto_peso_texto;
        public TextView tx_adapter_informacoes_pedido_produto_peso;
        private TextView tx_adapter_informacoes_pedido_produto_ipi_texto;
        private TextView tx_adapter_informacoes_pedido_produto_ipi;

        public ViewHolder(View itemView, Empresa empresa) {
            super(itemView);

            tx_adapter_informacoes_pedido_produto_produto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_produto);
            tx_adapter_informacoes_pedido_produto_qtde = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_qtde);
            tx_adapter_informacoes_pedido_produto_valor = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_valor);
            tx_adapter_informacoes_pedido_produto_valor_texto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_valor_texto);
            tx_adapter_informacoes_pedido_produto_desconto_texto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_desconto_texto);
            tx_adapter_informacoes_pedido_produto_desconto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_desconto);
            tx_adapter_informacoes_pedido_produto_subtotal_texto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_subtotal_texto);
            tx_adapter_informacoes_pedido_produto_subtotal = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_subtotal);
            tx_adapter_informacoes_pedido_produto_promocao = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_promocao);
            tx_adapter_informacoes_pedido_produto_icmssubst_texto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_icmssubst_texto);
            tx_adapter_informacoes_pedido_produto_icmssubst = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_icmssubst);
            tx_adapter_informacoes_pedido_produto_peso_texto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_peso_texto);
            tx_adapter_informacoes_pedido_produto_peso = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_peso);
            tx_adapter_informacoes_pedido_produto_ipi_texto = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_ipi_texto);
            tx_adapter_informacoes_pedido_produto_ipi = (TextView) itemView.findViewById(R.id.tx_adapter_informacoes_pedido_produto_ipi);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout params from the XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_informacoes_pedido_produto, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, empresa);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            final PedidoProduto pedidoProduto = pedidoProdutos.get(position);
            // A DAO lookup runs every time a row is bound, including when it scrolls back into
            // view; its result supplies the code, description, unit and fractional-sale flag.
            Produto produto = produtoDAO.obterProduto(pedidoProduto.getIdProdutoLocal(), 0, false, false);

            // Stays 0 unless one of the two IPI flags is on, so the subtotal below includes IPI
            // only in that case.
            double vlIpi = 0;
            if (isConsiderarIpiBaseCalculoIcms || isExibeIpiVenda) {
                vlIpi = pedidoProduto.getVlIpi();
                // When a flag is set but the value is 0 or negative, the IPI views are hidden.
                if (vlIpi > 0) {
                    holder.tx_adapter_informacoes_pedido_produto_ipi_texto.setVisibility(View.VISIBLE);
                    holder.tx_adapter_informacoes_pedido_produto_ipi.setVisibility(View.VISIBLE);
                    holder.tx_adapter_informacoes_pedido_produto_ipi.setText(Util.formatarDinheiro(vlIpi));
                }
                else {
                    holder.tx_adapter_informacoes_pedido_produto_ipi_texto.setVisibility(View.GONE);
                    holder.tx_adapter_informacoes_pedido_produto_ipi.setVisibility(View.GONE);
                }
            }
            else {
                // With both flags off, the IPI views are GONE, so they take no space in the row.
                holder.tx_adapter_informacoes_pedido_produto_ipi_texto.setVisibility(View.GONE);
                holder.tx_adapter_informacoes_pedido_produto_ipi.setVisibility(View.GONE);
            }

            // The discount is treated as a percentage of the gross value. For example, qtde 3 and
            // vlUnidade 10 give a gross of 30. A 5% discount removes 1.5, and adding ICMS subst 2
            // and IPI 1 gives a subtotal of 31.5.
            double vlBruto = pedidoProduto.getQtde() * pedidoProduto.getVlUnidade();
            double vlSubtotal = vlBruto - ((pedidoProduto.getVlDesconto()*vlBruto) / 100) + pedidoProduto.getVlIcmsSubst() + vlIpi;

            // Resets views that an earlier bind of this recycled holder may have made INVISIBLE;
            // the branches below hide them again where needed.
            holder.tx_adapter_informacoes_pedido_produto_icmssubst_texto.setVisibility(View.VISIBLE);
            holder.tx_adapter_informacoes_pedido_produto_icmssubst.setVisibility(View.VISIBLE);
            holder.tx_adapter_informacoes_pedido_produto_valor.setVisibility(View.VISIBLE);
            holder.tx_adapter_informacoes_pedido_produto_desconto.setVisibility(View.VISIBLE);
            holder.tx_adapter_informacoes_pedido_produto_subtotal.setVisibility(View.VISIBLE);
            holder.tx_adapter_informacoes_pedido_produto_promocao.setVisibility(View.VISIBLE);

            // Fails with an exception if the lookup gives no product; the catch below handles that
            // case.
            holder.tx_adapter_informacoes_pedido_produto_produto.setText(produto.getIdProduto() + " - " + produto.getDsDescricaoComercial());

            if (isPedidoComplementar) {
                // Quantity decimals come from the company only when the product is sold
                // fractionally ("S"); otherwise the quantity is shown with 0 decimals.
                holder.tx_adapter_informacoes_pedido_produto_qtde.setText(Util.formatarNumero(pedidoProduto.getQtdePedidoComplementar(), "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0 ) + " " + produto.getDsUnidade());
                // INVISIBLE rather than GONE keeps the hidden views' space, so the remaining views
                // keep their positions.
                holder.tx_adapter_informacoes_pedido_produto_icmssubst_texto.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_icmssubst.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_valor_texto.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_valor.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_desconto_texto.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_desconto.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_subtotal.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_subtotal_texto.setVisibility(View.INVISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_promocao.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams layoutParamsDescontoTexto = (RelativeLayout.LayoutParams) holder.tx_adapter_informacoes_pedido_produto_desconto_texto.getLayoutParams();
                // The one-argument addRule overwrites any BELOW anchor these params already held,
                // including one set by the normal-order branch on a recycled holder, because the
                // params object is reused across binds.
                layoutParamsDescontoTexto.addRule(RelativeLayout.BELOW);
                holder.tx_adapter_informacoes_pedido_produto_desconto_texto.setLayoutParams(layoutParamsDescontoTexto);

                RelativeLayout.LayoutParams layoutParamsSubtotalTexto = (RelativeLayout.LayoutParams) holder.tx_adapter_informacoes_pedido_produto_subtotal_texto.getLayoutParams();
                layoutParamsSubtotalTexto.addRule(RelativeLayout.BELOW);
                holder.tx_adapter_informacoes_pedido_produto_subtotal_texto.setLayoutParams(layoutParamsSubtotalTexto);

                RelativeLayout.LayoutParams layoutParamsIcmsSubstTexto = (RelativeLayout.LayoutParams) holder.tx_adapter_informacoes_pedido_produto_icmssubst_texto.getLayoutParams();
                layoutParamsIcmsSubstTexto.addRule(RelativeLayout.BELOW);
                holder.tx_adapter_informacoes_pedido_produto_icmssubst_texto.setLayoutParams(layoutParamsIcmsSubstTexto);

                RelativeLayout.LayoutParams layoutParamsValorTexto = (RelativeLayout.LayoutParams) holder.tx_adapter_informacoes_pedido_produto_valor_texto.getLayoutParams();
                layoutParamsValorTexto.addRule(RelativeLayout.BELOW);
                holder.tx_adapter_informacoes_pedido_produto_valor_texto.setLayoutParams(layoutParamsValorTexto);

            }
            else {

                // The asterisk flags an item that also has a complementary quantity, while the
                // number shown is still the regular quantity.
                holder.tx_adapter_informacoes_pedido_produto_qtde.setText(Util.formatarNumero(pedidoProduto.getQtde(), "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0 ) + " " +
                        produto.getDsUnidade() + (pedidoProduto.getQtdePedidoComplementar() > 0 ? "*" : ""));
                holder.tx_adapter_informacoes_pedido_produto_valor.setText(Util.formatarDinheiro(pedidoProduto.getVlUnidade(), empresa.getQtdeCasasDecimaisQtde()));
                // Shown with 4 decimals and a percent sign, matching how the subtotal above
                // applies it as a percentage.
                holder.tx_adapter_informacoes_pedido_produto_desconto.setText(Util.formatarNumero(pedidoProduto.getVlDesconto(), 4) + "%");
                holder.tx_adapter_informacoes_pedido_produto_subtotal.setText(Util.formatarDinheiro(vlSubtotal, empresa.getQtdeCasasDecimaisValor()));
                // Hidden first, then shown only for a positive promotion id, so a recycled row
                // never keeps another item's promotion marker.
                holder.tx_adapter_informacoes_pedido_produto_promocao.setVisibility(View.INVISIBLE);
                if (pedidoProduto.getIdPromocao() > 0) {
                    holder.tx_adapter_informacoes_pedido_produto_promocao.setVisibility(View.VISIBLE);
                }

                // The default anchor puts the subtotal label under the unit value; it is moved
                // only when ICMS substitution is present.
                RelativeLayout.LayoutParams layoutParamsSubtotalTexto = (RelativeLayout.LayoutParams) holder.tx_adapter_informacoes_pedido_produto_subtotal_texto.getLayoutParams();
                layoutParamsSubtotalTexto.addRule(RelativeLayout.BELOW, R.id.tx_adapter_informacoes_pedido_produto_valor);
                holder.tx_adapter_informacoes_pedido_produto_subtotal_texto.setLayoutParams(layoutParamsSubtotalTexto);

                if (pedidoProduto.getVlIcmsSubst() > 0) {
                    holder.tx_adapter_informacoes_pedido_produto_icmssubst.setText(Util.formatarDinheiro(pedidoProduto.getVlIcmsSubst(), empresa.getQtdeCasasDecimaisValor()));
                    holder.tx_adapter_informacoes_pedido_produto_icmssubst_texto.setVisibility(View.VISIBLE);
                    holder.tx_adapter_informacoes_pedido_produto_icmssubst.setVisibility(View.VISIBLE);

                    // Calling addRule again on the same params replaces the earlier BELOW anchor,
                    // so the subtotal label moves below the ICMS value that is now visible.
                    layoutParamsSubtotalTexto.addRule(RelativeLayout.BELOW, R.id.tx_adapter_informacoes_pedido_produto_icmssubst);
                    holder.tx_adapter_informacoes_pedido_produto_subtotal_texto.setLayoutParams(layoutParamsSubtotalTexto);
                }
                else {
                    // With no ICMS substitution, the views keep their space, and the subtotal
                    // label stays anchored under the unit value.
                    holder.tx_adapter_informacoes_pedido_produto_icmssubst_texto.setVisibility(View.INVISIBLE);
                    holder.tx_adapter_informacoes_pedido_produto_icmssubst.setVisibility(View.INVISIBLE);
                }
            }

            // Weight is hidden on every bind and shown only when the company flag is "S", so
            // recycled rows do not carry it over.
            holder.tx_adapter_informacoes_pedido_produto_peso_texto.setVisibility(View.INVISIBLE);
            holder.tx_adapter_informacoes_pedido_produto_peso.setVisibility(View.INVISIBLE);
            if ("S".equals(empresa.getInExibePesoProduto())) {
                holder.tx_adapter_informacoes_pedido_produto_peso_texto.setVisibility(View.VISIBLE);
                holder.tx_adapter_informacoes_pedido_produto_peso.setVisibility(View.VISIBLE);
                // Weight is the item's gross weight times its regular quantity, shown with 3
                // decimals. For example, 0.25 × 4 is shown as 1.000 KG. getQtde is used even for
                // complementary orders.
                holder.tx_adapter_informacoes_pedido_produto_peso.setText(Util.formatarNumero((pedidoProduto.getVlPesoBruto() * pedidoProduto.getQtde()), 3) + " KG");
            }

        } catch (Exception e){
            // Any exception, including one from the DAO lookup, is logged and shown as an alert.
            // Views set before the failure keep their new values, and the rest keep whatever the
            // recycled holder had.
            e.printStackTrace();
            Util.alerta(context, e.getMessage(), false);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given at construction.
        return pedidoProdutos.size();
    }
}
