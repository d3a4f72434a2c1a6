/*
 * Shows a list of clients as RecyclerView rows and turns each row's buttons into actions: edit,
 * remove, sync and start a sales order. onBindViewHolder resets the recycled row, builds a text of
 * restrictions (missing address, credit restriction, registration validity), and then picks which
 * buttons are visible and where they sit from the isVenda mode and the client's flags. Starting an
 * order is a chain across methods: the confirmation dialog stores the client in clienteSelecionado
 * and asks for the device location. The location request passes this adapter as its ILocation
 * listener, and onLocation then picks the address and calls criarPedido, which opens the product
 * screen. The DAOs and the sync call all share the SQLiteDatabase handed to the constructor.
 */
package seldalia.xprocessmobile.listas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.cliente.novo.ClienteAdicionarNewActivity;
import seldalia.xprocessmobile.activity.cliente.novo.ClienteNewActivity;
import seldalia.xprocessmobile.activity.pedido.novo.PedidoVendaProdutoNewActivity;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.integracao.Clientes;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Localizacao;
import seldalia.xprocessmobile.util.AutoCompleteAdapter;
import seldalia.xprocessmobile.util.Data;
import seldalia.xprocessmobile.util.ILocation;
import seldalia.xprocessmobile.util.LocalizacaoDispositivoLocationAPI;
import seldalia.xprocessmobile.util.Util;

/**
 * Implements ILocation so that the location request made in chamarLocalizacao can hand its result
 * back to onLocation.
 */
public class AdapterRecyclerViewCliente extends RecyclerView.Adapter<AdapterRecyclerViewCliente.ViewHolder> implements ILocation {

    private Context context;
    private Activity activity;
    private ArrayList<Cliente> clientes;
    private Empresa empresa;
    private SQLiteDatabase con;
    /**
     * True for the sales flow: edit, remove and sync are hidden, and only the new-order button can
     * show. False for client maintenance: the pending-sync label can show, and new orders are
     * tagged with IN_ORIGEM.
     */
    private boolean isVenda = false;
    /**
     * Carries the client from the "Sim" click to the asynchronous onLocation callback, which gets
     * no client of its own. Confirming a second client before the callback arrives replaces it, so
     * one order is in flight at a time.
     */
    private Cliente clienteSelecionado;

    ClienteDAO clienteDAO;

