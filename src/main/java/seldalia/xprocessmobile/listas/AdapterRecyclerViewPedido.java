/*
 * Shows each sales order (pedido) from an in-memory list as a RecyclerView card, and lets the user
 * act on it from that card. onBindViewHolder fills each card's text from the order and the company
 * settings (Empresa), decides which actions to show from the order's status, and attaches click
 * handlers. Those handlers go through PedidoDAO on the shared SQLite connection, then call back
 * into the hosting PedidosNewActivity to reload its lists. Copying an order first asks for the
 * device location: the copy handler stores the order in pedidoSelecionado and starts the location
 * request. The ILocation callback onLocation then reads that order back to make the copy.
 */
package seldalia.xprocessmobile.listas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.pedido.novo.InformacoesPedidoActivity;
import seldalia.xprocessmobile.activity.pedido.novo.PedidoVendaProdutoNewActivity;
import seldalia.xprocessmobile.activity.pedido.novo.PedidosNewActivity;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskAtualizacaoValoresProdutos;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.integracao.SincronizarDados;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Localizacao;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.util.ILocation;
import seldalia.xprocessmobile.util.LocalizacaoDispositivoLocationAPI;
import seldalia.xprocessmobile.util.Util;

/**
 * Implements ILocation so that it can itself be the listener that receives the device location for
 * the copy flow.
 */
