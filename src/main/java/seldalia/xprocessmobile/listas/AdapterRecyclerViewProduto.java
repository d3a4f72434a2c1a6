/*
 * Binds a list of Produto objects to rows inflated from adapter_produto. Each row shows price,
 * stock, maximum discount, supplier code and weight, formatted and shown or hidden according to
 * the Empresa settings. The constructor reads the discount flag once, and each new ViewHolder
 * applies the stock setting once when its view is inflated. onBindViewHolder first resets every
 * per-product view and then sets it again, because rows are recycled. Two image buttons open
 * dialogs that list the product's lots or its stock per unit through the two sibling adapters, and
 * a tap on the row opens the sales history; any exception during binding is printed and shown in
 * an alert.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.produto.HistoricoVendasProdutoNewActivity;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.Util;

public class AdapterRecyclerViewProduto extends RecyclerView.Adapter<AdapterRecyclerViewProduto.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read it directly, so
     * whoever changes the list must notify the adapter.
     */
    private ArrayList<Produto> produtos;
    private Empresa empresa;
    /**
     * Cached once in the constructor, so a later change to the Empresa flag has no effect on rows
     * bound by this adapter.
     */
    private boolean inExibeDescontoMaximo;

    public AdapterRecyclerViewProduto(Context context, ArrayList<Produto> produtos, Empresa empresa) {
        this.context = context;
        this.produtos = produtos;
        this.empresa = empresa;
        // Calling equals on the literal makes a null flag read as false instead of throwing;
        // empresa itself must not be null.
        this.inExibeDescontoMaximo = "S".equals(empresa.getInExibeDescontoMaximo());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_produto, parent, false);
        // The Empresa goes to the holder so the stock fields are hidden or shown once per inflated
        // view rather than on every bind.
        ViewHolder viewHolder = new ViewHolder(v, this.empresa);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Declared final so the click listeners created below capture this bind's product, not
            // whichever product the holder shows later.
            final Produto produto = produtos.get(position);

            holder.tv_adapter_produto_descricao.setText(produto.getIdProduto() + " - " + produto.getDsDescricaoComercial());
            holder.tv_adapter_produto_valor.setText(Util.formatarDinheiro(produto.getVlUnidade(), this.empresa.getQtdeCasasDecimaisValor()));
            holder.tv_adapter_produto_valor_de.setText("de " + Util.formatarDinheiro(produto.getVlUnidadeOriginal(), this.empresa.getQtdeCasasDecimaisValor()));
            // Decimals depend on the product: when its fractional-sale flag is "S" and the company
            // sets, say, 3 decimal places for quantities, the stock is formatted with 3 places,
            // otherwise with 0; the unit description follows after a space.
            holder.tv_adapter_produto_estoque.setText(Util.formatarNumero(produto.getQtdeEstoque(), "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0) + " " + produto.getDsUnidade());
            // Always formatted with 4 decimal places plus a percent sign, whether or not the
            // discount ends up visible.
            holder.tv_adapter_produto_desc_max.setText(Util.formatarNumero(produto.getVlDescMax(), 4) + "%");

            // Reset each conditional view to its default before the checks below, so a recycled
            // holder does not keep the previous product's promotion tag, blue price or buttons.
            holder.tv_adapter_produto_em_promocao.setVisibility(View.INVISIBLE);
            holder.tv_adapter_produto_valor_de.setVisibility(View.INVISIBLE);
            holder.tv_adapter_produto_desc_max_texto.setVisibility(this.inExibeDescontoMaximo ?  View.VISIBLE : View.INVISIBLE);
            holder.tv_adapter_produto_desc_max.setVisibility(this.inExibeDescontoMaximo ?  View.VISIBLE : View.INVISIBLE);
            // Copies the description's color list onto the price, which undoes the blue a
            // promotion row may have left on this holder.
            holder.tv_adapter_produto_valor.setTextColor(holder.tv_adapter_produto_descricao.getTextColors());
            holder.ib_adapter_produto_lote.setVisibility(View.INVISIBLE);
            holder.ib_adapter_produto_estoque.setVisibility(View.INVISIBLE);

            // getCdFornecedor must not be null here, or the exception goes to the catch below; an
            // empty code hides both the label and the value.
            if (!produto.getCdFornecedor().isEmpty()){
                holder.tv_adapter_produto_cod_fornecedor_texto.setVisibility(View.VISIBLE);
                holder.tv_adapter_produto_cod_fornecedor.setVisibility(View.VISIBLE);
                holder.tv_adapter_produto_cod_fornecedor.setText(produto.getCdFornecedor());
            }
            else{
                holder.tv_adapter_produto_cod_fornecedor_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_produto_cod_fornecedor.setVisibility(View.INVISIBLE);
            }

            // The lot button appears only for a non-null, non-empty list, so its dialog never gets
            // a null list for the nested adapter.
            if ((produto.getProdutoLotes() != null) && (!produto.getProdutoLotes().isEmpty())) {
                holder.ib_adapter_produto_lote.setVisibility(View.VISIBLE);
            }


            // The per-unit stock button needs two things: a non-empty stock list and the company's
            // stock flag set to "S".
            if ((produto.getProdutoEstoqueEmpresas() != null) && (!produto.getProdutoEstoqueEmpresas().isEmpty()) && ("S".equals(empresa.getInExibeEstoqueProduto()))) {
                holder.ib_adapter_produto_estoque.setVisibility(View.VISIBLE);
            }


            // A positive promotion id overrides the discount visibility chosen above. It hides the
            // maximum discount whatever the company flag says, shows the promotion tag and the
            // original price, and paints the current price blue.
            if (produto.getIdPromocao() > 0) {
                holder.tv_adapter_produto_em_promocao.setVisibility(View.VISIBLE);
                holder.tv_adapter_produto_valor_de.setVisibility(View.VISIBLE);
                holder.tv_adapter_produto_desc_max_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_produto_desc_max.setVisibility(View.INVISIBLE);
                holder.tv_adapter_produto_valor.setTextColor(Color.BLUE);
            }

            // The supplier code label is anchored below the description only when the discount is
            // hidden by the company flag and the promotion id is exactly 0. A negative id matches
            // neither this block nor the promotion block.
            if (!this.inExibeDescontoMaximo &&
                    (produto.getIdPromocao() == 0))
            {
                RelativeLayout.LayoutParams layoutParamsProdutoCodFornecedor = ((RelativeLayout.LayoutParams) holder.tv_adapter_produto_cod_fornecedor_texto.getLayoutParams());
                layoutParamsProdutoCodFornecedor.addRule(RelativeLayout.BELOW, R.id.tv_adapter_produto_descricao);
                holder.tv_adapter_produto_cod_fornecedor_texto.setLayoutParams(layoutParamsProdutoCodFornecedor);
            }

            // The weight label's anchor depends on the weight flag: below the stock line when
            // weight is shown, below the original-price line when it is not.
            RelativeLayout.LayoutParams layoutParamsProdutoPeso = ((RelativeLayout.LayoutParams) holder.tv_adapter_produto_peso_texto.getLayoutParams());

            if ("S".equals(empresa.getInExibePesoProduto())) {
                layoutParamsProdutoPeso.addRule(RelativeLayout.BELOW, R.id.tv_adapter_produto_estoque);
                // The gross weight is always formatted with 3 decimal places and the suffix " KG".
                holder.tv_adapter_produto_peso.setText(Util.formatarNumero(produto.getVlPesoBruto(), 3) + " KG");
                holder.tv_adapter_produto_peso_texto.setVisibility(View.VISIBLE);
                holder.tv_adapter_produto_peso.setVisibility(View.VISIBLE);
            } else {
                layoutParamsProdutoPeso.addRule(RelativeLayout.BELOW, R.id.tv_adapter_produto_valor_de);
                holder.tv_adapter_produto_peso_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_produto_peso.setVisibility(View.INVISIBLE);
            }

            // Builds the lot dialog on each tap. setCancelable(false) means only the "Fechar"
            // button closes it. A right-aligned header with the product's last sync value sits
            // above a nested vertical RecyclerView that lists the lots.
            holder.ib_adapter_produto_lote.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setTitle("Lotes do Produto " + produto.getDsDescricaoComercial());
                    alertDialogBuilder.setCancelable(false);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView tv = new TextView(context);

                    tv.setText("Estoque em: " + produto.getDtUltimaSincronizacao());
                    tv.setInputType(InputType.TYPE_CLASS_TEXT);
                    tv.setGravity(Gravity.RIGHT);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Right margin of 25 pixels keeps the header text off the dialog's edge.
                    lp.setMargins(0, 0, 25, 0);

                    tv.setLayoutParams(lp);

                    linearLayout.addView(tv);

                    RecyclerView recyclerView = new RecyclerView(context);
                    recyclerView.setHasFixedSize(true);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);

                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    recyclerView.setLayoutManager(mLayoutManager);

                    // The parent product is passed along so the lot rows can choose decimal places
                    // and append the unit description.
                    recyclerView.setAdapter(new AdapterRecyclerViewProdutoLote(context, produto.getProdutoLotes(), empresa, produto));

                    linearLayout.addView(recyclerView);

                    alertDialogBuilder.setView(linearLayout);

                    alertDialogBuilder.setNeutralButton("Fechar", null);

                    alertDialogBuilder.show();
                }
            });

            // Same dialog structure as the lot button, but the nested list shows the product's
            // stock per company unit.
            holder.ib_adapter_produto_estoque.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                    alertDialogBuilder.setTitle("Estoque nas Unidades - " + produto.getDsDescricaoComercial());
                    alertDialogBuilder.setCancelable(false);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView tv = new TextView(context);

                    tv.setText("Estoque em: " + produto.getDtUltimaSincronizacao());
                    tv.setInputType(InputType.TYPE_CLASS_TEXT);
                    tv.setGravity(Gravity.RIGHT);

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.setMargins(0, 0, 25, 0);

                    tv.setLayoutParams(lp);

                    linearLayout.addView(tv);

                    RecyclerView recyclerView = new RecyclerView(context);
                    recyclerView.setHasFixedSize(true);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);

                    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    recyclerView.setLayoutManager(mLayoutManager);

                    // The nested adapter reads the product's fractional-sale flag and unit, and
                    // the company's decimal places, to format each unit's quantity.
                    recyclerView.setAdapter(new AdapterRecyclerViewProdutoEstoqueEmpresa(context, produto.getProdutoEstoqueEmpresas(), empresa, produto));

                    linearLayout.addView(recyclerView);

                    alertDialogBuilder.setView(linearLayout);

                    alertDialogBuilder.setNeutralButton("Fechar", null);

                    alertDialogBuilder.show();
                }
            });

            // A tap on the row opens the product's sales history.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole Empresa travels as an extra, together with the product's local id,
                    // which the history screen receives under the key "ID_PRODUTO_LOCAL".
                    Intent intent = new Intent(context, HistoricoVendasProdutoNewActivity.class);
                    intent.putExtra("EMPRESA", empresa);
                    intent.putExtra("ID_PRODUTO_LOCAL", produto.getIdProdutoLocal());
                    context.startActivity(intent);
                }
            });

            // The detailed description must be non-null; after trimming, a blank or
            // whitespace-only text counts as absent, and only products with text are passed to
            // Util.alertaDescricaoDetalhada with the description view and icon.
            if (produto.getDsDescricaoDetalhada().trim().length() > 0) {
                Util.alertaDescricaoDetalhada(context, holder.tv_adapter_produto_descricao, produto, R.drawable.ic_descricao_detalhada_pt);
            }
        }
        catch (Exception e) {
            // Any failure, for example a null supplier code or a null detailed description, stops
            // this row's binding partway and shows e.getMessage() in an alert instead of crashing
            // the list.
            e.printStackTrace();
            Util.alerta(context, e.getMessage(), false);
        }
    }

    @Override
    public int getItemCount() {

        // The row count follows the list size at each call.
        return produtos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_adapter_produto_descricao;
        public TextView tv_adapter_produto_valor;
        public TextView tv_adapter_produto_valor_de;
        public TextView tv_adapter_produto_desc_max_texto;
        public TextView tv_adapter_produto_em_promocao;
        public TextView tv_adapter_produto_desc_max;
        public TextView tv_adapter_produto_estoque_texto;
        public TextView tv_adapter_produto_estoque;
        public TextView tv_adapter_produto_cod_fornecedor_texto;
        public TextView tv_adapter_produto_cod_fornecedor;
        public TextView tv_adapter_produto_peso_texto;
        public TextView tv_adapter_produto_peso;
        public ImageButton ib_adapter_produto_lote;
        public ImageButton ib_adapter_produto_estoque;

        /**
         * Looks up every row view once by id. Only the stock fields depend on the Empresa, and
         * they stay fixed for the life of the view.
         */
        public ViewHolder(View v, Empresa empresa) {
            super(v);

            this.tv_adapter_produto_descricao = (TextView) v.findViewById(R.id.tv_adapter_produto_descricao);
            this.tv_adapter_produto_valor = (TextView) v.findViewById(R.id.tv_adapter_produto_valor);
            this.tv_adapter_produto_valor_de = (TextView) v.findViewById(R.id.tv_adapter_produto_valor_de);
            this.tv_adapter_produto_desc_max_texto = (TextView) v.findViewById(R.id.tv_adapter_produto_desc_max_texto);
            this.tv_adapter_produto_em_promocao = (TextView) v.findViewById(R.id.tv_adapter_produto_em_promocao);
            this.tv_adapter_produto_desc_max = (TextView) v.findViewById(R.id.tv_adapter_produto_desc_max);
            this.tv_adapter_produto_estoque_texto = (TextView) v.findViewById(R.id.tv_adapter_produto_estoque_texto);
            this.tv_adapter_produto_estoque = (TextView) v.findViewById(R.id.tv_adapter_produto_estoque);
            this.tv_adapter_produto_cod_fornecedor_texto = (TextView) v.findViewById(R.id.tv_adapter_produto_cod_fornecedor_texto);
            this.tv_adapter_produto_cod_fornecedor = (TextView) v.findViewById(R.id.tv_adapter_produto_cod_fornecedor);
            this.tv_adapter_produto_peso_texto = (TextView) v.findViewById(R.id.tv_adapter_produto_peso_texto);
            this.tv_adapter_produto_peso = (TextView) v.findViewById(R.id.tv_adapter_produto_peso);
            this.ib_adapter_produto_lote = (ImageButton) v.findViewById(R.id.ib_adapter_produto_lote);
            this.ib_adapter_produto_estoque = (ImageButton) v.findViewById(R.id.ib_adapter_produto_estoque);

            // Inicialização
            if (!"S".equals(empresa.getInExibeEstoqueProduto())) {
                // When the company's stock flag is not "S", the stock label and value are hidden
                // and the stock label is anchored directly below the description.
                this.tv_adapter_produto_estoque_texto.setVisibility(View.INVISIBLE);
                this.tv_adapter_produto_estoque.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams layoutParamsTVEstoque = ((RelativeLayout.LayoutParams) this.tv_adapter_produto_estoque_texto.getLayoutParams());
                layoutParamsTVEstoque.addRule(RelativeLayout.BELOW, R.id.tv_adapter_produto_descricao);
                this.tv_adapter_produto_estoque_texto.setLayoutParams(layoutParamsTVEstoque);
            }
        }
    }
}
