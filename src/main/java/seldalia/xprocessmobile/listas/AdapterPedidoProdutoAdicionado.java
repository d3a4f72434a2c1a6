/*
 * Backs a list of the products already added to a sales order, with one editable row per order
 * item. Each row loads its product from the database and shows the unit price, quantity, discount,
 * maximum discount and subtotal. Fields are hidden or moved depending on whether the item is in a
 * promotion, takes its discount from the customer's price table, or the company allows a price
 * increase. The remove button deletes the item after a confirmation, and the edit button turns the
 * edited fields into a new quantity, unit price and discount and hands them to
 * alterarPedidoProduto, which checks discount limits and saves through PedidoDAO. After either
 * change the hosting activity's alimentarLista is called to rebuild the list, and both DAOs share
 * the connection given to the constructor.
 */
package seldalia.xprocessmobile.listas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.pedido.novo.PedidoVendaProdutoAdicionadoNewActivity;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.MascaraValor;
import seldalia.xprocessmobile.util.Util;

public class AdapterPedidoProdutoAdicionado extends BaseAdapter {

    private Context context;
    /**
     * Items shown by the list, indexed by row position; the edit handler changes these objects in
     * place before they are saved.
     */
    private ArrayList<PedidoProduto> pedidoProdutos;
    private Empresa empresa;
    /**
     * Open database connection passed to both DAOs, so every read and write from this adapter goes
     * through the same connection.
     */
    private SQLiteDatabase con;
    private Pedido pedido;
    private PedidoDAO pedidoDAO;
    private ProdutoDAO produtoDAO;
    /**
     * Same object as context, cast once so the handlers can call alimentarLista and hide the
     * keyboard.
     */
    private Activity activity;

    /**
     * The context must be an Activity, or the cast below throws. The refresh calls later cast it
     * to PedidoVendaProdutoAdicionadoNewActivity, so in practice it must be that activity.
     */
    public AdapterPedidoProdutoAdicionado(Context context, ArrayList<PedidoProduto> pedidoProdutos, Empresa empresa, SQLiteDatabase con, Pedido pedido) {
        this.context = context;
        this.pedidoProdutos = pedidoProdutos;
        this.empresa = empresa;
        this.con = con;
        this.pedido = pedido;
        this.pedidoDAO = new PedidoDAO(context, empresa, con);
        this.produtoDAO = new ProdutoDAO(context, empresa, con);
        this.activity = (Activity) context;
    }

    public int getCount() {
        return this.pedidoProdutos.size();
    }

    public Object getItem(int position) {
        return this.pedidoProdutos.get(position);
    }

    /**
     * Uses the order item's database id as the row id instead of the position.
     */
    public long getItemId(int position) {
        return this.pedidoProdutos.get(position).getIdPedidoProduto();
    }

    /**
     * Inflates a new row on every call rather than reusing the view passed in, so each row's
     * listeners capture this position's item and product. If loading the product or setting up the
     * row throws, an alert is shown and the partly filled view is still returned.
     */
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater layoutInflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflate.inflate(R.layout.adapter_pedido_produto, null);

        final PedidoProduto pedidoProduto = this.pedidoProdutos.get(position);