public class AdapterRecyclerViewPedido extends RecyclerView.Adapter<AdapterRecyclerViewPedido.ViewHolder>
        implements ILocation {

    /**
     * Used for dialogs, toasts and activity starts; it must be an Activity, because the
     * constructor casts it.
     */
    private Context context;
    /**
     * The same object as context, cast once; the cancel, sync and renegotiate paths further cast
     * it to PedidosNewActivity to reload its lists.
     */
    private Activity activity;
    /**
     * The order picked in the copy dialog, kept until onLocation reads it; a second confirmed copy
     * before the location arrives overwrites it.
     */
    private Pedido pedidoSelecionado;
    /**
     * The list is held by reference, not copied; the status relabels made while binding change
     * these Pedido objects in place.
     */
    private ArrayList<Pedido> pedidos;
    /**
     * Company settings that steer display and rules; the sync handler replaces it with a reloaded
     * row, and every card bound after that uses the new one.
     */
    private Empresa empresa;
    /**
     * Built from the current empresa; it is rebuilt whenever empresa is reloaded, so that its
     * queries use the refreshed settings.
     */
    private PedidoDAO pedidoDAO;
    private EmpresaDAO empresaDAO;
    private SQLiteDatabase con;

    /**
     * Both DAOs share the caller's open connection; the adapter never opens or closes it.
     */
    public AdapterRecyclerViewPedido(Context context, ArrayList<Pedido> pedidos, Empresa empresa, SQLiteDatabase con) {
        this.context = context;
        this.pedidos = pedidos;
        this.empresa = empresa;
        this.con = con;

        activity = ((Activity) context);
        pedidoDAO = new PedidoDAO(context, empresa, con);
        empresaDAO = new EmpresaDAO(context, null, con);
    }

    /**
     * Looks up every label and action button of the adapter_pedido layout once per recycled view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_adapter_pedido_numero_pedido;
        public TextView tv_adapter_pedido_numero_pedido_x2;
        public TextView tv_adapter_pedido_numero_pedido_complementar_x2_texto;
        public TextView tv_adapter_pedido_numero_pedido_complementar_x2;
        public TextView tv_adapter_pedido_registro_texto;
        public TextView tv_adapter_pedido_registro;
        public TextView tv_adapter_pedido_sincronizado_texto;
        public TextView tv_adapter_pedido_sincronizado;
        public TextView tv_adapter_pedido_status_texto;
        public TextView tv_adapter_pedido_status;
        public TextView tv_adapter_pedido_previsao_entrega_texto;
        public TextView tv_adapter_pedido_previsao_entrega;
        public TextView tv_adapter_pedido_valor_pedido_texto;
        public TextView tv_adapter_pedido_valor_pedido;
        public TextView tv_adapter_pedido_cliente_texto;
        public TextView tv_adapter_pedido_cliente;
        public TextView tv_adapter_pedido_cpf_cnpj_texto;
        public TextView tv_adapter_pedido_cpf_cnpj;
        public TextView tv_adapter_pedido_cliente_fantasia;
        public TextView tv_adapter_pedido_peso_texto;
        public TextView tv_adapter_pedido_peso;
        public TextView tv_adapter_pedido_email_envio_texto;
        public TextView tv_adapter_pedido_email_envio;

        public ImageButton ib_adapter_pedido_pedido_complementar_x2_informacao;
        public ImageButton ib_adapter_pedido_informacoes_pedido;
        public ImageButton ib_adapter_pedido_copiar_pedido;
        public ImageButton ib_adapter_pedido_renegociar_pedido;
        public ImageButton ib_adapter_pedido_cancelar_pedido;
        public ImageButton ib_adapter_pedido_sincronizar_pedido;

        public ViewHolder(final View view) {
            super(view);

            tv_adapter_pedido_numero_pedido = (TextView) view.findViewById(R.id.tv_adapter_pedido_numero_pedido);
            tv_adapter_pedido_numero_pedido_x2 = (TextView) view.findViewById(R.id.tv_adapter_pedido_numero_pedido_x2);
            tv_adapter_pedido_numero_pedido_complementar_x2_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_numero_pedido_complementar_x2_texto);
            tv_adapter_pedido_numero_pedido_complementar_x2 = (TextView) view.findViewById(R.id.tv_adapter_pedido_numero_pedido_complementar_x2);
            tv_adapter_pedido_registro_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_registro_texto);
            tv_adapter_pedido_registro = (TextView) view.findViewById(R.id.tv_adapter_pedido_registro);
            tv_adapter_pedido_sincronizado_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_sincronizado_texto);
            tv_adapter_pedido_sincronizado = (TextView) view.findViewById(R.id.tv_adapter_pedido_sincronizado);
            tv_adapter_pedido_status_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_status_texto);
            tv_adapter_pedido_status = (TextView) view.findViewById(R.id.tv_adapter_pedido_status);
            tv_adapter_pedido_previsao_entrega_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_previsao_entrega_texto);
            tv_adapter_pedido_previsao_entrega = (TextView) view.findViewById(R.id.tv_adapter_pedido_previsao_entrega);
            tv_adapter_pedido_valor_pedido_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_valor_pedido_texto);
            tv_adapter_pedido_valor_pedido = (TextView) view.findViewById(R.id.tv_adapter_pedido_valor_pedido);
            tv_adapter_pedido_cliente_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_cliente_texto);
            tv_adapter_pedido_cliente = (TextView) view.findViewById(R.id.tv_adapter_pedido_cliente);
            tv_adapter_pedido_cpf_cnpj_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_cpf_cnpj_texto);
            tv_adapter_pedido_cpf_cnpj = (TextView) view.findViewById(R.id.tv_adapter_pedido_cpf_cnpj);
            tv_adapter_pedido_cliente_fantasia = (TextView) view.findViewById(R.id.tv_adapter_pedido_cliente_fantasia);
            tv_adapter_pedido_peso_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_peso_texto);
            tv_adapter_pedido_peso = (TextView) view.findViewById(R.id.tv_adapter_pedido_peso);
            tv_adapter_pedido_email_envio_texto = (TextView) view.findViewById(R.id.tv_adapter_pedido_email_envio_texto);
            tv_adapter_pedido_email_envio = (TextView) view.findViewById(R.id.tv_adapter_pedido_email_envio);

            ib_adapter_pedido_pedido_complementar_x2_informacao = (ImageButton) view.findViewById(R.id.ib_adapter_pedido_pedido_complementar_x2_informacao);
            ib_adapter_pedido_informacoes_pedido = (ImageButton) view.findViewById(R.id.ib_adapter_pedido_informacoes_pedido);
            ib_adapter_pedido_copiar_pedido = (ImageButton) view.findViewById(R.id.ib_adapter_pedido_copiar_pedido);
            ib_adapter_pedido_renegociar_pedido = (ImageButton) view.findViewById(R.id.ib_adapter_pedido_renegociar_pedido);
            ib_adapter_pedido_cancelar_pedido = (ImageButton) view.findViewById(R.id.ib_adapter_pedido_cancelar_pedido);
            ib_adapter_pedido_sincronizar_pedido = (ImageButton) view.findViewById(R.id.ib_adapter_pedido_sincronizar_pedido);
        }

    }

    /**
     * Inflates without attaching to the parent; RecyclerView attaches the view itself.
     */
    @NonNull
    @Override
    public AdapterRecyclerViewPedido.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_pedido, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * Because holders are recycled, each visibility, color and layout rule is first reset to its
     * default and then changed by condition, so that no state is left over from the order bound
     * before. A failure in the main block shows an alert and leaves the card partly filled.
     */
    @Override
    public void onBindViewHolder(@NonNull AdapterRecyclerViewPedido.ViewHolder holder, int position) {
        try {
            Pedido pedido = pedidos.get(position);

            holder.tv_adapter_pedido_numero_pedido.setText("Pedido Nº " + pedido.getIdPedido());
            holder.tv_adapter_pedido_numero_pedido_x2.setText("Ped. X2 Nº " + pedido.getNrPedidoSistema());
            holder.tv_adapter_pedido_numero_pedido_complementar_x2.setText(pedido.getNrPedidoComplementarSistema() + "");
            // Keeps the first 16 characters of the stored date; a shorter string throws, which the
            // outer catch turns into an alert.
            holder.tv_adapter_pedido_registro.setText(pedido.getDtRegistro().substring(0, 16));

            holder.tv_adapter_pedido_sincronizado.setText("-");
            // An empty or blank sync date keeps the "-" placeholder set just above.
            if (!pedido.getDtSincronizado().trim().isEmpty())
                holder.tv_adapter_pedido_sincronizado.setText(pedido.getDtSincronizado().substring(0, 16));
            holder.tv_adapter_pedido_status.setText(pedido.getInStatus());
            // Cancelled orders show "-" for delivery; otherwise Util.ifVazio supplies "-" when
            // there is no forecast date.
            holder.tv_adapter_pedido_previsao_entrega.setText("CANCELADO".equals(pedido.getInStatus()) ?
                    "-" : Util.ifVazio(pedido.getDtPrevisaoEntrega(), "-"));

            // The interest field is a percentage of the order total; for example, a total of 200
            // and an interest of 1.5 give 200 * 1.5 / 100 = 3.0.
            double vl_juros = pedido.getVlJuros() > 0 ? ((pedido.getTotalPedido() * pedido.getVlJuros()) / 100) : 0.0;

            // IPI is read from the database only when the company either uses IPI in the ICMS base
            // or shows it on sales; otherwise it adds 0.
            double vl_ipi = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcms()) ||
                    "S".equals(empresa.getInExibirIpiVenda()) ? pedidoDAO.obterValorIpi(pedido.getIdPedido()) : 0;

            // Shown value = total + interest + ICMS ST + IPI, formatted with the company's decimal
            // places; for example, 200 + 3 + 10 + 0 gives 213.
            holder.tv_adapter_pedido_valor_pedido.setText(
                    Util.formatarDinheiro((pedido.getTotalPedido() + vl_juros + pedido.getVlIcmsSubst() + vl_ipi),
                            empresa.getQtdeCasasDecimaisValor())
            );

            holder.tv_adapter_pedido_cliente.setText(pedido.getCliente().getNmEntidade());
            // 11 digits are treated as CPF, formatted ("000.000.000-00") or not; any other count,
            // such as a CNPJ's 14, as CNPJ.
            holder.tv_adapter_pedido_cpf_cnpj_texto.setText(Util.limpar(pedido.getCliente().getNrCpfCnpj(), "0123456789").length() == 11 ? "CPF" : "CNPJ");
            holder.tv_adapter_pedido_cpf_cnpj.setText(pedido.getCliente().getNrCpfCnpj());
            holder.tv_adapter_pedido_cliente_fantasia.setText(pedido.getCliente().getNmFantasia());

            // The label is anchored below the X2 number again on each bind, because a previous
            // bind with no complementary order may have changed this rule on the recycled view.
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_numero_pedido_complementar_x2_texto.getLayoutParams();
            layout.addRule(RelativeLayout.BELOW, R.id.tv_adapter_pedido_numero_pedido_x2);
            holder.tv_adapter_pedido_numero_pedido_complementar_x2_texto.setLayoutParams(layout);

            holder.tv_adapter_pedido_numero_pedido_complementar_x2_texto.setVisibility(View.VISIBLE);
            holder.tv_adapter_pedido_numero_pedido_complementar_x2.setVisibility(View.VISIBLE);
            holder.ib_adapter_pedido_pedido_complementar_x2_informacao.setVisibility(View.VISIBLE);
            // Zero means there is no complementary order: the label, the number and the info
            // button are hidden, and the label's BELOW rule is re-added without an anchor id.
            if (pedido.getNrPedidoComplementarSistema() == 0) {
                holder.tv_adapter_pedido_numero_pedido_complementar_x2_texto.setVisibility(View.INVISIBLE);
                holder.tv_adapter_pedido_numero_pedido_complementar_x2.setVisibility(View.INVISIBLE);
                holder.ib_adapter_pedido_pedido_complementar_x2_informacao.setVisibility(View.INVISIBLE);

                layout = (RelativeLayout.LayoutParams) holder.tv_adapter_pedido_numero_pedido_complementar_x2_texto.getLayoutParams();
                layout.addRule(RelativeLayout.BELOW);
                holder.tv_adapter_pedido_numero_pedido_complementar_x2_texto.setLayoutParams(layout);
            }
            holder.tv_adapter_pedido_numero_pedido_x2.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space, so the other views anchored to this one
            // keep their places.
            if (pedido.getNrPedidoSistema() == 0)
                holder.tv_adapter_pedido_numero_pedido_x2.setVisibility(View.INVISIBLE);

            // Copy availability uses the status as stored, before the relabeling below; so FECHADO
            // and any other status apart from ABERTO and CANCELADO can be copied.
            boolean exibirOpcoes = true;
            // Pedidos já fechados (nem abertos nem cancelados) podem ser copiados
            boolean exibirCopiar = !"ABERTO".equals(pedido.getInStatus()) && !"CANCELADO".equals(pedido.getInStatus());

            // Resets the status color to the order-number label's colors, so a recycled card does
            // not keep the red, blue, green or orange of an earlier order.
            holder.tv_adapter_pedido_status.setTextColor(holder.tv_adapter_pedido_numero_pedido.getTextColors());

            // Cancelled: red, and the renegotiate, cancel and sync buttons are hidden.
            if ("CANCELADO".equals(pedido.getInStatus())) {
                holder.tv_adapter_pedido_status.setTextColor(Color.parseColor("#FF0000"));

                exibirOpcoes = false;
            } else if (("FECHADO".equals(pedido.getInStatus()) && "N".equals(pedido.getInSincronizado())) ||
                    "AGUARDANDO SINCRONIZAÇÃO".equals(pedido.getInStatus())) {
                // A closed, unsynced order is relabeled in memory; the check also accepts the
                // relabeled name, so later binds of the same object still land here. This branch
                // keeps the actions visible, which makes it the only status with renegotiate and
                // sync.
                pedido.setInStatus("AGUARDANDO SINCRONIZAÇÃO");
                holder.tv_adapter_pedido_status.setTextColor(Color.parseColor("#0000FF"));
            } else {
                // Every other status, ABERTO included, ends in this branch and has its actions
                // hidden. A closed, synced order without a complementary order becomes
                // SINCRONIZADO in green.
                if (("FECHADO".equals(pedido.getInStatus()) && "S".equals(pedido.getInSincronizado()) &&
                        pedido.getNrPedidoComplementarSistema() == 0) ||
                        "SINCRONIZADO".equals(pedido.getInStatus())) {
                    pedido.setInStatus("SINCRONIZADO");
                    holder.tv_adapter_pedido_status.setTextColor(Color.parseColor("#009900"));
                } else if ("FECHADO".equals(pedido.getInStatus()) && "S".equals(pedido.getInSincronizado()) &&
                        pedido.getNrPedidoComplementarSistema() > 0 ||
                        "ATENDIDO PARCIALMENTE".equals(pedido.getInStatus())) {
                    // Since && binds tighter than ||, the condition reads (FECHADO and synced and
                    // complementary > 0) or already ATENDIDO PARCIALMENTE; the card turns orange.
                    pedido.setInStatus("ATENDIDO PARCIALMENTE");
                    holder.tv_adapter_pedido_status.setTextColor(Color.parseColor("#F97C00"));
                }

                // ABERTO gets its cancel button back below, so an open order can still be
                // cancelled.
                exibirOpcoes = false;
            }

            holder.tv_adapter_pedido_status.setText(pedido.getInStatus());

            // Reset on every bind, and cancel is anchored after renegotiate, which is the layout
            // for a card that shows all its actions.
            holder.ib_adapter_pedido_renegociar_pedido.setVisibility(View.VISIBLE);
            holder.ib_adapter_pedido_cancelar_pedido.setVisibility(View.VISIBLE);
            holder.ib_adapter_pedido_sincronizar_pedido.setVisibility(View.VISIBLE);

            layout = (RelativeLayout.LayoutParams) holder.ib_adapter_pedido_cancelar_pedido.getLayoutParams();
            layout.addRule(RelativeLayout.END_OF, R.id.ib_adapter_pedido_renegociar_pedido);
            holder.ib_adapter_pedido_cancelar_pedido.setLayoutParams(layout);

            if (!exibirOpcoes) {
                holder.ib_adapter_pedido_renegociar_pedido.setVisibility(View.INVISIBLE);
                holder.ib_adapter_pedido_cancelar_pedido.setVisibility(View.INVISIBLE);
                holder.ib_adapter_pedido_sincronizar_pedido.setVisibility(View.INVISIBLE);
            }

            // The only case where cancel is hidden and the status is ABERTO is an open order.
            // Since exibirCopiar is false for ABERTO, cancel is placed after the info button and
            // so fills the gap left by the hidden buttons.
            if (holder.ib_adapter_pedido_cancelar_pedido.getVisibility() == View.INVISIBLE && "ABERTO".equals(pedido.getInStatus())) {
                holder.ib_adapter_pedido_cancelar_pedido.setVisibility(View.VISIBLE);

                layout = (RelativeLayout.LayoutParams) holder.ib_adapter_pedido_cancelar_pedido.getLayoutParams();
                layout.addRule(RelativeLayout.END_OF, exibirCopiar ?
                        R.id.ib_adapter_pedido_copiar_pedido : R.id.ib_adapter_pedido_informacoes_pedido);

                holder.ib_adapter_pedido_cancelar_pedido.setLayoutParams(layout);
            }

            // Copy is shown only for orders that are neither open nor cancelled.
            holder.ib_adapter_pedido_copiar_pedido.setVisibility(View.VISIBLE);
            if (!exibirCopiar) holder.ib_adapter_pedido_copiar_pedido.setVisibility(View.INVISIBLE);

            // The weight line appears only when the company shows product weight, with 3 decimals
            // and a "KG" suffix.
            holder.tv_adapter_pedido_peso_texto.setVisibility(View.INVISIBLE);
            holder.tv_adapter_pedido_peso.setVisibility(View.INVISIBLE);
            if ("S".equals(empresa.getInExibePesoProduto())) {
                holder.tv_adapter_pedido_peso.setText(Util.formatarNumero(pedido.getVlPeso(), 3) + " KG");
                holder.tv_adapter_pedido_peso_texto.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_peso.setVisibility(View.VISIBLE);
            }

            // The e-mail line appears only when the order has a non-blank send address.
            holder.tv_adapter_pedido_email_envio_texto.setVisibility(View.INVISIBLE);
            holder.tv_adapter_pedido_email_envio.setVisibility(View.INVISIBLE);
            if (!pedido.getDsEmail().trim().isEmpty()) {
                holder.tv_adapter_pedido_email_envio.setText(pedido.getDsEmail());
                holder.tv_adapter_pedido_email_envio_texto.setVisibility(View.VISIBLE);
                holder.tv_adapter_pedido_email_envio.setVisibility(View.VISIBLE);
            }

            // The info button has two roles: open orders go back to item entry, while any other
            // status opens the read-only order details.
            holder.ib_adapter_pedido_informacoes_pedido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if ("ABERTO".equals(pedido.getInStatus())) {
                            // Continuing is allowed when the company permits orders for restricted
                            // clients ("S"), or when it forbids them ("N") and the client is not
                            // restricted ("N"); any other combination shows the restriction alert.
                            if ("S".equals(empresa.getInPermiteFazerPedidoRestricao()) ||
                                    ("N".equals(empresa.getInPermiteFazerPedidoRestricao()) &&
                                            "N".equals(pedido.getCliente().getInRestricao()))) {
                                continuarPedido(pedido.getIdPedido());
                            } else {
                                Util.alerta(context,
                                        "Cliente com Restrição.\n\n" +
                                                "Não será possível continuar o Pedido.", false);
                            }
                        } else {
                            informacoesPedido(pedido.getIdPedido());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(context, ex.getMessage(), false);
                    }
                }
            });
            // Renegotiation asks for confirmation; when the order has a discount, the user picks
            // whether to keep it or remove it. Failures in either choice are shown as alerts.
            holder.ib_adapter_pedido_renegociar_pedido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setNeutralButton("Cancelar", null);
                        builder.setMessage("Deseja renegociar este pedido?");
                        if (pedidoDAO.obterDescontoPedido(pedido.getIdPedido()) > 0) {
                            builder.setNegativeButton("Sim. Apenas renegociar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        renegociarPedido(pedido.getIdPedido(), false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Util.alerta(context, ex.getMessage(), false);
                                    }
                                }
                            });
                            builder.setPositiveButton("Sim. Renegociar e retirar o desconto", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        renegociarPedido(pedido.getIdPedido(), true);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Util.alerta(context, ex.getMessage(), false);
                                    }
                                }
                            });
                        } else {
                            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        renegociarPedido(pedido.getIdPedido(), false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Util.alerta(context, ex.getMessage(), false);
                                    }
                                }
                            });
                        }
                        builder.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(context, ex.getMessage(), false);
                    }
                }
            });
            // After a confirmed cancel, the hosting activity reloads the list, so the card is
            // rebound with the new status.
            holder.ib_adapter_pedido_cancelar_pedido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage("Confirma o cancelamento do pedido Nº " + pedido.getIdPedido());
                        builder.setNegativeButton("Não", null);
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    pedidoDAO.cancelarPedido(pedido.getIdPedido());
                                    Toast.makeText(context, "Cancelado com sucesso.", Toast.LENGTH_SHORT).show();

                                    ((PedidosNewActivity) activity).alimentarLista();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Util.alerta(context, ex.getMessage(), false);
                                }
                            }
                        });
                        builder.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(context, ex.getMessage(), false);
                    }
                }
            });
            // Sync sequence: refresh the monthly discount limit, check this order against it, send
            // the order, reload the screen, refresh the limit again, then start the product-price
            // and order-status updates. Any exception before the order is sent stops the sequence
            // and shows its message.
            holder.ib_adapter_pedido_sincronizar_pedido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        //Atualiza Limite de Desconto e recalcula

                        Parametros parametros = new Parametros();
                        // Identifies the company, seller and employee to SincronizarDados for the
                        // limit download.
                        parametros.setIdEmpresa(empresa.getIdEmpresa());
                        parametros.setIdVendedor(empresa.getIdVendedor());
                        parametros.setIdfuncionario(empresa.getIdFuncionario());

                        SincronizarDados sincronizarDados = new SincronizarDados(parametros, context, empresa, con);
                        // Only companies with a monthly seller discount limit download it;
                        // reloading empresa right after makes the check below use the new limit.
                        if ("S".equals(empresa.getInLimiteMensalDescontoVendedor())) {
                            sincronizarDados.sincronizar("LIMITE_DESCONTO");
                            empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                        }

                        // Rebuilt so the DAO holds the possibly reloaded empresa.
                        pedidoDAO = new PedidoDAO(context, empresa, con);
                        if ("S".equals(empresa.getInLimiteMensalDescontoVendedor())) {
                            double descontoPedido = pedidoDAO.obterDescontoPedido(pedido.getIdPedido());
                            double limiteMensalDescontoPermitidoVendedor = pedidoDAO.obterVlDescontoMensalPermitidoVendedor(pedido.getIdPedido(), 0);

                            // For example, an order discount of 150 against an available 100
                            // throws, with 50 formatted in the message; the alert shows it and the
                            // order is not sent.
                            if (descontoPedido > limiteMensalDescontoPermitidoVendedor)
                                throw new Exception("O Desconto do pedido é maior que o desconto disponível ao vendedor em " +
                                        Util.formatarDinheiro(descontoPedido - limiteMensalDescontoPermitidoVendedor));
                        }

                        // This local shadows the adapter's order list; it only sends this one
                        // order.
                        Pedidos pedidos = new Pedidos(context, empresa, con);
                        pedidos.sincronizarPedido(pedido.getIdPedido());

                        // The three activity reloads run before the second limit refresh, so the
                        // list is rebound with the new status.
                        Toast.makeText(context, "Sincronizado com Sucesso.", Toast.LENGTH_SHORT).show();

                        ((PedidosNewActivity) activity).alimentarLista();
                        ((PedidosNewActivity) activity).alimentarAutoComplete();
                        ((PedidosNewActivity) activity).alimentarComboStatus();

                        //Atualiza Limite de Desconto
                        if ("S".equals(empresa.getInLimiteMensalDescontoVendedor())) {
                            // Downloads the limit again, since the order just sent has used part
                            // of it, and rebuilds the DAO with the reloaded company.
                            sincronizarDados.sincronizar("LIMITE_DESCONTO");
                            empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                            pedidoDAO = new PedidoDAO(context, empresa, con);
                        }

                        //Atualiza Valores dos Produtos
                        try {
                            // Each background update has its own catch, so a failure to start one
                            // is only printed and neither blocks the other nor reports failure
                            // after a successful sync.
                            ConexaoXPAsyncTaskAtualizacaoValoresProdutos cxpAsyncTask = new ConexaoXPAsyncTaskAtualizacaoValoresProdutos(context, empresa);
                            cxpAsyncTask.execute();
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }

                        //Atualiza Situação dos Pedidos
                        try {
                            ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos cxpAsyncTask = new ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos(context, empresa);
                            cxpAsyncTask.execute();
                        } catch (Exception ex1) {
                            ex1.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(context, ex.getMessage(), false);
                    }
                }
            });
            // Copy only confirms here; the copy itself happens in onLocation, once a location
            // result arrives.
            holder.ib_adapter_pedido_copiar_pedido.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage("ATENÇÃO: Serão copiados os produtos, suas quantidades, valores (atualizados) " +
                                "e descontos, além da observacao e endereço do pedido.\n" +
                                "Deseja copiar o pedido com o Nº " + pedido.getIdPedido() +
                                (pedido.getNrPedidoSistema() > 0 ? " (Nº Externo " + pedido.getNrPedidoSistema() + ")" : "") + "?");
                        builder.setNegativeButton("Não", null);
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Must be set before the location request, because onLocation
                                // reads it to know which order to copy.
                                pedidoSelecionado = pedido;
                                chamarLocalizacao();
                            }
                        });
                        builder.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(context, ex.getMessage(), false);
                    }
                }
            });
        } catch (Exception ex) {
            // Binding errors are shown to the user rather than thrown into the RecyclerView layout
            // pass.
            ex.printStackTrace();
            Util.alerta(context, ex.getMessage(), false);
        }

        // Set outside the try, so the explanation button works even when the binding above failed
        // partway.
        holder.ib_adapter_pedido_pedido_complementar_x2_informacao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle("Pedido Complementar");
                builder.setMessage("O Pedido Complementar é gerado automaticamente caso algum produto não tenha estoque suficiente para atender o pedido enviado.\n\nO responsável ficará monitorando o Pedido Complementar no X2 e assim que existir estoque suficiente para atender, é dado proseguimento para a entrega do produto ao cliente.");
                builder.setNeutralButton("OK", null);
                builder.show();
            }
        });
    }

    /**
     * Reads the same list that binding uses.
     */
    @Override
    public int getItemCount() {
        return pedidos.size();
    }

    /**
     * Exceptions are rethrown to the dialog button handler, which shows them as an alert; the list
     * reload and toast run only on success.
     */
    private void renegociarPedido(int idPedido, boolean retirarDesconto) throws Exception {
        try {
            pedidoDAO.renegociarPedido(idPedido, retirarDesconto);
            ((PedidosNewActivity) activity).alimentarLista();
            Toast.makeText(context, "Pedido renegociado com sucesso.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * A non-positive id is turned into an exception, caught here and shown as an alert instead of
     * opening the screen.
     */
    private void continuarPedido(int idPedido) {
        try {
            // The item screen receives the company and the order id as extras.
            if (idPedido > 0) {

                Toast.makeText(context, "Vamos continuar o pedido...", Toast.LENGTH_SHORT).show();
                Intent menuPedido = new Intent(context, PedidoVendaProdutoNewActivity.class);
                menuPedido.putExtra("EMPRESA", empresa);
                menuPedido.putExtra("ID_PEDIDO", idPedido);
                context.startActivity(menuPedido);
            } else {
                throw new Exception("Não consegui encontrar o pedido, tente novamente.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(context, ex.getMessage(), false);
        }
    }

    /**
     * Opens the details screen with the same extras as continuarPedido.
     */
    private void informacoesPedido(int idPedido) {
        try {
            Intent informacoesPedido = new Intent(context, InformacoesPedidoActivity.class);
            informacoesPedido.putExtra("EMPRESA", empresa);
            informacoesPedido.putExtra("ID_PEDIDO", idPedido);
            context.startActivity(informacoesPedido);
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(context, ex.getMessage(), false);
        }
    }

    /**
     * Two location objects are built; only the second is given this adapter as listener, so the
     * result comes back to onLocation.
     */
    public void chamarLocalizacao() {
        try {
            LocalizacaoDispositivoLocationAPI localizacaoDispositivo =
                    new LocalizacaoDispositivoLocationAPI(context);
            localizacaoDispositivo.obterLocalizacao();

            localizacaoDispositivo = new LocalizacaoDispositivoLocationAPI(context, this);
            localizacaoDispositivo.obterLocalizacao();
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(context, ex.getMessage(), false);
        }
    }

    /**
     * Runs the copy whether or not a location was found, so a missing location never blocks
     * copying.
     */
    @Override
    public void onLocation(Location location) {
        // Formats the fix time as day/month/year with 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Localizacao localizacao = new Localizacao();
        try {
            // A null location leaves the Localizacao empty, without coordinates and without the
            // GPS flag, and the order is still copied.
            if (location != null) {
                localizacao.setLatitude(location.getLatitude());
                localizacao.setLongitude(location.getLongitude());
                localizacao.setPrecisao(location.getAccuracy());
                localizacao.setData(sdf.format(location.getTime()));
                localizacao.setProvider(location.getProvider());
                localizacao.setGpsAtivo(true);
            }

            // If no copy was confirmed first, pedidoSelecionado is null and the resulting
            // exception is shown as an alert.
            int idPedidoCopia = pedidoDAO.copiarPedido(pedidoSelecionado.getIdPedido(), localizacao);

            // Only a positive new id opens the item screen for the copy; any other result ends
            // silently.
            if (idPedidoCopia > 0) {
                Toast.makeText(context, "Pedido Nº " + idPedidoCopia + " criado. Vamos continuar.", Toast.LENGTH_SHORT).show();
                Intent menuPedido = new Intent(context, PedidoVendaProdutoNewActivity.class);
                menuPedido.putExtra("EMPRESA", empresa);
                menuPedido.putExtra("ID_PEDIDO", idPedidoCopia);
                context.startActivity(menuPedido);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(context, ex.getMessage(), false);
        }
    }

}
