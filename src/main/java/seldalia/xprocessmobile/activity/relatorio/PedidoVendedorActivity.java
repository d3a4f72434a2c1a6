/*
 * Shows a seller's orders for a chosen period, grouped by date, with a grand total. The user picks
 * a start date, an end date and, optionally, a client name. On search, the code checks the period
 * and the device's connection, asks Pedidos to fetch the orders, then reads the grouped rows
 * through PedidoDAO into a RecyclerView. onCreate wires the UI first and calls declararVariaveis
 * last, which opens the one SQLite connection that the DAO, the menu filler and every Pedidos
 * instance share. Tapping a date group opens DetalhePedidoVendedorActivity for that date.
 */
package seldalia.xprocessmobile.activity.relatorio;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.interfaces.SelectPedidosVendedorListener;
import seldalia.xprocessmobile.activity.pedido.novo.PedidosNewActivity;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.integracao.model.PedidoVendedorAgrupadoPorData;
import seldalia.xprocessmobile.listas.AdapterPedidosVendedor;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Data;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class PedidoVendedorActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SelectPedidosVendedorListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Rebuilt on every successful search rather than updated in place; it calls back into this
     * activity's onItemClicked.
     */
    private AdapterPedidosVendedor adapterPedidosVendedor;

    private TextView dataInicial = null;
    private TextView dataFinal = null;
    private TextView pesquisar = null;
    private TextView totalGeralTxt = null;
    private TextView totalGeralValorTxt = null;
    private ImageView imageViewDataInicial = null;
    private ImageView imageViewDataFinal = null;
    /**
     * Looked up again on each search click; its text, which may be empty, is passed as the client
     * filter.
     */
    private TextInputEditText nmCliente = null;

    /**
     * Read from the intent extras in onCreate and passed to the DAO, the menu filler, Pedidos and
     * every screen opened from here; it stays null if the extra is absent.
     */
    private Empresa empresa = null;
    private NavigationView navigationView;
    private AlimentaDadosMenu alimentaDadosMenu;

    private ConnectBanco connectBanco;
    /**
     * Opened once in declararVariaveis and held for the activity's lifetime; pedidoDAO,
     * alimentaDadosMenu and each Pedidos created on search all use this same connection.
     */
    private SQLiteDatabase con;
    private PedidoDAO pedidoDAO;
    private VerificaConexao verificaConexao;
    private AutoCompleteTextView txt_pesquisa_cliente_venda_new;
    private ImageButton bt_pesquisa_cliente_venda_new;
    /**
     * Holds the result of the last search, so the adapter and the grand total are computed from
     * the same list.
     */
    ArrayList<PedidoVendedorAgrupadoPorData> pedidos_vendedor_agrupados_por_data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_vendedor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        this.navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        // Keeps the screen awake while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        dataInicial = findViewById(R.id.dataInicialText);
        // The date fields cannot be typed into; turning off the soft keyboard and focus leaves a
        // click, which opens the picker, as the only way to set them.
        dataInicial.setShowSoftInputOnFocus(false);
        dataInicial.setFocusable(false);
        dataInicial.setOnClickListener(v -> {
            // The picker opens on today's date each time, not on the date already in the field.
            final Calendar cal = Calendar.getInstance();
            Integer diaAtual = cal.get(Calendar.DAY_OF_MONTH);
            Integer mesAtual = cal.get(Calendar.MONTH);
            Integer anoAtual = cal.get(Calendar.YEAR);

            DatePickerDialog datePickerDialog = new DatePickerDialog(PedidoVendedorActivity.this, android.R.style.Theme_DeviceDefault_Dialog, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    String dia;
                    String mes;

                    if (Integer.toString(i2).length() == 1) {
                        dia = "0" + i2;
                    } else {
                        dia = Integer.toString(i2);
                    }

                    // DatePicker gives the month zero-based, so day 5 of month index 2 is written
                    // as "05/03/" followed by the year, the dd/MM/yyyy text that Data.stringToDate
                    // later parses.
                    i1 += 1;
                    if (Integer.toString(i1).length() == 1) {
                        mes = "0" + i1;
                    } else {
                        mes = Integer.toString(i1);

                    }

                    dataInicial.setText(dia + "/" + mes + "/" + i);

                }
            }, anoAtual, mesAtual, diaAtual);
            datePickerDialog.show();
        });
        imageViewDataInicial = findViewById(R.id.imageViewDataInicial);
        // The calendar icon repeats the text field's handler, so both open the same picker and
        // write into dataInicial.
        imageViewDataInicial.setOnClickListener(v -> {
            final Calendar cal = Calendar.getInstance();
            Integer diaAtual = cal.get(Calendar.DAY_OF_MONTH);
            Integer mesAtual = cal.get(Calendar.MONTH);
            Integer anoAtual = cal.get(Calendar.YEAR);

            DatePickerDialog datePickerDialog = new DatePickerDialog(PedidoVendedorActivity.this, android.R.style.Theme_DeviceDefault_Dialog, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    String dia;
                    String mes;

                    if (Integer.toString(i2).length() == 1) {
                        dia = "0" + i2;
                    } else {
                        dia = Integer.toString(i2);
                    }

                    i1 += 1;
                    if (Integer.toString(i1).length() == 1) {
                        mes = "0" + i1;
                    } else {
                        mes = Integer.toString(i1);

                    }

                    dataInicial.setText(dia + "/" + mes + "/" + i);

                }
            }, anoAtual, mesAtual, diaAtual);
            datePickerDialog.show();
        });

        dataFinal = findViewById(R.id.dataFinalText);
        dataFinal.setShowSoftInputOnFocus(false);
        dataFinal.setFocusable(false);
        // Works like the start-date picker but writes into dataFinal.
        dataFinal.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(PedidoVendedorActivity.this, android.R.style.Theme_DeviceDefault_Dialog, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    String dia;
                    String mes;

                    if (Integer.toString(i2).length() == 1) {
                        dia = "0" + i2;
                    } else {
                        dia = Integer.toString(i2);
                    }

                    i1 += 1;
                    if (Integer.toString(i1).length() == 1) {
                        mes = "0" + i1;
                    } else {
                        mes = Integer.toString(i1);

                    }
                    dataFinal.setText(dia + "/" + mes + "/" + i);

                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        });
        imageViewDataFinal = findViewById(R.id.imageViewDataFinal);
        // The icon for the end date also writes into dataFinal, the same as tapping the field.
        imageViewDataFinal.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(PedidoVendedorActivity.this, android.R.style.Theme_DeviceDefault_Dialog, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    String dia;
                    String mes;

                    if (Integer.toString(i2).length() == 1) {
                        dia = "0" + i2;
                    } else {
                        dia = Integer.toString(i2);
                    }

                    i1 += 1;
                    if (Integer.toString(i1).length() == 1) {
                        mes = "0" + i1;
                    } else {
                        mes = Integer.toString(i1);

                    }
                    dataFinal.setText(dia + "/" + mes + "/" + i);

                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
        });

        pesquisar = findViewById(R.id.pesquisar);
        pesquisar.setOnClickListener(v -> {
            try{
                // Both dates must be non-empty before anything else is checked; otherwise only the
                // "Informe o período." alert appears.
                if(dataInicial.getText().toString().length() > 0 && dataFinal.getText().toString().length() > 0) {

                    nmCliente = findViewById(R.id.inputNome);




                    // The limit is 180 days counted by Util.obterDiferencaDeDiasEntreDatas; a date
                    // text that does not parse throws here and reaches the catch below.
                    if(Util.obterDiferencaDeDiasEntreDatas(Data.stringToDate(dataInicial.getText().toString()), Data.stringToDate(dataFinal.getText().toString())) <= 180){
                        // Runs only when a connection exists, because the orders are fetched
                        // remotely before the local list is read.
                        if(verificaConexao.existeConexao()){
                            Pedidos pedidos = new Pedidos(PedidoVendedorActivity.this, empresa, con);
                            // alimentarLista is called only after this returns, so the list is
                            // read from the DAO after the fetch for this period and client filter.
                            pedidos.obterPedidoDoVendedor(dataInicial.getText().toString(), dataFinal.getText().toString(), nmCliente.getText().toString());
                            alimentarLista();
                        }else{
                            Util.alerta(PedidoVendedorActivity.this, "Sem conexão com a internet, tente novamente quando estiver conectado.", false);
                        }
                    }else{
                        Util.alerta(PedidoVendedorActivity.this, "O período não pode ser maior que 6 meses", false);
                    }
                }else{
                    Util.alerta(PedidoVendedorActivity.this, "Informe o período.", false);
                }
            }catch (Exception erro){
                erro.printStackTrace();
                Util.alerta(PedidoVendedorActivity.this, erro.getMessage(), false);
            }
        });

        // The company must be set before declararVariaveis runs below, because that method passes
        // it into PedidoDAO and AlimentaDadosMenu.
        if (getIntent().getExtras().containsKey("EMPRESA")) {
            try {
                this.empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception erro) {
                erro.printStackTrace();
                Util.alerta(PedidoVendedorActivity.this, erro.getMessage(), true);
            }
        }

        // Runs last in onCreate, after the click listeners are attached. A tap can only come after
        // onCreate returns, so verificaConexao, pedidoDAO and recyclerView are normally set by
        // then.
        try {
            declararVariaveis();
        } catch (Exception erro) {
            erro.printStackTrace();
            Util.alerta(PedidoVendedorActivity.this, erro.getMessage(), false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer and only leaves the screen when the drawer
        // is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu, so the toolbar shows no options items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything; other items go to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_inicio_new_pedido_venda_cliente) {
            // Going to the start screen passes the company and the EXIT flag, clears the
            // activities above it with CLEAR_TOP, and finishes this one.
            Intent tela = new Intent(getApplicationContext(), PedidosNewActivity.class);
            tela.putExtra("EMPRESA", empresa);
            tela.putExtra("EXIT", true);
            tela.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(tela);
            finish();
        } else if (id == R.id.nav_pedidos_new_pedido_venda_cliente) {
            // The orders entry just finishes this screen, returning to whatever started it.
            finish();
        } else if (id == R.id.nav_logout_new_pedido_venda_cliente) {
            // Logout passes the company and true to Util.sairAPP, while the exit entry below
            // passes null and false.
            Util.sairAPP(PedidoVendedorActivity.this, empresa, true);
        } else if (id == R.id.nav_sair_new_pedido_venda_cliente) {
            Util.sairAPP(PedidoVendedorActivity.this, null, false);
        }

        // The drawer is closed and true is returned for every item, including ids not matched
        // above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the database-backed helpers and looks up the remaining views. Any exception is
     * rethrown unchanged to onCreate, which shows it as an alert.
     */
    private void declararVariaveis() throws Exception {
        try {
            txt_pesquisa_cliente_venda_new = findViewById(R.id.txt_pesquisa_cliente_venda_new);
            bt_pesquisa_cliente_venda_new = findViewById(R.id.bt_pesquisa_cliente_venda_new);

            connectBanco = new ConnectBanco(this);
            // This connection is kept in con and shared by the DAO, the menu filler and the
            // Pedidos instances created on search.
            con = connectBanco.abrirConexao();
            this.pedidoDAO = new PedidoDAO(this, empresa, con);

            recyclerView = findViewById(R.id.recyclePedidosVendedor);

            alimentaDadosMenu = new AlimentaDadosMenu(this.con);
            // The "pedidos_vendedor" key is passed to fill the drawer menu for this screen.
            alimentaDadosMenu.alimentar(empresa, navigationView,"pedidos_vendedor");

            verificaConexao = new VerificaConexao(this);

            totalGeralTxt = findViewById(R.id.totalGeral);
            totalGeralValorTxt = findViewById(R.id.totalGeralValor);

        } catch (Exception erro) {
            throw erro;
        }
    }

    /**
     * Loads the grouped orders from the DAO, replaces the adapter and layout manager, and shows
     * the grand total. Any exception is rethrown to the search click handler.
     */
    private void alimentarLista() throws Exception {
        try {
            this.pedidos_vendedor_agrupados_por_data = this.pedidoDAO.buscarPedidosVendedorAgrupadosPorData();
            adapterPedidosVendedor = new AdapterPedidosVendedor(this, pedidos_vendedor_agrupados_por_data ,this);

            // A new vertical, non-reversed layout manager is set on every search, together with
            // the new adapter.
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapterPedidosVendedor);
            // Sums each group's total starting from 0.0; groups of 100.0 and 50.5 give 150.5, and
            // an empty list gives 0.0.
            double totalGeral = pedidos_vendedor_agrupados_por_data.stream().map(PedidoVendedorAgrupadoPorData::getTotal).reduce(0.0, Double::sum);
            // The total labels are shown even when the list is empty, so a search with no orders
            // shows 0 and then the alert below.
            this.totalGeralTxt.setVisibility(View.VISIBLE);
            this.totalGeralValorTxt.setText(Util.formatarDinheiro(totalGeral));
            this.totalGeralValorTxt.setVisibility(View.VISIBLE);
            // Only an empty result gets this alert; a non-empty list is shown without a message.
            if(this.pedidos_vendedor_agrupados_por_data.size() == 0){
                Util.alerta(this, "Nenhum pedido encontrado no período.", false);
            }
        } catch (Exception erro) {
            throw erro;
        }
    }

    @Override
    public void onItemClicked(PedidoVendedorAgrupadoPorData pedidoVendedorAgrupadoPorData) {
        // Opens the detail screen with the company and the tapped group's date under
        // "DATA_VENDAS".
        Intent detalhePedidoVendedorActivity = new Intent(this, DetalhePedidoVendedorActivity.class);
        detalhePedidoVendedorActivity.putExtra("EMPRESA",empresa);
        detalhePedidoVendedorActivity.putExtra("DATA_VENDAS", pedidoVendedorAgrupadoPorData.getDtPedidos());
        startActivity(detalhePedidoVendedorActivity);
    }
}
