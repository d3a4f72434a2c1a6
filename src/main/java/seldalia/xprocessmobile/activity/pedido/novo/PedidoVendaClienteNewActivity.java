/*
 * Shows a searchable list of clients from which a new sales order is started. onCreate sets up the
 * navigation drawer and reads the company (EMPRESA) from the intent extras. It then calls
 * declararVariaveis, which finds the views and opens the SQLite connection, and only after that
 * alimentarAutoComplete, which needs the DAO created there. The search button or the ENTER key
 * runs alimentarLista, which queries clients by the typed text. The results go into a new
 * RecyclerView adapter that shares the same connection. That connection stays open for the
 * screen's whole life and is closed only in the finish override.
 */
package seldalia.xprocessmobile.activity.pedido.novo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewCliente;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.AutoCompleteAdapter;
import seldalia.xprocessmobile.util.Util;

public class PedidoVendaClienteNewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;
    /**
     * Stays null when the EMPRESA extra is missing or fails to cast. Passed to the DAO, the menu
     * helper, each list adapter and the intents started from the drawer.
     */
    private Empresa empresa;
    /**
     * Opened once in declararVariaveis and shared by clienteDAO, the menu helper and every adapter
     * built by alimentarLista. Released only in finish.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private ClienteDAO clienteDAO;

    private RecyclerView rvClienteVendaNew;
    private AutoCompleteTextView txt_pesquisa_cliente_venda_new;
    private ImageButton bt_pesquisa_cliente_venda_new;
    private AlimentaDadosMenu alimentaDadosMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_venda_cliente_new);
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

        // Keeps the display awake while this screen is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // recebe parâmetros
        Bundle params = getIntent().getExtras();

        // se contem empresa nos parametros
        if (params.containsKey("EMPRESA")) {
            // If the cast throws, the alert is shown and empresa stays null, but onCreate carries
            // on with the rest of the setup.
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(PedidoVendaClienteNewActivity.this, ex.getMessage(), true);
            }
        }

        // The order matters: declararVariaveis creates clienteDAO and finds the search field, and
        // alimentarAutoComplete uses both.
        try {
            declararVariaveis();
            alimentarAutoComplete();
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(PedidoVendaClienteNewActivity.this, ex.getMessage(), false);
        }

        // botao pesquisar
        bt_pesquisa_cliente_venda_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alimentarLista();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Util.alerta(PedidoVendaClienteNewActivity.this, ex.getMessage(), true);
                }
            }
        });

        // campo de pesquisa
        txt_pesquisa_cliente_venda_new.setOnKeyListener(new View.OnKeyListener() {
            // Only the key-down of ENTER runs the search, so one press searches once. Any other
            // key, or the key-up, returns false and the text field handles it normally.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Se o evento foi acionado pela tecla ENTER
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        alimentarLista();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Util.alerta(PedidoVendaClienteNewActivity.this, ex.getMessage(), true);
                        // Returning false after a failed search leaves the ENTER event to the
                        // field's default handling.
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Goes to PedidosNewActivity with the company and EXIT set. CLEAR_TOP removes the
        // activities above an existing instance of that screen. This screen is finished as well,
        // which also closes its connection.
        if (id == R.id.nav_inicio_new_pedido_venda_cliente) {
            Intent intent = new Intent(getApplicationContext(), PedidosNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_pedidos_new_pedido_venda_cliente) {
            // Finishing returns to whichever screen lies below this one in the back stack.
            finish();
        } else if (id == R.id.nav_logout_new_pedido_venda_cliente) {
            Util.sairAPP(this, empresa, true);
        } else if (id == R.id.nav_sair_new_pedido_venda_cliente) {
            Util.sairAPP(this, null, false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a new adapter on every search, replacing the previous list. For example, typed text
     * that matches no client yields an empty list: the adapter is still set, clearing the old
     * rows, and the toast is shown.
     */
    private void alimentarLista() throws Exception {
        try {
            ArrayList<Cliente> lista;

            lista = clienteDAO.obterListaClientes(txt_pesquisa_cliente_venda_new.getText().toString(), true);

            AdapterRecyclerViewCliente adapter = new AdapterRecyclerViewCliente(this, lista, empresa, con, true);
            rvClienteVendaNew.setAdapter(adapter);

            if(lista == null || lista.size() == 0){
                Toast.makeText(getApplicationContext(), "Nenhum cliente encontrado.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // Rethrown unchanged so the click or key listener shows the alert.
            throw e;
        }
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if (con != null){
            connectBanco.fecharConexao(con);
        }
        super.finish();
    }

    /**
     * Errors propagate to onCreate, which shows them in an alert.
     */
    private void declararVariaveis() throws Exception {
        try {
            rvClienteVendaNew = findViewById(R.id.rvClienteVendaNew);
            // Marks the RecyclerView's size as independent of its content, so swapping adapters
            // does not force a relayout of the view itself.
            rvClienteVendaNew.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvClienteVendaNew.setLayoutManager(mLayoutManager);

            txt_pesquisa_cliente_venda_new = findViewById(R.id.txt_pesquisa_cliente_venda_new);
            bt_pesquisa_cliente_venda_new = findViewById(R.id.bt_pesquisa_cliente_venda_new);

            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();
            // The DAO and the menu helper are given the same open connection that is later passed
            // to each adapter.
            clienteDAO = new ClienteDAO(this, empresa, con);

            alimentaDadosMenu = new AlimentaDadosMenu(con);
            // The key string selects which screen's menu the helper fills.
            alimentaDadosMenu.alimentar(empresa, navigationView, "pedido_venda_cliente");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Any error is shown here and not rethrown, so a failure in loading suggestions never reaches
     * the catch in onCreate.
     */
    public void alimentarAutoComplete() throws Exception {
        try {
            ArrayList<String> lista = clienteDAO.obterListaClienteAutocomplete();
            AutoCompleteAdapter adapterAutoComplete = new AutoCompleteAdapter(this, lista);
            txt_pesquisa_cliente_venda_new.setAdapter(adapterAutoComplete);

        }catch (Exception ex) {
            Util.alerta(this, ex.getMessage(), false);
        }
    }

    @Override
    protected void onResume() {
        Intent it = getIntent();

        // encerra a tela quando recebe o parametro EXIT
        if(it.getBooleanExtra("EXIT", false)){
            finish();
        }

        super.onResume();
    }
}
