/*
 * Lists a client's addresses in a RecyclerView, holding only local address ids and loading each
 * address, its address type and its route from EnderecoDAO every time a row is bound. Each row
 * flags unsynchronized addresses and offers an edit button, which opens
 * ClienteEnderecoAdicionarNewActivity for that address. A remove button is shown only when the
 * address id is 0. Removal asks for confirmation, deletes through the same DAO and then calls
 * onResume on the hosting ClienteEnderecoNewActivity to reload the screen. The context passed in
 * must be an Activity, and removal further requires it to be ClienteEnderecoNewActivity.
 */
package seldalia.xprocessmobile.listas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.cliente.novo.ClienteEnderecoAdicionarNewActivity;
import seldalia.xprocessmobile.activity.cliente.novo.ClienteEnderecoNewActivity;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Endereco;
import seldalia.xprocessmobile.model.Rota;
import seldalia.xprocessmobile.model.TipoEndereco;
import seldalia.xprocessmobile.util.Util;

public class AdapterRecyclerViewEndereco extends RecyclerView.Adapter<AdapterRecyclerViewEndereco.ViewHolder> {

    // The actual items in the RecyclerView
    private ArrayList<Integer> enderecos;
    private Context context;
    private Activity activity;
    private Empresa empresa;
    /**
     * Created once in the constructor over the caller's connection and reused for every bind and
     * removal; the adapter neither opens nor closes that connection.
     */
    private EnderecoDAO enderecoDAO;

