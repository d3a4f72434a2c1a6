/*
 * Holds the four text views of a client row in a seller's order list, each found once by id when
 * the row is created. An adapter can then fill them on each bind without repeated lookups. The
 * fields are package-private, so only classes in this package set them.
 */
package seldalia.xprocessmobile.listas;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import seldalia.xprocessmobile.R;

public class ClientePedidoVendedorViewHolder extends RecyclerView.ViewHolder {
    TextView nome;
    TextView telefone;
    TextView cpf_cnpj;
    TextView dsCpfCnpj;

    public ClientePedidoVendedorViewHolder(View itemView) {
        super(itemView);
        nome = (TextView) itemView.findViewById(R.id.textNmCliente);
        telefone = (TextView) itemView.findViewById(R.id.textTelefone);
        cpf_cnpj = (TextView) itemView.findViewById(R.id.textCpfCnpj);
        dsCpfCnpj = (TextView) itemView.findViewById(R.id.txtCpfCnpj);
    }
}
