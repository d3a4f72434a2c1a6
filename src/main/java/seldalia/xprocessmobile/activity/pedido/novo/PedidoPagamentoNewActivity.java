/*
 * Runs the payment step of a sales order. It loads the order named by the ID_PEDIDO extra from the
 * local SQLite database and shows its gross, discount, surcharge, ICMS substitution, IPI and net
 * totals. The user records payment modalities until their sum matches the order total.
 * declararVariaveis opens one connection, and every DAO is built on it; after each change to
 * discounts or payments, alimentarValorPedido, liberaFecharPedido, alimentarModalidades and
 * alimentarListaFormaPagamentoCadastrado run again to refresh totals, buttons, the spinner and the
 * payment list. Confirming asks for the device location, and onLocation closes the order inside a
 * transaction, optionally syncing it before returning to the calling screen. finish closes the
 * connection.
 */
package seldalia.xprocessmobile.activity.pedido.novo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.cliente.novo.ClienteNewActivity;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.modalidade_pagamento.ModalidadePagamentoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskAtualizacaoValoresProdutos;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.integracao.SincronizarDados;
import seldalia.xprocessmobile.listas.AdapterPedidoFormaPagamento;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Localizacao;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.spinner.AdapterModalidadePagamento;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Data;
import seldalia.xprocessmobile.util.ILocation;
import seldalia.xprocessmobile.util.LocalizacaoDispositivoLocationAPI;
import seldalia.xprocessmobile.util.MascaraValor;
import seldalia.xprocessmobile.util.ThreadProgressDialog;
import seldalia.xprocessmobile.util.Util;

