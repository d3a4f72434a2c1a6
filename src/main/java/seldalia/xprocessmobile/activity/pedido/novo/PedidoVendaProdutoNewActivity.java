/*
 * Shows the product search screen for one sales order, where the user looks up products and
 * reaches order actions from a side drawer. onCreate reads the company, order id and origin from
 * the launching intent. declararVariaveis then binds the views and opens one SQLite connection,
 * which every DAO, the list adapter and the sync helper share until finish closes it. The order
 * and its customer are loaded to set isAtacado, and that flag plus the search text drive
 * produtoDAO.obterListaProdutos in alimentarLista. Drawer items open other screens, edit order
 * observations, show credit balance or resync prices and stock, and some of them rerun the last
 * search if one was made.
 */
package seldalia.xprocessmobile.activity.pedido.novo;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.cliente.novo.ClienteNewActivity;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.integracao.Produtos;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewPedidoProduto;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.Produto;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.AutoCompleteAdapter;
import seldalia.xprocessmobile.util.Util;

/**
 * Also acts as the drawer's item listener, so onNavigationItemSelected receives every tap on the
 * side menu.
 */
public class PedidoVendaProdutoNewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Single database connection opened in declararVariaveis and handed to every DAO, adapter and
     * helper created here; finish closes it only when it is non-null.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    /**
     * Defaults to "VENDA" and is replaced by the IN_ORIGEM extra; the drawer's orders item opens
     * ClienteNewActivity only when this equals "CLIENTE", and any other value goes to
     * PedidoVendaClienteNewActivity.
     */
    private String in_origem = "VENDA";
    /**
     * Stays 0 when the launching intent has no ID_PEDIDO extra, and that case raises an alert in
     * onCreate.
     */
    private int id_pedido;
    /**
     * Set by the first search; menu actions that change prices or show dialogs repeat the search
     * only after it has become true, so an empty list is never filled without a search.
     */
    private boolean pesquisou = false;
    /**
     * Wholesale pricing flag passed to the product query, recomputed from the customer's price
     * type whenever the company record is reloaded.
     */
    private boolean isAtacado = false;

    //Itens referente ao menu
    private NavigationView navigationView;
    private AlimentaDadosMenu alimentaDadosMenu;

    //Campos
    private RecyclerView rvViewProdutoVendaNew;
    private ImageButton bt_pesquisa_produto_venda_new;
    private Cliente cliente;
    private Empresa empresa;
    private AutoCompleteTextView txt_pesquisa_produto_venda_new;
    private TextView txtDtUltimaSincronizacaoProdutoPedidoAcNew;
    private Pedido pedido;
    /**
     * Last product sync timestamp as returned by produtoDAO; null or blank clears the label.
     */
    private String dtUltimaSincronizacaoProduto;

    //DAO
    private ProdutoDAO produtoDAO;
    private PedidoDAO pedidoDAO;
    private ClienteDAO clienteDAO;
    private EmpresaDAO empresaDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_pedido_venda_produto_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        this.overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getExtras can return null if no extras were sent; each key below is read only when
        // present, so missing keys keep the field defaults.
        final Bundle bundle = getIntent().getExtras();

        if (bundle.containsKey("EMPRESA")) {
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(this, ex.getMessage(), true);
            }
        }

        if (bundle.containsKey("ID_PEDIDO")) {
            try {
                id_pedido = bundle.getInt("ID_PEDIDO");
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(this, ex.getMessage(), true);
            }
        }

        if (bundle.containsKey("IN_ORIGEM")) {
            try {
                in_origem = bundle.getString("IN_ORIGEM");
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(this, ex.getMessage(), true);
            }
        }

        // The alert does not stop setup; the code below still runs and looks up order 0.
        if (id_pedido == 0) {
            Util.alerta(this, "Não consegui localizar o pedido, tente novamente", true);
        }

        // Order matters: declararVariaveis opens the connection and creates the DAOs that
        // alimentarAutoComplete and the order and customer lookups depend on.
        try {
            declararVariaveis();


            alimentarAutoComplete();

            pedido = pedidoDAO.obterPedido(id_pedido);
            cliente = clienteDAO.obterCliente(pedido.getIdEntidadeLocal());
            // Example: a customer with price type "AM" gets wholesale only when the company's
            // sales type is "A"; a customer with "AT" always gets wholesale; any other type gets
            // false.
            if ("AM".equals(cliente.getTpPrecoVenda())) {
                isAtacado = "A".equals(empresa.getInTipoVendaFuncionario());
            } else {
                isAtacado = "AT".equals(cliente.getTpPrecoVenda());
            }

            // Runs last because the label text depends on empresa, which must already be loaded.
            obterUltimaSincronizacaoProduto();


        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(this, ex.getMessage(), true);
        }

        bt_pesquisa_produto_venda_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    alimentarLista();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Util.alerta(PedidoVendaProdutoNewActivity.this, ex.getMessage(), false);
                }
            }
        });


        // Pressing Enter in the search box runs the same search as the button; returning true
        // consumes the key so it is not also handled by the view.
        txt_pesquisa_produto_venda_new.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {

                        try {

                            alimentarLista();
                            // Only a successful search on key-down consumes the event; a failed
                            // search falls through to return false after the alert.
                            return true;

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Util.alerta(PedidoVendaProdutoNewActivity.this, ex.getMessage(), false);
                        }
                    }

                    return false;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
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

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_inicio_new_pedido_venda_produto) {

            // Returns to the orders list; CLEAR_TOP removes screens stacked above it, and the EXIT
            // extra is sent to that screen as well.
            Intent intent = new Intent(getApplicationContext(), PedidosNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_pedidos_new_pedido_venda_produto) {

            if ("CLIENTE".equals(in_origem)) {
                Intent intent = new Intent(getApplicationContext(), ClienteNewActivity.class);
                intent.putExtra("EMPRESA", empresa);
                intent.putExtra("PEDIDOS", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), PedidoVendaClienteNewActivity.class);
                intent.putExtra("EMPRESA", empresa);
                intent.putExtra("EXIT", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } else if (id == R.id.nav_saldo_credito_cliente_new_pedido_venda_produto) {

            try {

                // A separate ClienteDAO is built here on the same shared connection; it shadows
                // the field of the same name.
                ClienteDAO clienteDAO = new ClienteDAO(this, empresa, this.con);
                double d_saldo_credito_cliente = clienteDAO.obterSaldoCredito(pedido.getIdEntidadeLocal());

                AlertDialog.Builder build = new AlertDialog.Builder(this);

                build.setTitle("Saldo de Crédito");
                build.setMessage(Util.formatarDinheiro(d_saldo_credito_cliente));
                build.setCancelable(false);
                build.setNegativeButton("OK", null);
                build.show();

                // Rebuilds the list after showing the balance so it is redrawn with current data
                // if a search was already made.
                if (pesquisou) {
                    alimentarLista();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(this, ex.getMessage(), false);
            }


        } else if (id == R.id.nav_atualiza_valor_estoque_new_pedido_venda_produto) {

            try {


                AlertDialog.Builder build = new AlertDialog.Builder(this);
                // The wording includes "e ESTOQUE" only when the company's inExibeEstoqueProduto
                // flag is "S", matching the label and menu titles elsewhere.
                build.setMessage("Deseja atualizar o VALOR " + ("S".equals(empresa.getInExibeEstoqueProduto()) ? "e ESTOQUE " : "") + "dos produtos?");

                build.setCancelable(false);
                build.setNegativeButton("Não", null);
                build.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        try {

                            // The sync parameters carry the company, seller and employee ids taken
                            // from the current empresa.
                            Parametros parametros = new Parametros();
                            parametros.setIdEmpresa(empresa.getIdEmpresa());
                            parametros.setIdVendedor(empresa.getIdVendedor());
                            parametros.setIdfuncionario(empresa.getIdFuncionario());
                            Produtos produtos = new Produtos(PedidoVendaProdutoNewActivity.this, empresa, parametros, con);

                            // Synchronises values and stock for the current order id using the
                            // shared connection.
                            produtos.sincronizarValorEstoqueProdutos(pedido.getIdPedido());

                            Util.alerta(PedidoVendaProdutoNewActivity.this, "Valor " + ("S".equals(empresa.getInExibeEstoqueProduto()) ? "e Estoque " : "") + "dos Produtos atualizados com sucesso.", false);

                            // The company is read again from the local database by its local id so
                            // that the flags used below and in the label come from the stored
                            // record after the sync.
                            empresaDAO = new EmpresaDAO(PedidoVendaProdutoNewActivity.this, null, con);
                            empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());

                            // Same rule as in onCreate, repeated because the company's sales type
                            // may now differ.
                            if ("AM".equals(cliente.getTpPrecoVenda())) {
                                isAtacado = "A".equals(empresa.getInTipoVendaFuncionario());
                            } else {
                                isAtacado = "AT".equals(cliente.getTpPrecoVenda());
                            }

                            if (pesquisou) {
                                alimentarLista();
                            }

                            // Refreshes the timestamp label last, after the list, so both reflect
                            // the completed sync.
                            obterUltimaSincronizacaoProduto();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Util.alerta(PedidoVendaProdutoNewActivity.this, ex.getMessage(), false);
                        }

                    }
                });
                build.show();

                // This runs when the dialog is first shown, before the user answers; the refresh
                // after a confirmed sync happens inside the positive button handler.
                if (pesquisou) {
                    alimentarLista();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(this, ex.getMessage(), false);
            }


        } else if (id == R.id.nav_produtos_adicionados_new_pedido_venda_produto) {

            // Added products and payment screens receive the company, order id and origin so they
            // work on the same order; this screen stays on the stack.
            Intent intent = new Intent(getApplicationContext(), PedidoVendaProdutoAdicionadoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_PEDIDO", id_pedido);
            intent.putExtra("IN_ORIGEM", in_origem);
            startActivity(intent);

        } else if (id == R.id.nav_observacao_pedido_new_pedido_venda_produto) {

            try {

                AlertDialog.Builder build = new AlertDialog.Builder(this);

                LinearLayout lay = new LinearLayout(this);
                lay.setOrientation(LinearLayout.VERTICAL);

                final EditText dsObservacaoPedido = new EditText(this);
                // Multi-line input with single-line mode turned off lets the observation span
                // several lines; the field starts with the order's current text.
                dsObservacaoPedido.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                dsObservacaoPedido.setHint("Observação");
                dsObservacaoPedido.setText(this.pedido.getDsObservacao());
                dsObservacaoPedido.setSingleLine(false);

                lay.addView(dsObservacaoPedido);

                build.setTitle("Observação do Pedido");
                build.setView(lay);

                build.setNegativeButton("Cancelar", null);

                build.setPositiveButton("Gravar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The typed text goes through Util.retirarAcentos before it is stored on
                        // pedido; pedido is updated in memory before the save, so a failed save
                        // leaves the new text only in memory.
                        String dsObs = dsObservacaoPedido.getText().toString();
                        pedido.setDsObservacao(Util.retirarAcentos(dsObs));

                        try {

                            // Persists only the observation of the in-memory order through the
                            // shared connection.
                            pedidoDAO.alterarObservacao(pedido);
                            Toast.makeText(PedidoVendaProdutoNewActivity.this, "Observação adicionada com sucesso.", Toast.LENGTH_SHORT).show();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Util.alerta(PedidoVendaProdutoNewActivity.this, ex.getMessage(), false);
                        }

                    }
                });

                build.show();

            } catch (Exception ex) {
                Util.alerta(this, ex.getMessage(), false);
            }

        } else if (id == R.id.nav_observacao_interna_pedido_new_pedido_venda_produto) {

            try {

                AlertDialog.Builder build = new AlertDialog.Builder(this);

                LinearLayout lay = new LinearLayout(this);
                lay.setOrientation(LinearLayout.VERTICAL);

                final EditText dsObservacaoInterna = new EditText(this);
                dsObservacaoInterna.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                dsObservacaoInterna.setHint("Observação");
                dsObservacaoInterna.setText(this.pedido.getDsObservacaoInterna());
                dsObservacaoInterna.setSingleLine(false);

                lay.addView(dsObservacaoInterna);

                build.setTitle("Observação Interna");
                build.setView(lay);

                build.setNegativeButton("Cancelar", null);

                build.setPositiveButton("Gravar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String dsObsInterna = dsObservacaoInterna.getText().toString();
                        // Same flow as the order observation, but for the internal observation
                        // field and its own DAO method.
                        pedido.setDsObservacaoInterna(Util.retirarAcentos(dsObsInterna));

                        try {

                            pedidoDAO.alterarObservacaoInterna(pedido);
                            Toast.makeText(PedidoVendaProdutoNewActivity.this, "Observação adicionada com sucesso.", Toast.LENGTH_SHORT).show();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Util.alerta(PedidoVendaProdutoNewActivity.this, ex.getMessage(), false);
                        }

                    }
                });

                build.show();

            } catch (Exception ex) {
                Util.alerta(this, ex.getMessage(), false);
            }

        } else if (id == R.id.nav_pagamento_new_pedido_venda_produto) {

            Intent intent = new Intent(getApplicationContext(), PedidoPagamentoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_PEDIDO", id_pedido);
            intent.putExtra("IN_ORIGEM", in_origem);
            startActivity(intent);

        } else if (id == R.id.nav_logout_new_pedido_venda_produto) {

            // Logout passes the current company and true; the exit item below passes null and
            // false to the same helper.
            Util.sairAPP(this, empresa, true);

        } else if (id == R.id.nav_sair_new_pedido_venda_produto) {

            Util.sairAPP(this, null, false);
        }

        // Every branch ends by closing the drawer, and true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onResume() {

        try {
            // When the launching intent carries EXIT=true the screen closes at once; otherwise the
            // order is read again so the observation dialogs and later searches use the stored
            // values.
            if (getIntent().getBooleanExtra("EXIT", false)) {
                finish();
            } else {
                pedido = pedidoDAO.obterPedido(id_pedido);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(this, ex.getMessage(), false);
        }

        super.onResume();

    }

    @Override
    public void finish() {
        // Runs the same transition as on entry, then closes the shared connection before the
        // activity ends, because no other code here closes it.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if (this.con != null) {
            this.connectBanco.fecharConexao(this.con);
        }
        super.finish();
    }

    private void alimentarLista() throws Exception {
        try {

            // Marked before the query, so even a failed search makes later menu actions repeat it.
            pesquisou = true;

            // The query uses the raw search text, the order's customer id and the current
            // wholesale flag.
            ArrayList<Produto> listProduto = produtoDAO.obterListaProdutos(txt_pesquisa_produto_venda_new.getText().toString(), pedido.getIdEntidadeLocal(), isAtacado);
            // A new adapter is built on each search, holding the shared connection, the company
            // and the current pedido object.
            AdapterRecyclerViewPedidoProduto adapterRecyclerViewPedidoProduto = new AdapterRecyclerViewPedidoProduto(this, listProduto, empresa, con, pedido);

            adapterRecyclerViewPedidoProduto.notifyDataSetChanged();

            rvViewProdutoVendaNew.setAdapter(adapterRecyclerViewPedidoProduto);

            // An empty or null result still replaces the adapter, clearing earlier results, and
            // shows a short toast.
            if (listProduto == null || listProduto.size() == 0) {
                Toast.makeText(getApplicationContext(), "Nenhum produto encontrado.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            // The exception is rethrown so the caller shows the alert; callers differ in whether
            // they consume the key event.
            throw ex;
        }
    }

    private void obterUltimaSincronizacaoProduto() {
        try {

            this.dtUltimaSincronizacaoProduto = produtoDAO.obterDtUltimaSincronizacaoProduto();

            if (dtUltimaSincronizacaoProduto != null && dtUltimaSincronizacaoProduto.trim().length() > 0) {
                // Example: with inExibeEstoqueProduto "S" and timestamp T the label reads "Valor e
                // Estoque em T"; with any other flag it reads "Valor em T".
                txtDtUltimaSincronizacaoProdutoPedidoAcNew.setText("Valor" + ("S".equals(empresa.getInExibeEstoqueProduto()) ? " e Estoque" : "") + " em " + dtUltimaSincronizacaoProduto);
            } else {
                txtDtUltimaSincronizacaoProdutoPedidoAcNew.setText("");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(this, ex.getMessage(), true);
        }
    }

    /**
     * Must run before any DAO use, because it creates the connection and the DAOs from the empresa
     * read in onCreate.
     */
    private void declararVariaveis() throws Exception {
        try {

            bt_pesquisa_produto_venda_new = (ImageButton) findViewById(R.id.bt_pesquisar_produto_venda_new);
            rvViewProdutoVendaNew = (RecyclerView) findViewById(R.id.rvViewProdutoVendaNew);
            // Fixed size tells the RecyclerView that adapter changes do not alter its own
            // dimensions.
            rvViewProdutoVendaNew.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvViewProdutoVendaNew.setLayoutManager(llm);
            txt_pesquisa_produto_venda_new = (AutoCompleteTextView) findViewById(R.id.txt_pesquisa_produto_venda_new);
            txtDtUltimaSincronizacaoProdutoPedidoAcNew = (TextView) findViewById(R.id.txtDtUltimaSincronizacaoProdutoPedidoAcNew);

            // The connection is opened after the views are bound, and all three DAOs share it.
            this.connectBanco = new ConnectBanco(this);
            this.con = this.connectBanco.abrirConexao();
            this.pedidoDAO = new PedidoDAO(this, empresa, con);
            this.produtoDAO = new ProdutoDAO(this, empresa, con);
            this.clienteDAO = new ClienteDAO(this, empresa, con);

            alimentaDadosMenu = new AlimentaDadosMenu(this.con);
            // The menu is filled from the database for this screen's key before its items are
            // retitled or hidden below.
            alimentaDadosMenu.alimentar(empresa, navigationView, "pedido_venda_produto");

            // The drawer header item shows the order number, for example "Pedido Nº 15" for id 15.
            navigationView.getMenu().findItem(R.id.pedido_new_pedido_venda_produto).setTitle("Pedido Nº " + id_pedido);
            navigationView.getMenu().findItem(R.id.nav_atualiza_valor_estoque_new_pedido_venda_produto).setTitle("Atualizar Valor" + ("S".equals(empresa.getInExibeEstoqueProduto()) ? " e Estoque" : "") + " dos Produtos");
            // Credit balance is offered only when the company's credit restriction flag is "S";
            // the internal observation item likewise needs its own flag to be "S".
            navigationView.getMenu().findItem(R.id.nav_saldo_credito_cliente_new_pedido_venda_produto).setVisible("S".equals(empresa.getInRestricaoCredito()));
            navigationView.getMenu().findItem(R.id.nav_observacao_interna_pedido_new_pedido_venda_produto).setVisible("S".equals(empresa.getInExibeObservacaoInternaPedido()));


        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Loads the suggestion strings for the search box; failures are shown as an alert here instead
     * of reaching onCreate.
     */
    public void alimentarAutoComplete() throws Exception {
        try {

            ArrayList<String> list = produtoDAO.obterListaProdutoAutocomplete();

            txt_pesquisa_produto_venda_new.setAdapter(new AutoCompleteAdapter(this, list));

        } catch (Exception e) {
            Util.alerta(this, e.getMessage(), false);
        }
    }

    /**
     * Adds no items to the options menu; returning true still lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
