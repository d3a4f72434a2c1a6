/*
 * Shows a searchable list of orders for the company passed in the launching intent, filtered by
 * free text and by an order status chosen in a spinner, on a screen with a navigation drawer.
 * onCreate reads the "EMPRESA" extra, then declaracaoVariaveis binds the views and opens the
 * SQLite connection that the DAOs, adapters and sync objects here share, before the autocomplete
 * and the status combo are filled through PedidoDAO. A search runs through alimentarLista, started
 * by the button, the Enter key or a status change, and sets pesquisou so later status changes and
 * syncs refresh the list. The drawer navigates, logs out, exits or syncs pending orders, and
 * finish closes the shared connection.
 */
package seldalia.xprocessmobile.activity.pedido.novo;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import seldalia.xprocessmobile.activity.relatorio.PedidoVendedorActivity;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.integracao.SincronizarDados;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewPedido;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.spinner.AdapterStatusPedido;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.AutoCompleteAdapter;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class PedidosNewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opens con in declaracaoVariaveis and closes it again in finish, so the connection lives as
     * long as this screen.
     */
    private ConnectBanco connectBanco;
    private SQLiteDatabase con;
    /**
     * Replaced after each sync by a fresh read from EmpresaDAO, and pedidoDAO is rebuilt at the
     * same time so it works with the refreshed company.
     */
    private Empresa empresa;
    private PedidoDAO pedidoDAO;
    private EmpresaDAO empresaDAO;
    private RecyclerView rvPedidoNew;
    private AutoCompleteTextView txt_pesquisa_pedido_new;
    private Spinner selectStatusPedidoNew;
    private ImageButton bt_pesquisa_pedido_venda_new;
    private NavigationView navigationView;
    private AlimentaDadosMenu alimentaDadosMenu;

    /**
     * Stays false until the first search returns without error; after that, status changes and
     * syncs re-run the search with the current filters.
     */
    private boolean pesquisou = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // If the cast fails, the error is shown but onCreate goes on with empresa still null.
        if (getIntent().getExtras().containsKey("EMPRESA")) {
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(PedidosNewActivity.this, e.getMessage(), true);
            }
        }

        // declaracaoVariaveis must run first, because the two fill methods use pedidoDAO and the
        // views it assigns; if it throws, the remaining steps in this block are skipped.
        try {
            declaracaoVariaveis();

            alimentarAutoComplete();

            alimentarComboStatus();

            // Uses the connection opened in declaracaoVariaveis; it is only needed after a sync,
            // to reload the company.
            empresaDAO = new EmpresaDAO(PedidosNewActivity.this, null, con);

        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(PedidosNewActivity.this, e.getMessage(), true);
        }

        bt_pesquisa_pedido_venda_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alimentarLista();
                    // Set only after alimentarLista returns, so a failed search does not switch
                    // the screen into refresh mode.
                    pesquisou = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(PedidosNewActivity.this, e.getMessage(), true);
                }

            }
        });

        txt_pesquisa_pedido_new.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search and is consumed by returning true;
                // other keys, the key-up and a failed search return false so normal text entry is
                // not blocked.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    try {
                        alimentarLista();
                        pesquisou = true;
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
                    }
                }
                return false;
            }
        });

        selectStatusPedidoNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each spinner entry is a String[] of {code, description}, as built in
                // alimentarComboStatus.
                String[] itemSelecionado = (String[]) parent.getItemAtPosition(position); // Opção selecionada (id, descrição)
                try {
                    if (pesquisou) {
                        alimentarLista();
                        pesquisou = true;
                    } else if ((!pesquisou && !"T".equals(itemSelecionado[0]))) {
                        alimentarLista();
                        pesquisou = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
                }
                Log.i("Selecao Status", itemSelecionado[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows no option items.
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

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Inicio ends this screen through finish, which also closes the shared connection.
        if (id == R.id.nav_inicio_new_pedido) {
            finish();
        } else if (id == R.id.nav_novo_pedido_new_pedido) {
            Intent telaPedidoVenda = new Intent(getApplicationContext(), PedidoVendaClienteNewActivity.class);
            // The new-order screen and the vendor report screen both receive the current company
            // under the same "EMPRESA" key.
            telaPedidoVenda.putExtra("EMPRESA", empresa);
            startActivity(telaPedidoVenda);
        } else if (id == R.id.nav_sincronizar_new_pedido) {
            // Built before the connectivity check and declared final because the dialog's click
            // listener captures it.
            final Pedidos pedidosIntegracao = new Pedidos(PedidosNewActivity.this, empresa, con);
            boolean existeConexao;
            try {
                existeConexao = new VerificaConexao(PedidosNewActivity.this).existeConexao();
                // Without a connection the message is thrown to the outer catch and shown as an
                // alert, and no dialog appears.
                if (!existeConexao) {
                    throw new Exception("Verifique se está conectado a Internet.");
                } else {
                    AlertDialog.Builder sincronizar = new AlertDialog.Builder(PedidosNewActivity.this);
                    sincronizar.setCancelable(false);
                    sincronizar.setMessage("Deseja sincronizar os pedidos pendentes?");
                    sincronizar.setNegativeButton("Não", null);
                    // On "Sim" the discount limit is synced, the company and pedidoDAO are
                    // reloaded, pending orders are sent, success is reported and the list is
                    // refreshed if a search was already made.
                    sincronizar.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Parametros parametros = new Parametros();
                                parametros.setIdEmpresa(empresa.getIdEmpresa());
                                parametros.setIdVendedor(empresa.getIdVendedor());
                                parametros.setIdfuncionario(empresa.getIdFuncionario());

                                SincronizarDados sync = new SincronizarDados(parametros, PedidosNewActivity.this, empresa, con);
                                sync.sincronizar("LIMITE_DESCONTO");

                                // Reloaded by local id so values changed by the sync are seen; the
                                // new PedidoDAO replaces the one built with the previous company
                                // object.
                                empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                                pedidoDAO = new PedidoDAO(PedidosNewActivity.this, empresa, con);

                                pedidosIntegracao.sincronizarPedidos(true);
                                Util.alerta(PedidosNewActivity.this, "Pedidos sincronizados com sucesso.", false);

                                if (pesquisou) {
                                    alimentarLista();
                                }
                                // Se o vendedor tem limite mensal de desconto
                                if ("S".equals(empresa.getInLimiteMensalDescontoVendedor())) {
                                    // For such vendors the limit is synced a second time after the
                                    // orders were sent, and the company and pedidoDAO are reloaded
                                    // again.
                                    sync.sincronizar("LIMITE_DESCONTO");
                                    empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                                    pedidoDAO = new PedidoDAO(PedidosNewActivity.this, empresa, con);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
                                // Even after a failed sync the list is refreshed if a search was
                                // made, so it shows the current local data; an error from that
                                // refresh gets its own alert.
                                if (pesquisou) {
                                    try {
                                        alimentarLista();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Util.alerta(PedidosNewActivity.this, ex.getMessage(), false);
                                    }
                                }
                            }
                        }
                    });
                    sincronizar.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
            }
        } else if (id == R.id.nav_logout_new_pedido) {
            Util.sairAPP(PedidosNewActivity.this, empresa, true);
        } else if (id == R.id.nav_sair_new_pedido) {
            Util.sairAPP(PedidosNewActivity.this, null, false);
        } else if (id == R.id.nav_pedidos_do_vendedor) {
            try {
                Intent telaPedidoVenda = new Intent(getApplicationContext(), PedidoVendedorActivity.class);
                telaPedidoVenda.putExtra("EMPRESA", empresa);
                startActivity(telaPedidoVenda);
            } catch (Exception e) {
                Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
            }
        }

        // The drawer is closed after every item, including when the sync dialog is opened.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        // con is null when declaracaoVariaveis failed before opening it, in which case there is
        // nothing to close.
        if (con != null)
            connectBanco.fecharConexao(con);
        super.finish();
    }

    /**
     * Maps the selected spinner code to the status text passed to buscarPedidos together with the
     * search text; for example "AS" becomes "AGUARDANDO SINCRONIZACAO", while "T" or any unmatched
     * code leaves the status empty. A new adapter is built on each call and replaces the shown
     * rows.
     */
    public void alimentarLista() throws Exception {
        try {
            String[] itemSelecionado = (String[]) selectStatusPedidoNew.getSelectedItem();
            String statusPedido = "";

            if ("A".equals(itemSelecionado[0])) {
                statusPedido = "ABERTO";
            } else if ("C".equals(itemSelecionado[0])) {
                statusPedido = "CANCELADO";
            } else if ("S".equals(itemSelecionado[0])) {
                statusPedido = "SINCRONIZADO";
            } else if ("AS".equals(itemSelecionado[0])) {
                statusPedido = "AGUARDANDO SINCRONIZACAO";
            } else if ("AP".equals(itemSelecionado[0])) {
                statusPedido = "ATENDIMENTO PARCIAL";
            }

            final ArrayList<Pedido> pedidos = pedidoDAO.buscarPedidos(txt_pesquisa_pedido_new.getText().toString(), statusPedido);
            final AdapterRecyclerViewPedido adapterRecyclerViewPedido = new AdapterRecyclerViewPedido(PedidosNewActivity.this, pedidos, empresa, con);
            rvPedidoNew.setAdapter(adapterRecyclerViewPedido);
            // The adapter is set before this check, so an empty result also clears rows from an
            // earlier search.
            if (pedidos == null || pedidos.size() == 0) {
                Toast.makeText(getApplicationContext(), "Nenhum pedido encontrado.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace is printed here and only the message is rethrown, which the callers
            // show in an alert.
            throw new Exception(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // With the "EXIT" extra the screen ends instead of reloading. Otherwise the autocomplete
        // and the status combo are rebuilt on every resume, so new clients or a newly partially
        // attended order appear when the user comes back.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else {
            try {
                alimentarAutoComplete();
                alimentarComboStatus();
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
            }
        }
        super.onResume();
    }

    private void declaracaoVariaveis() throws Exception {
        try {
            rvPedidoNew = (RecyclerView) findViewById(R.id.rvPedidoNew);
            // The list is laid out vertically by the manager set below.
            rvPedidoNew.setHasFixedSize(true);

            LinearLayoutManager llPedidoNew = new LinearLayoutManager(PedidosNewActivity.this);
            llPedidoNew.setOrientation(LinearLayoutManager.VERTICAL);

            rvPedidoNew.setLayoutManager(llPedidoNew);

            bt_pesquisa_pedido_venda_new = (ImageButton) findViewById(R.id.bt_pesquisa_pedido_venda_new);
            txt_pesquisa_pedido_new = (AutoCompleteTextView) findViewById(R.id.txt_pesquisa_pedido_new);
            selectStatusPedidoNew = (Spinner) findViewById(R.id.selectStatusPedidoNew);

            connectBanco = new ConnectBanco(PedidosNewActivity.this);
            // Opens the connection used by every DAO and adapter on this screen; PedidoDAO is
            // built with empresa, which is null if the extra could not be read.
            con = connectBanco.abrirConexao();

            pedidoDAO = new PedidoDAO(PedidosNewActivity.this, empresa, con);

            alimentaDadosMenu = new AlimentaDadosMenu(con);
            alimentaDadosMenu.alimentar(empresa, navigationView, "pedidos");

        } catch (Exception e) {
            // Rethrows unchanged, so onCreate shows the alert and skips the remaining setup.
            throw e;
        }
    }

    /**
     * Fills the search box suggestions with the client list from PedidoDAO; errors are shown here
     * and not passed on, so callers continue.
     */
    public void alimentarAutoComplete() throws Exception {
        try {
            final ArrayList<String> clientes = pedidoDAO.obterListaClientesPedidoAutocomplete();
            final AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(PedidosNewActivity.this, clientes);
            txt_pesquisa_pedido_new.setAdapter(autoCompleteAdapter);
        } catch (Exception e) {
            Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
        }
    }

    public void alimentarComboStatus() throws Exception {
        try {
            // Read before the adapter is replaced so the previous choice can be restored; on the
            // first fill nothing is selected yet and "T" is used.
            String[] itemSelecionado = (String[]) selectStatusPedidoNew.getSelectedItem(); // Opção selecionada (id, descrição)

            ArrayList<String[]> listaStatus = new ArrayList<>();
            listaStatus.add(new String[]{"T", "Todos"});
            listaStatus.add(new String[]{"A", "Aberto"});
            listaStatus.add(new String[]{"AS", "Aguardando Sincronização"});
            // "AP" is offered only when PedidoDAO reports a partially attended order, which shifts
            // the later entries by one; that is why the selection is restored by code rather than
            // by index.
            if (pedidoDAO.existePedidoAtendParcial()) {
                listaStatus.add(new String[]{"AP", "Atendido Parcialmento"});
            }
            listaStatus.add(new String[]{"C", "Cancelado"});
            listaStatus.add(new String[]{"S", "Sincronizado"});

            final AdapterStatusPedido adapterStatusPedido = new AdapterStatusPedido(PedidosNewActivity.this, listaStatus);
            selectStatusPedidoNew.setAdapter(adapterStatusPedido);

            int posicaoItemSelecionado = posicaoSelecaoStatusPedido(itemSelecionado != null ? itemSelecionado[0] : "T", listaStatus);
            if (posicaoItemSelecionado > 0) {
                selectStatusPedidoNew.setSelection(posicaoItemSelecionado);
            }
        } catch (Exception e) {
            Util.alerta(PedidosNewActivity.this, e.getMessage(), false);
        }
    }

    // Obter a posicao de uma opcao carregada no AdapterStatusPedido
    public int posicaoSelecaoStatusPedido(String idOpcao, ArrayList<String[]> listStatusPedido) throws Exception {
        int retorno = 0;
        if (listStatusPedido != null && listStatusPedido.size() > 0) {
            for (int i = 0; i < listStatusPedido.size(); i++) {
                if (idOpcao == listStatusPedido.get(i)[0]) {
                    retorno = i;
                    break;
                }
            }
        }
        return retorno;
    }
}