public class PedidoPagamentoNewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, ILocation, DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Origin of the flow, read from the IN_ORIGEM extra. "CLIENTE" sends navigation and the
     * post-closing screen back to ClienteNewActivity; any other value, including this default,
     * goes to the order screens.
     */
    private String in_origem = "VENDA";
    /**
     * Order key used in almost every DAO call. It stays 0 when no ID_PEDIDO extra arrives;
     * onCreate then shows an alert but still goes on loading with 0.
     */
    private int id_pedido = 0;
    /**
     * Company settings from the EMPRESA extra. Its "S"/other flags switch whole features on and
     * off across the screen, and pedidoFinalizadoSucesso may replace it with a fresh copy from
     * empresaDAO after a sync.
     */
    private Empresa empresa;

    // Helpers e DAOs
    private AlimentaDadosMenu alimentaDadosMenu;
    /**
     * pedidoDAO and the DAOs below are all created in declararVariaveis on the shared connection
     * con. pedidoFinalizadoSucesso rebuilds pedidoDAO whenever empresa is reloaded, so the DAO
     * uses the refreshed company.
     */
    private PedidoDAO pedidoDAO;
    private ClienteDAO clienteDAO;
    private EmpresaDAO empresaDAO;
    private ModalidadePagamentoDAO modalidadePagamentoDAO;
    private ConnectBanco connectBanco;
    /**
     * Single database handle for the activity. Transactions are opened on it directly in
     * atualizaPagamentoDataEntregaPedido and in the closing dialogs, and finish closes it, after
     * which none of the DAOs can be used.
     */
    private SQLiteDatabase con;

    // Views
    private TextView txtVlIpiTextoNew;
    private TextView txtVlIpiNew;
    /**
     * Amount typed for the next payment. alimentarListaFormaPagamentoCadastrado prefills it with
     * the balance still to be covered, so the user normally only picks a modality and taps add.
     */
    private EditText etValorFormaPagamentoPedidoNew;
    private ImageButton btAdicionarFormaPagamentoPedidoNew;
    /**
     * Shows the payments already recorded for the order. Its height is set by hand in
     * alimentarListaFormaPagamentoCadastrado so that every row is visible.
     */
    private ListView lvFormaPagamentoPedidoNew;


    /**
     * Read once in onCreate. The two flags only decide which warning dialog, if any, appears
     * before a general discount is applied; when both are set, the price-table warning wins.
     */
    private boolean existeProdutoTabelaPreco = false;
    private boolean existeProdutoPromocao = false;


    /**
     * Confirm button. liberaFecharPedido shows it only when the payments match the total, or
     * leaves it visible under the credit rules.
     */
    private ImageButton bt_confirmar_pedido_new;
    private ImageButton bt_calcular_desconto_new;
    private ImageButton ibAlterarDataEntregaNew;

    /**
     * Payment modality picker, refilled by alimentarModalidades every time the totals change.
     */
    private Spinner select_modalidade_pagamento_new;

    private TextView txt_vl_pedido_new;
    private TextView txt_vl_pedido_liquido_new;
    private TextView txt_vl_desconto_pedido_new;
    private TextView txt_vl_acrescimo_pedido_new;

    /**
     * Row for the per-kilogram "inservivel" surcharge. It is shown only while that surcharge is
     * being charged, which happens when switchInservivelOnoff is unchecked.
     */
    private TextView txt_vl_acrescimo_inservivel_new;
    private TextView txt_vl_acrescimo_inservivel_texto_new;

    private TextView txt_vl_acrescimo_pedido_texto_new;
    private TextView txt_vl_icms_subst_texto_new;
    private TextView txt_vl_icms_subst_new;
    private TextView txt_vl_pedido_liquido_new_texto;

    /**
     * Weight row. onCreate hides it first and shows it only when the company's weight flag is "S".
     */
    private TextView txt_vl_peso_pagamento_pedido_new_texto;
    private TextView txt_vl_peso_pagamento_pedido_new;
    private TextView observacaoPedidoNew;

    private TextView observacaoInternaPedidoNew;
    /**
     * Checked means the inservivel surcharge is not charged and the quantity to collect is shown
     * instead. Unchecked means the surcharge is added to each product row.
     */
    private Switch switchInservivelOnoff;
    private TextView txtQtdeInservivelRecolher;
    private View contentInservivelInputs;
    private EditText etObservacaoInternaPedidoNew;
    /**
     * True only when the company flag is exactly "S". Together with a positive inservivel quantity
     * on the order, it decides whether the switch is wired or hidden.
     */
    private boolean isInservivelAtivo;

    private NavigationView navigationView;
    private TextView tvPrevisaoEntregaInformativoNew;
    private EditText etObservacaoPedidoNew;
    /**
     * Order loaded once in declararVariaveis. Its product list, interest rate, dates and
     * observations are read throughout; only setTotalPedido changes it in memory.
     */
    private Pedido pedido;
    private Cliente cliente;

    // Data
    private int ano, mes, dia;

    // Acumuladores
    private double vl_pedido_bruto;
    /**
     * Totals cached from the DAO by alimentarValorPedido. alimentarListaFormaPagamentoCadastrado
     * re-reads vl_pedido_liquido after every payment change, so liberaFecharPedido compares
     * against the latest net.
     */
    private double vlICMSSubst;
    private double vl_pedido_liquido;
    private double vl_acrescimo;

    /**
     * Payments already recorded for the order. alimentarModalidades uses a local list of the same
     * name for the spinner's choices, which hides this field inside that method.
     */
    private ArrayList<ModalidadePagamento> modalidadePagamentos = null;
    /**
     * Loaded only when either IPI flag is set. Otherwise it stays 0, so adding it to the totals
     * has no effect.
     */
    private double vlIpi;
    private boolean isExibeIpiVenda;
    private boolean isConsiderarIpiBaseCalculoIcms;

    // Outros
    private int tpCalculoValorInservivel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById below, including those in
        // declararVariaveis.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_pagamento_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Passing null keeps the menu icons in their own colours instead of a uniform tint.
        navigationView.setItemIconTintList(null);

        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Recuperar extras
        Bundle extras = getIntent().getExtras();

        // Each company flag is true only for the exact string "S"; null or any other value gives
        // false. If the cast or any getter throws, an alert is shown and loading continues with
        // defaults.
        if (extras.containsKey("EMPRESA")) {
            try {
                this.empresa = (Empresa)getIntent().getSerializableExtra("EMPRESA");
                isInservivelAtivo = "S".equals(empresa.getInInservivelAtivo());
                isExibeIpiVenda = "S".equals(empresa.getInExibirIpiVenda());
                isConsiderarIpiBaseCalculoIcms = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcms());
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), true);
            }
        }

        if (extras.containsKey("ID_PEDIDO")) {
            try {
                this.id_pedido = extras.getInt("ID_PEDIDO");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), true);
            }
        }

        if (extras.containsKey("IN_ORIGEM")) {
            try {
                this.in_origem = extras.getString("IN_ORIGEM");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), true);
            }
        }

        // A missing order only triggers an alert here. The loading below still runs, and an
        // exception from it is reported through the catch further down.
        if(this.id_pedido == 0){
            Util.alerta(PedidoPagamentoNewActivity.this, "Não consegui localizar o pedido, tente novamente", true);
        }

        // The progress dialog wraps all loading; the finally block closes it even when a step
        // throws.
        ThreadProgressDialog threadPedido = new ThreadProgressDialog(PedidoPagamentoNewActivity.this, "Buscando informações do pedido");
        threadPedido.abrirThread();
        try {
            // declararVariaveis must come first. It binds the views, opens con, builds the DAOs
            // and loads pedido, and every call below depends on them.
            declararVariaveis();
            this.existeProdutoTabelaPreco = pedidoDAO.existeProdutoTabelaPreco(id_pedido);
            this.existeProdutoPromocao = pedidoDAO.existeProdutoPromocao(this.id_pedido);
            this.clienteDAO.obterSaldoCredito(this.pedido.getIdEntidadeLocal());
            this.cliente = clienteDAO.obterCliente(this.pedido.getIdEntidadeLocal(), false, true);
            // Order matters. alimentarValorPedido fills the totals that liberaFecharPedido
            // compares and that alimentarModalidades uses for its minimum-value rule. The list
            // refresh then computes the remaining balance into the amount field.
            alimentarValorPedido();
            alimentarObservacao();
            liberaFecharPedido();
            // Passing true makes the spinner preselect the first modality already saved on the
            // order, if there is one.
            alimentarModalidades(true);
            alimentarListaFormaPagamentoCadastrado();

            this.txt_vl_peso_pagamento_pedido_new_texto.setVisibility(View.INVISIBLE);
            this.txt_vl_peso_pagamento_pedido_new.setVisibility(View.INVISIBLE);
            // Weight is formatted to three decimals with a "KG" suffix. With the flag off, both
            // views stay invisible but still take up space.
            if("S".equals(empresa.getInExibePesoProduto())){
                // Exibir o peso dos produtos selecionados no pedido
                this.txt_vl_peso_pagamento_pedido_new.setText(Util.formatarNumero(this.pedido.getVlPeso(), 3) + " KG");
                this.txt_vl_peso_pagamento_pedido_new_texto.setVisibility(View.VISIBLE);
                this.txt_vl_peso_pagamento_pedido_new.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
        } finally {
            threadPedido.finalizarThread();
        }

        // When internal observations are disabled, the field is emptied so fecharPedido stores an
        // empty text. The public observation label is then moved under the delivery date to take
        // the hidden field's place.
        if(!"S".equals(empresa.getInExibeObservacaoInternaPedido())){
            this.observacaoInternaPedidoNew.setVisibility(View.INVISIBLE);
            this.etObservacaoInternaPedidoNew.setVisibility(View.INVISIBLE);
            this.etObservacaoInternaPedidoNew.setText("");

            // Ocultar a observação interna
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.observacaoPedidoNew.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.tvPrevisaoEntregaInformativoNew);
            this.observacaoPedidoNew.setLayoutParams(lp);
        }

        ibAlterarDataEntregaNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informarData(v);
            }
        });

        // The mask formats the amount as a number with two decimals as the user types;
        // Util.toNumber parses it back when a payment is added.
        etValorFormaPagamentoPedidoNew.addTextChangedListener(new MascaraValor(etValorFormaPagamentoPedidoNew, "NUMERO", 2));

        // Confirming goes through showElemento, which requests the location; the actual
        // confirmation dialog is opened later in onLocation.
        bt_confirmar_pedido_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showElemento(v);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
                }
            }
        });

        // Adds one payment. The spinner's selected item id is the key used to load the modality;
        // only a modality id above 0 is stored, with the parsed amount from the field. The
        // refreshes run either way.
        btAdicionarFormaPagamentoPedidoNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ModalidadePagamento modalidadePagamento = modalidadePagamentoDAO.obterModalidadesPagamento((int)select_modalidade_pagamento_new.getSelectedItemId());
                    if(modalidadePagamento.getIdModalidadePagamento() > 0){
                        modalidadePagamento.setVlValor(Util.toNumber(etValorFormaPagamentoPedidoNew.getText().toString()).doubleValue());
                        pedidoDAO.adicionarModalidade(id_pedido, modalidadePagamento);
                    }else{
                        // No modality was chosen, so nothing is stored; the screen is still
                        // refreshed below.
                        Toast.makeText(PedidoPagamentoNewActivity.this, "Informe a Forma de Pagamento", Toast.LENGTH_SHORT).show();
                    }
                    // After adding, the buttons, spinner and list are recomputed, so the amount
                    // field shows the new remaining balance.
                    liberaFecharPedido();
                    alimentarModalidades(false);
                    alimentarListaFormaPagamentoCadastrado();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
                }
            }
        });

        // Builds the general-discount dialog. Its title shows the gross value, and its field
        // starts at zero with four decimals. The negative button treats the entry as a percentage
        // and the positive button as a money value; both end in aplicarDesconto.
        bt_calcular_desconto_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder a = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
                    a.setCancelable(false);

                    a.setTitle("Valor do Pedido: "+Util.formatarDinheiro(vl_pedido_bruto, empresa.getQtdeCasasDecimaisValor()));

                    LinearLayout linearLayout = new LinearLayout(PedidoPagamentoNewActivity.this);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    final EditText etValorDesconto = new EditText(PedidoPagamentoNewActivity.this);
                    etValorDesconto.setText(Util.formatarNumero(0D, 4));
                    // The input type is numeric only. The mask, using four decimals here, handles
                    // the decimal separator.
                    etValorDesconto.setInputType(InputType.TYPE_CLASS_NUMBER);
                    MascaraValor an = new MascaraValor(etValorDesconto, "NUMERO", 4);
                    etValorDesconto.addTextChangedListener(an);

                    linearLayout.addView(etValorDesconto);
                    a.setView(linearLayout);

                    // A null listener just dismisses the dialog, so no discount is applied.
                    a.setNeutralButton("(Cancelar) ", null);

                    a.setNegativeButton("(Calcular %)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Products with a price-table discount take precedence. Their
                                // warning says those products will get the new discount, and the
                                // promotion warning is then not shown.
                                if (existeProdutoTabelaPreco) {
                                    AlertDialog.Builder alerta = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
                                    alerta.setMessage("ATENÇÃO:\n\nExite(m) produto(s) com desconto da Tabela de Preços.\nAo continuar, este(s) produto(s) ficará(ão) com o desconto informado neste momento.\n\nDeseja Continuar?");
                                    alerta.setCancelable(false);
                                    alerta.setNegativeButton("Não", null);
                                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            aplicarDesconto("PERCENTUAL", etValorDesconto.getText().toString());
                                        }
                                    });
                                    alerta.show();
                                } else if (existeProdutoPromocao) {
                                    AlertDialog.Builder alerta = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
                                    alerta.setMessage("ATENÇÃO:\n\nO desconto só será aplicado aos produtos que não estão em promoção.\n\nDeseja Continuar?");
                                    alerta.setCancelable(false);
                                    alerta.setNegativeButton("Não", null);
                                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            aplicarDesconto("PERCENTUAL", etValorDesconto.getText().toString());
                                        }
                                    });
                                    alerta.show();
                                } else {
                                    aplicarDesconto("PERCENTUAL", etValorDesconto.getText().toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
                            }
                        }
                    });

                    // Same three-way choice as the percentage button, but "VALOR" makes
                    // aplicarDesconto convert the money amount to a percentage of the gross value
                    // first.
                    a.setPositiveButton("(Calcular R$)", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if(existeProdutoTabelaPreco){
                                    AlertDialog.Builder alerta = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
                                    alerta.setMessage("ATENÇÃO:\n\nExite(m) produto(s) com desconto da Tabela de Preços.\nAo continuar, este(s) produto(s) ficará(ão) com o desconto informado neste momento.\n\nDeseja Continuar?");
                                    alerta.setCancelable(false);
                                    alerta.setNegativeButton("Não", null);
                                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            aplicarDesconto("VALOR", etValorDesconto.getText().toString());
                                        }
                                    });
                                    alerta.show();
                                }else if(existeProdutoPromocao){
                                    AlertDialog.Builder alerta = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
                                    alerta.setMessage("ATENÇÃO:\n\nO desconto só será aplicado aos produtos que não estão em promoção.\n\nDeseja Continuar?");
                                    alerta.setCancelable(false);
                                    alerta.setNegativeButton("Não", null);
                                    alerta.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            aplicarDesconto("VALOR", etValorDesconto.getText().toString());
                                        }
                                    });
                                    alerta.show();
                                }else{
                                    aplicarDesconto("VALOR", etValorDesconto.getText().toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
                            }
                        }
                    });
                    a.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
                }
            }
        });


        // The listener is registered only here, after alimentarValorPedido has possibly called
        // setChecked(true) during loading. That early call therefore does not run
        // onCheckedChanged.
        if(this.isInservivelAtivo && this.pedido.getQtdeInservivel() > 0) {
            // Ao marcar como ativo, o inservivel não será cobrado
            this.txtQtdeInservivelRecolher.setText("Qtde. a recolher " + Util.formatarNumero(this.pedido.getQtdeInservivel(), 3) + " (Kg)");
            // From now on, every toggle runs onCheckedChanged, which rewrites the surcharge on the
            // order's products in the database.
            this.switchInservivelOnoff.setOnCheckedChangeListener(this);
        }else{
            // Oculto a opção e o bloco de componentes do inservivel
            this.switchInservivelOnoff.setVisibility(View.GONE);
            // With the feature off or nothing to collect, the switch and its inputs are removed
            // from the layout, so onCheckedChanged can never fire.
            this.contentInservivelInputs.setVisibility(View.GONE);
        }

        // The IPI row is shown when IPI is displayed or feeds the ICMS base; vlIpi was loaded
        // under the same condition in alimentarValorPedido.
        if(isConsiderarIpiBaseCalculoIcms || isExibeIpiVenda){
            this.txtVlIpiTextoNew.setVisibility(View.VISIBLE);
            this.txtVlIpiNew.setVisibility(View.VISIBLE);
            this.txtVlIpiNew.setText(Util.formatarDinheiro(this.vlIpi, this.empresa.getQtdeCasasDecimaisValor()));
        }else {
            this.txtVlIpiTextoNew.setVisibility(View.GONE);
            this.txtVlIpiNew.setVisibility(View.GONE);
        }
    }

    // APLICAR DESCONTO
    private void aplicarDesconto(String TIPO, String vlDesconto){
        // Applies a general discount as a percentage. The entry is capped by the order maximum and
        // then by the seller's limit, written to every product through the DAO, and all totals and
        // buttons are refreshed. Any failure ends in an alert, and the order is left unchanged.
        try {
            double dblValorDesconto = 0 ;
            // A parse failure is replaced by the short message "Valor inválido", which the outer
            // catch shows to the user.
            try {
                dblValorDesconto = Util.toNumber(vlDesconto).doubleValue();
            } catch (Exception e) {
                throw new Exception("Valor inválido");
            }

            // A money amount is turned into a percentage of the gross value and rounded to four
            // decimals. For example, 50.00 off a 400.00 order gives 12.5, and 33.33 off 1000.00
            // gives 3.333.
            if("VALOR".equals(TIPO)){
                // calcular valor ------> para obter percentual
                double vlPercentualDesconto = ((dblValorDesconto * 100)/this.vl_pedido_bruto);
                vlPercentualDesconto = Util.arredondarValor(vlPercentualDesconto, 4);
                dblValorDesconto = vlPercentualDesconto;
            }

            // The cap is compared as a percentage. An entry above it is rejected entirely rather
            // than reduced.
            double vlDescontoMaxPermitido = this.pedidoDAO.obterValorDescontoMaxPermitido(this.id_pedido);
            if(dblValorDesconto > vlDescontoMaxPermitido){
                throw new Exception("Desconto Geral Máx. Permitido: "+Util.formatarNumero(vlDescontoMaxPermitido, 4)+"%");
            }

            // The DAO returns the discount the seller may give for the requested value. When it
            // differs, for example 10 requested and 5 allowed, the user is told and 5 is applied.
            double vlDescontoVendedor = this.pedidoDAO.verificarDescontoVendedor(this.pedido.getIdPedido(), dblValorDesconto);
            if(vlDescontoVendedor != dblValorDesconto){
                Util.alerta(PedidoPagamentoNewActivity.this, "O desconto máx permitido do vendedor é de " + Util.formatarNumero(vlDescontoVendedor, 4) + "%\nO desconto foi alterado.", false);
                dblValorDesconto = vlDescontoVendedor;
            }
            // This is the only write; the calls after it re-read the new totals and refresh the
            // screen in the same order as onCreate.
            this.pedidoDAO.atualizarDescontoProdutosPedido(this.id_pedido, dblValorDesconto);

            alimentarValorPedido();
            liberaFecharPedido();
            alimentarModalidades(false);
            alimentarListaFormaPagamentoCadastrado();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
        }
    }

    // ALTERAÇÃOES DE SLIDE
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Aplica e remove o valor do inservivel
        if(isChecked){
            // Desativado o calculo do inservivel
            double vlAcrescimoPedido = 0;
            // When the switch is checked, the surcharge is removed. The net shown is the DAO net
            // minus the current surcharge, for example 1,050.00 − 50.00 = 1,000.00, before the
            // surcharge is zeroed in the database. DAO errors in this branch are only printed.
            double vlTotalPedido = 0;

            try {
                vlAcrescimoPedido = this.pedidoDAO.obterValorAcrescimoProdutosPedido(this.pedido.getIdPedido());
                vlTotalPedido = this.pedidoDAO.obterValorPedidoLiquido(this.pedido.getIdPedido());
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.txt_vl_pedido_liquido_new.setText(Util.formatarDinheiro(vlTotalPedido - vlAcrescimoPedido, empresa.getQtdeCasasDecimaisValor()));

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.txt_vl_pedido_liquido_new_texto.getLayoutParams();
            // With no surcharge row, the net label moves directly under the gross value.
            lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_pedido_new);
            this.txt_vl_pedido_liquido_new_texto.setLayoutParams(lp);

            this.txt_vl_acrescimo_inservivel_new.setVisibility(View.INVISIBLE);
            this.txt_vl_acrescimo_inservivel_texto_new.setVisibility(View.INVISIBLE);
            this.txtQtdeInservivelRecolher.setVisibility(View.VISIBLE);

            try {
                // Zerar o valor do inservivel em ACRESCIMO no PEDIDO PRODUTO
                this.pedidoDAO.zerarAcrescimoProdutosPedido(this.pedido.getIdPedido());
                // The list refresh runs after zeroing, so it re-reads the reduced net and
                // recomputes the remaining balance before the buttons are checked.
                alimentarListaFormaPagamentoCadastrado();
                liberaFecharPedido();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            // Ativado o calculo do inservivel
            double pesoPorTipoCalculo = 0;
            // When the switch is unchecked, the surcharge is charged: each product gets its gross
            // weight times the company's price per kilogram, written through the DAO with the
            // product's quantity.
            double vlAcrescimoILiquido = 0;
            double vlAcrescimoPedido = 0;
            double vlTotalPedido = 0;
            double vlDescontoTotalPedido = 0;

            // Without an interest row, the surcharge label sits directly under the gross value.
            if (!(this.pedido.getVlJuros() > 0)) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.txt_vl_acrescimo_inservivel_texto_new.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_pedido_new);
                this.txt_vl_acrescimo_inservivel_texto_new.setLayoutParams(lp);
            }

            ArrayList<PedidoProduto> pedidoProdutos = this.pedido.getPedidoProdutos();
            // For example, a product with 20 kg gross weight and a price of 0.50 per kg gets
            // 10.00. A failure on one product is printed, and the loop goes on with the rest.
            for(int i=0; i < pedidoProdutos.size(); i++){
                double qtdeProduto = pedidoProdutos.get(i).getQtde();

                // Calculo para inservivel Baseado no PESO BRUTO
                pesoPorTipoCalculo = pedidoProdutos.get(i).getVlPesoBruto();
                vlAcrescimoILiquido = (pesoPorTipoCalculo * this.empresa.getVlKgInservivel());

                try{
                    // Atualizo no pedido_produto o acréscimo do produto com a sua quantidade
                    this.pedidoDAO.atualizarAcrescimoProdutosPedido(this.pedido.getIdPedido(), pedidoProdutos.get(i).getIdProdutoLocal(), vlAcrescimoILiquido, qtdeProduto);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            try {
                // The order-level surcharge is read back as the DAO's sum over the products just
                // updated.
                vlAcrescimoPedido = this.pedidoDAO.obterValorAcrescimoProdutosPedido(this.pedido.getIdPedido());
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.txt_vl_acrescimo_inservivel_new.setText(Util.formatarDinheiro(vlAcrescimoPedido, empresa.getQtdeCasasDecimaisValor()));
            this.txt_vl_acrescimo_inservivel_new.setVisibility(View.VISIBLE);
            this.txt_vl_acrescimo_inservivel_texto_new.setVisibility(View.VISIBLE);
            this.txtQtdeInservivelRecolher.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.txt_vl_pedido_liquido_new_texto.getLayoutParams();
            // The net label now sits under the surcharge row instead of the gross row.
            lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_acrescimo_inservivel_new);
            this.txt_vl_pedido_liquido_new_texto.setLayoutParams(lp);

            try {
                // The order's own kilogram value is set to 0 before the totals are re-read.
                pedidoDAO.atualizaVlKgInservivelPedido(pedido.getIdPedido(), 0);

                vlAcrescimoPedido = this.pedidoDAO.obterValorAcrescimoProdutosPedido(this.pedido.getIdPedido());
                vlTotalPedido = this.pedidoDAO.obterValorPedidoLiquido(this.pedido.getIdPedido());

                double vlPedidoBruto = this.pedidoDAO.obterValorPedido(this.pedido.getIdPedido());
                // The discount leaves the surcharge out, so it does not look like a negative
                // discount. For example, gross 1000, net 1030 including a 50 surcharge gives 1000
                // − 980 = 20.
                vlDescontoTotalPedido = vlPedidoBruto - (vlTotalPedido - vlAcrescimoPedido);

                // This branch shows the DAO net alone, without the interest, ICMS substitution and
                // IPI that alimentarValorPedido adds. The amount field set here is overwritten by
                // the remaining balance from the list refresh below.
                this.etValorFormaPagamentoPedidoNew.setText(Util.formatarNumero(vlTotalPedido, this.empresa.getQtdeCasasDecimaisValor()));
                this.txt_vl_desconto_pedido_new.setText(Util.formatarDinheiro(vlDescontoTotalPedido, empresa.getQtdeCasasDecimaisValor()));
                this.txt_vl_pedido_liquido_new.setText(Util.formatarDinheiro(vlTotalPedido, empresa.getQtdeCasasDecimaisValor()));

                // Atualizar o valor do objeto PEDIDO
                this.pedido.setTotalPedido(vlTotalPedido);
                // The in-memory total is updated before the refresh so the order object matches
                // the database.
                alimentarListaFormaPagamentoCadastrado();
                liberaFecharPedido();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it saves the delivery date and observation and
     * leaves; a save failure is shown but does not stop the exit.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            try {
                this.atualizaPagamentoDataEntregaPedido();
            } catch (Exception e) {
                Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
            }
            finish();
            super.onBackPressed();
        }
    }

    /**
     * No menu resource is inflated, so the toolbar shows no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every navigation choice first saves the delivery date and observation. A failure there is
     * only shown, and navigation still continues.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        try {
            this.atualizaPagamentoDataEntregaPedido();
        } catch (Exception e) {
            Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
        }

        // CLEAR_TOP brings back an existing PedidosNewActivity and drops the activities above it,
        // instead of stacking a new copy.
        if (id == R.id.nav_inicio_new_pedido_pagamento) {
            Intent pedidosNewActivity = new Intent(getApplicationContext(), PedidosNewActivity.class);
            pedidosNewActivity.putExtra("EMPRESA", empresa);
            pedidosNewActivity.putExtra("EXIT", true);
            pedidosNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(pedidosNewActivity);
            finish();
        } else if (id == R.id.nav_pedidos_new_pedido_pagamento) {
            // When the flow started from a client, "orders" goes back to the client screen with
            // the PEDIDOS flag; otherwise it opens the sales product screen.
            if("CLIENTE".equals(in_origem)){
                Intent clienteNewActivity = new Intent(getApplicationContext(), ClienteNewActivity.class);
                clienteNewActivity.putExtra("EMPRESA", empresa);
                clienteNewActivity.putExtra("PEDIDOS", true);
                clienteNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(clienteNewActivity);
                finish();
            }else{
                Intent pedidoVendaProdutoNewActivity = new Intent(getApplicationContext(), PedidoVendaProdutoNewActivity.class);
                pedidoVendaProdutoNewActivity.putExtra("EMPRESA", empresa);
                pedidoVendaProdutoNewActivity.putExtra("EXIT", true);
                pedidoVendaProdutoNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pedidoVendaProdutoNewActivity);
                finish();
            }
        } else if (id == R.id.nav_selecionar_produtos_new_pedido_pagamento) {
            // Only finishes, returning to the activity below this one in the back stack.
            finish();
        } else if (id == R.id.nav_produtos_adicionados_new_pedido_pagamento) {
            // The list of added products receives the same order and origin, so it can come back
            // into this flow.
            Intent pedidoVendaProdutoAdicionadoNewActivity = new Intent(getApplicationContext(), PedidoVendaProdutoAdicionadoNewActivity.class);
            pedidoVendaProdutoAdicionadoNewActivity.putExtra("EMPRESA", this.empresa);
            pedidoVendaProdutoAdicionadoNewActivity.putExtra("ID_PEDIDO", id_pedido);
            pedidoVendaProdutoAdicionadoNewActivity.putExtra("IN_ORIGEM", in_origem);
            startActivity(pedidoVendaProdutoAdicionadoNewActivity);
            finish();
        } else if (id == R.id.nav_logout_new_pedido_pagamento) {
            // The two exit items differ only in the arguments passed to Util.sairAPP.
            Util.sairAPP(PedidoPagamentoNewActivity.this, this.empresa, true);
        } else if (id == R.id.nav_sair_new_pedido_pagamento) {
            Util.sairAPP(PedidoPagamentoNewActivity.this, null, false);
        }

        // The drawer is closed for every item, including those that have already finished the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    // ALIMENTAR SPINNER COM A LISTA DE MODALIDADES DE PAGAMENTO
    private void alimentarModalidades(boolean is_carregar_modalidade) throws Exception {
        // Refills the modality spinner. A positive minimum invoiced-sale value that is above the
        // net blocks invoiced modalities; for example, a minimum of 500 with a net of 300 gives
        // false, and a minimum of 0 disables the check. Errors are rethrown to the caller.
        try {

            boolean podeVendaFaturada = true;
            if (empresa.getVlMinimoVendaFaturada() > 0 && vl_pedido_liquido < empresa.getVlMinimoVendaFaturada()) {
                podeVendaFaturada = false;
            }

            // The current choice is captured before the adapter is replaced, because setting a new
            // adapter resets the selection to the first item.
            ModalidadePagamento modalidadePagamentoSelecionada = (ModalidadePagamento) this.select_modalidade_pagamento_new.getSelectedItem();

            ArrayList<ModalidadePagamento> modalidadePagamentos = this.modalidadePagamentoDAO.obterModalidades(this.cliente, podeVendaFaturada, this.id_pedido);
            this.select_modalidade_pagamento_new.setAdapter(new AdapterModalidadePagamento(PedidoPagamentoNewActivity.this, modalidadePagamentos));

            if (modalidadePagamentos == null || modalidadePagamentos.size() == 0) {
                Toast.makeText(PedidoPagamentoNewActivity.this, "Não existe modalidade disponível.", Toast.LENGTH_SHORT).show();
            }

            // Priority: on the first load, the order's first saved modality wins; otherwise the
            // earlier choice is kept. Position 0 is never set explicitly because the new adapter
            // already starts there.
            int selecao = 0;
            if (modalidadePagamentoSelecionada != null && modalidadePagamentoSelecionada.getIdModalidadePagamentoLocal() > 0) {
                selecao = posicaoSelecaoModalidadePagamento(modalidadePagamentoSelecionada.getIdModalidadePagamentoLocal(), modalidadePagamentos);
            }

            if (is_carregar_modalidade && modalidadePagamentos != null && modalidadePagamentos.size() > 0) {
                if (pedido.getModalidadePagamentos() != null && pedido.getModalidadePagamentos().size() > 0) {
                    selecao = posicaoSelecaoModalidadePagamento(pedido.getModalidadePagamentos().get(0).getIdModalidadePagamentoLocal(), modalidadePagamentos);
                }
            }
            if(selecao > 0){
                this.select_modalidade_pagamento_new.setSelection(selecao);
            }
        } catch (Exception e) {
            throw e;
        }
    }


    // BOTÃO DE CONFIRMAÇÃO DO PEDIDO
    public void showElemento(View view) throws Exception {
        // The first lookup has no listener. The second passes this activity as the ILocation, and
        // onLocation carries the confirmation forward. Exceptions go back to the button's click
        // handler, which shows them.
        try {
            LocalizacaoDispositivoLocationAPI location = new LocalizacaoDispositivoLocationAPI(PedidoPagamentoNewActivity.this);
            location.obterLocalizacao();
        } catch (Exception e) {
            throw e;
        }
        try {
            LocalizacaoDispositivoLocationAPI location = new LocalizacaoDispositivoLocationAPI(PedidoPagamentoNewActivity.this, PedidoPagamentoNewActivity.this);
            location.obterLocalizacao();
        } catch (Exception e) {
            throw e;
        }
    }


    // ALIMENTAR OS VALORES DE ACORDO COM O DESCONTO DE CADA PRODUTO
    private void alimentarValorPedido(){
        // Reads all totals for the order and lays out the summary. The net label is anchored under
        // the ICMS row or the gross row, the surcharge is recomputed or hidden, interest is added,
        // and the final net is shown. Errors end in an alert, leaving earlier values on screen.
        try {

            // Valor Pedido Bruto
            this.vl_pedido_bruto = this.pedidoDAO.obterValorPedido(id_pedido);
            this.vlICMSSubst = this.pedidoDAO.obterValorICMSSubst(id_pedido);
            this.vl_pedido_liquido = this.pedidoDAO.obterValorPedidoLiquido(id_pedido);
            this.vl_acrescimo = this.pedidoDAO.obterValorAcrescimoProdutosPedido(id_pedido);

            // Skipping the query keeps vlIpi at its previous value, 0 on first load, so it adds
            // nothing to the totals.
            if(isConsiderarIpiBaseCalculoIcms || isExibeIpiVenda){
                this.vlIpi = this.pedidoDAO.obterValorIpi(id_pedido);
            }

            // addRule on the same verb replaces the earlier anchor. With no ICMS substitution and
            // no interest, the label ends under the gross value instead of the hidden ICMS row.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.txt_vl_pedido_liquido_new_texto.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_icms_subst_new);
            if(this.vlICMSSubst <= 0 && !(this.pedido.getVlJuros() > 0)) {
                lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_pedido_new);
            }
            this.txt_vl_pedido_liquido_new_texto.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) this.txt_vl_peso_pagamento_pedido_new_texto.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_icms_subst_new);
            if(this.vlICMSSubst <= 0 && !(this.pedido.getVlJuros() > 0)) {
                lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_pedido_new);
            }
            this.txt_vl_peso_pagamento_pedido_new_texto.setLayoutParams(lp);

            // ICMS and interest rows start hidden, and the checks below show them only when their
            // values are positive.
            this.txt_vl_icms_subst_texto_new.setVisibility(View.INVISIBLE);
            this.txt_vl_icms_subst_new.setVisibility(View.INVISIBLE);

            this.txt_vl_acrescimo_pedido_texto_new.setVisibility(View.INVISIBLE);
            this.txt_vl_acrescimo_pedido_new.setVisibility(View.INVISIBLE);

            // Valor Acrescimo do Inservivel tem que recalcular
            if(this.switchInservivelOnoff.isChecked() == false && this.pedidoDAO.obterValorAcrescimoProdutosPedido(this.pedido.getIdPedido()) > 0) {
                // A stored surcharge while the switch is unchecked means it is being charged. It
                // is recomputed from the current products' gross weight and the company's price
                // per kilogram, so it stays in step after discounts.
                double pesoPorTipoCalculo = 0;
                double qtd = 0;

                double vlAcrescimoILiquido = 0;
                double vlAcrescimoPedido = 0;

                ArrayList<PedidoProduto> pedidoProdutos = this.pedido.getPedidoProdutos();
                for(int i=0; i < pedidoProdutos.size(); i++){
                    qtd = pedidoProdutos.get(i).getQtde();

                    // Calculo para inservivel Baseado no PESO BRUTO
                    pesoPorTipoCalculo = pedidoProdutos.get(i).getVlPesoBruto();
                    // For example, 12 kg at 0.50 per kg gives 6.00 per product; one product's
                    // failure is printed and the others still update.
                    vlAcrescimoILiquido = (pesoPorTipoCalculo * this.empresa.getVlKgInservivel());

                    // Atualizar no banco
                    try{
                        this.pedidoDAO.atualizarAcrescimoProdutosPedido(this.pedido.getIdPedido(), pedidoProdutos.get(i).getIdProdutoLocal(), vlAcrescimoILiquido, qtd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    vlAcrescimoPedido = this.pedidoDAO.obterValorAcrescimoProdutosPedido(this.pedido.getIdPedido());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.txt_vl_acrescimo_inservivel_new.setText(Util.formatarDinheiro(vlAcrescimoPedido, empresa.getQtdeCasasDecimaisValor()));

                if (!(this.pedido.getVlJuros() > 0)) {
                    lp = (RelativeLayout.LayoutParams) this.txt_vl_acrescimo_inservivel_texto_new.getLayoutParams();
                    lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_pedido_new);
                    this.txt_vl_acrescimo_inservivel_texto_new.setLayoutParams(lp);
                }

                lp = (RelativeLayout.LayoutParams) this.txt_vl_pedido_liquido_new_texto.getLayoutParams();
                lp.addRule(RelativeLayout.BELOW, R.id.txt_vl_acrescimo_inservivel_new);
                this.txt_vl_pedido_liquido_new_texto.setLayoutParams(lp);

                // The earlier text is replaced here by a fresh DAO read formatted with
                // Util.formatarDinheiro's default overload.
                this.txt_vl_acrescimo_inservivel_new.setText(Util.formatarDinheiro(this.pedidoDAO.obterValorAcrescimoProdutosPedido(this.pedido.getIdPedido())));
                this.txt_vl_acrescimo_inservivel_new.setVisibility(View.VISIBLE);
                this.txt_vl_acrescimo_inservivel_texto_new.setVisibility(View.VISIBLE);
                this.txtQtdeInservivelRecolher.setVisibility(View.GONE);

            }else {
                // Sem acréscimo do inservivel: oculta os valores e marca a opção
                this.txt_vl_acrescimo_inservivel_texto_new.setVisibility(View.INVISIBLE);
                // No surcharge is being charged, so the switch is checked. After onCreate, this
                // fires onCheckedChanged only if the switch was unchecked, because CompoundButton
                // reports real changes only.
                this.txt_vl_acrescimo_inservivel_new.setVisibility(View.INVISIBLE);
                this.switchInservivelOnoff.setChecked(true);
                this.txtQtdeInservivelRecolher.setVisibility(View.VISIBLE);
            }

            // ICMS views align with the discount column by default; without interest, the else
            // branch below moves them to the gross column.
            lp = (RelativeLayout.LayoutParams) this.txt_vl_icms_subst_texto_new.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_START, R.id.txt_vl_desconto_pedido_new_texto);
            this.txt_vl_icms_subst_texto_new.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) this.txt_vl_icms_subst_new.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_START, R.id.txt_vl_desconto_pedido_new_texto);
            this.txt_vl_icms_subst_new.setLayoutParams(lp);

            if(this.vlICMSSubst > 0) {
                this.txt_vl_icms_subst_texto_new.setVisibility(View.VISIBLE);
                this.txt_vl_icms_subst_new.setVisibility(View.VISIBLE);
                this.txt_vl_icms_subst_new.setText(Util.formatarDinheiro(this.vlICMSSubst, empresa.getQtdeCasasDecimaisValor()));
            }

            double vlJuros = 0;
            if(this.pedido.getVlJuros() > 0){
                // Interest is a percentage of the net; for example, 2% of 1,000.00 is 20.00, shown
                // together with the rate.
                vlJuros = ((this.vl_pedido_liquido * this.pedido.getVlJuros())/100);

                this.txt_vl_acrescimo_pedido_texto_new.setVisibility(View.VISIBLE);
                this.txt_vl_acrescimo_pedido_new.setVisibility(View.VISIBLE);
                this.txt_vl_acrescimo_pedido_new.setText(Util.formatarDinheiro(vlJuros, empresa.getQtdeCasasDecimaisValor())+" ("+Util.formatarNumero(this.pedido.getVlJuros(), 2)+"%)");
            }else{
                lp = (RelativeLayout.LayoutParams) this.txt_vl_icms_subst_texto_new.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_START, R.id.txt_vl_pedido_new);
                this.txt_vl_icms_subst_texto_new.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) this.txt_vl_icms_subst_new.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_START, R.id.txt_vl_pedido_new);
                this.txt_vl_icms_subst_new.setLayoutParams(lp);
            }

            this.txt_vl_pedido_new.setText(Util.formatarDinheiro(vl_pedido_bruto, empresa.getQtdeCasasDecimaisValor()));
            // The discount leaves the surcharge out of the net. The final value adds interest,
            // ICMS substitution and IPI and is rounded to cents; for example, 1000 + 20 + 30 + 0
            // shows 1050.00.
            double vlAcrescimo = this.pedidoDAO.obterValorAcrescimoProdutosPedido(this.pedido.getIdPedido());
            double vlLiquido = this.vl_pedido_liquido - vlAcrescimo;
            double vl_desconto = this.vl_pedido_bruto - vlLiquido;

            this.txt_vl_desconto_pedido_new.setText(Util.formatarDinheiro(vl_desconto, empresa.getQtdeCasasDecimaisValor()));
            double valorFinal = this.vl_pedido_liquido + vlJuros + this.vlICMSSubst + this.vlIpi;
            valorFinal = Util.arredondarValor(valorFinal, 2);

            this.txt_vl_pedido_liquido_new.setText(Util.formatarDinheiro(valorFinal, empresa.getQtdeCasasDecimaisValor()));
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
        }
    }

    // ALIMENTAR AS OBSERVAÇÕES DO PEDIDO
    private void alimentarObservacao(){
        // Fills the public observation, and the internal one only when the company shows that
        // field, so hidden text is never loaded.
        try {
            this.etObservacaoPedidoNew.setText(this.pedido.getDsObservacao());
            if("S".equals(empresa.getInExibeObservacaoInternaPedido())) {
                this.etObservacaoInternaPedidoNew.setText(this.pedido.getDsObservacaoInterna());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
        }
    }

    /**
     * Every exit path goes through finish, so the connection opened in declararVariaveis is closed
     * once here. The transition animation is set before the activity ends.
     */
    @Override
    public void finish (){
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if(this.con != null) {
            this.connectBanco.fecharConexao(this.con);
        }
        super.finish();
    }

    /**
     * Builds the location record. A null location leaves it with default values and the GPS flag
     * unset. The confirmation dialog opens in both cases, and the record is passed to
     * fecharPedido.
     */
    @Override
    public void onLocation(Location location) {
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Localizacao localizacao = new Localizacao();
        try {
            if(location != null) {
                localizacao.setLatitude(location.getLatitude());
                localizacao.setLongitude(location.getLongitude());
                localizacao.setPrecisao(location.getAccuracy());
                localizacao.setData(formato.format(location.getTime()));
                localizacao.setProvider(location.getProvider());
                localizacao.setGpsAtivo(true);
            }

            AlertDialog.Builder alertaModal = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
            alertaModal.setTitle("Confirmação do Pedido");
            alertaModal.setMessage("Confirma o pedido?");
            alertaModal.setCancelable(false);
            alertaModal.setNegativeButton("Não", null);
            alertaModal.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {

                        // A net of exactly zero blocks closing. The outer catch shows the message
                        // and nothing is written.
                        if(vl_pedido_liquido == 0){
                            throw new Exception("O pedido não pode ser zerado.");
                        }

                        // With email sending enabled, a second dialog collects the address and two
                        // switches before closing. Otherwise the order is closed at once below.
                        if("S".equals(empresa.getInEnviarEmailSincronizarPedido())){

                            // EXISTE A PERMISSÃO
                            AlertDialog.Builder alertaEmail = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
                            alertaEmail.setCancelable(false);

                            LinearLayout linearLayout = new LinearLayout(PedidoPagamentoNewActivity.this);
                            linearLayout.setOrientation(LinearLayout.VERTICAL);

                            // Switch de alteração do email do cliente
                            LinearLayout.LayoutParams layoutParamsSwitch = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Margins are in pixels as given. The Switch views are created in code
                            // and are not part of the layout.
                            layoutParamsSwitch.setMargins(10, 30, 10, 0);

                            final Switch switchEmailCliente = new Switch(PedidoPagamentoNewActivity.this);
                            switchEmailCliente.setText("Atualizar Email do Cliente?");
                            switchEmailCliente.setChecked(false);
                            switchEmailCliente.setLayoutParams(layoutParamsSwitch);
                            linearLayout.addView(switchEmailCliente);

                            // Switch de envio do email
                            layoutParamsSwitch.setMargins(10, 0, 10, 0);
                            final Switch switchEnviar = new Switch(PedidoPagamentoNewActivity.this);
                            switchEnviar.setText("Enviar Email?");
                            switchEnviar.setChecked(true);
                            switchEnviar.setLayoutParams(layoutParamsSwitch);
                            linearLayout.addView(switchEnviar);

                            // Campo do email
                            final EditText editText = new EditText(PedidoPagamentoNewActivity.this);
                            // Prefilled through Util.ifVazio with the order's email and the
                            // client's email as the alternative.
                            editText.setHint("Informe o Email");
                            editText.setText(Util.ifVazio(pedido.getDsEmail(), pedido.getCliente().getDsEmail()));
                            layoutParamsSwitch.setMargins(10, 0, 10, 0);
                            editText.setLayoutParams(layoutParamsSwitch);
                            linearLayout.addView(editText);

                            alertaEmail.setNeutralButton("Cancelar", null);
                            alertaEmail.setPositiveButton("Finalizar Pedido", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface interfaceAlerta, int i) {
                                    // The transaction covers the client email update, the email
                                    // flag and the order closing; without
                                    // setTransactionSuccessful, endTransaction rolls all of them
                                    // back.
                                    con.beginTransaction();
                                    try {
                                        boolean okDados = true;

                                        String dsEmail = editText.getText().toString();
                                        boolean isEnviarEmail = switchEnviar.isChecked();
                                        boolean isAtualizarEmailCliente = switchEmailCliente.isChecked();

                                        // An empty address is accepted only when sending is off.
                                        // Otherwise nothing is written and the dialog closes with
                                        // an alert.
                                        if (isEnviarEmail) {
                                            if (dsEmail.trim().isEmpty()) {
                                                Util.alerta(PedidoPagamentoNewActivity.this, "Informe o email", false);
                                                okDados = false;
                                            }
                                        }

                                        if (okDados) {
                                            if (isAtualizarEmailCliente) {
                                                clienteDAO.atualizarEmailCliente(pedido.getCliente().getIdEntidadeLocal(), dsEmail);
                                            }

                                            // An empty string is stored when sending is off, so
                                            // the order keeps no address.
                                            pedidoDAO.atualizarEnvioEmail(id_pedido, (!isEnviarEmail ? "" : dsEmail));

                                            // Delivery date and both observations come from the
                                            // screen as text, passed through Util.ifNull, and the
                                            // location record comes from this callback.
                                            pedidoDAO.fecharPedido(id_pedido, Util.ifNull(tvPrevisaoEntregaInformativoNew.getText().toString()), Util.ifNull(etObservacaoPedidoNew.getText().toString()), Util.ifNull(etObservacaoInternaPedidoNew.getText().toString()), localizacao);
                                            con.setTransactionSuccessful();

                                            // Called only after the commit is marked, so the
                                            // success dialog never appears for a rolled-back
                                            // close.
                                            pedidoFinalizadoSucesso();
                                        }
                                    } catch(Exception e) {
                                        e.printStackTrace();
                                        Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
                                    } finally {
                                        con.endTransaction();
                                    }
                                }
                            });
                            alertaEmail.setView(linearLayout);
                            alertaEmail.show();

                        }else{
                            // The direct path writes the email flag, possibly the inservivel
                            // values and the closing in one transaction. An exception is rethrown
                            // after the rollback, reaches the outer catch, and skips the success
                            // dialog.
                            con.beginTransaction();
                            try {
                                pedidoDAO.atualizarEnvioEmail(id_pedido, "");

                                // Runs only when the feature is active and the switch is
                                // unchecked, meaning the surcharge was being charged.
                                if(isInservivelAtivo && !switchInservivelOnoff.isChecked()){
                                    pedidoDAO.zerarValoresInservivel(id_pedido);
                                }

                                pedidoDAO.fecharPedido(id_pedido, Util.ifNull(tvPrevisaoEntregaInformativoNew.getText().toString()), Util.ifNull(etObservacaoPedidoNew.getText().toString()), Util.ifNull(etObservacaoInternaPedidoNew.getText().toString()), localizacao);
                                con.setTransactionSuccessful();
                            } catch(Exception e) {
                                throw e;
                            } finally {
                                con.endTransaction();
                            }

                            pedidoFinalizadoSucesso();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
                    }
                }
            });
            alertaModal.show();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(PedidoPagamentoNewActivity.this, e.getMessage(), false);
        }
    }


    /**
     * Shows the success message. Its OK button returns to the client screen or the orders screen
     * and, when either automatic-sending flag is "S", first syncs the order. Any sync failure is
     * only printed, and the finally block still navigates and finishes.
     */
    private void pedidoFinalizadoSucesso(){
        AlertDialog.Builder alerta = new AlertDialog.Builder(PedidoPagamentoNewActivity.this);
        alerta.setMessage("Pedido Fechado com Sucesso.");
        alerta.setCancelable(false);
        alerta.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Class classIntent = PedidosNewActivity.class;
                if("CLIENTE".equals(in_origem)){
                    classIntent = ClienteNewActivity.class;
                }
                Intent originView = new Intent(getApplicationContext(), classIntent);
                originView.putExtra("EMPRESA", empresa);
                originView.putExtra("EXIT", true);
                originView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                if ("S".equals(empresa.getInEnvioPedidoAutomatico()) || "S".equals(empresa.getInEnvioPedidoAutomaticoFuncionario())) {
                    try {

                        // Sync parameters come from the current company: company, seller and
                        // employee ids.
                        Parametros parametros = new Parametros();
                        parametros.setIdEmpresa(empresa.getIdEmpresa());
                        parametros.setIdVendedor(empresa.getIdVendedor());
                        parametros.setIdfuncionario(empresa.getIdFuncionario());

                        SincronizarDados sincronizarDados = new SincronizarDados(parametros, PedidoPagamentoNewActivity.this, empresa, con);
                        // With the monthly discount limit on, limits are downloaded before sending
                        // and empresa is reloaded, so the check below sees current values.
                        if("S".equals(empresa.getInLimiteMensalDescontoVendedor())){
                            sincronizarDados.sincronizar("LIMITE_DESCONTO");
                            empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                        }

                        // The DAO is rebuilt because it was created with the old empresa object.
                        pedidoDAO = new PedidoDAO(PedidoPagamentoNewActivity.this, empresa, con);
                        vl_acrescimo = Util.arredondarValor(pedidoDAO.obterValorAcrescimoProdutosPedido(id_pedido), empresa.getQtdeCasasDecimaisQtde()); // buscar do banco de dados

                        if("S".equals(empresa.getInLimiteMensalDescontoVendedor())){
                            double vlDescontoPedido = pedidoDAO.obterDescontoPedido(pedido.getIdPedido());
                            double vlDescontoPermitidoVendedor = pedidoDAO.obterVlDescontoMensalPermitidoVendedor(pedido.getIdPedido(), 0);

                            // A discount above the seller's remaining monthly allowance aborts
                            // sending through the exception. The order stays closed locally, and
                            // navigation still happens.
                            if(vlDescontoPedido > vlDescontoPermitidoVendedor){
                                String mensagem = "O Desconto do pedido é maior que o desconto disponível ao vendedor em "+Util.formatarDinheiro(vlDescontoPedido - vlDescontoPermitidoVendedor);
                                throw new Exception(mensagem);
                            }
                        }

                        Pedidos pedidos = new Pedidos(PedidoPagamentoNewActivity.this, empresa, con);
                        pedidos.sincronizarPedido(pedido.getIdPedido());

                        Toast.makeText(PedidoPagamentoNewActivity.this, "Sincronizado com Sucesso.", Toast.LENGTH_SHORT).show();

                        // Limits are downloaded again after sending so the stored company reflects
                        // the newly used allowance.
                        if("S".equals(empresa.getInLimiteMensalDescontoVendedor())){
                            sincronizarDados.sincronizar("LIMITE_DESCONTO");
                            empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                            pedidoDAO = new PedidoDAO(PedidoPagamentoNewActivity.this, empresa, con);
                        }

                        try{
                            // A price update runs asynchronously; starting it may fail without
                            // affecting the navigation below.
                            new ConexaoXPAsyncTaskAtualizacaoValoresProdutos(PedidoPagamentoNewActivity.this, empresa).execute();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The activity finishes and closes the connection while the price task may
                        // still be running, which is why that task gets only empresa.
                        startActivity(originView);
                        finish();
                    }
                }else{
                    startActivity(originView);
                    finish();
                }
            }
        });
        alerta.show();
    }

    // DECLARAR VARIAVEIS
    private void declararVariaveis() throws Exception {
        // Binds views and builds the data layer. The connection must be open before the DAOs,
        // pedido must be loaded before iniciarAnoMesDia reads its date, and the menu is filled for
        // "pedido_pagamento" with the order number in its title. Any failure is rethrown to
        // onCreate.
        try {
            this.txt_vl_pedido_new = findViewById(R.id.txt_vl_pedido_new);
            this.txt_vl_pedido_liquido_new = findViewById(R.id.txt_vl_pedido_liquido_new);
            this.txt_vl_pedido_liquido_new_texto = findViewById(R.id.txt_vl_pedido_liquido_new_texto);
            this.txt_vl_desconto_pedido_new = findViewById(R.id.txt_vl_desconto_pedido_new);
            this.txt_vl_acrescimo_pedido_new = findViewById(R.id.txt_vl_acrescimo_pedido_new);
            this.txt_vl_acrescimo_inservivel_new = findViewById(R.id.txt_vl_acrescimo_inservivel_new);
            this.txt_vl_acrescimo_inservivel_texto_new = findViewById(R.id.txt_vl_acrescimo_inservivel_texto_new);
            this.txt_vl_acrescimo_pedido_texto_new = findViewById(R.id.txt_vl_acrescimo_pedido_texto_new);
            this.txt_vl_icms_subst_texto_new = findViewById(R.id.txt_vl_icms_subst_texto_new);
            this.txt_vl_icms_subst_new = findViewById(R.id.txt_vl_icms_subst_new);
            this.txt_vl_peso_pagamento_pedido_new_texto = findViewById(R.id.txt_vl_peso_pagamento_pedido_new_texto);
            this.txt_vl_peso_pagamento_pedido_new = findViewById(R.id.txt_vl_peso_pagamento_pedido_new);
            this.observacaoPedidoNew = findViewById(R.id.observacaoPedidoNew);
            this.observacaoInternaPedidoNew = findViewById(R.id.observacaoInternaPedidoNew);

            this.bt_confirmar_pedido_new = findViewById(R.id.bt_confirmar_pedido_new);
            this.bt_calcular_desconto_new = findViewById(R.id.bt_calcular_desconto_new);

            this.select_modalidade_pagamento_new = findViewById(R.id.select_modalidade_pagamento_new);

            // Abrir conexao com BD
            this.connectBanco = new ConnectBanco(PedidoPagamentoNewActivity.this);
            this.con = this.connectBanco.abrirConexao();

            // Instanciar os DAOs
            this.pedidoDAO = new PedidoDAO(PedidoPagamentoNewActivity.this, this.empresa, this.con);
            this.clienteDAO = new ClienteDAO(PedidoPagamentoNewActivity.this, this.empresa, this.con);
            this.empresaDAO = new EmpresaDAO(PedidoPagamentoNewActivity.this, null, this.con);
            this.modalidadePagamentoDAO = new ModalidadePagamentoDAO(PedidoPagamentoNewActivity.this, this.empresa, this.con);

            this.tvPrevisaoEntregaInformativoNew = findViewById(R.id.tvPrevisaoEntregaInformativoNew);
            this.ibAlterarDataEntregaNew = findViewById(R.id.ibAlterarDataEntregaNew);

            // An order id of 0 from a missing extra is passed on as is; the result depends on the
            // DAO.
            this.pedido = this.pedidoDAO.obterPedido(this.id_pedido);

            this.etObservacaoPedidoNew = (EditText) findViewById(R.id.etObservacaoPedidoNew);
            this.etObservacaoInternaPedidoNew = (EditText) findViewById(R.id.etObservacaoInternaPedidoNew);

            this.etValorFormaPagamentoPedidoNew = (EditText)findViewById(R.id.etValorFormaPagamentoPedidoNew);
            // Selecting all on focus lets a new amount replace the suggested balance without
            // deleting it first.
            this.etValorFormaPagamentoPedidoNew.setSelectAllOnFocus(true);

            this.btAdicionarFormaPagamentoPedidoNew = (ImageButton)findViewById(R.id.btAdicionarFormaPagamentoPedidoNew);
            this.lvFormaPagamentoPedidoNew = (ListView)findViewById(R.id.lvFormaPagamentoPedidoNew);

            this.alimentaDadosMenu = new AlimentaDadosMenu(this.con);
            this.alimentaDadosMenu.alimentar(this.empresa, navigationView, "pedido_pagamento");

            Menu itensMenu = navigationView.getMenu();
            itensMenu.findItem(R.id.pedido_new_pedido_pagamento).setTitle("Pedido Nº "+this.id_pedido);

            this.contentInservivelInputs = (View)findViewById(R.id.contentInservivelInputs);
            this.txtQtdeInservivelRecolher = (TextView)findViewById(R.id.txtQtdeInservivelRecolher);
            this.switchInservivelOnoff = (Switch)findViewById(R.id.switch_inservivel_onoff);

            this.txtVlIpiTextoNew = (TextView) findViewById(R.id.txt_vl_ipi_texto_new);
            this.txtVlIpiNew = (TextView) findViewById(R.id.txt_vl_ipi_new);

            // SELECIONA A DATA
            this.iniciarAnoMesDia();
        } catch (Exception e) {
            throw e;
        }
    }

    // FINALIZA O PEDIDO DE ACORDO COM OS VALORES LIBERADOS
    public void liberaFecharPedido() throws Exception {
        // Visiveis os botões de adicionar e confirmar o pedido
        boolean visivel = true;
        // With credit restriction on, the net plus ICMS substitution is compared with the client's
        // credit balance. A client whose situation is "LIBERADO" is never blocked.
        if("S".equals(empresa.getInRestricaoCredito())) {
            double vlSaldoCredito = this.clienteDAO.obterSaldoCredito(pedido.getIdEntidadeLocal(), this.pedido.getIdPedido());
            // Bloquear o botão finalizar
            if ((this.vl_pedido_liquido + this.vlICMSSubst) > vlSaldoCredito && !"LIBERADO".equals(cliente.getDsSituacaoCliente())) {
                // When restricted orders are not allowed, both buttons are hidden and visivel
                // stays false, so the payment check below is skipped.
                visivel = false;
                if (!"S".equals(empresa.getInPermiteFazerPedidoRestricao())) {
                    bt_confirmar_pedido_new.setVisibility(View.INVISIBLE);
                    this.btAdicionarFormaPagamentoPedidoNew.setVisibility(View.INVISIBLE);
                    Toast.makeText(PedidoPagamentoNewActivity.this, "Não será possível finalizar o Pedido.\nO valor do Pedido é maior que o saldo de crédito do cliente.", Toast.LENGTH_SHORT).show();
                }else{
                    // Exibir e indicar que o cliente está com restrição
                    bt_confirmar_pedido_new.setVisibility(View.VISIBLE);
                    // Restricted orders are allowed, so the client is marked restricted in memory
                    // only, and the payment check below still decides the final state.
                    visivel = true;
                    cliente.setInRestricao("S");
                }
            }else{
                // The confirm button shown here may still be hidden by the payment check below.
                visivel = true;
                // É possível adicionar forma de pagamento
                bt_confirmar_pedido_new.setVisibility(View.VISIBLE);
            }
        }

        // Runs when there is no credit block. Confirm needs the payments to equal the total to the
        // cent and a nonzero net; add stays visible only while some balance is left.
        if(visivel) {
            // Caso o botão de finalizar esteja livre ou bloqueado pelo credito podera adicionar formas de pagamento ou não

            // Both sides are compared at 2 decimals: the sum from the DAO is rounded to cents too,
            // since a sum of doubles such as 425.43 + 300.00 gives 725.4300000000001.
            double vlTotalModalidades = Util.arredondarValor(pedidoDAO.obterValorTotalModalidade(id_pedido), 2);
            // The total here excludes interest, unlike the final value shown by
            // alimentarValorPedido.
            double vlTotal = Util.arredondarValor(this.vl_pedido_liquido + this.vlICMSSubst + this.vlIpi, 2);
            // For example, a total of 725.43 with payments of 725.43 shows confirm and hides add.
            if (vlTotal == vlTotalModalidades && Util.arredondarValor(this.vl_pedido_liquido, 2) != 0D) {
                this.bt_confirmar_pedido_new.setVisibility(View.VISIBLE);
                this.btAdicionarFormaPagamentoPedidoNew.setVisibility(View.INVISIBLE);
            } else {
                if(Util.arredondarValor(this.vl_pedido_liquido, 2) == 0D) {
                    Toast.makeText(PedidoPagamentoNewActivity.this, "O pedido não pode ser zerado", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(PedidoPagamentoNewActivity.this, "O somatório da(s) Forma(s) de Pagamento (" + Util.formatarDinheiro(vlTotalModalidades) + ") está diferente do valor do Pedido (" + Util.formatarDinheiro(this.vl_pedido_liquido + this.vlICMSSubst + this.vlIpi) + ")", Toast.LENGTH_SHORT).show();
                }

                this.bt_confirmar_pedido_new.setVisibility(View.INVISIBLE);
                // With 725.43 owed and 300.00 paid, add stays visible and confirm is hidden. When
                // payments reach or exceed the total without matching it, both are hidden.
                if(Util.arredondarValor(this.vl_pedido_liquido + this.vlICMSSubst  + this.vlIpi, 2) <= vlTotalModalidades) {
                    this.btAdicionarFormaPagamentoPedidoNew.setVisibility(View.INVISIBLE);
                }else{
                    this.btAdicionarFormaPagamentoPedidoNew.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // DATA DE ENTREGA DO PEDIDO
    public void informarData(View v){
        // Buscar ano, mes e dia no objeto pedido
        this.iniciarAnoMesDia();

        // Criando uma instancia de calendário com os dados do pedido
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the stored date but cannot go before today. The chosen date reaches
        // the order only when atualizaPagamentoDataEntregaPedido or fecharPedido reads the label.
        calendar.set(ano, mes, dia);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(Calendar.getInstance());
        datePickerDialog.setOnCancelListener(this);
        datePickerDialog.show(getSupportFragmentManager(), "DatePickerDialog");
    }

    /**
     * Runs its body only once, while ano is still 0. It uses the order's delivery date when it
     * parses, otherwise today, and shows that date in the label; mes is zero-based like
     * Calendar.MONTH.
     */
    private void iniciarAnoMesDia(){
        if(this.ano == 0){
            Calendar calendar = Calendar.getInstance();
            if(this.pedido.getDtPrevisaoEntrega() != null && this.pedido.getDtPrevisaoEntrega().trim().length() > 0){
                try {
                    // A date that fails to parse is printed, and today's date is kept.
                    calendar = Data.stringToCalendar(this.pedido.getDtPrevisaoEntrega());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.ano = calendar.get(Calendar.YEAR);
            this.mes = calendar.get(Calendar.MONTH);
            this.dia = calendar.get(Calendar.DAY_OF_MONTH);
            this.tvPrevisaoEntregaInformativoNew.setText(Data.calendarToString(calendar));
        }
    }

    /**
     * Stores the picked date, with a zero-based month, and shows it; nothing is written to the
     * database here.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        this.ano = year;
        this.mes = monthOfYear;
        this.dia = dayOfMonth;
        calendar.set(this.ano, this.mes, this.dia);
        this.tvPrevisaoEntregaInformativoNew.setText(Data.calendarToString(calendar));
    }

    /**
     * Cancelling leaves the stored date and label unchanged.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Não faço nada
    }


    /**
     * Método que retorna a posição a ser selecionada
     * uma modalidade de pagamento no spinner
     * @param idModalidadePagamento
     * @param modalidadePagamentos
     * @return posição a ser selecionada de uma modalidade de pagamento
     */
    public int posicaoSelecaoModalidadePagamento(int idModalidadePagamento, ArrayList<ModalidadePagamento> modalidadePagamentos) throws Exception {
        // Linear search for the first item whose local id matches. It returns 0 when there is no
        // match or the list is null or empty, which looks the same as a match at position 0;
        // callers only apply positions above 0.
        int posicao = 0;
        try {
            if(modalidadePagamentos != null && modalidadePagamentos.size() > 0){
                for(int i=0; i < modalidadePagamentos.size(); i++){
                    if(idModalidadePagamento == modalidadePagamentos.get(i).getIdModalidadePagamentoLocal()){
                        posicao = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return posicao;
    }


    public void atualizaPagamentoDataEntregaPedido() throws Exception {
        // Saves the delivery date label and the public observation in a transaction; an exception
        // rolls back and is rethrown to the caller, which shows it.
        this.con.beginTransaction();
        try {
            pedidoDAO.atualizaDataEntregaPedido(this.pedido, Util.ifNull(this.tvPrevisaoEntregaInformativoNew.getText().toString()), Util.ifNull(this.etObservacaoPedidoNew.getText().toString()));
            this.con.setTransactionSuccessful();
        } catch(Exception e) {
            throw e;
        } finally {
            this.con.endTransaction();
        }
    }


    /**
     * Reloads the recorded payments into the list, sizes the list to all its rows, re-reads the
     * net and puts the remaining balance into the amount field. Errors are rethrown.
     */
    private void alimentarListaFormaPagamentoCadastrado() throws Exception {
        try {
            this.modalidadePagamentos = pedidoDAO.obterListaPedidoModalidadePagamento(this.id_pedido);
            this.lvFormaPagamentoPedidoNew.setAdapter(new AdapterPedidoFormaPagamento(this, this.modalidadePagamentos, this.empresa, this.con));

            ViewGroup.LayoutParams params = this.lvFormaPagamentoPedidoNew.getLayoutParams();
            ListAdapter listAdapter = this.lvFormaPagamentoPedidoNew.getAdapter();
            if(listAdapter != null){
                int totalHeight = 0;
                // Each row is measured at up to 500 dp wide with no height limit, the same
                // constraint for every row.
                final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                        (int) (500 * this.lvFormaPagamentoPedidoNew.getResources().getDisplayMetrics().density),
                        View.MeasureSpec.AT_MOST);
                final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                for(int i=0, len=listAdapter.getCount(); i < len; i++){
                    View item = listAdapter.getView(i, null, this.lvFormaPagamentoPedidoNew);
                    item.measure(widthMeasureSpec, heightMeasureSpec);
                    totalHeight += item.getMeasuredHeight();
                }
                // The height is the sum of the rows plus dividers between them plus vertical
                // padding; for example, three rows of 48 px, a 1 px divider and no padding give
                // 146.
                params.height = totalHeight + (this.lvFormaPagamentoPedidoNew.getDividerHeight() * (listAdapter.getCount() - 1)) + (this.lvFormaPagamentoPedidoNew.getPaddingTop() + this.lvFormaPagamentoPedidoNew.getPaddingBottom());
            }
            this.lvFormaPagamentoPedidoNew.setLayoutParams(params);
            this.lvFormaPagamentoPedidoNew.requestLayout();

            // The net is re-read here, so every caller that refreshes the list before
            // liberaFecharPedido compares the latest value.
            this.vl_pedido_liquido = pedidoDAO.obterValorPedidoLiquido(this.pedido.getIdPedido());
            // Remaining balance is the rounded total minus the payments, for example 725.43 −
            // 300.00 = 425.43. An overpayment shows 0 instead of a negative value.
            double vlTotalModalidades = Util.arredondarValor(this.vl_pedido_liquido + this.vlICMSSubst + this.vlIpi, 2) - pedidoDAO.obterValorTotalModalidade(id_pedido);
            this.etValorFormaPagamentoPedidoNew.setText(Util.formatarNumero(vlTotalModalidades < 0 ? 0D : vlTotalModalidades, 2));
        } catch (Exception e) {
            throw e;
        }
    }


    /** AÇÕES CONTROLE DA ACTIVITY **/

    /**
     * Método que remove uma modalidade de pagamento do pedido.
     * @param idModalidadePagamento
     */
    public void removerPedidoModalidadePagamento(int idModalidadePagamento) throws Exception {
        // The list refresh runs before liberaFecharPedido so the button check uses the freshly
        // read net; the spinner is then rebuilt with the new totals.
        try{
            pedidoDAO.removerModalidade(idModalidadePagamento);
            alimentarListaFormaPagamentoCadastrado();
            liberaFecharPedido();
            alimentarModalidades(false);
        }catch(Exception e){
            throw e;
        }
    }


    /**
     * Método que altera o valor de uma modalidade de pagamento do pedido.
     * @param modalidadePagamento
     */
    public void alterarValorModalidadePagamento(ModalidadePagamento modalidadePagamento) throws Exception {
        // Amounts of zero or less are rejected with a message and nothing is stored; otherwise the
        // list and buttons are refreshed.
        try{
            if(modalidadePagamento.getVlValor() <= 0){
                Toast.makeText(PedidoPagamentoNewActivity.this, "O valor deve ser maior que zero.", Toast.LENGTH_SHORT).show();
            }else{
                pedidoDAO.alterarValorModalidade(modalidadePagamento);
                alimentarListaFormaPagamentoCadastrado();
                liberaFecharPedido();
            }
        }catch(Exception e){
            throw e;
        }
    }

    /**
     * Método que faz a conversão do valor dos edittexts da tela de Pagamento do pedido.
     * @param et_origem
     * @param et_destino
     * @param decimal
     * @param is_multiplicacao
     */
    private void conversaoValoresInservivel(EditText et_origem, EditText et_destino,
                                            int decimal, boolean is_multiplicacao) throws Exception {
        try{
            if(decimal > 0){
                Math.pow(10, decimal);
            }

            // Converts using the order's inservivel quantity. Multiplication turns a per-kilogram
            // value into a total, and division turns a total back into a per-kilogram value. An
            // empty source is copied unchanged.
            String valor = et_origem.getText().toString();
            if(valor.length() > 0){
                double dblValor = (Util.toNumber(valor)).doubleValue();
                double qtdePeso = this.pedido.getQtdeInservivel();
                valor = Util.formatarNumero((is_multiplicacao ? dblValor * qtdePeso : dblValor / qtdePeso), decimal);
            }
            et_destino.setText(valor);
        }catch(Exception e){
            throw e;
        }
    }


    /**
     * Método que relocaliza os campos da tela Pagamento e calcula o valor do kg do inservivel
     * com o desconto máximo do funcionário.
     * @param view
     * @throws Exception
     */
    public void atualizarValoresInservivel(View view) throws Exception {
        try{

            // Declarar valores
            this.txtQtdeInservivelRecolher = findViewById(R.id.txtQtdeInservivelRecolher);
            this.txt_vl_pedido_liquido_new = findViewById(R.id.txt_vl_pedido_liquido_new);
            this.etValorFormaPagamentoPedidoNew = findViewById(R.id.etValorFormaPagamentoPedidoNew);
            this.txt_vl_desconto_pedido_new = findViewById(R.id.txt_vl_desconto_pedido_new);

            // The kilogram price is raised by the employee's maximum inservivel discount
            // percentage, then rounded to cents; for example, 0.50 with 10% becomes 0.55. With no
            // positive percentage, the price is only rounded.
            double acrescimoInservivel = 0D;
            double vlKgInservivel = this.empresa.getVlKgInservivel();
            if(this.empresa.getVlDescontoMaxInservivelFuncionario() > 0){
                acrescimoInservivel = (this.empresa.getVlDescontoMaxInservivelFuncionario()/100D) * vlKgInservivel;
            }

            vlKgInservivel = vlKgInservivel + acrescimoInservivel;
            vlKgInservivel = Util.arredondarValor(vlKgInservivel, 2);

        }catch(Exception e){
            throw e;
        }
    }

}
