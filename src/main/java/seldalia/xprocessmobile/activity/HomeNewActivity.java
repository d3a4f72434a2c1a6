/*
 * Home screen with a navigation drawer. onCreate calls declararVariaveis to open one SQLite
 * connection, find the views and fill the menu. It then loads the Empresa named by the
 * ID_EMPRESA_LOCAL extra and builds the Pedidos helper on the same connection. Drawer items open
 * other screens, each getting the Empresa under the key "EMPRESA", or run a confirmed sync, logout
 * or exit. onResume reads the EXIT and LOGOUT intent extras to finish, log out, or reload the
 * company, menu and pending-order count, and finish closes the shared connection.
 */
package seldalia.xprocessmobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.cliente.novo.ClienteNewActivity;
import seldalia.xprocessmobile.activity.pedido.novo.PedidosNewActivity;
import seldalia.xprocessmobile.activity.produto.ProdutosNewActivity;
import seldalia.xprocessmobile.activity.vendedor.MetaNewActivity;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.vendedor.VendedorDAO;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskRegistrarAcesso;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.integracao.SincronizarDados;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

/**
 * Implements the drawer listener so menu clicks reach onNavigationItemSelected once it is
 * registered on the NavigationView in onCreate.
 */
public class HomeNewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private AlimentaDadosMenu alimentaDadosMenu;
    /**
     * Starts as a blank Empresa in declararVariaveis and is replaced by the DAO lookup in onCreate
     * and onResume, or by the serialized "EMPRESA" extra on logout; every launched screen receives
     * it.
     */
    private Empresa empresa;
    private ConnectBanco connectBanco;
    /**
     * Opened once in declararVariaveis and shared by the menu filler, the DAOs, Pedidos and
     * SincronizarDados; finish closes it.
     */
    private SQLiteDatabase con;
    private EmpresaDAO empresaDAO;
    private NavigationView navigationView;
    private ImageView ivMarcaSeldaLiaHomeNew;

    private TextView txt_versao_home_new;
    private TextView txt_pendencia_pedido_home_new;

    /**
     * Used only by onResume to count orders still waiting for sync.
     */
    private Pedidos pedidosSincronizacao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stays empty if the package lookup fails, which later skips both the version label and
        // the logo check.
        String sVersao = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Evita que a tela apague sozinha
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try{
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            sVersao = "XP Vendas - Versão " + packageInfo.versionName;
        }catch (Exception e){
            sVersao = "";
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, drawer, toolbar,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close);
        // The toggle animates the toolbar drawer icon, and syncState aligns that icon with the
        // drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view_home);
        navigationView.setNavigationItemSelectedListener(this);

        // A null tint list keeps each menu icon's own colours instead of tinting them all alike.
        navigationView.setItemIconTintList(null);

        // Must run before the version text and the Empresa lookup below, because it creates the
        // views, the blank Empresa and the connection. A failure is shown as an alert and onCreate
        // carries on.
        try{
            this.declararVariaveis();
        }catch(Exception e){
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }

        // The logo changes only if the version name contains uppercase "BETA", because indexOf is
        // case-sensitive.
        if(sVersao.trim().length() > 0){
            txt_versao_home_new.setText(sVersao);
            //Se estiver executando uma versão BETA, então alterar a imagem do Logo
            int iPosicaoBeta = sVersao.indexOf("BETA");
            if(iPosicaoBeta != -1){
                ivMarcaSeldaLiaHomeNew.setImageResource(R.drawable.marca_seldalia_md_versao_beta);
            }
        }

        // The local id is first stored on the blank Empresa and then used to fetch the full
        // record. The EmpresaDAO created here is the one onResume reuses to reload the company.
        Bundle bundle = getIntent().getExtras();
        if(bundle.containsKey("ID_EMPRESA_LOCAL")){
            try{
                //Empresa
                this.empresa.setIdEmpresaLocal(bundle.getInt("ID_EMPRESA_LOCAL"));
                //Instancia o DAO e obtém a Empresa
                this.empresaDAO = new EmpresaDAO(this, null, this.con);
                this.empresa = this.empresaDAO.obterEmpresa(this.empresa.getIdEmpresaLocal());

            }catch(Exception e){
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        //Inicalizar a classe que gerencia a sincornização dos dados.
        this.pedidosSincronizacao = new Pedidos(this, this.empresa, this.con);
    }

    /**
     * Exits through Util with no Empresa and a false flag; shared by the back button and the exit
     * menu item.
     */
    private void sair(){
        Util.sairAPP(this, null, false);
    }

    /**
     * Back first closes an open drawer and only exits the app when the drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            this.sair();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each screen gets the current Empresa under "EMPRESA", the same key onResume reads back
        // with getSerializableExtra.
        if (id == R.id.nav_pedidos_new_home) {
            Intent it = new Intent(this.getApplicationContext(), PedidosNewActivity.class);
            it.putExtra("EMPRESA", this.empresa);
            startActivity(it);
        } else if (id == R.id.nav_clientes_new_home) {
            Intent it = new Intent(this.getApplicationContext(), ClienteNewActivity.class);
            it.putExtra("EMPRESA", this.empresa);
            startActivity(it);
        } else if (id == R.id.nav_produtos_new_home) {
            Intent it = new Intent(this.getApplicationContext(), ProdutosNewActivity.class);
            it.putExtra("EMPRESA", this.empresa);
            startActivity(it);
        } else if (id == R.id.nav_meta_new_home) {
            // The goals screen opens only when VendedorDAO finds a goal. Otherwise a toast is
            // shown, and DAO errors become a non-fatal alert.
            try{
                VendedorDAO vendedorDAO = new VendedorDAO(this, this.empresa, this.con);
                boolean existe = vendedorDAO.existeMeta();
                if(existe){
                    Intent it = new Intent(this.getApplicationContext(), MetaNewActivity.class);
                    it.putExtra("EMPRESA", this.empresa);
                    startActivity(it);
                }else{
                    //Não encontrei meta cadastrada para você
                    Toast.makeText(this, "Não encontrei meta cadastrada para você.", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Util.alerta(this, e.getMessage(), false);
            }
        } else if (id == R.id.nav_sincronizar_new_home) {
            // The dialog cannot be dismissed by tapping outside it. "Não" closes it and nothing
            // else happens.
            AlertDialog.Builder abrir = new AlertDialog.Builder(this);
            abrir.setTitle("Sincronização de dados");
            abrir.setMessage("Deseja Sincronizar todos os dados?\nEsta operação poderá demorar um pouco.");
            abrir.setCancelable(false);
            abrir.setNegativeButton("Não", null);
            abrir.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        VerificaConexao verificaConexao = new VerificaConexao(HomeNewActivity.this);
                        // Being offline throws here, so the sync is skipped and the outer catch
                        // shows the message.
                        if(!verificaConexao.existeConexao()){
                            throw new Exception("Verifique se está conectado a Internet.");
                        }
                        //Parametros
                        Parametros param = new Parametros();
                        param.setIdEmpresa(HomeNewActivity.this.empresa.getIdEmpresa());
                        param.setIdVendedor(HomeNewActivity.this.empresa.getIdVendedor());
                        param.setIdfuncionario(HomeNewActivity.this.empresa.getIdFuncionario());

                        // Access is registered only for a company with a positive local id. Its
                        // errors are only printed, so the sync still runs.
                        if(HomeNewActivity.this.empresa.getIdEmpresaLocal() > 0){
                            try{
                                ConexaoXPAsyncTaskRegistrarAcesso conTask = new ConexaoXPAsyncTaskRegistrarAcesso(HomeNewActivity.this, HomeNewActivity.this.empresa);
                                conTask.execute();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }

                        SincronizarDados sincronizar = new SincronizarDados(param, HomeNewActivity.this, HomeNewActivity.this.empresa, HomeNewActivity.this.con);
                        // A non-blank return string is shown to the user in a dialog; a blank one
                        // shows nothing.
                        String sRetorno = sincronizar.sincronizar(true, false);
                        // Called directly so the company, the menu and the pending-order count are
                        // reloaded with the synced data.
                        HomeNewActivity.this.onResume();
                        if(sRetorno.trim().length() > 0){
                            AlertDialog.Builder alerta = new AlertDialog.Builder(HomeNewActivity.this);
                            alerta.setTitle("Sincronizar Dados");
                            alerta.setCancelable(false);
                            alerta.setMessage(sRetorno);
                            alerta.setNeutralButton("OK", null);
                            alerta.show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Util.alerta(HomeNewActivity.this, "Houve um erro ao Sincronizar os Dados. " + e.getMessage(), false);
                    }
                }
            });
            abrir.show();
        } else if (id == R.id.nav_logout_new_home) {
            // Logout goes through Util with the current Empresa and a true flag, unlike the plain
            // exit.
            Util.sairAPP(this, this.empresa, true);
        } else if (id == R.id.nav_sair_new_home) {
            sair();
        }else if(id == R.id.nav_configuracoes_new_home){
            Intent it = new Intent(this, ConfiguracoesActivity.class);
            it.putExtra("EMPRESA", this.empresa);
            startActivity(it);
        }

        // The drawer closes after every item, including those that only open a dialog. Returning
        // true marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Fills the menu with the still-blank Empresa, because the real one is loaded only afterwards
     * in onCreate; onResume fills it again with the loaded record. Exceptions are rethrown
     * unchanged to onCreate.
     */
    private void declararVariaveis() throws Exception {
        try{
            this.empresa = new Empresa();
            this.connectBanco = new ConnectBanco(this);
            this.con = this.connectBanco.abrirConexao();

            //Alimenta o Menu
            this.alimentaDadosMenu = new AlimentaDadosMenu(this.con);
            this.alimentaDadosMenu.alimentar(this.empresa, this.navigationView, "home");

            this.txt_versao_home_new = findViewById(R.id.txt_versao_home_new);
            this.txt_versao_home_new.setTextColor(Color.BLACK);

            this.txt_pendencia_pedido_home_new = findViewById(R.id.txt_pendencia_pedido_home_new);
            this.txt_pendencia_pedido_home_new.setTextColor(Color.BLUE);

            this.ivMarcaSeldaLiaHomeNew = findViewById(R.id.ivMarcaSeldaLiaHomeNew);
        }catch(Exception e){
            throw e;
        }
    }

    /**
     * Chooses one of three paths from the intent extras: EXIT finishes, LOGOUT signs the employee
     * out, and anything else refreshes the screen.
     */
    public void onResume() {
        try{
            boolean execultarSair = this.getIntent().getBooleanExtra("EXIT",false);
            if(execultarSair == true){
                //Executar o Finalizar
                finish();
            }else if(this.getIntent().getBooleanExtra("LOGOUT",false)){
                //Efeturar o Log Out
                if(this.getIntent().getExtras().containsKey("EMPRESA")){
                    // A LOGOUT intent may carry its own Empresa, which replaces the current one
                    // and gets a fresh DAO on the open connection.
                    this.empresa = (Empresa)this.getIntent().getSerializableExtra("EMPRESA");
                    this.empresaDAO = new EmpresaDAO(this, null, this.con);
                }
                //Funcionario não está mais logado
                this.empresaDAO.alterarInFuncionarioLogado(this.empresa.getIdEmpresaLocal(), "N");
                Intent telaLogin = new Intent(this, LoginActivity.class);
                telaLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(telaLogin);
                finish();
            }else{
                //Recarregar a Empresa
                this.empresa = this.empresaDAO.obterEmpresa(this.empresa.getIdEmpresaLocal());
                this.alimentaDadosMenu.alimentar(this.empresa, this.navigationView, "home");

                //REcarregar a quantidades de Pedidos Pendentes
                int iQtdePedidos = this.pedidosSincronizacao.obterQtdePedidosPendenteSincronizacao();
                // For example, 3 pending orders makes the label visible with "Existe(m) 3
                // pedido(s) aguardando sincronização."; zero only clears the text and leaves the
                // visibility as it was.
                if(iQtdePedidos > 0){
                    this.txt_pendencia_pedido_home_new.setVisibility(View.VISIBLE);
                    this.txt_pendencia_pedido_home_new.setText("Existe(m) " + iQtdePedidos + " pedido(s) aguardando sincronização.");
                }else{
                    this.txt_pendencia_pedido_home_new.setText("");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), false);
        }
        // Runs on every path, including after finish has been called in the EXIT and LOGOUT
        // branches.
        super.onResume();
    }

    /**
     * Any call to finish, including those from the EXIT and LOGOUT paths, plays the transition
     * animation and closes the database connection if one was opened.
     */
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if(this.con != null){
            this.connectBanco.fecharConexao(this.con);
        }
        super.finish();
    }

}
