/*
 * Shows the addresses of one client in a vertical list, under a navigation drawer that links to
 * that client's other screens. onCreate reads the company and the client's local id from the
 * launching intent and may open the add-address screen at once. It then builds the views, opens
 * one SQLite connection and fills the list. That connection is shared by both DAOs, the menu
 * feeder and the list adapter, and is closed only in finish. onResume reloads the list, so entries
 * added on a screen started over this one show up on return.
 */
package seldalia.xprocessmobile.activity.cliente.novo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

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
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewEndereco;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Util;

public class ClienteEnderecoNewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened in declararVariaveis and closed in finish. It stays null if opening never happened,
     * which is what finish checks before closing.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private Empresa empresa;
    /**
     * Local id of the client whose addresses are shown. It stays 0 when the intent lacks
     * ID_ENTIDADE_LOCAL, and it is forwarded to every client-specific screen.
     */
    private int id_entidade_local;

    private RecyclerView rvClienteEnderecosNew;

    private NavigationView navigationView;

    private ClienteDAO clienteDAO;
    private EnderecoDAO enderecoDAO;

    private AlimentaDadosMenu alimentaDadosMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_endereco_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's hamburger icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the menu icons in their own colours instead of the theme tint.
        navigationView.setItemIconTintList(null);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Extras are read in this order because the NOVO_ENDERECO branch forwards empresa and
        // id_entidade_local, which must already be set by then.
        Bundle bundle = getIntent().getExtras();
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
        // When the caller passes "S", as the finance screen's new-address item does, the
        // add-address screen is started on top of this one without finishing it. Backing out of
        // that screen returns here, and onResume then refreshes the list.
        if (bundle.containsKey("NOVO_ENDERECO")) {
            try {
                String simnao = bundle.getString("NOVO_ENDERECO");
                if ("S".equals(simnao)) {
                    Intent intent = new Intent(getApplicationContext(), ClienteEnderecoAdicionarNewActivity.class);
                    intent.putExtra("EMPRESA", empresa);
                    intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // declararVariaveis must run first, because it creates the connection, the DAOs and the
        // layout manager that alimentarLista uses.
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
        // Returns true without inflating any menu resource, so this activity adds no toolbar
        // options.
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

        // Each branch forwards empresa, and the branches for client-specific screens also forward
        // id_entidade_local. Most branches finish this screen. The new-address item keeps it on
        // the stack, so the list shows again when the user returns.
        if (id == R.id.nav_inicio_new_cliente_endereco) {
            Intent intent = new Intent(getApplicationContext(), ClienteNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_cliente_new_cliente_endereco) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_novo_cliente_new_cliente_endereco) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("NOVO_CLIENTE", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_financeiro_new_cliente_endereco) {
            Intent intent = new Intent(getApplicationContext(), ClienteFinanceiroNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_produtos_new_cliente_endereco) {
            Intent intent = new Intent(getApplicationContext(), ClienteProdutoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_novo_endereco_new_cliente_endereco) {
            Intent intent = new Intent(getApplicationContext(), ClienteEnderecoAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(intent);
        } else if (id == R.id.nav_cadastro_new_cliente_endereco) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_logout_new_cliente_endereco) {
            // Logout passes the company and true, while exit passes null and false; both go
            // through Util.sairAPP.
            Util.sairAPP(this, empresa, true);
        } else if (id == R.id.nav_sair_new_cliente_endereco) {
            Util.sairAPP(this, null, false);
        }

        // The drawer is closed after any selection, including ids that match no branch, and
        // returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Loads the current client's address entries as Integer values and hands them to the adapter,
     * together with the company and the shared connection. It then titles the drawer's client item
     * with that client's name. Any failure is printed and rethrown as a plain Exception that
     * carries only the message.
     */
    private void alimentarLista() throws Exception {
        try {
            ArrayList<Integer> lista = enderecoDAO.obterEnderecos(id_entidade_local, true);
            rvClienteEnderecosNew.setAdapter(new AdapterRecyclerViewEndereco(this, lista, empresa, con));

            navigationView.getMenu().findItem(R.id.cliente_new_cliente_endereco)
                    .setTitle(clienteDAO.obterCliente(id_entidade_local).getNmEntidade());

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public void onResume() {
        // The EXIT and NOVO_CLIENTE extras come from this activity's own launching intent. Either
        // one starts the client-form screen and finishes this one, and the list refresh below
        // still runs in that case.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (getIntent().getBooleanExtra("NOVO_CLIENTE", false)) {
            Intent intent = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("NOVO_CLIENTE", true);
            startActivity(intent);
            finish();
        }

        // Runs on every resume, including the first one right after onCreate, so the list reflects
        // addresses saved on any screen that was on top.
        try {
            this.alimentarLista();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }
        super.onResume();
    }

    @Override
    public void finish() {
        // The transition is set before super.finish so that it applies to this exit.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        // A non-null con means declararVariaveis got past abrirConexao, so connectBanco, assigned
        // just before it, is also set.
        if (con != null) {
            connectBanco.fecharConexao(con);
        }
        super.finish();
    }

    private void declararVariaveis() throws Exception {
        try {
            rvClienteEnderecosNew = findViewById(R.id.rvClienteEnderecosNew);

            // The layout manager is set up once here, before alimentarLista first assigns an
            // adapter.
            rvClienteEnderecosNew.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvClienteEnderecosNew.setLayoutManager(llm);

            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();

            clienteDAO = new ClienteDAO(this, empresa, con);
            enderecoDAO = new EnderecoDAO(this, empresa, con);

            alimentaDadosMenu = new AlimentaDadosMenu(con);
            // The string key selects which screen's menu the feeder fills, and the feeder reads
            // through the same connection as the DAOs.
            alimentaDadosMenu.alimentar(empresa, navigationView, "cliente_endereco");

        } catch (Exception e) {
            throw e;
        }
    }
}
