/*
 * Binds a list of ClientePedidoVendedor items to RecyclerView cards inflated from
 * cliente_pedido_vendedor_card. Each card is filled with name, phone and document number. The
 * document is labelled CPF or CNPJ by its digit count.
 */
package seldalia.xprocessmobile.listas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.integracao.model.ClientePedidoVendedor;

public class AdapterClientePedidoVendedor extends RecyclerView.Adapter<ClientePedidoVendedorViewHolder> {
    private Context context;
    private ArrayList<ClientePedidoVendedor> itens;

    public AdapterClientePedidoVendedor(Context context, ArrayList<ClientePedidoVendedor> itens){
        this.context = context;
        this.itens = itens;
    }

    @Override
    public ClientePedidoVendedorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cliente_pedido_vendedor_card, parent, false);
        return new ClientePedidoVendedorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClientePedidoVendedorViewHolder holder, int position) {
        ClientePedidoVendedor item = itens.get(position);
        holder.nome.setText(item.getNome());

        holder.telefone.setText(item.getTelefone());

        holder.cpf_cnpj.setText(item.getCpf_cnpj());
        // Dots, slash and hyphen are stripped before counting, so "111.222.333-44" gives 11 and is
        // labelled CPF. Any other length, such as 14, gets CNPJ. A null cpf_cnpj throws
        // NullPointerException here.
        int tamanhoCpfCnpj = item.getCpf_cnpj().replace(".","").replace("/","").replace("-","").length();
        if(tamanhoCpfCnpj == 11) holder.dsCpfCnpj.setText("CPF");
        else holder.dsCpfCnpj.setText("CNPJ");
    }

    @Override
    public int getItemCount() {
        return itens.size();
    }
}
