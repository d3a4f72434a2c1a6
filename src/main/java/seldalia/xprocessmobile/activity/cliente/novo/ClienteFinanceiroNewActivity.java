/*
 * Shows one client's financial entries in a vertical list with a money-formatted total, under a
 * navigation drawer that links to that client's other screens. onCreate reads the company and the
 * client's local id from the intent. declararVariaveis then finds the views and opens one SQLite
 * connection, shared by the DAOs and the menu feeder. alimentarLista fills the list, the total and
 * the drawer title. With no onResume override, the data is loaded only in onCreate, and the
 * connection is closed in finish.
 */
package seldalia.xprocessmobile.activity.cliente.novo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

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
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewClienteFinanceiro;
import seldalia.xprocessmobile.model.ClienteFinanceiro;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Util;

public class ClienteFinanceiroNewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened in declararVariaveis and closed in finish if it was ever opened.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private Empresa empresa;
    /**
     * Local id of the client shown. It stays 0 when the intent lacks ID_ENTIDADE_LOCAL, and it is
     * passed to each client-specific screen.
     */
    private int id_entidade_local;

    private RecyclerView rvClienteFinanceiroNew;

    private NavigationView navigationView;

    private EmpresaDAO empresaDAO;
    private ClienteDAO clienteDAO;

    private AlimentaDadosMenu alimentaDadosMenu;

    /**
     * Shows the total returned by a separate DAO query rather than a sum computed from the list.
     */
    private TextView txt_cliente_financeiro_total_parcelas_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_financeiro_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar icon to the drawer, and syncState aligns the icon with the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);

        Bundle bundle = getIntent().getExtras();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both extras must be read before declararVariaveis, because ClienteDAO is built with
        // empresa and every query uses id_entidade_local.
        if (bundle.containsKey("EMPRESA")) {
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }
        if (bundle.containsKey("ID_ENTIDADE_LOCAL")) {
            try {
                id_entidade_local = bundle.getInt("ID_ENTIDADE_LOCAL");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // declararVariaveis must run first to create the views, the connection and the DAOs that
        // alimentarLista reads.
        try {
            this.declararVariaveis();
            this.alimentarLista();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), false);
        }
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
        // Returns true without inflating any menu, so this activity adds no toolbar options.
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

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every branch forwards empresa, and the client-specific ones also forward
        // id_entidade_local. All navigation branches finish this screen after starting the next
        // one.
        if (id == R.id.nav_inicio_new_cliente_financeiro) {
            Intent intent = new Intent(getApplicationContext(), ClienteNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_clientes_new_cliente_financeiro) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_novo_cliente_new_cliente_financeiro) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("NOVO_CLIENTE", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_enderecos_new_cliente_financeiro) {
            Intent intent = new Intent(getApplicationContext(), ClienteEnderecoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_novo_endereco_new_cliente_financeiro) {
            Intent intent = new Intent(getApplicationContext(), ClienteEnderecoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            intent.putExtra("NOVO_ENDERECO", "S");
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_produtos_new_cliente_financeiro) {
            Intent intent = new Intent(getApplicationContext(), ClienteProdutoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_cadastro_new_cliente_financeiro) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_logout_new_cliente_financeiro) {
            // Logout passes the company and true, while exit passes null and false; both go
            // through Util.sairAPP.
            Util.sairAPP(this, empresa, true);
        } else if (id == R.id.nav_sair_new_cliente_financeiro) {
            Util.sairAPP(this, null, false);
        }

        // Closes the drawer after any selection, including unmatched ids, and returns true to mark
        // the item handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fetches the client's financial rows and sets their adapter. The layout manager is created
     * after the adapter is set, so each call replaces it. The total is formatted by
     * Util.formatarDinheiro behind a "Total: " prefix.
     */
    private void alimentarLista() throws Exception {
        try {
            ArrayList<ClienteFinanceiro> lista = clienteDAO.obterClienteFinanceiro(id_entidade_local);
            rvClienteFinanceiroNew.setAdapter(new AdapterRecyclerViewClienteFinanceiro(this, lista));

            rvClienteFinanceiroNew.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvClienteFinanceiroNew.setLayoutManager(llm);

            txt_cliente_financeiro_total_parcelas_new.setText("Total: " + Util.formatarDinheiro(clienteDAO.obterTotalParcelas(id_entidade_local)));

            // Titles the drawer's client item with the client's name, read through the same DAO
            // and connection.
            navigationView.getMenu().findItem(R.id.cliente_new_cliente_financeiro)
                    .setTitle(clienteDAO.obterCliente(id_entidade_local).getNmEntidade());

        } catch (Exception e) {
            // Prints the failure and rethrows it as a plain Exception that keeps only the message,
            // which onCreate then shows through Util.alerta.
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    private void declararVariaveis() throws Exception {
        try {
            rvClienteFinanceiroNew = findViewById(R.id.rvClienteFinanceiroNew);

            txt_cliente_financeiro_total_parcelas_new = findViewById(R.id.txt_cliente_financeiro_total_parcelas_new);

            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();

            // EmpresaDAO is built with no company, unlike ClienteDAO, which gets the one from the
            // intent; both share the connection opened above.
            empresaDAO = new EmpresaDAO(this, null, con);
            clienteDAO = new ClienteDAO(this, empresa, con);

            alimentaDadosMenu = new AlimentaDadosMenu(con);
            // The string key selects which screen's menu the feeder fills, using the shared
            // connection.
            alimentaDadosMenu.alimentar(empresa, navigationView, "cliente_financeiro");

        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void finish() {
        // The transition is set before super.finish so that it applies to this exit.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        // A non-null con implies connectBanco was assigned just before it, so closing through it
        // is possible.
        if (con != null) {
            connectBanco.fecharConexao(con);
        }
        super.finish();
    }

}
