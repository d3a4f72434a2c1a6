/*
 * Shows the products already added to a sales order as RecyclerView rows, and lets the user edit a
 * row's quantity, unit price and discount, remove the product, or view its lots. For each row,
 * onBindViewHolder reloads the Produto through ProdutoDAO, computes the subtotal and net unit
 * price, and sets which views are visible from the promotion, price-table, fractional-sale and
 * company flags. The edit button reads the visible fields, snaps the quantity to the product's
 * multiple, turns a lowered price into a percentage discount, and recalculates IPI through
 * calcularIpi. It then hands the row to alterarPedidoProduto, which checks discount limits, saves
 * through PedidoDAO and asks the hosting activity to rebuild the list. Removing and saving cast
 * the context to PedidoVendaProdutoAdicionadoNewActivity, so the adapter must be created from that
 * activity.
 */
package seldalia.xprocessmobile.listas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Adapter whose rows edit PedidoProduto objects in place; the in-memory objects are changed before
 * the database write, so a failed save can leave a row's object out of step with the database
 * until the list is rebuilt.
 */
public class AdapterRecyclerViewPedidoProdutoAdicionado extends RecyclerView.Adapter<AdapterRecyclerViewPedidoProdutoAdicionado.ViewHolder> {
    private Context context;
    private Activity activity;
    /**
     * Replaced in the constructor by the caller's list; the adapter reads from that list by
     * position and never adds to or removes from it.
     */
    private ArrayList<PedidoProduto> pedidoProdutos = new ArrayList();
    /**
     * Single database connection shared by both DAOs built in the constructor.
     */
    private SQLiteDatabase con;
    private Empresa empresa;
    private Pedido pedido;
    private PedidoDAO pedidoDAO;
    private ProdutoDAO produtoDAO;

    /**
     * Company switches read once in the constructor from "S" values; later changes to the Empresa
     * object are not seen by this adapter.
     */
    private boolean inExibeDescontoMaximo,
            isConsiderarIpiBaseCalculoIcms,
            isExibeIpiVenda;


    /**
     * Caches every view of one row; the Empresa is needed only to give the input masks their
     * decimal places.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_adapter_pedido_produto_adicionado_produto,
                tv_adapter_pedido_produto_adicionado_desc_max,
                tv_adapter_pedido_produto_adicionado_valor_texto,
                tv_adapter_pedido_produto_adicionado_valor,
                tv_adapter_pedido_produto_adicionado_quantidade,
                tv_adapter_pedido_produto_adicionado_unidade,
                tv_adapter_pedido_produto_adicionado_desc_texto,
                tv_adapter_pedido_produto_adicionado_valor_de,
                tv_adapter_pedido_produto_adicionado_informativo,
                tv_adapter_pedido_produto_adicionado_desc_max_texto,
                tv_adapter_pedido_produto_adicionado_subtotal,
                tv_adapter_pedido_produto_adicionado_icms_subst_texto,
                tv_adapter_pedido_produto_adicionado_icms_subst,
                tv_adapter_pedido_produto_adicionado_cod_fornecedor_texto,
                tv_adapter_pedido_produto_adicionado_cod_fornecedor,
                tv_adapter_pedido_produto_adicionado_peso,
                tv_adapter_pedido_produto_adicionado_vl_peso,
                tv_adapter_pedido_produto_adicionado_vl_liquido_unitario,
                tv_adapter_pedido_produto_adicionado_ipi_texto,
                tv_adapter_pedido_produto_adicionado_ipi;

        /**
         * Only one of the two quantity fields is visible per row, chosen in onBindViewHolder from
         * the product's fractional-sale flag, and the edit handler reads whichever one is visible.
         */
        public EditText et_adapter_pedido_produto_adicionado_valor,
                et_adapter_pedido_produto_adicionado_quantidade,   // edit text para produtos com fracionamento NAO
                et_adapter_pedido_produto_adicionado_quantidade_fracionado,  // edit text para produtos com fracionamento SIM
                et_adapter_pedido_produto_adicionado_desc;
        public ImageButton
                im_adapter_pedido_produto_adicionado_adicionar_alterar,
                im_adapter_pedido_produto_adicionado_remover,
                ib_adapter_pedido_produto_adicionado_lote;

