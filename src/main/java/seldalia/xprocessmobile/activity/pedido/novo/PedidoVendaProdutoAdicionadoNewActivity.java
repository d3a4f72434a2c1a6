/*
 * Shows the products already added to one order, together with its tax lines, total, flex
 * variation, weight and scrap value. onCreate first runs declararVariaveis to find the views and
 * open the SQLite connection. It then reads the EMPRESA, ID_PEDIDO and IN_ORIGEM extras, and only
 * then creates the DAOs on that connection, because their constructors take the company.
 * alimentarLista fills the list and the summary texts, and refreshes the drawer menu. The drawer
 * routes to the start screen, back to the orders or client screen depending on IN_ORIGEM, back to
 * product selection, or forward to payment. finish closes the connection.
 */
package seldalia.xprocessmobile.activity.pedido.novo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import seldalia.xprocessmobile.activity.cliente.novo.ClienteNewActivity;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewPedidoProdutoAdicionado;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Util;

public class PedidoVendaProdutoAdicionadoNewActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private RecyclerView rvProdutoVendaAdicionadoNew;
    private TextView txtTotalNew;
    private NavigationView navigationView;
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private PedidoDAO pedidoDAO;
    private ClienteDAO clienteDAO;
    private Cliente cliente;
    private Pedido pedido;
    /**
     * Defaults to an empty string, so the "CLIENTE" comparison in the drawer is false when the
     * extra is absent.
     */
    private String in_origem = "";

    private Empresa empresa;
    /**
     * Remains 0 when ID_PEDIDO is absent, which triggers the alert after the extras are read.
     */
    private int id_pedido;
    private TextView txtVariacaoPedidoFlexNew;
    private AlimentaDadosMenu alimentaDadosMenu;
    private TextView txtPedidoProdutoAidicionadoPeso;
    private TextView txtPedidoProdutoAdicionadoValorInservivel;
    /**
     * True only when the company's scrap flag is exactly "S".
     */
    private boolean isInservivelAtivo;
    private TextView txtPedidoIpi;
    private TextView txtPedidoIcmsSubst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_venda_produto_adicionado_new);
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


        try {
            declararVariaveis();
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(PedidoVendaProdutoAdicionadoNewActivity.this, ex.getMessage(), true);
        }

        Bundle params = getIntent().getExtras();

        if (params.containsKey("EMPRESA")) {
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");

                // "S".equals tolerates a null flag. A null empresa makes the getter throw, and
                // that exception is caught and shown by this block.
                isInservivelAtivo = "S".equals(empresa.getInInservivelAtivo());
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(PedidoVendaProdutoAdicionadoNewActivity.this, ex.getMessage(), true);
            }
        }

        if (params.containsKey("ID_PEDIDO")) {
            try {
                // Bundle.getInt returns 0 if the key holds a value of another type.
                id_pedido = params.getInt("ID_PEDIDO");
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(PedidoVendaProdutoAdicionadoNewActivity.this, ex.getMessage(), true);
            }
        }

        if (params.containsKey("IN_ORIGEM")) {
            try {
                in_origem = params.getString("IN_ORIGEM");
            } catch (Exception ex) {
                ex.printStackTrace();
                Util.alerta(PedidoVendaProdutoAdicionadoNewActivity.this, ex.getMessage(), true);
            }
        }

        // The alert does not stop onCreate: loading below still runs with id 0.
        if (id_pedido == 0) {
            Util.alerta(PedidoVendaProdutoAdicionadoNewActivity.this, "Não consegui localizar o pedido, tente novamente", true);
        }

        try {

            // Created here, not in declararVariaveis, because they need empresa, which is read
            // only after that call. Both reuse the connection opened there.
            pedidoDAO = new PedidoDAO(this, empresa, con);
            clienteDAO = new ClienteDAO(this, empresa, con);
            pedido = pedidoDAO.obterPedido(id_pedido);
            cliente = clienteDAO.obterCliente(pedido.getIdEntidadeLocal());

            // mostrar informações dos produtos
            this.alimentarLista();

            // The scrap value is shown only when the feature is on and both the quantity and the
            // negotiated price per kg are positive. For example, 12.5 kg at 2.00 gives 25.00,
            // formatted with the company's decimal places. Otherwise the view keeps its layout
            // visibility.
            if(isInservivelAtivo && pedido.getQtdeInservivel() > 0 && pedido.getVlKgInservivelNegociado() > 0){
                double vlTotalInservivel = pedido.getQtdeInservivel() * pedido.getVlKgInservivelNegociado();
                txtPedidoProdutoAdicionadoValorInservivel.setVisibility(View.VISIBLE);
                txtPedidoProdutoAdicionadoValorInservivel.setText("Valor Inservível: " + Util.formatarDinheiro(vlTotalInservivel, empresa.getQtdeCasasDecimaisValor()));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Util.alerta(PedidoVendaProdutoAdicionadoNewActivity.this, ex.getMessage(), true);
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

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns to PedidosNewActivity with the company and EXIT set. CLEAR_TOP removes the
        // activities above an existing instance of that screen.
        if (id == R.id.nav_inicio_new_pedido_venda_produto_adicionado) {
            Intent intent = new Intent(getApplicationContext(), PedidosNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("EXIT", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_pedidos_new_pedido_venda_produto_adicionado) {
            // An order opened from the client screen goes back to ClienteNewActivity with PEDIDOS
            // set. Otherwise finishing returns to the screen below in the back stack.
            if ("CLIENTE".equals(in_origem)) {
                Intent intent = new Intent(getApplicationContext(), ClienteNewActivity.class);
                intent.putExtra("EMPRESA", empresa);
                intent.putExtra("PEDIDOS", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.nav_selecionar_produtos_new_pedido_venda_produto_adicionado) {
            // Product selection is reached by finishing this screen, which returns to whatever
            // screen lies below it in the back stack.
            finish();
        } else if (id == R.id.nav_pagamento_new_pedido_venda_produto_adicionado) {
            // Passes on the same three extras this screen reads: company, order id and origin.
            Intent intent = new Intent(getApplicationContext(), PedidoPagamentoNewActivity.class);
            intent.putExtra("EMPRESA", empresa);
            intent.putExtra("ID_PEDIDO", id_pedido);
            intent.putExtra("IN_ORIGEM", in_origem);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_logout_new_pedido_venda_produto_adicionado) {
            Util.sairAPP(this, empresa, true);
        } else if (id == R.id.nav_sair_new_pedido_venda_produto_adicionado) {
            Util.sairAPP(this, null, false);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if (con != null) {
            connectBanco.fecharConexao(con);
        }
        super.finish();
    }

    /**
     * The adapter receives the pedido loaded before this call, and the reload below happens after
     * it is set. Errors propagate to the caller.
     */
    public void alimentarLista() throws Exception {
        try {
            ArrayList<PedidoProduto> lista;

            lista = pedidoDAO.obterListaProdutosAdicionados(id_pedido);
            AdapterRecyclerViewPedidoProdutoAdicionado adapter = new AdapterRecyclerViewPedidoProdutoAdicionado(this, lista, empresa, con, pedido);
            rvProdutoVendaAdicionadoNew.setAdapter(adapter);

            double vlLiquido = pedidoDAO.obterValorPedidoLiquido(id_pedido);
            double vlTotalICMSSub = pedidoDAO.obterValorICMSSubst(id_pedido);
            double vlTotalIpi = pedidoDAO.obterValorIpi(id_pedido);
            // Reloaded so the order id used below and the weight reflect the current database
            // state.
            pedido = pedidoDAO.obterPedido(this.id_pedido);

            // The ICMS substitution line is blanked when the amount is zero or negative.
            if(vlTotalICMSSub > 0){
                txtPedidoIcmsSubst.setText("ICMS Subst: " + Util.formatarDinheiro(vlTotalICMSSub, empresa.getQtdeCasasDecimaisValor()));
            }else{
                txtPedidoIcmsSubst.setText("");
            }

            // IPI is shown when either company flag is "S". Otherwise the view is GONE and takes
            // no space. The IPI amount is added to the total in both cases.
            if("S".equals(empresa.getInConsiderarIpiBaseCalculoIcms()) || "S".equals(empresa.getInExibirIpiVenda())){
                txtPedidoIpi.setVisibility(View.VISIBLE);
                txtPedidoIpi.setText("IPI: " + Util.formatarDinheiro(vlTotalIpi, empresa.getQtdeCasasDecimaisValor()));
            }else{
                txtPedidoIpi.setVisibility(View.GONE);
            }

            Double vlAcrescimoPedido = pedidoDAO.obterValorAcrescimoProdutosPedido(pedido.getIdPedido());

            // The product markup is subtracted from the net value, then taxes are added. For
            // example, net 1000, markup 50, ICMS substitution 30 and IPI 20 give 950 + 30 + 20 =
            // 1000.
            double vlTotal = (vlLiquido - vlAcrescimoPedido) + vlTotalICMSSub + vlTotalIpi;
            txtTotalNew.setText("TOTAL: " + Util.formatarDinheiro(vlTotal, empresa.getQtdeCasasDecimaisValor()));

            // Made visible first, because an earlier call may have hidden it. The branches below
            // hide it again with INVISIBLE, which keeps its space in the layout.
            txtVariacaoPedidoFlexNew.setVisibility(View.VISIBLE);

            // The flex variation is computed only when the company allows a maximum product markup
            // above zero. A positive value gets an explicit plus sign and blue text, a negative
            // one red text, and zero hides the field.
            if (empresa.getVlAcrescimoMaxProduto() > 0) {

                double dsVariacao = pedidoDAO.obterVariacaoPedidoFlex(id_pedido);

                if (dsVariacao > 0) {
                    txtVariacaoPedidoFlexNew.setText("+" + Util.formatarNumero(dsVariacao, empresa.getQtdeCasasDecimaisValor()));
                    txtVariacaoPedidoFlexNew.setTextColor(Color.BLUE);
                } else if (dsVariacao < 0) {
                    txtVariacaoPedidoFlexNew.setText(Util.formatarNumero(dsVariacao, empresa.getQtdeCasasDecimaisValor()));
                    txtVariacaoPedidoFlexNew.setTextColor(Color.RED);
                } else {
                    txtVariacaoPedidoFlexNew.setVisibility(View.INVISIBLE);
                }
            } else {
                txtVariacaoPedidoFlexNew.setVisibility(View.INVISIBLE);
            }

            // The weight is hidden by default and shown in kg with three decimals only when the
            // company flag is "S".
            txtPedidoProdutoAidicionadoPeso.setVisibility(View.INVISIBLE);
            if ("S".equals(empresa.getInExibePesoProduto())) {
                txtPedidoProdutoAidicionadoPeso.setVisibility(View.VISIBLE);
                txtPedidoProdutoAidicionadoPeso.setText("Peso: " + Util.formatarNumero(pedido.getVlPeso(), 3) + " KG");
            }

            alimentaDadosMenu.alimentar(empresa, navigationView, "pedido_produto_adicionado");

            //altera o nome do menu com o numero do pedido
            navigationView.getMenu().findItem(R.id.pedido_new_pedido_venda_produto_adicionado).setTitle("Pedido Nº " + id_pedido);

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Opens the connection and creates only the objects that do not need empresa. Errors propagate
     * to onCreate's alert.
     */
    private void declararVariaveis() throws Exception {
        try {
            rvProdutoVendaAdicionadoNew = findViewById(R.id.rvProdutoVendaAdicionadoNew);
            // Marks the RecyclerView's size as independent of its content, so changing the adapter
            // does not relayout the view itself.
            rvProdutoVendaAdicionadoNew.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvProdutoVendaAdicionadoNew.setLayoutManager(mLayoutManager);

            txtTotalNew = findViewById(R.id.txtTotalNew);

            txtPedidoIcmsSubst = findViewById(R.id.txtPedidoIcmsSubst);

            txtVariacaoPedidoFlexNew = findViewById(R.id.txtVariacaoPedidoFlexNew);

            txtPedidoProdutoAidicionadoPeso = findViewById(R.id.txtPedidoProdutoAidicionadoPeso);

            txtPedidoProdutoAdicionadoValorInservivel = findViewById(R.id.txtPedidoProdutoAdicionadoValorInservivel);

            txtPedidoIpi = findViewById(R.id.txtPedidoIpi);

            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();

            alimentaDadosMenu = new AlimentaDadosMenu(con);

        } catch (Exception e) {
            throw e;
        }
    }
}