    public AdapterRecyclerViewCliente(Context context, ArrayList<Cliente> clientes, Empresa empresa, SQLiteDatabase con, boolean isVenda) {
        this.context = context;
        this.clientes = clientes;
        this.empresa = empresa;
        this.con = con;
        this.isVenda = isVenda;
        // The context must be an Activity or this cast throws ClassCastException. The remove and
        // sync handlers narrow it further to ClienteNewActivity.
        this.activity = (Activity) context;

        // One DAO is shared by every row's remove handler. Order creation and autocomplete build
        // their own DAOs on the same connection.
        this.clienteDAO = new ClienteDAO(context, empresa, con);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself when it lays the row
        // out.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_cliente, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Final, so the click listeners below capture this position's client and not whichever
        // client the view holder shows later.
        final Cliente cliente = clientes.get(i);

        // Rows are recycled, so every item first goes back to a neutral state: both text labels
        // hidden with text size 0 so they take almost no height, and the three maintenance buttons
        // visible. The rules below then switch on only what this client needs.
        viewHolder.tx_adapter_cliente_restricoes.setVisibility(View.INVISIBLE);
        viewHolder.tx_adapter_cliente_restricoes.setText("");
        viewHolder.tx_adapter_cliente_restricoes.setTextSize(0f);

        viewHolder.im_adapter_cliente_editar_cliente.setVisibility(View.VISIBLE);
        viewHolder.im_adapter_cliente_remover_cliente.setVisibility(View.VISIBLE);
        viewHolder.im_adapter_cliente_sincronizar.setVisibility(View.VISIBLE);

        viewHolder.tx_adapter_cliente_aguardando_sincronizacao.setVisibility(View.INVISIBLE);
        viewHolder.tx_adapter_cliente_aguardando_sincronizacao.setTextSize(0f);

        // Listeners are set again on every bind, which replaces the previous row's listener so a
        // click always acts on the client bound now.
        viewHolder.im_adapter_cliente_editar_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, ClienteAdicionarNewActivity.class);
                    intent.putExtra("EMPRESA", empresa);
                    intent.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());
                    context.startActivity(intent);
                } catch (Exception e) {
                    // The exception is not handled here, so a failure to start the edit screen
                    // leaves onClick and is not shown as an alert.
                    throw e;
                }
            }
        });

        viewHolder.im_adapter_cliente_pedido_novo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setMessage("Deseja criar um Pedido para " + cliente.getNmEntidade() + "?");
                    build.setCancelable(false);
                    build.setNegativeButton("Não", null);
                    build.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored before the location request because the order is built only
                            // later, in onLocation, from this field.
                            clienteSelecionado = cliente;
                            chamarLocalizacao();
                        }
                    });
                    build.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(context, e.getMessage(), false);
                }
            }
        });

        viewHolder.im_adapter_cliente_remover_cliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setCancelable(false);
                    build.setMessage("Deseja remover este cliente?");
                    build.setNegativeButton("Não", null);
                    build.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Deletes by the local id, so it also works for clients that never
                                // received a server id.
                                clienteDAO.removerCliente(cliente.getIdEntidadeLocal());

                                // After the alert, the host's onResume is called directly. The
                                // cast requires the host to be ClienteNewActivity; from any other
                                // Activity the cast throws, and the catch below shows that as an
                                // alert even though the removal already happened.
                                Util.alerta(context, "Cliente Removido com Sucesso", false);

                                ((ClienteNewActivity) activity).onResume();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.alerta(context, e.getMessage(), false);
                            }
                        }
                    });
                    build.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(context, e.getMessage(), false);
                }
            }
        });

        viewHolder.im_adapter_cliente_sincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setCancelable(false);
                    build.setMessage("Deseja sincronizar este cliente?");
                    build.setNegativeButton("Não", null);
                    build.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Sends this one client by local id, using fresh Parametros and
                                // the adapter's shared connection. Any failure skips the success
                                // alert and the refresh and lands in the catch below.
                                new Clientes(context, empresa, new Parametros(), con).enviarCliente(cliente.getIdEntidadeLocal());

                                Util.alerta(context, "Cliente Sincronizado com Sucesso", false);

                                ((ClienteNewActivity) activity).onResume();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.alerta(context, e.getMessage(), false);
                            }
                        }
                    });
                    build.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(context, e.getMessage(), false);
                }
            }
        });

        viewHolder.tx_adapter_cliente.setText(cliente.getNmEntidade());
        viewHolder.tx_adapter_cliente_fantasia.setText("(" + cliente.getNmFantasia() + ")");
        // The trade name in parentheses shows only when it has non-blank text. A name of spaces
        // keeps the "( )" text but hides it.
        viewHolder.tx_adapter_cliente_fantasia.setVisibility(cliente.getNmFantasia().trim().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        // Only a positive server id is shown. For example, 0 shows "-" and 1520 shows "1520".
        viewHolder.tx_adapter_cliente_codigo_valor.setText(cliente.getIdEntidade() > 0 ? String.valueOf(cliente.getIdEntidade()) : "-");
        // The label is chosen by the document's digits: 11 digits are shown as CPF, any other
        // count as CNPJ, whether the value is stored formatted or not.
        viewHolder.tx_adapter_cliente_cpf_cnpj.setText(Util.limpar(cliente.getNrCpfCnpj(), "0123456789").length() == 11 ? "CPF: " : "CNPJ: ");
        viewHolder.tx_adapter_cliente_cpf_cnpj_valor.setText(cliente.getNrCpfCnpj());

        // restricoes collects one "- ..." line per problem, joined by "\n". nivelarCima records
        // that an extra text line was shown, so the buttons must move below it at the end of bind.
        String restricoes = "";
        boolean nivelarCima = false;

        // Outside the sales flow, a client flagged "N" for synchronization gets the pending label
        // at size 12. That label is the anchor used at the end when no restrictions text is
        // visible.
        if(!isVenda){

            if("N".equals(cliente.getInSicronizado())){
                viewHolder.tx_adapter_cliente_aguardando_sincronizacao.setVisibility(View.VISIBLE);
                viewHolder.tx_adapter_cliente_aguardando_sincronizacao.setTextSize(12f);
                nivelarCima = true;
            }

        }else{
            // In the sales flow, a client with a null or empty address list is listed as "- Sem
            // Endereço". This is always the first line, because restricoes is still empty here, so
            // the separator expression adds nothing.
            if(cliente.getIdEnderecos() == null || cliente.getIdEnderecos().isEmpty()) {
                restricoes = restricoes + (restricoes.trim().length() > 0 ? "" : "") + "- Sem Endereço";
                nivelarCima = true;
            }
        }

        // The credit restriction is listed only when the company enables the check ("S") and the
        // client is flagged "S". An empty situation is replaced by "Aguardando Avaliação". Example
        // in the sales flow with no address: "- Sem Endereço\n- Cliente com Restrição: Aguardando
        // Avaliação".
        if("S".equals(empresa.getInRestricaoCredito()) && "S".equals(cliente.getInRestricao())){
            restricoes = restricoes + (restricoes.trim().length() > 0 ? "\n" : "") + "- Cliente com Restrição: " + Util.ifVazio(cliente.getDsSituacaoCliente(), "Aguardando Avaliação");
            nivelarCima = true;
        }

        // Registration validity is checked only for clients flagged "S" for update on expiry. A
        // blank validity date counts as expired right away, and a filled one is listed and then
        // compared with today.
        if("S".equals(cliente.getInAtualizaCadastroVencido())){
            boolean vencido = false;

            if(cliente.getDtValidadeCadastro().trim().length() > 0){

                // The date is listed whenever it is filled, even when it has not expired yet.
                restricoes = restricoes + (restricoes.trim().length() > 0 ? "\n" : "") + "- Validade do Cadastro: " + " " + cliente.getDtValidadeCadastro();

                try {
                    Calendar dataHoje = Data.stringToCalendar(Data.dataAtual(2));
                    Calendar dataCadastro = Data.stringToCalendar(cliente.getDtValidadeCadastro());

                    // A validity date equal to today already counts as expired. For example,
                    // validity 10/03 checked on 10/03 adds "- Necessita de Atualização no
                    // Cadastro".
                    vencido = (dataCadastro.before(dataHoje) || dataCadastro.equals(dataHoje));

                } catch (Exception e) {
                    // invalid date: treated as not expired
                }

                // Set even when the date is still valid, because the validity line alone already
                // added height above the buttons.
                nivelarCima = true;
            }else {
                vencido = true;
            }

            if(vencido){
                restricoes = restricoes + (restricoes.trim().length() > 0 ? "\n" : "") + "- Necessita de Atualização no Cadastro";

                nivelarCima = true;
            }
        }

        // Without any restriction line, the label keeps the hidden size-0 state from the reset at
        // the top of bind.
        if(restricoes.trim().length() > 0){
            viewHolder.tx_adapter_cliente_restricoes.setVisibility(View.VISIBLE);
            viewHolder.tx_adapter_cliente_restricoes.setText(restricoes);
            viewHolder.tx_adapter_cliente_restricoes.setTextSize(12f);
        }

        // Sales flow: the new-order button shows only if the client has at least one address, the
        // company's order rule lets this client order, and the client has no pending update.
        // Otherwise it is hidden.
        if(isVenda){

            viewHolder.im_adapter_cliente_editar_cliente.setVisibility(View.INVISIBLE);
            viewHolder.im_adapter_cliente_remover_cliente.setVisibility(View.INVISIBLE);
            viewHolder.im_adapter_cliente_sincronizar.setVisibility(View.INVISIBLE);

            if(cliente.getIdEnderecos() != null && cliente.getIdEnderecos().size() > 0) {

                // A company value of "S" allows orders for any client. "N" allows them only for
                // clients whose restriction flag is "N". Any other company value hides the button.
                // Example: company "N" with client "S" hides it.
                if (("S".equals(empresa.getInPermiteFazerPedidoRestricao())) || ("N".equals(empresa.getInPermiteFazerPedidoRestricao()) && "N".equals(cliente.getInRestricao()))) {

                    if(!cliente.isPendenteAtualizacao()){
                        viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParamsPedido = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_pedido_novo.getLayoutParams();
                        layoutParamsPedido.addRule(RelativeLayout.END_OF);
                        viewHolder.im_adapter_cliente_pedido_novo.setLayoutParams(layoutParamsPedido);
                    }else{
                        viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.INVISIBLE);
                    }

                }else{
                    viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.INVISIBLE);
                }

            }else{
                viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.INVISIBLE);
            }

        }else{
            // A client with a server id cannot be removed from here, so only local clients keep
            // the remove button.
            if(cliente.getIdEntidade() > 0) {
                viewHolder.im_adapter_cliente_remover_cliente.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams layoutParamsEditar = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_remover_cliente.getLayoutParams();
                layoutParamsEditar.addRule(RelativeLayout.END_OF);
                viewHolder.im_adapter_cliente_remover_cliente.setLayoutParams(layoutParamsEditar);
            }

            // Outside the sales flow, the order button follows the same address, restriction and
            // pending-update rules as in the sales flow. Whenever it is hidden, the sync button is
            // anchored after the remove button.
            if(cliente.getIdEnderecos() != null && cliente.getIdEnderecos().size() > 0) {

                if (("S".equals(empresa.getInPermiteFazerPedidoRestricao())) || ("N".equals(empresa.getInPermiteFazerPedidoRestricao()) && "N".equals(cliente.getInRestricao()))) {

                    if(!cliente.isPendenteAtualizacao()){
                        viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.INVISIBLE);

                        RelativeLayout.LayoutParams layoutParamsSinc = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_sincronizar.getLayoutParams();
                        layoutParamsSinc.addRule(RelativeLayout.END_OF, R.id.im_adapter_cliente_remover_cliente);
                        viewHolder.im_adapter_cliente_sincronizar.setLayoutParams(layoutParamsSinc);
                    }

                }else{
                    viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams layoutParamsSinc = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_sincronizar.getLayoutParams();
                    layoutParamsSinc.addRule(RelativeLayout.END_OF, R.id.im_adapter_cliente_remover_cliente);
                    viewHolder.im_adapter_cliente_sincronizar.setLayoutParams(layoutParamsSinc);
                }
            }else{
                viewHolder.im_adapter_cliente_pedido_novo.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams layoutParamsSinc = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_sincronizar.getLayoutParams();
                layoutParamsSinc.addRule(RelativeLayout.END_OF, R.id.im_adapter_cliente_remover_cliente);
                viewHolder.im_adapter_cliente_sincronizar.setLayoutParams(layoutParamsSinc);
            }

            // An already synced client ("S") has nothing to send, so the sync button is hidden.
            if("S".equals(cliente.getInSicronizado())){
                viewHolder.im_adapter_cliente_sincronizar.setVisibility(View.INVISIBLE);
            }

        }

        // Moves all four buttons below the extra line that made the row taller. It uses the
        // restrictions text when that is visible, and the pending-sync label otherwise. Rules
        // added with addRule stay on the layout params of the recycled view.
        if(nivelarCima){

            if(viewHolder.tx_adapter_cliente_restricoes.getVisibility() == View.VISIBLE){

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_pedido_novo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_restricoes);
                viewHolder.im_adapter_cliente_pedido_novo.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_remover_cliente.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_restricoes);
                viewHolder.im_adapter_cliente_remover_cliente.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_editar_cliente.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_restricoes);
                viewHolder.im_adapter_cliente_editar_cliente.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_sincronizar.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_restricoes);
                viewHolder.im_adapter_cliente_sincronizar.setLayoutParams(layoutParams);

            }else{

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_pedido_novo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_aguardando_sincronizacao);
                viewHolder.im_adapter_cliente_pedido_novo.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_remover_cliente.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_aguardando_sincronizacao);
                viewHolder.im_adapter_cliente_remover_cliente.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_editar_cliente.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_aguardando_sincronizacao);
                viewHolder.im_adapter_cliente_editar_cliente.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) viewHolder.im_adapter_cliente_sincronizar.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.tx_adapter_cliente_aguardando_sincronizacao);
                viewHolder.im_adapter_cliente_sincronizar.setLayoutParams(layoutParams);
            }

        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor. The adapter stores a reference to
        // that list, not its own copy.
        return clientes.size();
    }

    /**
     * The second request registers this adapter as the listener, and that request is the one that
     * leads into onLocation. Exceptions are rethrown to the dialog's click handler.
     */
    private void chamarLocalizacao(){
        try {

            new LocalizacaoDispositivoLocationAPI(context).obterLocalizacao();

            LocalizacaoDispositivoLocationAPI localizacaoDispositivoGooglePlay = new LocalizacaoDispositivoLocationAPI(context, this);
            localizacaoDispositivoGooglePlay.obterLocalizacao();

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Creates the order locally and opens the product screen for it. A returned id of 0 or less is
     * treated as failure, and the message reaches the caller, which shows it as an alert. For
     * example, id 37 shows "Pedido Nº 37 criado. Vamos continuar." and then opens the screen with
     * ID_PEDIDO 37.
     */
    private void criarPedido(Cliente cliente, Localizacao localizacao) throws Exception {
        try {

            PedidoDAO pedidoDAO = new PedidoDAO(context, empresa, con);
            int idPedidoLocal = pedidoDAO.criarPedido(cliente, localizacao);

            if(idPedidoLocal <= 0)
                throw new Exception("Não consegui criar o pedido, tente novamente.");

            Toast.makeText(context, "Pedido Nº " + idPedidoLocal + " criado. Vamos continuar.", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(context, PedidoVendaProdutoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_PEDIDO", idPedidoLocal);

            // IN_ORIGEM is sent only when the order starts from client maintenance. In the sales
            // flow the extra is absent.
            if(!isVenda)
                intent.putExtra("IN_ORIGEM", "CLIENTE");

            context.startActivity(intent);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Looks up each row widget by id once, when the row is inflated, so onBindViewHolder can reuse
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tx_adapter_cliente, tx_adapter_cliente_fantasia, tx_adapter_cliente_codigo_valor, tx_adapter_cliente_cpf_cnpj,
                        tx_adapter_cliente_cpf_cnpj_valor, tx_adapter_cliente_aguardando_sincronizacao, tx_adapter_cliente_restricoes;

        public ImageButton im_adapter_cliente_editar_cliente, im_adapter_cliente_remover_cliente,
                            im_adapter_cliente_pedido_novo, im_adapter_cliente_sincronizar;

        public ViewHolder(View view) {
            super(view);

            tx_adapter_cliente = (TextView) view.findViewById(R.id.tx_adapter_cliente);
            tx_adapter_cliente_fantasia = (TextView) view.findViewById(R.id.tx_adapter_cliente_fantasia);
            tx_adapter_cliente_codigo_valor = (TextView) view.findViewById(R.id.tx_adapter_cliente_codigo_valor);
            tx_adapter_cliente_cpf_cnpj = (TextView) view.findViewById(R.id.tx_adapter_cliente_cpf_cnpj);
            tx_adapter_cliente_cpf_cnpj_valor = (TextView) view.findViewById(R.id.tx_adapter_cliente_cpf_cnpj_valor);
            tx_adapter_cliente_aguardando_sincronizacao = (TextView) view.findViewById(R.id.tx_adapter_cliente_aguardando_sincronizacao);
            tx_adapter_cliente_restricoes = (TextView) view.findViewById(R.id.tx_adapter_cliente_restricoes);

            im_adapter_cliente_editar_cliente = (ImageButton) view.findViewById(R.id.im_adapter_cliente_editar_cliente);
            im_adapter_cliente_remover_cliente = (ImageButton) view.findViewById(R.id.im_adapter_cliente_remover_cliente);
            im_adapter_cliente_pedido_novo = (ImageButton) view.findViewById(R.id.im_adapter_cliente_pedido_novo);
            im_adapter_cliente_sincronizar = (ImageButton) view.findViewById(R.id.im_adapter_cliente_sincronizar);
        }

    }

    /**
     * A null location still creates the order: Localizacao stays with its default fields, and
     * gpsAtivo is not set to true. The address step follows: with no address, the thrown message
     * is shown as an alert; with exactly one, the order is created at once; with more, the user
     * picks one and confirms.
     */
    @Override
    public void onLocation(Location location) {

        // Records the fix time as day/month/year with a 24-hour clock, for example 05/11/2023
        // 14:07:09.
        SimpleDateFormat formatterDATA_HORA = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Localizacao localizacao = new Localizacao();

        try{

            if (location != null) {
                localizacao.setLatitude(location.getLatitude());
                localizacao.setLongitude(location.getLongitude());
                localizacao.setPrecisao(location.getAccuracy());
                localizacao.setData(formatterDATA_HORA.format(location.getTime()));
                localizacao.setProvider(location.getProvider());
                localizacao.setGpsAtivo(true);
            }

            // getIdEnderecos must return an ArrayList, or this cast throws, and the exception is
            // shown by the catch at the end.
            final ArrayList<Integer> enderecos = (ArrayList<Integer>) clienteSelecionado.getIdEnderecos();
            if (enderecos == null || enderecos.size() == 0) {
                throw new Exception("Este cliente não possui endereço. Favor cadastrar.");
            }

            if (enderecos != null && enderecos.size() > 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Para qual Endereço será o Pedido?");

                // The clicked position is used as an index into enderecos to set the order's
                // address before a second confirmation. Pressing "Não" leaves that address set on
                // clienteSelecionado.
                builder.setAdapter(new AdapterClienteEnderecos(context, empresa, con, enderecos), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selecionado) {
                        clienteSelecionado.setIdEnderecoLocal(enderecos.get(selecionado));

                        AlertDialog.Builder build = new AlertDialog.Builder(context);
                        build.setMessage("Deseja criar um pedido para este endereço?");
                        build.setNegativeButton("Não", null);
                        build.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Failures here happen inside a later dialog click, outside
                                    // the surrounding try, so they get their own alert.
                                    criarPedido(clienteSelecionado, localizacao);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Util.alerta(context, e.getMessage(), false);
                                }
                            }
                        });
                        build.show();
                    }
                });

                builder.show();

            }else{
                // With a single address there is nothing to choose, so its id is used directly and
                // no second confirmation is asked.
                clienteSelecionado.setIdEnderecoLocal((Integer) clienteSelecionado.getIdEnderecos().get(0));
                criarPedido(clienteSelecionado, localizacao);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(context, e.getMessage(), false);
        }
    }

    /**
     * Fills the host activity's autocomplete field, found by id txt_pesquisa_produto_venda_new,
     * with client suggestions from the database. If the layout lacks that view, findViewById
     * returns null and setAdapter throws; that failure, like a DAO error, is shown as an alert and
     * is not thrown to the caller.
     */
    public void alimentarAutoComplete() throws Exception {
        try {

            ArrayList<String> sugestoes = new ClienteDAO(context, empresa, con).obterListaClienteAutocomplete();

            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) activity.findViewById(R.id.txt_pesquisa_produto_venda_new);
            autoCompleteTextView.setAdapter(new AutoCompleteAdapter(context, sugestoes));

        } catch (Exception e) {
            Util.alerta(context, e.getMessage(), false);
        }
    }

}