        public ViewHolder(View v, Empresa empresa) {
            super(v);
            tv_adapter_pedido_produto_adicionado_produto = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_produto);
            tv_adapter_pedido_produto_adicionado_desc_max = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_desc_max);
            tv_adapter_pedido_produto_adicionado_valor_texto = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_valor);
            tv_adapter_pedido_produto_adicionado_valor = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_valor);
            tv_adapter_pedido_produto_adicionado_quantidade = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_quantidade);
            tv_adapter_pedido_produto_adicionado_unidade = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_unidade);
            tv_adapter_pedido_produto_adicionado_desc_texto = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_desc_texto);
            tv_adapter_pedido_produto_adicionado_valor_de = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_valor_de);
            tv_adapter_pedido_produto_adicionado_informativo = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_informativo);
            tv_adapter_pedido_produto_adicionado_desc_max_texto = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_desc_max_texto);
            tv_adapter_pedido_produto_adicionado_subtotal = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_subtotal);
            tv_adapter_pedido_produto_adicionado_icms_subst_texto = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_icms_subst_texto);
            tv_adapter_pedido_produto_adicionado_icms_subst = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_icms_subst);
            tv_adapter_pedido_produto_adicionado_cod_fornecedor_texto = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_cod_fornecedor_texto);
            tv_adapter_pedido_produto_adicionado_cod_fornecedor = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_cod_fornecedor);
            tv_adapter_pedido_produto_adicionado_peso = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_peso);
            tv_adapter_pedido_produto_adicionado_vl_peso = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_vl_peso);
            tv_adapter_pedido_produto_adicionado_vl_liquido_unitario = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_vl_liquido_unitario);
            tv_adapter_pedido_produto_adicionado_ipi_texto = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_ipi_texto);
            tv_adapter_pedido_produto_adicionado_ipi = (TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_ipi);
            et_adapter_pedido_produto_adicionado_valor = (EditText) v.findViewById(R.id.et_adapter_pedido_produto_adicionado_valor);
            et_adapter_pedido_produto_adicionado_quantidade = (EditText) v.findViewById(R.id.et_adapter_pedido_produto_adicionado_quantidade);
            et_adapter_pedido_produto_adicionado_quantidade_fracionado = (EditText) v.findViewById(R.id.et_adapter_pedido_produto_adicionado_quantidade_fracionado);
            et_adapter_pedido_produto_adicionado_desc = (EditText) v.findViewById(R.id.et_adapter_pedido_produto_adicionado_desc);
            im_adapter_pedido_produto_adicionado_adicionar_alterar = (ImageButton) v.findViewById(R.id.im_adapter_pedido_produto_adicionado_adicionar_alterar);
            im_adapter_pedido_produto_adicionado_remover = (ImageButton) v.findViewById(R.id.im_adapter_pedido_produto_adicionado_remover);
            ib_adapter_pedido_produto_adicionado_lote = (ImageButton) v.findViewById(R.id.ib_adapter_pedido_produto_adicionado_lote);

            // Masks give the discount 4 decimal places and give quantity and price the company's
            // own decimal settings; the whole-number quantity field gets no mask.
            et_adapter_pedido_produto_adicionado_desc.addTextChangedListener(new MascaraValor(et_adapter_pedido_produto_adicionado_desc, "NUMERO", 4));
            et_adapter_pedido_produto_adicionado_quantidade_fracionado.addTextChangedListener(new MascaraValor(et_adapter_pedido_produto_adicionado_quantidade_fracionado, "NUMERO", empresa.getQtdeCasasDecimaisQtde()));
            et_adapter_pedido_produto_adicionado_valor.addTextChangedListener(new MascaraValor(et_adapter_pedido_produto_adicionado_valor, "NUMERO", empresa.getQtdeCasasDecimaisValor()));
            // Selecting all on focus lets a typed value replace the current one instead of being
            // appended to it.
            et_adapter_pedido_produto_adicionado_desc.setSelectAllOnFocus(true);
            et_adapter_pedido_produto_adicionado_quantidade.setSelectAllOnFocus(true);
            et_adapter_pedido_produto_adicionado_quantidade_fracionado.setSelectAllOnFocus(true);
            et_adapter_pedido_produto_adicionado_valor.setSelectAllOnFocus(true);
        }
    }

    /**
     * The context must be an Activity, because it is cast at construction, and must be the order
     * activity for the remove and save callbacks.
     */
    public AdapterRecyclerViewPedidoProdutoAdicionado(
            Context context,
            ArrayList<PedidoProduto> pedidoProdutos,
            Empresa empresa,
            SQLiteDatabase con,
            Pedido pedido) {
        this.context = context;
        this.pedidoProdutos = pedidoProdutos;
        this.empresa = empresa;
        this.con = con;
        this.pedido = pedido;
        // Both DAOs share this context, company and connection, so they read and write the same
        // database the caller opened.
        this.pedidoDAO = new PedidoDAO(context, empresa, con);
        this.produtoDAO = new ProdutoDAO(context, empresa, con);
        this.activity = (Activity) context;
        // Only the exact string "S" turns a switch on; any other value, null included, leaves it
        // off.
        this.inExibeDescontoMaximo = "S".equals(empresa.getInExibeDescontoMaximo());
        this.isExibeIpiVenda = "S".equals(empresa.getInExibirIpiVenda());
        this.isConsiderarIpiBaseCalculoIcms = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcms());
    }

    @Override
    public AdapterRecyclerViewPedidoProdutoAdicionado.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated without attaching it to the parent, because RecyclerView adds row
        // views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_pedido_produto_adicionado, viewGroup, false);
        ViewHolder vh = new ViewHolder(v, empresa);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any failure while binding ends in an alert, and the row may be left partly filled.
        try {
            final PedidoProduto pedidoProduto = pedidoProdutos.get(position);
            // The product is queried again on every bind, using the order's entity and whether the
            // order's sale type is "A", so shown prices and flags match the database at bind time.
            final Produto produto = produtoDAO.obterProduto(pedidoProduto.getIdProdutoLocal(), pedido.getIdEntidadeLocal(), "A".equals(pedido.getInTipoVenda()), false);
            holder.tv_adapter_pedido_produto_adicionado_produto.setText(produto.getIdProduto() + " - " + produto.getDsDescricaoComercial());
            // The maximum discount is always shown with 2 decimals, whatever the company's decimal
            // settings.
            holder.tv_adapter_pedido_produto_adicionado_desc_max.setText(Util.formatarNumero(produto.getVlDescMax(), 2) + "%");
            // The read-only price label is used for promotion rows, and the editable field below
            // it for all other rows; both get the same value.
            holder.tv_adapter_pedido_produto_adicionado_valor.setText(Util.formatarDinheiro(pedidoProduto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
            holder.et_adapter_pedido_produto_adicionado_valor.setText(Util.formatarNumero(pedidoProduto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
            // Both quantity fields are filled, whole-number and fractional; the one that does not
            // apply is hidden further down.
            holder.et_adapter_pedido_produto_adicionado_quantidade.setText(Util.formatarNumero(pedidoProduto.getQtde(), 0));
            holder.et_adapter_pedido_produto_adicionado_quantidade_fracionado.setText(Util.formatarNumero(pedidoProduto.getQtde(), empresa.getQtdeCasasDecimaisQtde()));
            holder.tv_adapter_pedido_produto_adicionado_unidade.setText(produto.getDsUnidade());
            holder.et_adapter_pedido_produto_adicionado_desc.setText(Util.formatarNumero(pedidoProduto.getVlDesconto(), 4));
            // Gross value is quantity times unit price, rounded to the company's value decimals;
            // e.g. 3 × 10.50 = 31.50.
            double vlBruto = Util.arredondarValor((pedidoProduto.getQtde() * pedidoProduto.getVlUnidade()), empresa.getQtdeCasasDecimaisValor());
            // The discount is a percentage of the gross value, rounded to 2 decimals; e.g. 10% of
            // 31.50 = 3.15.
            double vlDesconto = Util.arredondarValor((pedidoProduto.getVlDesconto() * vlBruto) / 100, 2);
            double vlIpi = 0;

            // The stored IPI enters the totals only when one of the two IPI switches is on;
            // otherwise it is treated as zero.
            if (isConsiderarIpiBaseCalculoIcms || isExibeIpiVenda) {
                vlIpi = pedidoProduto.getVlIpi();
            }

            // The subtotal is gross minus discount plus ICMS-ST plus IPI; with the numbers above
            // and no taxes, 31.50 − 3.15 = 28.35.
            holder.tv_adapter_pedido_produto_adicionado_subtotal.setText("SubTotal: " + Util.formatarDinheiro((vlBruto - vlDesconto) + pedidoProduto.getVlIcmsSubst() + vlIpi, empresa.getQtdeCasasDecimaisValor()));
            // The net unit price divides that subtotal by the quantity; e.g. 28.35 / 3 = 9.45.
            holder.tv_adapter_pedido_produto_adicionado_vl_liquido_unitario.setText("Valor Líq. Unitário: " + Util.formatarDinheiro(((vlBruto - vlDesconto) + pedidoProduto.getVlIcmsSubst() + vlIpi) / pedidoProduto.getQtde(), empresa.getQtdeCasasDecimaisValor()));
            // Views whose visibility depends on the row are reset here first, because recycled
            // holders still carry the previous row's state.
            holder.et_adapter_pedido_produto_adicionado_valor.setVisibility(View.VISIBLE);
            holder.et_adapter_pedido_produto_adicionado_desc.setVisibility(View.VISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_informativo.setVisibility(View.INVISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_desc_max.setVisibility(inExibeDescontoMaximo ? View.VISIBLE : View.INVISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_desc_max_texto.setVisibility(inExibeDescontoMaximo ? View.VISIBLE : View.INVISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_informativo.setText("");
            holder.et_adapter_pedido_produto_adicionado_quantidade.setVisibility(View.VISIBLE);
            holder.et_adapter_pedido_produto_adicionado_quantidade_fracionado.setVisibility(View.VISIBLE);

            // The supplier code and its label appear only when the code is not blank after
            // trimming.
            if (!produto.getCdFornecedor().trim().isEmpty()) {
                holder.tv_adapter_pedido_produto_adicionado_cod_fornecedor_texto.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_cod_fornecedor.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_cod_fornecedor.setText(produto.getCdFornecedor());
            } else {
                holder.tv_adapter_pedido_produto_adicionado_cod_fornecedor_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_cod_fornecedor.setVisibility(View.INVISIBLE);
            }

            // The lot button is hidden on every bind, so its click handler below runs only if the
            // button is made visible elsewhere.
            holder.ib_adapter_pedido_produto_adicionado_lote.setVisibility(View.INVISIBLE);
            // Fractional products keep only the decimal quantity field; all other products keep
            // only the whole-number field.
            if ("S".equals(produto.getInVendaFracionada())) {
                holder.et_adapter_pedido_produto_adicionado_quantidade.setVisibility(View.INVISIBLE);
            } else { // produto com fracionamento NAO
                holder.et_adapter_pedido_produto_adicionado_quantidade_fracionado.setVisibility(View.INVISIBLE);
            }

            // ICMS-ST is shown only when its value is positive.
            if (pedidoProduto.getVlIcmsSubst() > 0) {
                holder.tv_adapter_pedido_produto_adicionado_icms_subst_texto.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_icms_subst.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_icms_subst.setText(Util.formatarDinheiro(pedidoProduto.getVlIcmsSubst(), empresa.getQtdeCasasDecimaisValor()));
            } else {
                holder.tv_adapter_pedido_produto_adicionado_icms_subst_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_icms_subst.setVisibility(View.INVISIBLE);
            }

            // Promotion rows lock both price and discount, show the discount as fixed text and
            // hide the maximum discount. Price-table rows lock only the discount field, while the
            // price stays editable.
            if (pedidoProduto.getIdPromocao() > 0) {
                holder.et_adapter_pedido_produto_adicionado_valor.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_valor.setVisibility(View.VISIBLE);
                holder.et_adapter_pedido_produto_adicionado_desc.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_informativo.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_informativo.setText("Desc.: " + Util.formatarNumero(pedidoProduto.getVlDesconto(), 4) + "%\nProduto em Promoção");
                holder.tv_adapter_pedido_produto_adicionado_desc_max.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_desc_max_texto.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_adapter_pedido_produto_adicionado_valor.setVisibility(View.INVISIBLE);
                if ("S".equals(pedidoProduto.getInTabelaPreco())) {
                    holder.et_adapter_pedido_produto_adicionado_desc.setVisibility(View.INVISIBLE);
                    holder.tv_adapter_pedido_produto_adicionado_informativo.setVisibility(View.VISIBLE);
                    holder.tv_adapter_pedido_produto_adicionado_informativo.setText("Desc.: " + Util.formatarNumero(pedidoProduto.getVlDesconto(), 4) + "%\nDesconto da Tabela de Preços do Cliente");
                    holder.tv_adapter_pedido_produto_adicionado_desc_max.setVisibility(View.INVISIBLE);
                    holder.tv_adapter_pedido_produto_adicionado_desc_max_texto.setVisibility(View.INVISIBLE);
                }
            }
            // Weight views start hidden and are shown only when the company's weight switch is
            // "S".
            holder.tv_adapter_pedido_produto_adicionado_peso.setVisibility(View.INVISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_vl_peso.setVisibility(View.INVISIBLE);
            if ("S".equals(empresa.getInExibePesoProduto())) {
                holder.tv_adapter_pedido_produto_adicionado_peso.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_vl_peso.setVisibility(View.VISIBLE);
                // Shown weight is gross unit weight times quantity; e.g. 0.25 × 4 = 1.00 KG,
                // formatted with the value decimals.
                holder.tv_adapter_pedido_produto_adicionado_vl_peso.setText(Util.formatarNumero(pedidoProduto.getVlPesoBruto() * pedidoProduto.getQtde(), empresa.getQtdeCasasDecimaisValor()) + " KG");
            }

            // verifica se tem descricao detalhada para ser exibida
            if (produto.getDsDescricaoDetalhada().trim().length() > 0) {
                // Only products with a non-blank detailed description get
                // Util.alertaDescricaoDetalhada attached to their name view.
                Util.alertaDescricaoDetalhada(context, holder.tv_adapter_pedido_produto_adicionado_produto, produto, 0);
            }

            // IPI views follow the same two switches used in the subtotal, so the shown IPI and
            // the IPI added to the totals stay consistent.
            if (isConsiderarIpiBaseCalculoIcms || isExibeIpiVenda) {
                holder.tv_adapter_pedido_produto_adicionado_ipi_texto.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_ipi.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_ipi.setText(Util.formatarDinheiro(pedidoProduto.getVlIpi(), empresa.getQtdeCasasDecimaisValor()));
            } else {
                holder.tv_adapter_pedido_produto_adicionado_ipi_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_produto_adicionado_ipi.setVisibility(View.INVISIBLE);
            }

            // Removal needs a second tap on a dialog that cannot be dismissed by touching outside
            // it; "Cancelar" just closes it.
            holder.im_adapter_pedido_produto_adicionado_remover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // aviso retirar da lista
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setMessage("Confirma a remoção?");
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(produto.getIdProduto() + " - " + produto.getDsDescricaoComercial());
                        alertDialog.setNegativeButton("Cancelar", null);
                        alertDialog.setPositiveButton("Remover", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                try {
                                    // The item is deleted before the activity rebuilds the list,
                                    // so the rebuilt list no longer contains it; if the delete
                                    // throws, the list is not rebuilt and an alert is shown.
                                    pedidoDAO.removerPedidoProduto(pedidoProduto);
                                    Toast.makeText(context, "Produto Removido", Toast.LENGTH_SHORT).show();
                                    PedidoVendaProdutoAdicionadoNewActivity pedidoVendaProdutoAdicionadoNewActivity = (PedidoVendaProdutoAdicionadoNewActivity) activity;
                                    pedidoVendaProdutoAdicionadoNewActivity.alimentarLista();
                                    Util.esconderTeclado(activity, context);
                                } catch (Exception ex) {
                                    Util.alerta(context, ex.getMessage(), false);
                                }
                            }
                        });
                        alertDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(context, ex.getMessage(), false);
                    }
                }
            });

            // Saves the edited row: parse the quantity, enforce the multiple, derive price and
            // discount, recalculate IPI, then persist through alterarPedidoProduto.
            holder.im_adapter_pedido_produto_adicionado_adicionar_alterar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A unit price of -1 means "keep the stored price"; it is tested at the
                        // point where the price is written back.
                        final double[] vlUnitario = {-1};
                        final double[] vlDesconto = {0};
                        final double[] qtde = {0};
                        // Starts as the row's price-table state and is cleared if the user changes
                        // the price.
                        final boolean[] isTabelaPreco = {"S".equals(pedidoProduto.getInTabelaPreco())};
                        try {
                            // Whichever quantity field is visible is the one parsed; any parse
                            // failure becomes the message "Quantidade inválida".
                            if (holder.et_adapter_pedido_produto_adicionado_quantidade.getVisibility() == View.VISIBLE) {
                                qtde[0] = Util.toNumber(holder.et_adapter_pedido_produto_adicionado_quantidade.getText().toString()).doubleValue();
                            } else { // produto de fracionamento SIM
                                qtde[0] = Util.toNumber(holder.et_adapter_pedido_produto_adicionado_quantidade_fracionado.getText().toString()).doubleValue();
                            }
                        } catch (Exception ex) {
                            throw new Exception("Quantidade inválida");
                        }

                        // Quantity and multiple are scaled by 10^decimals for fractional products
                        // (by 1 otherwise) and rounded, so the remainder test works on whole
                        // numbers. E.g. multiple 6 and quantity 7 gives 7 % 6 = 1, so the quantity
                        // is replaced. With 3 decimals, a multiple of 0.5 and a quantity of 1.25
                        // give 1250 % 500 = 250, so it is replaced too.
                        if ("S".equals(produto.getInControleQuantidade()) && (Math.round(qtde[0] * Math.pow(10, "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)) % Math.round((produto.getQtdUnidadeMultiplo() * Math.pow(10, "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0)))) != 0) {
                            // retorna a quantidade mais proxima do multiplo
                            qtde[0] = Util.proximoMultiplo(qtde[0], produto.getQtdUnidadeMultiplo());
                            Util.alerta(context, "O sistema atribuiu a quantidade que é múltipla de " + Util.formatarNumero(produto.getQtdUnidadeMultiplo(), "S".equals(produto.getInVendaFracionada()) ? empresa.getQtdeCasasDecimaisQtde() : 0) + ".", false);
                        }
                        // Only non-promotion rows may change price or discount; promotion rows
                        // change only the quantity.
                        if (pedidoProduto.getIdPromocao() == 0) {
                            double vlUnitarioProdutoAdicionado = pedidoProduto.getVlUnidade();
                            String vlUnitarioAlteradoTexto = holder.et_adapter_pedido_produto_adicionado_valor.getText().toString();
                            try {
                                vlUnitario[0] = Util.toNumber(vlUnitarioAlteradoTexto).doubleValue();
                            } catch (Exception ex) {
                                throw new Exception("Valor inválido");
                            }
                            // valor unitario alterado
                            if (vlUnitario[0] != vlUnitarioProdutoAdicionado) {
                                // Editing the price of a price-table row drops the table discount
                                // and treats the row as a normal one from here on.
                                if (isTabelaPreco[0]) { // veio da tabela de preco
                                    Toast.makeText(context, "O valor do Produto foi alterado. Foi perdido o desconto da Tabela de Preços", Toast.LENGTH_SHORT).show();
                                    isTabelaPreco[0] = false;
                                    vlDesconto[0] = 0;
                                }
                                // valor menor: converte a diferenca em desconto
                                if (vlUnitario[0] < pedidoProduto.getVlUnidade()) {
                                    // A lower price becomes a percentage discount off the stored
                                    // price, and the stored price is kept; e.g. stored 20.00 and
                                    // typed 18.00 give 100 − 1800 / 20 = 10% discount.
                                    vlDesconto[0] = (100 - ((vlUnitario[0] * 100) / pedidoProduto.getVlUnidade()));
                                    vlUnitario[0] = -1;
                                }
                                // calcula acrescimo
                                else {
                                    // A higher price becomes a percentage increase; e.g. stored
                                    // 20.00 and typed 22.00 give (100 − 110) × −1 = 10%. Above the
                                    // company maximum, the field is reset to the product's
                                    // catalogue price and the edit is rejected.
                                    double vlAcrescimo = (100 - ((vlUnitario[0] * 100) / pedidoProduto.getVlUnidade())) * -1;
                                    if (vlAcrescimo > empresa.getVlAcrescimoMaxProduto()) {
                                        holder.et_adapter_pedido_produto_adicionado_valor.setText(Util.formatarNumero(produto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
                                        throw new Exception("Acréscimo permitido: " + Util.formatarNumero(empresa.getVlAcrescimoMaxProduto(), 4) + "%");
                                    }
                                }
                            }

                            // verifica se a politica da empresa permite acrescimo
                            if (empresa.getVlAcrescimoMaxProduto() == 0 || (empresa.getVlAcrescimoMaxProduto() > 0 && vlDesconto[0] == 0)) {
                                // tem desconto maximo do produto OU eh tabela de preco (o desconto vem do parametro de tabela de preco)
                                if (produto.getVlDescMax() > 0 && !isTabelaPreco[0]) {
                                    // For products with a maximum discount that are not from the
                                    // price table, the discount comes from the price field when it
                                    // is below the catalogue price, and from the discount field
                                    // otherwise.
                                    String vlDescontoTextoAlterado = holder.et_adapter_pedido_produto_adicionado_desc.getText().toString();
                                    try {
                                        double vlUnitarioEditText = Util.toNumber(holder.et_adapter_pedido_produto_adicionado_valor.getText().toString()).doubleValue();
                                        if (vlUnitarioEditText < produto.getVlUnidade()) {
                                            vlDesconto[0] = (100 - ((vlUnitarioEditText * 100) / pedidoProduto.getVlUnidade()));
                                            // The row's current discount is copied onto the
                                            // product so that alterarPedidoProduto can restore it
                                            // if the new discount is above the maximum.
                                            produto.setVlDesconto(pedidoProduto.getVlDesconto());
                                        } else {
                                            vlDesconto[0] = Util.toNumber(vlDescontoTextoAlterado).doubleValue();
                                        }
                                    } catch (Exception ex) {
                                        throw new Exception("Desconto inválido");
                                    }
                                } else if (isTabelaPreco[0]) {
                                    // Price-table rows keep their stored discount, because the
                                    // discount field is locked for them.
                                    vlDesconto[0] = pedidoProduto.getVlDesconto();
                                }
                            }
                            // alterando o produto no pedido
                            pedidoProduto.setQtde(qtde[0]);
                            // The -1 marker keeps the stored price, which is the case whenever a
                            // lowered price was turned into a discount.
                            pedidoProduto.setVlUnidade(vlUnitario[0] != -1 ? vlUnitario[0] : pedidoProduto.getVlUnidade());
                            pedidoProduto.setVlDesconto(vlDesconto[0]);
                            // A row whose price was edited is saved as not coming from the price
                            // table.
                            pedidoProduto.setInTabelaPreco(!isTabelaPreco[0] ? "N" : "S");

                            // se na politica tem o calculo do IPI na base de calculo do ICMS/ICMS-ST
                            // ou se deve exibir o ipi na tela de venda
                            if (isConsiderarIpiBaseCalculoIcms || isExibeIpiVenda) {
                                // calcula novamente o ipi
                                calcularIpi(produto, holder, pedidoProduto.getVlUnidade(), qtde[0], vlDesconto[0]);
                                // The new IPI is read back from the label that calcularIpi just
                                // filled, skipping its first three characters before parsing; when
                                // IPI is zero, calcularIpi writes a formatted zero, so this parses
                                // as 0.
                                String tvIpi = holder.tv_adapter_pedido_produto_adicionado_ipi.getText().toString().substring(3);
                                pedidoProduto.setVlIpi(Util.toNumber(tvIpi).doubleValue());
                            }

                            // Saving, discount limits and error alerts are handled inside
                            // alterarPedidoProduto, which reports its own failures instead of
                            // throwing them back here.
                            alterarPedidoProduto(pedidoProduto, produto);
                        } else { // se for promocao
                            // For promotion rows the stored price and discount are kept and only
                            // the quantity and IPI are refreshed.
                            pedidoProduto.setQtde(qtde[0]);

                            // se na politica tem o calculo do IPI na base de calculo do ICMS/ICMS-ST
                            // ou se deve exibir o ipi na tela de venda
                            if (isConsiderarIpiBaseCalculoIcms || isExibeIpiVenda) {
                                // calcula novamente o ipi
                                calcularIpi(produto, holder, pedidoProduto.getVlUnidade(), qtde[0], vlDesconto[0]);
                                String tvIpi = holder.tv_adapter_pedido_produto_adicionado_ipi.getText().toString().substring(3);
                                pedidoProduto.setVlIpi(Util.toNumber(tvIpi).doubleValue());
                            }

                            alterarPedidoProduto(pedidoProduto, produto);
                        }

                        // setando a quantidade (Caso o usuário digite, por exemplo 7, e o sistema mais acima calcule e altere para 10)
                        holder.et_adapter_pedido_produto_adicionado_quantidade.setText(Util.formatarNumero(pedidoProduto.getQtde(), 0));
                        holder.et_adapter_pedido_produto_adicionado_quantidade_fracionado.setText(Util.formatarNumero(pedidoProduto.getQtde(), empresa.getQtdeCasasDecimaisQtde()));
                        holder.et_adapter_pedido_produto_adicionado_valor.setText(Util.formatarNumero(pedidoProduto.getVlUnidade(), empresa.getQtdeCasasDecimaisValor()));
                        holder.et_adapter_pedido_produto_adicionado_desc.setText(Util.formatarNumero(pedidoProduto.getVlDesconto(), 4));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(context, ex.getMessage(), false);
                    }
                }
            });

            // Builds a dialog in code: a right-aligned line with the product's last sync date,
            // above a nested list of the product's lots.
            holder.ib_adapter_pedido_produto_adicionado_lote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle("Lotes do Produto " + produto.getDsDescricaoComercial());
                    builder.setCancelable(false);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    TextView textEstoque = new TextView(context);
                    textEstoque.setText("Estoque em: " + produto.getDtUltimaSincronizacao());
                    textEstoque.setInputType(InputType.TYPE_CLASS_TEXT);
                    textEstoque.setGravity(Gravity.RIGHT);
                    LinearLayout.LayoutParams layoutParamsEditText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // The right margin keeps the date text clear of the dialog edge.
                    layoutParamsEditText.setMargins(0, 0, 25, 0);
                    textEstoque.setLayoutParams(layoutParamsEditText);

                    linearLayout.addView(textEstoque);

                    RecyclerView recyclerLotes = new RecyclerView(context);
                    recyclerLotes.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(context);
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerLotes.setLayoutManager(llm);

                    // The lot adapter gets the lots already loaded on this row's product, so it
                    // shows what the product query returned at bind time.
                    AdapterRecyclerViewProdutoLote adapterRecyclerViewProdutoLote = new AdapterRecyclerViewProdutoLote(context, produto.getProdutoLotes(), empresa, produto);
                    recyclerLotes.setAdapter(adapterRecyclerViewProdutoLote);

                    linearLayout.addView(recyclerLotes);
                    builder.setView(linearLayout);
                    builder.setNeutralButton("Fechar", null);
                    builder.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(context, ex.getMessage(), false);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor, so changes to that list need a
        // notify call from its owner.
        return pedidoProdutos.size();
    }

    /**
     * Altera o pedido_produto do pedido
     */
    public void alterarPedidoProduto(PedidoProduto pedidoProduto, Produto produtoCadastro) throws Exception {
        try {
            // E.g. a 15% discount with a 10% maximum is refused and the discount restored from the
            // product; price-table rows skip this check because their discount comes from the
            // table.
            if (pedidoProduto.getVlDesconto() > produtoCadastro.getVlDescMax() && !"S".equals(pedidoProduto.getInTabelaPreco())) {
                // voltando os valores do banco
                pedidoProduto.setVlDesconto(produtoCadastro.getVlDesconto());

                // mostra o default do desconto maximo
                String msgDescontoMaiorMaximoPermitido = (inExibeDescontoMaximo ? "Desconto Máx. Permitido: " + Util.formatarNumero(produtoCadastro.getVlDescMax(), 4) + "%" : "Desconto maior que o máx. permitido.");
                throw new Exception(msgDescontoMaiorMaximoPermitido);
            }

            String mensagem = "";

            // Promotion rows skip the vendor check and keep their promotional discount.
            if (pedidoProduto.getIdPromocao() == 0) {
                try {
                    // The DAO returns the discount this vendor may give for this item; e.g. asking
                    // 8% and getting 5% changes the row to 5% and sets a message instead of
                    // refusing.
                    double descontoVendedor = pedidoDAO.verificarDescontoVendedor(pedidoProduto.getIdPedido(), pedidoProduto.getIdProdutoLocal(), pedidoProduto.getIdPedidoProduto(), pedidoProduto.getVlDesconto(), pedidoProduto.getVlUnidade(), pedidoProduto.getQtde());

                    if (descontoVendedor != pedidoProduto.getVlDesconto()) {
                        pedidoProduto.setVlDesconto(descontoVendedor);

                        // A returned discount of 0 means the vendor has no discount allowance, so
                        // the product is saved without a discount.
                        if (pedidoProduto.getVlDesconto() == 0) { // verifica se eh zero para msg padrao
                            mensagem = "Sem limite para descontos.\nO produto foi adicionado sem o desconto.";
                        } else {
                            mensagem = (inExibeDescontoMaximo ? "O desconto máx permitido do vendedor é de " + Util.formatarNumero(pedidoProduto.getVlDesconto(), 4) + "%\n" + "O produto foi alterado com este desconto." : "Desconto maior que o máx. permitido.");
                        }
                    }
                } catch (Exception ex) {
                    throw ex;
                }
            }

            // The quantity is checked only after the discount adjustments, so a zero quantity
            // still leaves the adjusted discount on the in-memory row before the error.
            if (pedidoProduto.getQtde() > 0) {
                boolean alterado = pedidoDAO.alterarPedidoProduto(pedidoProduto);
                // A false result from the DAO is turned into an error rather than passed over
                // silently.
                if (alterado) {
                    PedidoVendaProdutoAdicionadoNewActivity pedidoVendaProdutoAdicionadoNewActivity = (PedidoVendaProdutoAdicionadoNewActivity) activity;
                    // The activity rebuilds the list from the database, so the rows show the
                    // values that were saved.
                    pedidoVendaProdutoAdicionadoNewActivity.alimentarLista();

                    // A vendor-limit message replaces the plain "Produto Alterado" toast so the
                    // user learns that the discount changed.
                    if (mensagem.trim().length() > 0) {
                        Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Produto Alterado", Toast.LENGTH_SHORT).show();
                    }
                    Util.esconderTeclado(activity, context);
                } else {
                    throw new Exception("Não consegui alterar o produto, tente novamente.");
                }
            } else {
                throw new Exception("A Quantidade deve ser maior que zero.");
            }

        } catch (Exception ex) {
            Util.alerta(context, ex.getMessage(), false);
        }
    }


    /**
     * Asks PedidoDAO for the item's IPI and shows it; a DAO failure is logged and counted as zero,
     * so a save still goes ahead with zero IPI.
     */
    private void calcularIpi(Produto produto, ViewHolder holder, double vlUnidade, double qtde, double vlDesconto) throws Exception {
        double vlIpi = 0;
        try {
            vlIpi = pedidoDAO.calcularIpiProduto(produto, vlUnidade, qtde, vlDesconto);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A zero IPI hides both views but still writes a formatted zero, so the label the edit
        // handler parses always holds a number.
        if (vlIpi > 0) {
            holder.tv_adapter_pedido_produto_adicionado_ipi_texto.setVisibility(View.VISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_ipi.setVisibility(View.VISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_ipi.setText(Util.formatarDinheiro(vlIpi, empresa.getQtdeCasasDecimaisValor()));
        } else {
            holder.tv_adapter_pedido_produto_adicionado_ipi_texto.setVisibility(View.INVISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_ipi.setVisibility(View.INVISIBLE);
            holder.tv_adapter_pedido_produto_adicionado_ipi.setText(Util.formatarDinheiro(0, empresa.getQtdeCasasDecimaisValor()));
        }
    }
}
