/*
 * Android screen that creates or edits one address of a customer kept in the local SQLite
 * database. onCreate reads the company, the customer id and an optional address id from the intent
 * extras, then opens one connection in declararVariaveis and hands it to the DAOs. It loads
 * address types, routes and states, and wires spinner listeners that store the chosen ids in
 * fields; choosing a state reloads the municipality list and preselects a municipality. The save
 * button copies the form into an Endereco, stores it through inserirAlterarEndereco and closes the
 * screen after a confirmation dialog. finish closes the shared connection, and the drawer menu
 * jumps to the other customer screens.
 */
package seldalia.xprocessmobile.activity.cliente.novo;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.dao.endereco.MunicipioDAO;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Endereco;
import seldalia.xprocessmobile.model.Estado;
import seldalia.xprocessmobile.model.Municipio;
import seldalia.xprocessmobile.model.RetornoListaMunicipio;
import seldalia.xprocessmobile.model.Rota;
import seldalia.xprocessmobile.model.TipoEndereco;
import seldalia.xprocessmobile.spinner.AdapterEstado;
import seldalia.xprocessmobile.spinner.AdapterMunicipio;
import seldalia.xprocessmobile.spinner.AdapterRota;
import seldalia.xprocessmobile.spinner.AdapterTipoEndereco;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Mask;
import seldalia.xprocessmobile.util.Util;

/**
 * Also serves as its own drawer listener, so drawer clicks arrive in onNavigationItemSelected
 * below.
 */
public class ClienteEnderecoAdicionarNewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Spinner selectTipoEnderecoNew;
    private Spinner selectEstadoNew;
    private Spinner selectMunicipioNew;
    private Spinner selectRotaNew;
    private EditText txtEnderecoNew;
    private EditText txtBairroNew;
    private EditText txtComplementoNew;
    private EditText txtTelefoneNew;
    private EditText txtCEPNew;
    private ImageButton btEnderecoGravarNew;
    private TextView txEnderecoDeNew;

    private Empresa empresa;
    private Cliente cliente;
    private Endereco endereco;

    private MunicipioDAO municipioDAO;
    private EnderecoDAO enderecoDAO;
    /**
     * Created empty in declararVariaveis; each municipality query reuses the progress-dialog
     * thread of the previous result and then replaces this field with the new result, so it must
     * be non-null before alimentarMunicipios runs.
     */
    private RetornoListaMunicipio retornoListaMunicipio;

    private ArrayList<TipoEndereco> tipoEnderecos;
    private ArrayList<Estado> estados;
    private ArrayList<Municipio> municipios;
    private ArrayList<Rota> rotas;

    /**
     * Written only by the address type spinner listener; stays 0 until that spinner reports a
     * selection, and this value is what the save button stores.
     */
    private int id_tipo_endereco_selecionado = 0;
    /**
     * Seeded from the company in onCreate, so a new address starts at the company's state and
     * municipality; the state and municipality listeners overwrite them with the user's choice.
     */
    private String cd_uf_selecionado = "";
    private String cd_ibge_selecionado = "";
    /**
     * Local route id from the route spinner listener; 0 until a route is reported.
     */
    private int id_rota_selecionada = 0;
    /**
     * 0 while adding; set from the ID_ENDERECO_LOCAL extra when editing and refreshed with the id
     * returned after saving.
     */
    private int id_endereco_local;

    /**
     * One connection, opened in declararVariaveis and shared by every DAO and the menu loader;
     * finish closes it.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private NavigationView navigationView;
    private AlimentaDadosMenu alimentaDadosMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cliente_endereco_adicionar_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(ClienteEnderecoAdicionarNewActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //retira o efeito de sobreposição do icone do menu
        navigationView.setItemIconTintList(null);

        // Mantém a tela ligada enquanto a activity estiver visível
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Extras read here: EMPRESA (company), ID_ENTIDADE_LOCAL (customer) and, only when
        // editing, ID_ENDERECO_LOCAL.
        Bundle args = getIntent().getExtras();

        // The company is read before declararVariaveis because the menu loader there receives it,
        // and its state and IBGE codes become the default selection.
        if (args.containsKey("EMPRESA")) {
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");

                cd_uf_selecionado = empresa.getCdUF();
                cd_ibge_selecionado = empresa.getCdIbge();

            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // Must run before the DAOs are built, since it opens con; if it throws, con stays null and
        // the DAOs below receive null.
        try {
            declararVariaveis();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }

        ClienteDAO clienteDAO = new ClienteDAO(this, empresa, con);
        enderecoDAO = new EnderecoDAO(this, empresa, con);
        municipioDAO = new MunicipioDAO(this, empresa, con);

        // The customer is reloaded from the database by local id; its name titles a drawer item
        // and the header, and its id is written into the saved address and passed by the
        // navigation branches.
        if (args.containsKey("ID_ENTIDADE_LOCAL")) {
            try {
                cliente = new Cliente();
                cliente.setIdEntidadeLocal(args.getInt("ID_ENTIDADE_LOCAL"));
                cliente = clienteDAO.obterCliente(cliente.getIdEntidadeLocal());
                navigationView.getMenu().findItem(R.id.cliente_new_cliente_endereco_adicionar).setTitle(cliente.getNmEntidade());
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // With an address id the screen edits that record; without one endereco stays null, which
        // later code treats as a new address.
        if (args.containsKey("ID_ENDERECO_LOCAL")) {
            try {
                endereco = new Endereco();
                id_endereco_local = args.getInt("ID_ENDERECO_LOCAL");
                endereco = enderecoDAO.obterEndereco(id_endereco_local);
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }else {
            id_endereco_local = 0;
        }

        // The loads run in this order; an exception from any one skips the ones after it and is
        // only shown in an alert, leaving those lists null.
        try {
            alimentarTipoEndereco();
            alimentarRota();
            alimentarEstados();

            // When editing, the municipality list of the address's state is filled now so the
            // municipality position lookup at the end of onCreate has a list to search.
            if (endereco != null && endereco.getCdUf().trim().length() > 0) {
                //alimenta combo de municípios de acordo com cd_uf
                alimentarMunicipios(endereco.getCdUf());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), false);
        }

        // An empty list is given when states failed to load, so the spinner never gets a null
        // list.
        selectEstadoNew.setAdapter(new AdapterEstado(this,  estados == null ? new ArrayList<Estado>() : estados));


        /*    Aplicando mascara no EditText    */
        txtCEPNew.addTextChangedListener(Mask.insert("#####-###", txtCEPNew));

        txEnderecoDeNew.setText("Endereço de " + cliente.getNmEntidade());

        // The adapter and listener are set only when there is at least one type; the listener maps
        // the spinner position to the same index of tipoEnderecos.
        if (tipoEnderecos != null && tipoEnderecos.size() > 0) {

            selectTipoEnderecoNew.setAdapter(new AdapterTipoEndereco(this, tipoEnderecos));

            selectTipoEnderecoNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    id_tipo_endereco_selecionado = tipoEnderecos.get(position).getIdTipoEndereco();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        // Same rule as for address types, mapping the position to the route's local id.
        if (rotas != null && rotas.size() > 0) {

            selectRotaNew.setAdapter(new AdapterRota(this, rotas));

            selectRotaNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    id_rota_selecionada = rotas.get(position).getIdRotaLocal();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        // Only for a new address with a company state: preselect that state, and the route id from
        // obterIdRotaIndefinida when it is positive. For example, if that route sits at index 2 of
        // rotas, the route spinner is set to position 2.
        if (endereco == null && empresa != null && empresa.getCdUF().trim().length() > 0) {

            try {
                selectEstadoNew.setSelection(posicaoSelecaoEstado(empresa.getCdUF()));
                int idRota = enderecoDAO.obterIdRotaIndefinida();
                if(idRota > 0){
                    selectRotaNew.setSelection(posicaoSelecaoRota(idRota));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), false);
            }
        }

        // Each state selection reloads the municipalities of that UF and rebuilds the municipality
        // adapter. The edited address's IBGE code wins over cd_ibge_selecionado, which holds the
        // company's code or the last municipality picked. A code not in the new list falls back to
        // position 0.
        selectEstadoNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                cd_uf_selecionado = estados.get(position).getCdUf();
                try{
                    if (cd_uf_selecionado != null && cd_uf_selecionado.trim().length() > 0) {
                        //alimenta combo de municípios de acordo com cd_uf
                        alimentarMunicipios(cd_uf_selecionado);
                        if (municipios != null && municipios.size() > 0) {
                            selectMunicipioNew.setAdapter(new AdapterMunicipio(ClienteEnderecoAdicionarNewActivity.this, municipios));

                            if (endereco != null && endereco.getCdIbge().trim().length() > 0) {
                                selectMunicipioNew.setSelection(posicaoSelecaoMunicipio(endereco.getCdIbge()));
                            } else if (cd_ibge_selecionado != null && cd_ibge_selecionado.trim().length() > 0) {
                                selectMunicipioNew.setSelection(posicaoSelecaoMunicipio(cd_ibge_selecionado));
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Util.alerta(ClienteEnderecoAdicionarNewActivity.this,e.getMessage(),false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Stores the IBGE code of the picked row; this is the only location code save writes into
        // the address.
        selectMunicipioNew.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                cd_ibge_selecionado = municipios.get(position).getCdIbge();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btEnderecoGravarNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // When editing, the loaded address is kept with its local id; otherwise save
                    // starts from a new Endereco.
                    if(endereco == null || endereco.getIdEnderecoLocal() == 0) {
                        endereco = new Endereco();
                    }
                    endereco.setIdTipoEndereco(id_tipo_endereco_selecionado);
                    endereco.setCdIbge(cd_ibge_selecionado);
                    // Address, district and complement are stored with accents removed by
                    // Util.retirarAcentos; phone and CEP are stored exactly as typed.
                    endereco.setDsEndereco(Util.retirarAcentos(txtEnderecoNew.getText().toString()));
                    endereco.setDsBairro(Util.retirarAcentos(txtBairroNew.getText().toString()));
                    endereco.setDsComplemento(Util.retirarAcentos(txtComplementoNew.getText().toString()));
                    endereco.setNrTelefone(txtTelefoneNew.getText().toString());
                    endereco.setNrCep(txtCEPNew.getText().toString());
                    endereco.setIdEntidadeLocal(cliente.getIdEntidadeLocal());
                    endereco.setIdRotaLocal(id_rota_selecionada);

                    // The DAO returns the stored address, and its local id becomes
                    // id_endereco_local.
                    endereco = enderecoDAO.inserirAlterarEndereco(endereco);

                    id_endereco_local = endereco.getIdEnderecoLocal();

                    // The dialog cannot be dismissed by tapping outside it; its OK button calls
                    // finish, which also closes the connection.
                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new AlertDialog.Builder(ClienteEnderecoAdicionarNewActivity.this);
                    alertDialog.setMessage("Endereço gravado com sucesso");
                    alertDialog.setCancelable(false);
                    alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(ClienteEnderecoAdicionarNewActivity.this,e.getMessage(),false);
                }
            }
        });

        // Editing an existing address fills the text fields and sets every spinner to the stored
        // value's position; each lookup returns 0 when the value is absent.
        if (endereco != null && endereco.getIdEnderecoLocal() > 0) {
            try {
                txtEnderecoNew.setText(endereco.getDsEndereco());
                txtBairroNew.setText(endereco.getDsBairro());
                txtComplementoNew.setText(endereco.getDsComplemento());
                txtTelefoneNew.setText(endereco.getNrTelefone());
                txtCEPNew.setText(endereco.getNrCep());

                selectTipoEnderecoNew.setSelection(posicaoSelecaoTipoEndereco(endereco.getIdTipoEndereco()));
                selectEstadoNew.setSelection(posicaoSelecaoEstado(endereco.getCdUf()));
                selectMunicipioNew.setSelection(posicaoSelecaoMunicipio(endereco.getCdIbge()));
                selectRotaNew.setSelection(posicaoSelecaoRota(endereco.getIdRotaLocal()));
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this,e.getMessage(),false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a closed drawer lets back leave the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating anything, so no options menu entries are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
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

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_inicio_new_cliente_endereco_adicionar) {
            Intent iProcessos = new Intent(getApplicationContext(), ClienteNewActivity.class);
            iProcessos.putExtra("EMPRESA", empresa);

            iProcessos.putExtra("EXIT", true);
            iProcessos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iProcessos);
            finish();
        } else if (id == R.id.nav_cliente_new_cliente_endereco_adicionar) {
            // Starts the customer address screen with EXIT set and this screen left open beneath
            // it.
            Intent iEndereco = new Intent(getApplicationContext(), ClienteEnderecoNewActivity.class);

            iEndereco.putExtra("EMPRESA", empresa);

            iEndereco.putExtra("EXIT", true);

            iEndereco.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iEndereco);
        } else if (id == R.id.nav_novo_cliente_new_cliente_endereco_adicionar){
            // The NOVO_CLIENTE extra tells the address screen it was reached from the new-record
            // entry.
            Intent iEndereco = new Intent(getApplicationContext(), ClienteEnderecoNewActivity.class);
            iEndereco.putExtra("EMPRESA", empresa);
            //Informa que acessou pelo novo registro
            iEndereco.putExtra("NOVO_CLIENTE", true);
            iEndereco.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(iEndereco);
            finish();

        } else if (id == R.id.nav_cadastro_new_cliente_endereco_adicionar) {
            Intent iClienteCad = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            iClienteCad.putExtra("EMPRESA", empresa);
            iClienteCad.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());
            startActivity(iClienteCad);
            finish();
        } else if(id == R.id.nav_enderecos_new_cliente_endereco_adicionar){
            finish();
        } else if (id == R.id.nav_financeiro_new_cliente_endereco_adicionar) {
            Intent iClienteFin = new Intent(getApplicationContext(), ClienteFinanceiroNewActivity.class);
            iClienteFin.putExtra("EMPRESA", empresa);
            iClienteFin.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());
            startActivity(iClienteFin);
            finish();
        } else if(id == R.id.nav_enderecos_new_cliente_endereco_novo_endereco){
            // Restarts this screen with only the customer id, so it opens as a blank new address.
            Intent iEndereco = new Intent(getApplicationContext(), ClienteEnderecoAdicionarNewActivity.class);
            iEndereco.putExtra("EMPRESA", empresa);
            iEndereco.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());
            startActivity(iEndereco);
            finish();
        } else if (id == R.id.nav_produtos_new_cliente_endereco_adicionar) {
            Intent iClienteProduto = new Intent(getApplicationContext(), ClienteProdutoNewActivity.class);
            iClienteProduto.putExtra("EMPRESA", empresa);
            iClienteProduto.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());
            startActivity(iClienteProduto);
            finish();
        } else if (id == R.id.nav_logout_new_cliente_endereco_adicionar) {
            // Logout passes the company with true, while the exit item below passes null with
            // false.
            Util.sairAPP(this, empresa, true);

        } else if (id == R.id.nav_sair_new_cliente_endereco_adicionar) {
            Util.sairAPP(this, null, false);
        }

        // The drawer is closed for every item, including ones that matched no branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Linear search that returns the first index whose UF equals cd_uf, or 0 when none matches.
     * For example, with estados holding SP, RJ and MG, "RJ" gives 1 and an unknown code gives 0,
     * selecting the first row.
     */
    public int posicaoSelecaoEstado(String cd_uf) throws Exception {

        int achou = 0;
        for (int i = 0; i < estados.size(); i++) {
            if (cd_uf.equals(estados.get(i).getCdUf())) {
                achou = i;
                break;
            }
        }
        return achou;
    }

    /**
     * Same search over municipios by IBGE code; it reads whichever list the last
     * alimentarMunicipios call loaded.
     */
    public int posicaoSelecaoMunicipio(String cd_ibge) throws Exception {

        int achou = 0;
        for (int i = 0; i < municipios.size(); i++) {
            if (cd_ibge.equals(municipios.get(i).getCdIbge())) {
                achou = i;
                break;
            }
        }
        return achou;
    }

    /**
     * Same search over tipoEnderecos by type id, with 0 when the id is not present.
     */
    public int posicaoSelecaoTipoEndereco(int id_tipo_endereco) throws Exception {

        int achou = 0;
        for (int i = 0; i < tipoEnderecos.size(); i++) {
            if (id_tipo_endereco == tipoEnderecos.get(i).getIdTipoEndereco()) {
                achou = i;
                break;
            }
        }
        return achou;
    }

    /**
     * Same search over rotas by local route id, with 0 when the id is not present.
     */
    public int posicaoSelecaoRota(int id_rota) throws Exception {

        int achou = 0;
        for (int i = 0; i < rotas.size(); i++) {
            if (id_rota == rotas.get(i).getIdRotaLocal()) {
                achou = i;
                break;
            }
        }
        return achou;
    }

    /**
     * Address types are required: a null or empty result becomes an exception, which onCreate
     * shows in an alert, while routes, states and municipalities only show a toast.
     */
    private void alimentarTipoEndereco() throws Exception {

        try {

            tipoEnderecos = enderecoDAO.obterTiposEndereco();

            if (tipoEnderecos == null || tipoEnderecos.size() == 0) {
                throw new Exception("Não existe Tipo de Endereço disponível.");
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * An empty route list only shows a toast and leaves rotas empty or null, so the route spinner
     * gets no adapter.
     */
    private void alimentarRota() throws Exception {

        try {

            rotas = enderecoDAO.obterRotas();

            if (rotas == null || rotas.size() == 0) {
                Toast.makeText(this, "Não existe Rota disponível.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * An empty state list only shows a toast; onCreate then gives the state spinner an empty list.
     */
    private void alimentarEstados() throws Exception {

        try {

            estados = municipioDAO.obterEstados();
            if (estados == null || estados.size() == 0) {
                Toast.makeText(this, "Não existe Estado disponível.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Replaces both retornoListaMunicipio and municipios on every call, so the previous state's
     * list is lost before the state listener builds the new adapter.
     */
    private void alimentarMunicipios(String cd_uf) throws Exception {

        try {

            retornoListaMunicipio = municipioDAO.obterListaMunicipio(cd_uf, retornoListaMunicipio.getThreadProgressDialog());
            municipios = retornoListaMunicipio.getMunicipios();
            if (municipios == null || municipios.size() == 0) {
                Toast.makeText(this, "Não existe Município disponível.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The transition animation is set before closing. The connection is closed only when it was
     * opened, since every DAO here shares it.
     */
    @Override
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if (con != null) {
            connectBanco.fecharConexao(con);
        }
        super.finish();
    }

    /**
     * Binds the views, opens the database connection and fills the drawer menu with the company's
     * data, so empresa must already be read. It also creates the empty RetornoListaMunicipio that
     * the first municipality query needs.
     */
    private void declararVariaveis() throws Exception {
        try {
            selectTipoEnderecoNew = findViewById(R.id.selectTipoEnderecoNew);
            selectEstadoNew = findViewById(R.id.selectEstadoNew);
            selectMunicipioNew = findViewById(R.id.selectMunicipioNew);
            selectRotaNew = findViewById(R.id.selectRotaNew);

            txtEnderecoNew = findViewById(R.id.txtEnderecoNew);
            txtBairroNew = findViewById(R.id.txtBairroNew);
            txtComplementoNew = findViewById(R.id.txtComplementoNew);
            txtTelefoneNew = findViewById(R.id.txtTelefoneNew);
            txtCEPNew = findViewById(R.id.txtCEPNew);

            btEnderecoGravarNew = findViewById(R.id.btEnderecoGravarNew);

            txEnderecoDeNew = findViewById(R.id.txEnderecoDeNew);

            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();

            /*Efetua a alimentação do Menu*/
            alimentaDadosMenu = new AlimentaDadosMenu(con);
            alimentaDadosMenu.alimentar(empresa, navigationView, "cliente_endereco_adicionar");
            retornoListaMunicipio = new RetornoListaMunicipio();
        } catch (Exception e) {
            throw e;
        }
    }
}
