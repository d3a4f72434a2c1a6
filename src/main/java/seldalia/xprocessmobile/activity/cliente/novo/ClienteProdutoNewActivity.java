/*
 * Shows the products most sold to one client, whose local id comes in the "ID_ENTIDADE_LOCAL"
 * extra, for the company in the "EMPRESA" extra, and writes that client's name into the drawer
 * menu. onCreate reads both extras, then declararVariaveis opens the SQLite connection and builds
 * the DAOs on it, and only after that does alimentarLista query and fill the ListView. The drawer
 * items lead to other client screens, passing the company and, where the target needs it, the
 * client id, and they close this screen. The connection is released in finish.
 */
package seldalia.xprocessmobile.activity.cliente.novo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.listas.AdapterClienteProduto;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.HistoricoVendasProduto;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Util;

public class ClienteProdutoNewActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener{

    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private Empresa empresa;
    private ListView listViewClienteProdutoNew;
    private EmpresaDAO empresaDAO;
    private ProdutoDAO produtoDAO;
    private AlimentaDadosMenu alimentaDadosMenu;
    /**
     * Stays 0 when the extra is missing. It drives the product query and the name lookup, and it
     * is forwarded to the address, finance and registration screens.
     */
    private int id_entidade_local;
    private ClienteDAO clienteDAO;
    private NavigationView navigationView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_produto_new);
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

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();

        // getExtras() is read once here, so the intent is expected to carry extras; a missing
        // company only leaves empresa null.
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
        // The order is required, because produtoDAO and clienteDAO are null until
        // declararVariaveis runs. A failure in either step skips the rest and shows one alert.
        try {
            declararVariaveis();
            alimentarLista();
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

        // Sends ClienteNewActivity the EXIT flag with CLEAR_TOP, so any screens above it are
        // dropped and its onResume then finishes it as well.
        if (id == R.id.nav_inicio_new_cliente_produto) {
            Intent i = new Intent(getApplicationContext(), ClienteNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            i.putExtra("EXIT",true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_clientes_new_cliente_produto) {
            Intent i = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            i.putExtra("EXIT",true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_novo_cliente_new_cliente_produto) {
            Intent i = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            i.putExtra("NOVO_CLIENTE", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_enderecos_new_cliente_produto) {
            // The address and finance screens receive the same client id, so they show the client
            // this screen was opened for.
            Intent i = new Intent(getApplicationContext(),ClienteEnderecoNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            i.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_financeiro_new_cliente_produto) {
            Intent i = new Intent(getApplicationContext(),ClienteFinanceiroNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            i.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_cadastro_new_cliente_produto) {
            Intent i = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            i.putExtra("ID_ENTIDADE_LOCAL", id_entidade_local);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_logout_new_cliente_produto) {
            Util.sairAPP(this,empresa, true);
        } else if (id == R.id.nav_sair_new_cliente_produto) {
            Util.sairAPP(this,null, false);
        }

        // Runs after every item, even those that have already finished this screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void alimentarLista() throws Exception{
        try{
            // The rows come from the sales history for this client id, and with id 0 the query is
            // still made using that value.
            ArrayList<HistoricoVendasProduto> historicoVendas =  produtoDAO.obterProdutosMaisVendidosCliente(id_entidade_local);
            AdapterClienteProduto adapterClienteProduto = new AdapterClienteProduto(this, historicoVendas, empresa);
            listViewClienteProdutoNew.setAdapter(adapterClienteProduto);
            listViewClienteProdutoNew.setSelected(false);
            // Mostra o nome do cliente no menu lateral
            MenuItem nome_cliente = navigationView.getMenu().findItem(R.id.cliente_new_cliente_produto);
            nome_cliente.setTitle(clienteDAO.obterCliente(id_entidade_local).getNmEntidade());
        }catch (Exception e){
            // The exception is rebuilt from its message alone, so its stack trace is printed here
            // before it is lost.
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    private void declararVariaveis() throws Exception{
        try{
            listViewClienteProdutoNew = findViewById(R.id.listViewClienteProdutoNew);
            connectBanco = new ConnectBanco(this);
            // The connection must exist before the DAOs below, which all share it, and the product
            // and client DAOs also take the company read in onCreate.
            con = connectBanco.abrirConexao();
            empresaDAO = new EmpresaDAO(this, null, con);
            produtoDAO = new ProdutoDAO(this, empresa, con);
            clienteDAO = new ClienteDAO(this,empresa,con);

            alimentaDadosMenu = new AlimentaDadosMenu(con);
            // Fills the drawer using the "cliente_produto" key, which has to run before
            // alimentarLista looks up the client name item in that menu.
            alimentaDadosMenu.alimentar(empresa, navigationView,"cliente_produto");
        }catch (Exception e){
            throw e;
        }
    }

    @Override
    public void finish() {
        // con is null if opening the connection failed, and in that case there is nothing to
        // close.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if(con != null)
            connectBanco.fecharConexao(con);
        super.finish();
    }


}