        try {

            // The third argument is true only when the order's sale type is "A"; the product is
            // read again each time the row is built.
            final Produto produto = this.produtoDAO.obterProduto(pedidoProduto.getIdProdutoLocal(), this.pedido.getIdEntidadeLocal(), "A".equals(this.pedido.getInTipoVenda()), false);

            holder = new ViewHolder();
            holder.tv_adapter_pedido_produto_produto = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_produto);
            holder.tv_adapter_pedido_produto_valor_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_valor);
            holder.tv_adapter_pedido_produto_valor = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_valor);
            holder.tv_adapter_pedido_produto_quantidade = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_quantidade);
            holder.tv_adapter_pedido_produto_unidade = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_unidade);
            holder.tv_adapter_pedido_produto_desc_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_desc_texto);
            holder.tv_adapter_pedido_produto_subtotal = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_subtotal);
            // The subtotal line stays hidden in the layout unless it is turned on here for added
            // items.
            holder.tv_adapter_pedido_produto_subtotal.setVisibility(View.VISIBLE);
            holder.et_adapter_pedido_produto_valor = (EditText) view.findViewById(R.id.et_adapter_pedido_produto_valor);
            holder.et_adapter_pedido_produto_quantidade = (EditText) view.findViewById(R.id.et_adapter_pedido_produto_quantidade);
            holder.et_adapter_pedido_produto_desc = (EditText) view.findViewById(R.id.et_adapter_pedido_produto_desc);
            holder.im_adapter_pedido_produto_adicionar_alterar = (ImageButton) view.findViewById(R.id.im_adapter_pedido_produto_adicionar_alterar);
            // The add button doubles as an edit button in this list, so it gets the edit icon.
            holder.im_adapter_pedido_produto_adicionar_alterar.setImageResource(R.drawable.ic_editar);
            holder.im_adapter_pedido_produto_remover = (ImageButton) view.findViewById(R.id.im_adapter_pedido_produto_remover);
            holder.im_adapter_pedido_produto_remover.setVisibility(View.VISIBLE);

            // Discount input is masked to 4 decimal places, matching how it is formatted below and
            // in alterarPedidoProduto.
            holder.et_adapter_pedido_produto_desc.addTextChangedListener(new MascaraValor(holder.et_adapter_pedido_produto_desc, "NUMERO", 4));
            // Quantity uses the company's quantity decimal places only when the product can be
            // sold in fractions ("S"); otherwise it is masked to whole numbers.
            holder.et_adapter_pedido_produto_quantidade.addTextChangedListener(new MascaraValor(holder.et_adapter_pedido_produto_quantidade, "NUMERO", "S".equals(produto.getInVendaFracionada()) ? this.empresa.getQtdeCasasDecimaisQtde() : 0));
            holder.et_adapter_pedido_produto_valor.addTextChangedListener(new MascaraValor(holder.et_adapter_pedido_produto_valor, "NUMERO", empresa.getQtdeCasasDecimaisValor()));
            // Selecting all text on focus lets the user type a new number over the formatted value
            // without clearing it first.
            holder.et_adapter_pedido_produto_desc.setSelectAllOnFocus(true);
            holder.et_adapter_pedido_produto_quantidade.setSelectAllOnFocus(true);
            holder.et_adapter_pedido_produto_valor.setSelectAllOnFocus(true);

            holder.tv_adapter_pedido_produto_estoque = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_estoque);
            holder.tv_adapter_pedido_produto_estoque_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_estoque_texto);
            // Stock is not shown for items already in the order, but the views stay INVISIBLE
            // rather than GONE, so they still take up layout space.
            holder.tv_adapter_pedido_produto_estoque.setVisibility(View.INVISIBLE);
            holder.tv_adapter_pedido_produto_estoque_texto.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_estoque.getLayoutParams();
            params.addRule(RelativeLayout.BELOW);
            holder.tv_adapter_pedido_produto_estoque.setLayoutParams(params);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_estoque_texto.getLayoutParams();
            params1.addRule(RelativeLayout.BELOW);
            holder.tv_adapter_pedido_produto_estoque_texto.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.im_adapter_pedido_produto_adicionar_alterar.getLayoutParams();
            holder.im_adapter_pedido_produto_adicionar_alterar.setLayoutParams(params2);
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) holder.im_adapter_pedido_produto_remover.getLayoutParams();
            holder.im_adapter_pedido_produto_remover.setLayoutParams(params3);

            holder.tv_adapter_pedido_produto_produto.setText(produto.getDsDescricaoComercial());
            holder.tv_adapter_pedido_produto_desc_max = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_desc_max);
            holder.tv_adapter_pedido_produto_desc_max_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_desc_max_texto);
            holder.tv_adapter_pedido_produto_informativo = (TextView) view.findViewById(R.id.tv_adapter_pedido_produto_informativo);
            // The maximum discount is always shown with 2 decimals, while the discount field uses
            // 4.
            holder.tv_adapter_pedido_produto_desc_max.setText(Util.formatarNumero(produto.getVlDescMax(), 2) + "%");
            RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_desc_max_texto.getLayoutParams();
            // Places the maximum-discount label and value under the product name.
            params4.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
            holder.tv_adapter_pedido_produto_desc_max_texto.setLayoutParams(params4);
            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_desc_max.getLayoutParams();
            params5.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_produto_produto);
            holder.tv_adapter_pedido_produto_desc_max.setLayoutParams(params5);
            // The same unit price fills both the read-only money text and the editable field; only
            // one of them is made visible further down.
            holder.tv_adapter_pedido_produto_valor.setText(Util.formatarDinheiro(pedidoProduto.getVlUnidade(), this.empresa.getQtdeCasasDecimaisValor()));
            holder.et_adapter_pedido_produto_valor.setText(Util.formatarNumero(pedidoProduto.getVlUnidade(), this.empresa.getQtdeCasasDecimaisValor()));
            holder.et_adapter_pedido_produto_quantidade.setText(Util.formatarNumero(pedidoProduto.getQtde(), "S".equals(produto.getInVendaFracionada()) ? this.empresa.getQtdeCasasDecimaisQtde() : 0));
            holder.tv_adapter_pedido_produto_unidade.setText(produto.getDsUnidade());
            holder.et_adapter_pedido_produto_desc.setText(Util.formatarNumero(pedidoProduto.getVlDesconto(), 4));
            // Gross total before discount; the discount is a percentage of this amount.
            double vlTotalBruto = pedidoProduto.getQtde() * pedidoProduto.getVlUnidade();
            // Example: quantity 3, unit price 10.00 and discount 5 give a gross of 30.00 and a
            // subtotal of 30.00 - 5 * 30.00 / 100 = 28.50.
            holder.tv_adapter_pedido_produto_subtotal.setText("SubTotal: "+Util.formatarDinheiro(vlTotalBruto - (pedidoProduto.getVlDesconto() * vlTotalBruto / 100), this.empresa.getQtdeCasasDecimaisValor()));

            // A promotion id above zero marks a promotional item, whose discount cannot be edited
            // here. It is shown as text with a "Produto em Promoção" note instead of the input.
            if(pedidoProduto.getIdPromocao() > 0){
                holder.tv_adapter_pedido_produto_desc_texto.setVisibility(View.INVISIBLE);
                holder.et_adapter_pedido_produto_desc.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_informativo.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_desc_max_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_desc_max.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_informativo.setText("Desc.: "+ Util.formatarNumero(pedidoProduto.getVlDesconto(), 4) + "%\nProduto em Promoção");

                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_subtotal.getLayoutParams();
                holder.tv_adapter_pedido_produto_subtotal.setLayoutParams(params6);
                RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_desc_max_texto.getLayoutParams();
                params7.addRule(RelativeLayout.BELOW);
                // Top margin of 15 pixels once the maximum-discount views move out of their place
                // under the product name.
                params7.setMargins(params7.leftMargin, 5 * 3, params7.rightMargin, params7.bottomMargin);
                holder.tv_adapter_pedido_produto_desc_max_texto.setLayoutParams(params7);
                RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_desc_max.getLayoutParams();
                params8.addRule(RelativeLayout.BELOW);
                params8.setMargins(params8.leftMargin, 5 * 3, params8.rightMargin, params8.bottomMargin);
                holder.tv_adapter_pedido_produto_desc_max.setLayoutParams(params8);

            }else {

                // A maximum increase above zero lets the salesperson type a new unit price, so the
                // editable price field replaces the read-only one and the quantity row moves below
                // it.
                if(this.empresa.getVlAcrescimoMaxProduto() > 0){

                    holder.tv_adapter_pedido_produto_valor.setVisibility(View.INVISIBLE);
                    holder.et_adapter_pedido_produto_valor.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams qtd_params = (RelativeLayout.LayoutParams) holder.et_adapter_pedido_produto_quantidade.getLayoutParams();
                    qtd_params.addRule(RelativeLayout.BELOW, R.id.et_adapter_pedido_produto_valor);
                    holder.et_adapter_pedido_produto_quantidade.setLayoutParams(qtd_params);

                    RelativeLayout.LayoutParams qtd_texto_params = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_quantidade.getLayoutParams();
                    qtd_texto_params.addRule(RelativeLayout.BELOW, R.id.et_adapter_pedido_produto_valor);
                    holder.tv_adapter_pedido_produto_quantidade.setLayoutParams(qtd_texto_params);
                }

                // Items priced by the customer's price table keep that table's discount, so the
                // discount input and maximum-discount views are hidden and the discount is shown
                // as read-only text.
                if("S".equals(pedidoProduto.getInTabelaPreco())){

                    holder.et_adapter_pedido_produto_desc.setVisibility(View.INVISIBLE);
                    holder.tv_adapter_pedido_produto_desc_texto.setVisibility(View.INVISIBLE);

                    holder.tv_adapter_pedido_produto_desc_max_texto.setVisibility(View.INVISIBLE);
                    holder.tv_adapter_pedido_produto_desc_max.setVisibility(View.INVISIBLE);

                    holder.tv_adapter_pedido_produto_informativo.setVisibility(View.VISIBLE);
                    holder.tv_adapter_pedido_produto_informativo.setText("Desc.: "+ Util.formatarNumero(pedidoProduto.getVlDesconto(), 4) + "%\nDesconto da Tabela de Preços do Cliente");

                    RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_subtotal.getLayoutParams();
                    holder.tv_adapter_pedido_produto_subtotal.setLayoutParams(params6);
                    RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_desc_max_texto.getLayoutParams();
                    params7.addRule(RelativeLayout.BELOW);
                    params7.setMargins(params7.leftMargin, 5*3, params7.rightMargin, params7.bottomMargin);
                    holder.tv_adapter_pedido_produto_desc_max_texto.setLayoutParams(params7);
                    RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_produto_desc_max.getLayoutParams();
                    params8.addRule(RelativeLayout.BELOW);
                    params8.setMargins(params8.leftMargin, 5*3, params8.rightMargin, params8.bottomMargin);
                    holder.tv_adapter_pedido_produto_desc_max.setLayoutParams(params8);

                }
            }

            // Removal asks for confirmation first. The dialog cannot be dismissed with back or by
            // tapping outside, so only Cancelar or Remover closes it.
            holder.im_adapter_pedido_produto_remover.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Confirma a remoção?");
                        builder.setCancelable(false);
                        builder.setTitle(produto.getIdProduto() + " - " + produto.getDsDescricaoComercial());
                        builder.setNegativeButton("Cancelar", null);

                        builder.setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Deletes the item through the DAO; the list reload below is
                                    // what takes the row off the screen.
                                    pedidoDAO.removerPedidoProduto(pedidoProduto);

                                    Toast.makeText(context, "Produto Removido", Toast.LENGTH_SHORT).show();

                                    ((PedidoVendaProdutoAdicionadoNewActivity) activity).alimentarLista();
                                    Util.esconderTeclado(activity, context);
                                } catch (Exception e) {
                                    // A failed removal only shows an alert, and the list is not
                                    // reloaded.
                                    Util.alerta(context, e.getMessage(), false);
                                }
                            }
                        });

                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.alerta(context, e.getMessage(), false);
                    }
                }
            });

            // Reads the edited fields, derives quantity, unit price and discount, writes them into
            // the item object and calls alterarPedidoProduto to check and save them. Any exception
            // thrown along the way ends in the alert at the bottom, and by then the item may
            // already hold the new values.
            holder.im_adapter_pedido_produto_adicionar_alterar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        double qtde = 0;
                        // -1 means keep the current unit price; it stays -1 unless a higher price
                        // is typed.
                        double valor = -1;
                        double desconto = 0;
                        // Local copy of the price-table flag, which is cleared below if the user
                        // changes the price.
                        boolean inTabelaPreco = "S".equals(pedidoProduto.getInTabelaPreco());

                        try {
                            qtde = Util.toNumber(holder.et_adapter_pedido_produto_quantidade.getText().toString()).doubleValue();
                        } catch (Exception e) {
                            // Replaces the parse error with a readable message that the outer
                            // catch shows as an alert.
                            throw new Exception("Quantidade inválida");
                        }

                        // For products with quantity control, the quantity must be a multiple of
                        // the product's unit multiple. Both numbers are scaled to integers before
                        // the modulo so that fractional values can be compared.
                        if ("S".equals(produto.getInControleQuantidade())) {
                            // Example: fractional sale with 2 quantity decimals and multiple 0.5
                            // give 250 % 50 = 0 for 2.5, which is kept, but 230 % 50 = 30 for 2.3,
                            // which is adjusted. Without fractional sale the scale is 1, so 7
                            // against a multiple of 3 gives 7 % 3 = 1 and is adjusted.
                            if(Math.round(qtde * Math.pow(10, "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)) %
                                    Math.round(produto.getQtdUnidadeMultiplo() * Math.pow(10, "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)) != 0){
                                qtde = Util.proximoMultiplo(qtde, produto.getQtdUnidadeMultiplo());
                                // The alert only tells the user about the change; processing goes
                                // on with the adjusted quantity.
                                Util.alerta(context, "O sistema atribuiu a quantidade que é múltipla de " +
                                        Util.formatarNumero(produto.getQtdUnidadeMultiplo(), "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0) + ".", false);
                            }
                        }

                        // Only non-promotional items can change price and discount. Promotional
                        // items go to the else branch and update only their quantity.
                        if (pedidoProduto.getIdPromocao() == 0) {

                            double vlUnidadeAtual = pedidoProduto.getVlUnidade();

                            // The typed price is read only when the company allows an increase,
                            // which is also when that field is visible.
                            if (empresa.getVlAcrescimoMaxProduto() > 0) {
                                String valorProduto = holder.et_adapter_pedido_produto_valor.getText().toString();

                                try {
                                    valor = Util.toNumber(valorProduto).doubleValue();
                                } catch (Exception e) {
                                    throw new Exception("Valor inválido");
                                }

                                // An unchanged price skips all of this, leaving the discount at 0
                                // so that it is read from the discount field below.
                                if (valor != vlUnidadeAtual) {
                                    // Changing the price drops the price-table discount, so the
                                    // item becomes a normal item and its discount is rebuilt from
                                    // the new price.
                                    if (inTabelaPreco) {
                                        Toast.makeText(context, "O valor do Produto foi alterado. Foi perdido o desconto da Tabela de Preços", Toast.LENGTH_SHORT).show();
                                        inTabelaPreco = false;
                                        desconto = 0;
                                    }
                                    // A lower price is stored as a discount on the old price
                                    // instead of a new price. Example: old 20.00 and typed 18.00
                                    // give 100 - 18 * 100 / 20 = 10, so the unit price stays 20.00
                                    // with a 10% discount, and valor goes back to -1.
                                    if (valor < pedidoProduto.getVlUnidade()) {
                                        desconto = 100 - (valor * 100 / pedidoProduto.getVlUnidade());
                                        valor = -1;
                                    } else {
                                        // A higher price becomes the new unit price only within
                                        // the allowed increase. Example: old 20.00 and typed 22.00
                                        // give (100 - 110) * -1 = 10% over; with a 5% limit this
                                        // throws.
                                        if ((100 - (valor * 100 / pedidoProduto.getVlUnidade())) * -1 > empresa.getVlAcrescimoMaxProduto()) {
                                            throw new Exception("Acréscimo permitido: " + Util.formatarNumero(empresa.getVlAcrescimoMaxProduto(), 4) + "%");
                                        }
                                    }
                                }
                            }

                            // Without increase rights the discount comes from the discount field
                            // only when the product allows a discount and is not on the price
                            // table. Price-table items keep their stored discount, and all other
                            // items end with 0.
                            if (empresa.getVlAcrescimoMaxProduto() == 0) {
                                if (produto.getVlDescMax() > 0 && !inTabelaPreco) {

                                    String descontoProduto = holder.et_adapter_pedido_produto_desc.getText().toString();

                                    try {
                                        desconto = Util.toNumber(descontoProduto).doubleValue();
                                    } catch (Exception e) {
                                        throw new Exception("Desconto inválido");
                                    }

                                } else {
                                    if (inTabelaPreco) {
                                        desconto = pedidoProduto.getVlDesconto();
                                    }
                                }
                            } else {
                                // With increase rights the discount is read only when the price
                                // step left it at 0. A discount derived from a lower price
                                // therefore takes precedence over the discount field.
                                if (empresa.getVlAcrescimoMaxProduto() > 0 && desconto == 0) {

                                    if (produto.getVlDescMax() > 0 && !inTabelaPreco) {

                                        String descontoProduto = holder.et_adapter_pedido_produto_desc.getText().toString();

                                        try {
                                            desconto = Util.toNumber(descontoProduto).doubleValue();
                                        } catch (Exception e) {
                                            throw new Exception("Desconto inválido");
                                        }

                                    } else {
                                        if (inTabelaPreco) {
                                            desconto = pedidoProduto.getVlDesconto();
                                        }
                                    }
                                }
                            }

                            pedidoProduto.setQtde(qtde);
                            // Applies the typed price only when it was kept as a higher price;
                            // otherwise the stored unit price stays.
                            pedidoProduto.setVlUnidade(valor != -1 ? valor : pedidoProduto.getVlUnidade());
                            pedidoProduto.setVlDesconto(desconto);
                            // Saves the possibly cleared price-table flag, which
                            // alterarPedidoProduto reads to decide whether the maximum discount
                            // applies.
                            pedidoProduto.setInTabelaPreco(inTabelaPreco ? "S" : "N");

                            alterarPedidoProduto(pedidoProduto, produto);

                        } else {
                            pedidoProduto.setQtde(qtde);

                            // Promotional items are saved with only the new quantity; their price
                            // and discount are not touched.
                            alterarPedidoProduto(pedidoProduto, produto);
                        }

                        // Shows the values now held in the item, including an adjusted multiple or
                        // a discount replaced in alterarPedidoProduto, in the same format used
                        // when the row was built.
                        holder.et_adapter_pedido_produto_quantidade.setText(Util.formatarNumero(pedidoProduto.getQtde(), "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0));
                        holder.et_adapter_pedido_produto_valor.setText(Util.formatarNumero(pedidoProduto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
                        holder.et_adapter_pedido_produto_desc.setText(Util.formatarNumero(pedidoProduto.getVlDesconto(), 4));

                    } catch (Exception e) {
                        // Invalid input or a refused increase lands here, and the user only sees
                        // the message of the exception.
                        e.printStackTrace();
                        Util.alerta(context, e.getMessage(), false);
                    }
                }
            });

            // Keeps the holder on the row view; getView does not read it back because it builds a
            // new row every time.
            view.setTag(holder);

        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(context, e.getMessage(), false);
        }

        return view;
    }

    /**
     * Checks the item's discount, lets the DAO cap it to the salesperson's limit, requires a
     * positive quantity, saves through PedidoDAO and reloads the list. Every exception from the
     * body is caught below and shown as an alert, so the caller never sees a failure, and the item
     * object keeps whatever values it had when the check failed.
     */
    public void alterarPedidoProduto(PedidoProduto pedidoProduto, Produto produto) throws Exception {
        try {

            // The product's maximum discount applies only outside the price table. Example: a 10%
            // maximum and a 12% discount on a normal item throw "Desconto Máx. Permitido:
            // 10,0000%"-style text, formatted by Util.
            if (pedidoProduto.getVlDesconto() > produto.getVlDescMax() && !"S".equals(pedidoProduto.getInTabelaPreco()))
                throw new Exception("Desconto Máx. Permitido: " + Util.formatarNumero(produto.getVlDescMax(), 4) + "%");


            String msg = "";

            // Promotional items skip the salesperson check and keep their discount as stored.
            if (pedidoProduto.getIdPromocao() == 0) {

                try {

                    // Sends the item's ids, discount, unit price and quantity to the DAO and gets
                    // back a discount; if it differs, it replaces the item's discount before
                    // saving.
                    double desconto = this.pedidoDAO.verificarDescontoVendedor(pedidoProduto.getIdPedido(), pedidoProduto.getIdProdutoLocal(),
                            pedidoProduto.getIdPedidoProduto(), pedidoProduto.getVlDesconto(), pedidoProduto.getVlUnidade(), pedidoProduto.getQtde());

                    if (desconto != pedidoProduto.getVlDesconto()) {
                        pedidoProduto.setVlDesconto(desconto);

                        // A returned discount of 0 means the item is saved with no discount, and
                        // the message tells the user so.
                        if (pedidoProduto.getVlDesconto() == 0) {
                            msg = "Sem limite para descontos.\nO produto foi adicionado sem o desconto.";
                        } else {
                            msg = "O desconto máx permitido do vendedor é de " + Util.formatarNumero(pedidoProduto.getVlDesconto(), 4) + "%\nO produto foi alterado com este desconto.";
                        }
                    }
                } catch(Exception e){
                    throw e;
                }
            }

            // Quantity is checked only after the discount step, so a zero or negative quantity
            // still reaches the DAO check before it is refused.
            if (pedidoProduto.getQtde() > 0) {

                // The DAO reports a failed update by returning false, which is turned into a retry
                // message.
                if (!((pedidoDAO.alterarPedidoProduto(pedidoProduto)))) {

                    throw new Exception("Não consegui alterar o produto, tente novamente.");

                } else {

                    ((PedidoVendaProdutoAdicionadoNewActivity) this.activity).alimentarLista();

                    // A message from the discount adjustment is shown in place of the plain
                    // success toast.
                    if(msg.trim().length() > 0){
                        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.context, "Produto Alterado", Toast.LENGTH_SHORT).show();
                    }
                    Util.esconderTeclado(this.activity, this.context);
                }
            } else {
                throw new Exception("A Quantidade deve ser maior que zero.");
            }
        } catch (Exception e) {
            // The message shown is whichever exception message reached here, so new checks should
            // throw with readable text.
            Util.alerta(this.context, e.getMessage(), false);
        }
    }

    /**
     * Holds the views of one row so the click listeners created in getView can read and rewrite
     * its fields.
     */
    static class ViewHolder {

        /**
         * Some of these are filled in getView; tv_adapter_pedido_produto_valor_de is never
         * assigned here.
         */
        protected TextView tv_adapter_pedido_produto_produto, tv_adapter_pedido_produto_valor, tv_adapter_pedido_produto_quantidade, tv_adapter_pedido_produto_unidade, tv_adapter_pedido_produto_subtotal, tv_adapter_pedido_produto_desc_max_texto,
                tv_adapter_pedido_produto_desc_max, tv_adapter_pedido_produto_estoque, tv_adapter_pedido_produto_estoque_texto, tv_adapter_pedido_produto_desc_texto, tv_adapter_pedido_produto_informativo, tv_adapter_pedido_produto_valor_texto, tv_adapter_pedido_produto_valor_de;
        protected ImageButton im_adapter_pedido_produto_remover, im_adapter_pedido_produto_adicionar_alterar;
        protected EditText et_adapter_pedido_produto_valor, et_adapter_pedido_produto_quantidade, et_adapter_pedido_produto_desc;
    }
}
