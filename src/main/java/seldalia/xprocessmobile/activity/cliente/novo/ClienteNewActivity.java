/*
 * Lists the clients stored in the local SQLite database for the company passed in the "EMPRESA"
 * extra, filtered by the text typed in a search field. onCreate reads the company, then
 * declararVariaveis opens the connection that ClienteDAO, the list adapters and the sync all
 * share, and the connection is closed again in finish. The search button or the Enter key fills
 * the RecyclerView and sets pesquisou, which makes onResume and a finished sync repeat the search
 * with the current text. The drawer menu returns to the previous screen, opens the new-client
 * form, synchronizes clients after confirmation, logs out or exits the app.
 */
package seldalia.xprocessmobile.activity.cliente.novo;

import android.content.DialogInterface;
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
import seldalia.xprocessmobile.activity.pedido.novo.PedidosNewActivity;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.integracao.Clientes;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewCliente;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.AutoCompleteAdapter;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class ClienteNewActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener{

    private RecyclerView rvClienteNew;

    /**
     * Opened in declararVariaveis and handed to every DAO, adapter and sync object built here; it
     * is null until then and is closed only in finish.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private ClienteDAO clienteDAO;
    private NavigationView navigationView;

    private AlimentaDadosMenu alimentaDadosMenu;

    private Empresa empresa;
    private AutoCompleteTextView txt_pesquisa_cliente_new;
    private ImageButton bt_pesquisa_cliente_new;
    /**
     * Becomes true only after a search completes without throwing, and stays true for the life of
     * the activity.
     */
    private boolean pesquisou = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        // If the extra is absent or cannot be read, empresa stays null and the screen still
        // continues to build.
        if(getIntent().getExtras().containsKey("EMPRESA")){
            try{
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            }catch (Exception e){
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // Has to run before the DAO below is created, because it is what opens con.
        try {
            declararVariaveis();
        }catch (Exception e){
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }

        // The DAO shares the activity's connection, so it can no longer read once finish has
        // closed that connection.
        clienteDAO = new ClienteDAO(this,empresa, con);

        try{
            alimentarAutoComplete();
        }catch (Exception e){
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), false);
        }

        bt_pesquisa_cliente_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    alimentarLista();
                    pesquisou = true;
                }catch (Exception e){
                    e.printStackTrace();
                    Util.alerta(ClienteNewActivity.this, e.getMessage(), true);
                }
            }
        });

        // Enter no campo de pesquisa dispara a busca
        txt_pesquisa_cliente_new.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of an Enter press searches, so one press runs the query
                // once instead of again on key up; returning true consumes the key, and on failure
                // it falls through to false.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    try{
                        alimentarLista();
                        pesquisou = true;
                        return true;
                    }catch (Exception e){
                        e.printStackTrace();
                        Util.alerta(ClienteNewActivity.this, e.getMessage(), true);
                    }
                }
                return false;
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

        // Only finishes this screen, which also closes the connection and goes back to the
        // previous activity.
        if (id == R.id.nav_inicio_new_cliente) {
            finish();
        } else if (id == R.id.nav_novo_cliente_new_cliente) {
            Intent i = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            startActivity(i);
        } else if (id == R.id.nav_sincronizar_new_cliente) {
            // Connectivity is checked before asking; when offline, the thrown exception is caught
            // just below and its message is shown as the alert.
            try {
                VerificaConexao verificaConexao = new VerificaConexao(this);

                if(verificaConexao.existeConexao()){
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Deseja sincronizar os clientes?");
                    alertDialog.setNegativeButton("Não", null);
                    alertDialog.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                // The sync parameters are copied from the company's ids, so a null
                                // empresa fails here and ends in the error alert.
                                Parametros parametros = new Parametros();
                                parametros.setIdEmpresa(empresa.getIdEmpresa());
                                parametros.setIdVendedor(empresa.getIdVendedor());
                                parametros.setIdfuncionario(empresa.getIdFuncionario());
                                Clientes clientes = new Clientes(ClienteNewActivity.this,empresa, parametros, con);
                                clientes.sincronizarClientes();
                                Util.alerta(ClienteNewActivity.this, "Clientes sincronizados com sucesso.", false);
                                // The list is reloaded only if the user had searched before, so a
                                // sync never fills an empty screen on its own; the suggestions are
                                // always rebuilt to include new names.
                                if(pesquisou){
                                    alimentarLista();
                                }
                                alimentarAutoComplete();
                            }catch (Exception e){
                                e.printStackTrace();
                                Util.alerta(ClienteNewActivity.this, e.getMessage(), false);
                            }
                        }
                    });
                    alertDialog.show();
                }else {
                    throw new Exception("Verifique se está conectado a Internet.");
                }

            } catch (Exception e){
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), false);
            }
        } else if (id == R.id.nav_logout_new_cliente) {
            Util.sairAPP(this,empresa, true);
        } else if (id == R.id.nav_sair_new_cliente) {
            Util.sairAPP(this,null, false);
        }

        // Runs after every item, including those that have already started another activity or
        // finished this one.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Queries with whatever text is currently in the search field, so an empty field passes an
     * empty filter. A new adapter replaces the old one each time, which means an empty result also
     * clears the previous rows before the toast is shown. Errors go back to the caller unchanged,
     * and each caller picks its own alert.
     */
    private void alimentarLista() throws Exception{
        try {
            ArrayList<Cliente> clientes = clienteDAO.obterListaClientes(txt_pesquisa_cliente_new.getText().toString(),true);
            AdapterRecyclerViewCliente adapterRecyclerViewCliente = new AdapterRecyclerViewCliente(this, clientes, empresa,con, false);
            rvClienteNew.setAdapter(adapterRecyclerViewCliente);
            if (clientes == null || clientes.size() == 0) {
                Toast.makeText(getApplicationContext(), "Nenhum cliente encontrado.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void finish() {
        // The transition is set before super.finish. con is checked because declararVariaveis may
        // have failed before opening it; when con is set, connectBanco is set as well.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if(con != null)
            connectBanco.fecharConexao(con);
        super.finish();
    }

    @Override
    public void onResume() {

        // An intent carrying EXIT true, as sent by the Início item of ClienteProdutoNewActivity,
        // closes this screen at once. PEDIDOS true hands the company to the orders screen and then
        // closes this one.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }else if (getIntent().getBooleanExtra("PEDIDOS", false)) {
            Intent i = new Intent(getApplicationContext(), PedidosNewActivity.class);
            i.putExtra("EMPRESA", empresa);
            startActivity(i);
            finish();
        }else{
            // On a normal return, the suggestions are rebuilt and the last search is repeated, so
            // clients that were added or changed in other screens appear without another tap.
            try{
                alimentarAutoComplete();
                if(pesquisou){
                    alimentarLista();
                }
            }catch (Exception e){
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }
        super.onResume();
    }

    /**
     * Relies on navigationView and empresa having already been set in onCreate, because the drawer
     * contents are filled from the company through the new connection.
     */
    private void declararVariaveis() throws Exception{
        try{
            rvClienteNew = findViewById(R.id.rvClienteNew);
            // Fixed size is allowed because swapping adapters changes the rows but not the list's
            // own dimensions.
            rvClienteNew.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvClienteNew.setLayoutManager(llm);

            txt_pesquisa_cliente_new = findViewById(R.id.txt_pesquisa_cliente_new);
            bt_pesquisa_cliente_new = findViewById(R.id.bt_pesquisa_cliente_new);

            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();

            alimentaDadosMenu = new AlimentaDadosMenu(con);
            alimentaDadosMenu.alimentar(empresa, navigationView,"cliente");
        }catch (Exception e){
            throw e;
        }
    }

    /**
     * Catches its own failures and alerts with false, so despite the throws clause, the try blocks
     * around its callers never see an exception from it.
     */
    public void alimentarAutoComplete() throws Exception{
        try {
            ArrayList<String> nomesCliente = clienteDAO.obterListaClienteAutocomplete();
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, nomesCliente);
            txt_pesquisa_cliente_new.setAdapter(adapter);
        }catch (Exception e){
            Util.alerta(this, e.getMessage(), false);
        }
    }
}
