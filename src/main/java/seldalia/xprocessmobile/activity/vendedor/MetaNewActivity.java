/*
 * Shows the seller's monthly sales goal from the local database as a progress card, and lets the
 * user refresh it from the server. onCreate reads the company from the intent, then
 * declararVariaveis opens one SQLite connection that is shared by the DAOs, the menu filler and
 * the sync helper, and finish closes it. alimentarLista rebuilds the card from the first goal row.
 * When the company flag is "S", the card also gets a second bar for the discount used against the
 * monthly limit. The floating button and the drawer's sync item both go through sincronizarMeta,
 * which re-reads the company and redraws the card.
 */
package seldalia.xprocessmobile.activity.vendedor;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Calendar;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.vendedor.VendedorDAO;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.MetaVendedor;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Data;
import seldalia.xprocessmobile.util.HtmlFormat;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class MetaNewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * One connection, opened in declararVariaveis and passed to the DAOs, AlimentaDadosMenu and
     * Pedidos; it is closed only in finish.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;

    private PedidoDAO pedidoDAO;
    private EmpresaDAO empresaDAO;
    private VendedorDAO vendedorDAO;

    /**
     * Starts as the object passed under "EMPRESA", then is replaced by a fresh database read using
     * its local id, both during setup and after each successful sync.
     */
    private Empresa empresa;

    private AlimentaDadosMenu alimentaDadosMenu;

    private FloatingActionButton fabRefreshNew;

    private LinearLayout llMetaVendedorNew;

    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meta_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view_meta);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        if (getIntent().getExtras().containsKey("EMPRESA")) {
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(this, ex.getMessage(),true);
            }
        }

        // Setup failures, database errors included, are shown through Util.alerta here instead of
        // escaping onCreate.
        try {
            declararVariaveis();
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(this, ex.getMessage(),true);
        }

        // The listener is attached after declararVariaveis because that method is where
        // fabRefreshNew is looked up.
        fabRefreshNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sincronizarMeta();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Util.alerta(MetaNewActivity.this, ex.getMessage(), false);
                }
            }
        });

    }

    /**
     * Works only with a connection: it runs verificarSituacaoPedido on the shared connection,
     * re-reads the company so its flags match the result, and then redraws the card. Without a
     * connection it only shows a toast. Exceptions are rethrown to the caller, which shows them in
     * an alert.
     */
    private void sincronizarMeta() throws Exception{
        try {
            if (new VerificaConexao(this).existeConexao()) {
                new Pedidos(this, empresa, con).verificarSituacaoPedido();
                empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
                Toast.makeText(this, "Sincronizado com Sucesso.", Toast.LENGTH_SHORT).show();
                alimentarLista();
            } else {
                Toast.makeText(this, "Não consegui sincronizar.\nVerifique sua Internet.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void finish() {
        // Closing here, before super.finish, releases the connection shared by every DAO; con
        // stays null when setup failed before opening it.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if (con != null) {
            connectBanco.fecharConexao(con);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already closed does it leave
        // the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Whichever item is chosen, the drawer is closed afterwards and the selection is reported
        // as handled.
        if (id == R.id.nav_inicio_new_meta) {
            finish();
        } else if (id == R.id.nav_sincronizar_new_meta) {
            try {
                sincronizarMeta();
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(this, ex.getMessage(), false);
            }
        } else if (id == R.id.nav_logout_new_meta) {
            Util.sairAPP(this, empresa, true);
        } else if (id == R.id.nav_sair_new_meta) {
            Util.sairAPP(this, null, false);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no options items are added to the toolbar.
        return true;
    }


    /**
     * Order matters: the connection is opened before the DAOs that take it, and the DAOs are built
     * with the company from the intent. Only after that is empresa re-read, and the menu and list
     * then use the re-read company.
     */
    private void declararVariaveis() throws Exception {
        try {
            llMetaVendedorNew = findViewById(R.id.llMetaVendedorNew);
            fabRefreshNew = findViewById(R.id.fabRefreshNew);
            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();
            vendedorDAO = new VendedorDAO(this, empresa, con);
            empresaDAO = new EmpresaDAO(this, null, con);
            pedidoDAO = new PedidoDAO(this, empresa, con);
            empresa = empresaDAO.obterEmpresa(empresa.getIdEmpresaLocal());
            alimentaDadosMenu = new AlimentaDadosMenu(con);
            alimentaDadosMenu.alimentar(empresa, navigationView, "meta");
            alimentarLista();
        } catch (Exception ex) {
            throw ex;
        }
    }


    /**
     * Clears the container first so that repeated syncs don't stack cards; an empty list leaves
     * the container empty. Only the first row of the list is shown.
     */
    private void alimentarLista() throws Exception {
        try {
            ArrayList<MetaVendedor> lista = vendedorDAO.obterMetasVendedor();
            llMetaVendedorNew.removeAllViews();
            if (lista.size() > 0) {
                MetaVendedor metaVendedor = lista.get(0);
                View view = getLayoutInflater().inflate(R.layout.layout_progress_bar_meta, null);
                ProgressBar pbMeta = view.findViewById(R.id.pbMetaVendedor);
                TextView tvTitulo = view.findViewById(R.id.tvTituloMeta);
                TextView tvVlMeta = view.findViewById(R.id.tvVlMeta);
                TextView tvVlApurado = view.findViewById(R.id.tvVlApurado);
                // A goal counts as met when apurado is at least meta, so a zero goal with any
                // non-negative apurado is shown as met.
                boolean metaBatida = metaVendedor.getVlApurado() >= metaVendedor.getVlMeta();
                String textoMeta = HtmlFormat.negrito("*Meta: " + Util.formatarDinheiro(metaVendedor.getVlMeta()));
                if (metaBatida) {
                    textoMeta = HtmlFormat.cor(textoMeta + HtmlFormat.negrito(HtmlFormat.italico("<br>Meta do mês atingida. Parabéns!!")), "#008000");
                }
                // The percent stays 0 unless the goal is positive, which avoids dividing by zero.
                // For example, 7500 of 10000 gives 75.0 and 12000 of 10000 gives 120.0, above the
                // bar's maximum of 100.
                double percentMeta = 0;
                if (metaVendedor.getVlMeta() > 0) {
                    percentMeta = (metaVendedor.getVlApurado() * 100 / metaVendedor.getVlMeta());
                }
                tvVlMeta.setText(Html.fromHtml(textoMeta));
                tvVlApurado.setText("*Apurado: " + Util.formatarDinheiro(metaVendedor.getVlApurado()) + " " + Html.fromHtml(HtmlFormat.italico("(" + Util.formatarNumero(percentMeta, 2) + "%)")));
                if (metaBatida) {
                    tvVlApurado.setTextColor(Color.parseColor("#008000"));
                }
                tvTitulo.setText(Util.obterMes(metaVendedor.getNrMes()) + "/" + metaVendedor.getNrAno());
                pbMeta.setMax(100);
                // The cast truncates, so 74.9 puts the bar at 74.
                pbMeta.setProgress((int) percentMeta);

                if ("S".equals(empresa.getInLimiteMensalDescontoVendedor())) {
                    String hoje = Data.calendarToString(Calendar.getInstance());
                    // Meta do mês corrente: soma também o desconto dos pedidos locais
                    boolean mesCompleto = (((metaVendedor.getNrMes() < 10) ? "0" + metaVendedor.getNrMes() : metaVendedor.getNrMes()) + "/" + metaVendedor.getNrAno()).equals(hoje.substring(3));
                    ProgressBar pbDescontoMeta = view.findViewById(R.id.pbDescontoMetaVendedor);
                    TextView tvDescontoMax = view.findViewById(R.id.tvDescontoMaxMetaVendedor);
                    TextView tvInicioMin = view.findViewById(R.id.tvInicioDescontoProgressBar);
                    TextView tvFimMax = view.findViewById(R.id.tvFimDescontoProgressBar);
                    TextView tvVlDesconto = view.findViewById(R.id.tvVlDesconto);
                    // Starts from the discount stored on the goal row; only for the current month
                    // are local order discounts from obterDescontoPedidos(0, 0, null) added on
                    // top.
                    double vlDesconto = metaVendedor.getVlDesconto();
                    if (mesCompleto) {
                        vlDesconto = pedidoDAO.obterDescontoPedidos(0, 0, null) + metaVendedor.getVlDesconto();
                    }
                    // The limit text appears whenever the flag is "S", even when the limit is 0;
                    // the bar and the used value appear only when the limit is positive.
                    tvDescontoMax.setVisibility(View.VISIBLE);
                    tvDescontoMax.setText("*Desconto Máx. Permitido:" + "\n" + Util.formatarDinheiro(metaVendedor.getVlLimiteDescontoMensal()));
                    if (metaVendedor.getVlLimiteDescontoMensal() > 0) {
                        // For example, 300 used of a 1000 limit gives 30.0 and puts the bar at 30.
                        double percentDesconto = vlDesconto * 100 / metaVendedor.getVlLimiteDescontoMensal();
                        tvInicioMin.setVisibility(View.VISIBLE);
                        tvFimMax.setVisibility(View.VISIBLE);
                        tvVlDesconto.setVisibility(View.VISIBLE);
                        pbDescontoMeta.setVisibility(View.VISIBLE);
                        pbDescontoMeta.setMax(100);
                        pbDescontoMeta.setProgress((int) percentDesconto);
                        tvVlDesconto.setText(Util.formatarDinheiro(vlDesconto) + " " + Html.fromHtml(HtmlFormat.italico("(" + Util.formatarNumero(percentDesconto, 2) + "%)")));
                    }
                }
                // The card is attached only after all of its views are filled.
                llMetaVendedorNew.addView(view);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

}