    public AdapterRecyclerViewEndereco(Context context, ArrayList<Integer> enderecos, Empresa empresa, SQLiteDatabase con) {
        this.enderecos = enderecos;
        this.context = context;
        this.empresa = empresa;
        this.enderecoDAO = new EnderecoDAO(context, empresa, con);
        // Fails with ClassCastException at construction if the context is not an Activity.
        this.activity = (Activity) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_endereco, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterRecyclerViewEndereco.ViewHolder holder, int position) {
        try {
            // Three database lookups run on every bind, including rebinds while scrolling. The
            // position indexes the id list, and the id taken from it is what the DAO looks up.
            Endereco     endereco     = enderecoDAO.obterEndereco(enderecos.get(position));
            TipoEndereco tipoEndereco = enderecoDAO.obterTipoEndereco(endereco.getIdTipoEndereco());
            Rota         rota         = enderecoDAO.obterRota(endereco.getIdRotaLocal());

            // Both indicators start hidden so a recycled holder does not keep the state of the
            // address it showed before; the checks below turn them back on.
            holder.tv_adapter_endereco_informativo.setVisibility(View.INVISIBLE);
            holder.ib_adapter_endereco_remover.setVisibility(View.INVISIBLE);

            holder.tv_adapter_endereco_tipo.setText(tipoEndereco.getDsTipoEndereco());
            holder.tv_adapter_endereco_rota.setText(rota.getDsRota());
            holder.tv_adapter_endereco_endereco.setText(endereco.getDsEndereco());
            holder.tv_adapter_endereco_bairro.setText(endereco.getDsBairro());
            // Complement and phone pass "-" as the fallback to Util.ifVazio; the other fields are
            // shown exactly as returned.
            holder.tv_adapter_endereco_complemento.setText(Util.ifVazio(endereco.getDsComplemento(), "-"));
            holder.tv_adapter_endereco_telefone.setText(Util.ifVazio(endereco.getNrTelefone(), "-"));
            // Joined as municipality, a slash and the state code, with no fallback when either
            // part is empty.
            holder.tv_adapter_endereco_municipio_uf.setText(endereco.getDsMunicipio() + "/" + endereco.getCdUf());
            holder.tv_adapter_endereco_cep.setText(endereco.getNrCep());

            // The constant goes first so a null sync flag counts as not synchronized instead of
            // throwing; any value other than "S" shows the informative text.
            if (!"S".equals(endereco.getInSincronizado())) {
                holder.tv_adapter_endereco_informativo.setVisibility(View.VISIBLE);
            }

            // Only addresses whose id is 0 get the remove button; all others can only be edited
            // from this list.
            if (endereco.getIdEndereco() == 0) {
                holder.ib_adapter_endereco_remover.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind so a recycled holder acts on its current row;
            // each listener captures the endereco loaded in this bind.
            holder.ib_adapter_endereco_editar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClienteEnderecoAdicionarNewActivity.class);
                    intent.putExtra("EMPRESA", empresa);
                    // The edit screen receives the local entity and address ids, not the id that
                    // decides whether removal is offered.
                    intent.putExtra("ID_ENTIDADE_LOCAL", endereco.getIdEntidadeLocal());
                    intent.putExtra("ID_ENDERECO_LOCAL", endereco.getIdEnderecoLocal());

                    context.startActivity(intent);
                }
            });

            holder.ib_adapter_endereco_remover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built on the adapter's context. With setCancelable(false), the dialog closes
                    // only through its buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Confirma a remoção deste endereço?");
                    builder.setCancelable(false);

                    // Ao clicar no botão Não, o sistema apenas ira fechar a caixa de diálogo
                    builder.setNegativeButton("Não", null);

                    // Ao clicar no botão Sim, o sistema ira remover o endereço e recarregar a tela
                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Deletes by the local entity and address ids, then reloads
                                    // through the host's onResume. If the host is not
                                    // ClienteEnderecoNewActivity, the cast throws after the delete
                                    // and the catch shows the message.
                                    enderecoDAO.removerEndereco(endereco.getIdEntidadeLocal(), endereco.getIdEnderecoLocal());

                                    ((ClienteEnderecoNewActivity) activity).onResume();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Util.alerta(context, e.getMessage(), false);
                                }
                            }
                    });

                    // Esta linha ora faz o processamento das configuracoes feitas anteriormente
                    builder.show();
                }
            });
        } catch (Exception e) {
            // Any exception from the DAO lookups or the view updates is printed and shown as an
            // alert, and the row may be left partly filled.
            e.printStackTrace();
            Util.alerta(context, e.getMessage(), false);
        }

    }

    @Override
    public int getItemCount() {
        return this.enderecos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_adapter_endereco_tipo;
        public TextView tv_adapter_endereco_endereco;
        public TextView tv_adapter_endereco_bairro;
        public TextView tv_adapter_endereco_complemento;
        public TextView tv_adapter_endereco_telefone;
        public TextView tv_adapter_endereco_municipio_uf;
        public TextView tv_adapter_endereco_cep;
        public TextView tv_adapter_endereco_informativo;
        public TextView tv_adapter_endereco_rota;
        public ImageButton ib_adapter_endereco_editar;
        public ImageButton ib_adapter_endereco_remover;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_adapter_endereco_tipo             = itemView.findViewById(R.id.tv_adapter_endereco_tipo);
            this.tv_adapter_endereco_endereco         = itemView.findViewById(R.id.tv_adapter_endereco_endereco);
            this.tv_adapter_endereco_bairro           = itemView.findViewById(R.id.tv_adapter_endereco_bairro);
            this.tv_adapter_endereco_complemento      = itemView.findViewById(R.id.tv_adapter_endereco_complemento);
            this.tv_adapter_endereco_telefone         = itemView.findViewById(R.id.tv_adapter_endereco_telefone);
            this.tv_adapter_endereco_municipio_uf     = itemView.findViewById(R.id.tv_adapter_endereco_municipio_uf);
            this.tv_adapter_endereco_cep              = itemView.findViewById(R.id.tv_adapter_endereco_cep);
            this.tv_adapter_endereco_informativo      = itemView.findViewById(R.id.tv_adapter_endereco_informativo);
            this.tv_adapter_endereco_rota             = itemView.findViewById(R.id.tv_adapter_endereco_rota);
            this.ib_adapter_endereco_editar           = itemView.findViewById(R.id.ib_adapter_endereco_editar);
            this.ib_adapter_endereco_remover          = itemView.findViewById(R.id.ib_adapter_endereco_remover);
        }
    }
}
