/*
 * Lists the products of one order, one produtos_pedido_vendedor_card per ProdutoPedidoVendedor,
 * showing description, unit, unit price, discount percentage, ordered quantity and the discounted
 * line total. Only onBindViewHolder does arithmetic. The other values are copied or formatted as
 * they are bound.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.integracao.model.ProdutoPedidoVendedor;
import seldalia.xprocessmobile.util.Util;

public class AdapterProdutosPedidosVendedor extends RecyclerView.Adapter<ProdutosPedidosVendedorViewHolder> {

    private Context context;
    private ArrayList<ProdutoPedidoVendedor> itens;

    public AdapterProdutosPedidosVendedor(Context context, ArrayList<ProdutoPedidoVendedor> itens) {
        this.context = context;
        this.itens = itens;
    }

    @Override
    public ProdutosPedidosVendedorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.produtos_pedido_vendedor_card,
                parent, false);

        ProdutosPedidosVendedorViewHolder viewHolder = new ProdutosPedidosVendedorViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProdutosPedidosVendedorViewHolder holder, int position) {
        ProdutoPedidoVendedor produtos = itens.get(position);

        holder.dsProduto.setText(produtos.getDs_descricao_comercial());
        // The discount is a percentage shown through Double.toString plus "%", so 10 appears as
        // "10.0%".
        holder.desconto.setText(Double.toString(produtos.getVl_desconto()) + "%");
        holder.qtdePedida.setText(Integer.toString(produtos.getQtde_pedido()));

        // For a price of 20.00, 10% off and 3 units: 20 - 20 * 0.10 = 18, and 18 * 3 = 54.00
        // before Util.formatarDinheiro formats it. A discount of 0 leaves the price unchanged, and
        // a quantity of 0 gives a total of 0.
        holder.total.setText(Util.formatarDinheiro(
                (produtos.getVl_unidade() - (produtos.getVl_unidade() * (produtos.getVl_desconto()/100)))
                        * produtos.getQtde_pedido())); // (preço - preço * desconto/100) * qtde

        // The unit price shown is before the discount, so it differs from the total divided by the
        // quantity whenever a discount applies.
        holder.preco.setText(Util.formatarDinheiro(produtos.getVl_unidade()));

        holder.unidade.setText(produtos.getUnidade());
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
}
