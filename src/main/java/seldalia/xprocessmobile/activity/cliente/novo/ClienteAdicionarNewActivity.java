/*
 * Edits one client record stored in a local SQLite database, and lets the user move from it to
 * related client screens through a navigation drawer. onCreate reads the company and an optional
 * local client id from the intent, opens the connection in declararVariaveis, loads the client
 * through ClienteDAO, installs listeners and then fills the form with alimentarCampos. Saving
 * checks the document by its length, writes through adicionarAlterarCliente, marks the record
 * unsynchronized and refills the form; a client that did not exist before then opens the
 * new-address screen. The connection opened in onCreate is shared by the DAOs and the sync call,
 * and finish closes it.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.conexao.Parametros;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.integracao.Clientes;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.AlimentaDadosMenu;
import seldalia.xprocessmobile.util.Util;

public class ClienteAdicionarNewActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private EditText txtNomeClienteNew, txtIdentidadeInscEstadualNew, txtTelefoneClienteNew, txtEmailClienteNew, txtCpfCnpjNew;
    private TextView txIdentidadeInscEstadualNew, txtIsentoSubstTributaria;
    private EditText etNomeFantasiaNew;
    /**
     * Opened once in declararVariaveis and passed to ClienteDAO, EmpresaDAO, AlimentaDadosMenu and
     * the Clientes sync helper; finish closes it through connectBanco when it is non-null.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    private ClienteDAO clienteDAO;
    private Empresa empresa;
    /**
     * Null on a blank form. After a save it holds the object returned by adicionarAlterarCliente,
     * and its local id then drives the address, finance and product screens.
     */
    private Cliente cliente;
    private EmpresaDAO empresaDAO;
    private RadioGroup radioClienteCpfCnpjNew, radioIsentoSubtTributaria;
    private RadioButton radioClienteCpfNew, radioClienteCnpjNew, radioIsentoSubtTributariaSim, radioIsentoSubtTributariaNao;
    private ImageButton btClienteGravarNew;
    private AlimentaDadosMenu alimentaDadosMenu;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente_adicionar_new);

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

        // Keeps the display awake while this form is in front, and plays the same animation pair
        // that finish uses.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        Bundle extras = getIntent().getExtras();
        // The intent is expected to carry extras. "EMPRESA" supplies the company used by the DAOs,
        // the drawer menu and the ICMS ST check in alimentarCampos, so it is read before
        // declararVariaveis runs.
        if(extras.containsKey("EMPRESA")){
            try {
                empresa = (Empresa)getIntent().getSerializableExtra("EMPRESA");
            }catch (Exception e){
                e.printStackTrace();
                Util.alerta(this,e.getMessage(),true);
            }
        }

        try {
            // Binds the views, opens the connection and fills the drawer menu. A failure is shown
            // in an alert, and the rest of onCreate still runs with whatever was assigned before
            // the exception.
            declararVariaveis();
        }catch (Exception e){
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }

        // Built after declararVariaveis because it takes the connection opened there.
        clienteDAO = new ClienteDAO(this, empresa, con);

        if(extras.containsKey("ID_ENTIDADE_LOCAL")){
            try {
                cliente = new Cliente();
                cliente.setIdEntidadeLocal(extras.getInt("ID_ENTIDADE_LOCAL"));
                // The temporary Cliente only carries the id. The object returned by obterCliente
                // replaces it, so the form below reflects whatever the DAO returns for that id,
                // including null.
                cliente = clienteDAO.obterCliente(cliente.getIdEntidadeLocal());
            }catch (Exception e){
                e.printStackTrace();
                Util.alerta(this,e.getMessage(),true);
            }
        }


        // With no loaded client, the form starts in CPF mode and the field label reads
        // "Identidade".
        if(cliente == null ){
            txIdentidadeInscEstadualNew.setText("Identidade");
            radioClienteCpfNew.setChecked(true);
            radioClienteCnpjNew.setChecked(false);
        }

        // Keeps the label, the hints and both radios in step with the selected document type. It
        // also fires when the code itself checks a radio.
        radioClienteCpfCnpjNew.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                int selectedId = radioClienteCpfCnpjNew.getCheckedRadioButtonId();
                // The branch is chosen by the checked button's visible text, compared
                // case-insensitively with "CPF" or "CNPJ", so the radio labels in the layout
                // decide which branch runs.
                RadioButton radioSelecionado = findViewById(selectedId);

                if("CPF".equalsIgnoreCase(String.valueOf(radioSelecionado.getText()))){
                    txIdentidadeInscEstadualNew.setText("Identidade");
                    radioClienteCpfNew.setChecked(true);
                    radioClienteCnpjNew.setChecked(false);
                    txtIdentidadeInscEstadualNew.setHint("Identidade");
                    txtCpfCnpjNew.setHint("CPF (Somente Números)");
                    // In CPF mode, typed text survives a switch only when it is empty or exactly
                    // 14 characters long. For example, a 9-character entry is cleared, together
                    // with the identity field.
                    if(txtCpfCnpjNew.getText().length() != 14 && txtCpfCnpjNew.getText().length() != 0) {
                        txtCpfCnpjNew.setText("");
                        txtIdentidadeInscEstadualNew.setText("");
                    }

                }else
                if("CNPJ".equalsIgnoreCase(String.valueOf(radioSelecionado.getText()))){
                    txIdentidadeInscEstadualNew.setText("Insc. Estadual");
                    radioClienteCpfNew.setChecked(false);
                    radioClienteCnpjNew.setChecked(true);
                    txtIdentidadeInscEstadualNew.setHint("Insc. Estadual");
                    txtCpfCnpjNew.setHint("CNPJ (Somente Números)");
                    // CNPJ mode follows the same rule, except that 18 characters is the length
                    // that is kept.
                    if(txtCpfCnpjNew.getText().length() != 18 && txtCpfCnpjNew.getText().length() != 0) {
                        txtCpfCnpjNew.setText("");
                        txtIdentidadeInscEstadualNew.setText("");
                    }
                }


            }
        });

        // A non-zero getIdEntidade locks the document: the type radios are hidden, the field is
        // disabled, and its margins are set to 10 px left and right. INVISIBLE still keeps the
        // group's space in the layout.
        if(cliente != null && cliente.getIdEntidade() != 0){
            radioClienteCpfCnpjNew.setVisibility(View.INVISIBLE);
            txtCpfCnpjNew.setEnabled(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)txtCpfCnpjNew.getLayoutParams();
            params.setMargins(10,0,10,0);
            txtCpfCnpjNew.setLayoutParams(params);
        }

        btClienteGravarNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Computed before cliente is replaced, and captured by the dialog below. As a
                    // result, only a record that did not yet exist opens the new-address screen
                    // after OK.
                    boolean novoCliente = cliente == null || cliente.getIdEntidadeLocal() == 0 ;

                    if(novoCliente) {
                        cliente = new Cliente();
                    }

                    // The document text goes through Util.limpar with the digit set, and its
                    // trimmed length selects the branch. A length of 11 fills the identity number
                    // and 14 fills the state registration. Any other length throws with the
                    // field's hint as the message, which the catch below shows in an alert without
                    // saving.
                    String cpfCnpj = Util.limpar(txtCpfCnpjNew.getText().toString(),"0123456789");
                    if(cpfCnpj.trim().length() == 11 ){
                        cliente.setNrIdentidade(Util.retirarAcentos(txtIdentidadeInscEstadualNew.getText().toString()));
                    }else
                    if(cpfCnpj.trim().length() == 14 ){
                        cliente.setNrInscricaoEstadual(Util.retirarAcentos(txtIdentidadeInscEstadualNew.getText().toString()));
                    }else{
                        throw new Exception("Valor inválido para "+(txtCpfCnpjNew.getHint() != null ? txtCpfCnpjNew.getHint() : "CPF (Somente Números)"));
                    }

                    // The exemption flag comes from the registration already on the object: "S"
                    // when it is blank after trimming, otherwise "N".
                    cliente.setInIsentoInscEst((cliente.getNrInscricaoEstadual().trim().length() == 0 ? "S" : "N"));
                    cliente.setNrCpfCnpj(cpfCnpj);
                    cliente.setNmEntidade(Util.retirarAcentos(txtNomeClienteNew.getText().toString() ));
                    cliente.setNrTelefone(txtTelefoneClienteNew.getText().toString());
                    cliente.setDsEmail(Util.retirarAcentos(txtEmailClienteNew.getText().toString()));
                    cliente.setNmFantasia(Util.retirarAcentos(etNomeFantasiaNew.getText().toString()));
                    // "S" only when the Sim radio is checked; in every other state the value is
                    // "N".
                    cliente.setInIsentoSubstituicaoTributaria((radioIsentoSubtTributariaSim.isChecked() == false ? "N" : "S"));


                    // The returned object replaces cliente. Its sync flag is then set to "N" in
                    // memory, so the refill below shows the sync item in the drawer.
                    cliente = clienteDAO.adicionarAlterarCliente(cliente);
                    cliente.setInSicronizado("N");
                    alimentarCampos();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClienteAdicionarNewActivity.this);
                    builder.setMessage("Cliente gravado com sucesso");
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                           if(novoCliente)
                            novoEndereco();
                        }
                    });
                    builder.show();

                }catch (Exception e){
                    // Validation and DAO errors end here, with the message shown in an alert; the
                    // success dialog is not shown.
                    Util.alerta(ClienteAdicionarNewActivity.this, e.getMessage(), false);
                }
            }
        });


        // This fills the form from the loaded client last, after the listeners are installed.
        // Setting the radios here therefore fires the CPF/CNPJ listener, so alimentarCampos fills
        // the document text only after the radios are set.
        alimentarCampos();
    }



    /**
     * Refills the fields and drawer items from cliente, but only for a record with a local id
     * above zero; a null or unsaved client leaves the form as it is. Called at the end of
     * onCreate, after each save and after a successful sync.
     */
    private void alimentarCampos(){

        if(cliente != null){
            if(cliente.getIdEntidadeLocal() > 0) {
                // A stored document with 11 digits is treated as pessoa física, matching the save
                // path, which measures a digits-only value where 11 means CPF and 14 means CNPJ.
                boolean pessoaFisica = (Util.limpar(cliente.getNrCpfCnpj(),"0123456789").length() == 11);

                txtNomeClienteNew.setText(cliente.getNmEntidade());

                if(pessoaFisica){
                    radioClienteCpfNew.setChecked(true);
                    radioClienteCnpjNew.setChecked(false);
                    txIdentidadeInscEstadualNew.setText("Identidade");
                    txtIdentidadeInscEstadualNew.setText(cliente.getNrIdentidade());
                }else{
                    radioClienteCpfNew.setChecked(false);
                    radioClienteCnpjNew.setChecked(true);
                    txIdentidadeInscEstadualNew.setText("Insc. Estadual");
                    txtIdentidadeInscEstadualNew.setText(cliente.getNrInscricaoEstadual());
                }
                txtCpfCnpjNew.setText(cliente.getNrCpfCnpj());

                txtTelefoneClienteNew.setText(cliente.getNrTelefone());
                txtEmailClienteNew.setText(cliente.getDsEmail());
                etNomeFantasiaNew.setText((cliente.getNmFantasia()));
                // The drawer item for this client takes the client's name as its title and is
                // shown, along with the new-client item.
                navigationView.getMenu().findItem(R.id.cliente_new_cliente_adicionar).setTitle(cliente.getNmEntidade());
                navigationView.getMenu().findItem(R.id.cliente_new_cliente_adicionar).setVisible(true);

                navigationView.getMenu().findItem(R.id.nav_novo_cliente_new_cliente_adicionar).setVisible(true);
                // The sync item is visible for any value other than "S". A freshly saved record
                // ("N") can therefore be sent, while a synced one hides the item.
                navigationView.getMenu().findItem(R.id.nav_sincronizar_new_cliente_adicionar).setVisible(!"S".equals(cliente.getInSicronizado()));

                // The ICMS ST exemption radios are filled only when the company flag is "S".
                // Otherwise the label and group are made invisible, and a save reads whatever Sim
                // state remains.
                if("S".equals(empresa.getInConsiderarIcmsstFinanceiroPedido())){
                    if("S".equals(cliente.getInIsentoSubstituicaoTributaria())) {
                        radioIsentoSubtTributariaSim.setChecked(true);
                        radioIsentoSubtTributariaNao.setChecked(false);
                    }else{
                        radioIsentoSubtTributariaNao.setChecked(true);
                        radioIsentoSubtTributariaSim.setChecked(false);
                    }
                }else{
                    txtIsentoSubstTributaria.setVisibility(View.INVISIBLE);
                    radioIsentoSubtTributaria.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the activity
        // handle back normally.
        DrawerLayout drawer = (DrawerLayout) findViewById( R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar gets an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed with no action; every other id goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        
        int id = item.getItemId();

        if (id == R.id.nav_inicio_new_cliente_adicionar) {
            // Goes back to ClienteNewActivity with CLEAR_TOP and the extra "EXIT" set to true,
            // then finishes this screen.
            Intent it  = new Intent(getApplicationContext(), ClienteNewActivity.class);
            it.putExtra("EMPRESA", empresa);
            it.putExtra("EXIT", true);
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            finish();
        }else
        if (id == R.id.nav_novo_cliente_new_cliente_adicionar) {
            // Restarts this screen with only the company, so the new instance opens a blank
            // CPF-mode form.
            Intent it  = new Intent(getApplicationContext(), ClienteAdicionarNewActivity.class);
            it.putExtra("EMPRESA", empresa);
            startActivity(it);
            finish();
        }else
        if (id == R.id.nav_enderecos_new_cliente_adicionar) {
            // This branch and the finance and product branches read cliente's local id, so they
            // need a loaded or saved client. Each one finishes this screen after starting the
            // next.
            Intent it  = new Intent(getApplicationContext(), ClienteEnderecoNewActivity.class);
            it.putExtra("EMPRESA", empresa);
            it.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());

            startActivity(it);
            finish();
        }else
        if (id == R.id.nav_novo_endereco_new_cliente_adicionar) {
            // Unlike the other screen changes, this one keeps the form in the back stack.
            novoEndereco();
        }else
        if (id == R.id.nav_financeiro_new_cliente_adicionar) {
            Intent it  = new Intent(getApplicationContext(), ClienteFinanceiroNewActivity.class);
            it.putExtra("EMPRESA", empresa);
            it.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());

            startActivity(it);
            finish();
        }else
        if (id == R.id.nav_produtos_new_cliente_adicionar) {
            Intent it  = new Intent(getApplicationContext(), ClienteProdutoNewActivity.class);
            it.putExtra("EMPRESA", empresa);
            it.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());

            startActivity(it);
            finish();
        }else
        if (id == R.id.nav_sincronizar_new_cliente_adicionar) {
            try {
               // Asks for confirmation; "Não" only dismisses the dialog.
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage("Deseja sincronizar este cliente?");
                builder.setNegativeButton("Não", null);
                builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Parametros parametros = new Parametros();
                            Clientes clientes = new Clientes(ClienteAdicionarNewActivity.this, empresa, parametros,con);
                            // Sends the record by its local id over the shared connection. On
                            // success the in-memory flag becomes "S" and the refill hides the sync
                            // item. Any exception shows its message and leaves the flag unchanged.
                            clientes.enviarCliente(cliente.getIdEntidadeLocal());
                            Util.alerta(ClienteAdicionarNewActivity.this, "Cliente Sincronizado com Sucesso", false);
                            cliente.setInSicronizado("S");
                            alimentarCampos();
                        }catch (Exception e){
                            e.printStackTrace();
                            Util.alerta(ClienteAdicionarNewActivity.this, e.getMessage(), false);
                        }
                    }
                });
                builder.show();
            }catch (Exception e){
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), false);
            }
        } else
        if (id == R.id.nav_cliente_new_cliente_adicionar) {
           // Only finishes this screen, which also closes the connection in finish.
           finish();
        }else
        if (id == R.id.nav_logout_new_cliente_adicionar) {
            // Logout passes the company and true, while exit passes null and false; Util.sairAPP
            // decides what each does.
            Util.sairAPP(this,empresa, true);
        }else
        if (id == R.id.nav_sair_new_cliente_adicionar) {
            Util.sairAPP(this,null,false);
        }



        // Runs after every item, including the ones that have already called finish.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void finish() {
        // Plays the same animation pair as onCreate. The connection is closed here, so every path
        // that finishes the screen releases it.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        if(con != null) {
            connectBanco.fecharConexao(con);
        }
        super.finish();
    }

    /**
     * Must run after empresa and navigationView are assigned in onCreate, because the drawer menu
     * is filled with both. Any exception is rethrown unchanged to onCreate's handler.
     */
    private void declararVariaveis()throws Exception {
        try {
            radioClienteCpfCnpjNew = (RadioGroup) findViewById(R.id.radioClienteCpfCnpjNew);
            radioIsentoSubtTributaria = (RadioGroup) findViewById(R.id.radioIsentoSubtTributaria);
            txtNomeClienteNew = (EditText) findViewById(R.id.txtNomeClienteNew);
            txIdentidadeInscEstadualNew =(TextView) findViewById(R.id.txIdentidadeInscEstadualNew);
            txtIsentoSubstTributaria =(TextView) findViewById(R.id.txtIsentoSubstTributaria);
            txtIdentidadeInscEstadualNew = (EditText) findViewById(R.id.txtIdentidadeInscEstadualNew);
            txtTelefoneClienteNew = (EditText) findViewById(R.id.txtTelefoneClienteNew);
            txtEmailClienteNew = (EditText) findViewById(R.id.txtEmailClienteNew);
            txtCpfCnpjNew = (EditText) findViewById(R.id.txtCpfCnpjNew);
            etNomeFantasiaNew = (EditText) findViewById(R.id.etNomeFantasiaNew);
            btClienteGravarNew =(ImageButton) findViewById(R.id.btClienteGravarNew);
            radioClienteCpfNew = (RadioButton)findViewById(R.id.radioClienteCpfNew);
            radioClienteCnpjNew = (RadioButton)findViewById(R.id.radioClienteCnpjNew);
            radioIsentoSubtTributariaSim = (RadioButton)findViewById(R.id.radioIsentoSubtTributariaSim);
            radioIsentoSubtTributariaNao = (RadioButton)findViewById(R.id.radioIsentoSubtTributariaNao);
            connectBanco= new ConnectBanco(this);
            con = connectBanco.abrirConexao();
            empresaDAO = new EmpresaDAO(this,null, con);


            alimentaDadosMenu = new AlimentaDadosMenu(con);
            alimentaDadosMenu.alimentar(empresa, navigationView, "cliente_adicionar");
        }catch (Exception e){
            throw e;
        }
    }
    @Override
    protected void onResume() {

        // An intent carrying "EXIT" as true closes this instance on resume. One carrying
        // "NOVO_CLIENTE" as true is replaced by a fresh instance that holds only the company and
        // opens a blank form.
        if(getIntent().getBooleanExtra("EXIT",false)){
            finish();
        }else
        if(getIntent().getBooleanExtra("NOVO_CLIENTE",false)){
            Intent it = new Intent(getApplicationContext(),ClienteAdicionarNewActivity.class);
            it.putExtra("EMPRESA", empresa);
            startActivity(it);
            finish();
        }

        super.onResume();
    }

    /**
     * Opens the address screen for the current client with "NOVO_ENDERECO" set to "S", and does
     * not finish, so back returns to this form. It reads cliente's local id, so cliente must
     * already be set.
     */
    private void novoEndereco(){

        Intent it  = new Intent(getApplicationContext(), ClienteEnderecoNewActivity.class);
        it.putExtra("EMPRESA", empresa);
        it.putExtra("ID_ENTIDADE_LOCAL", cliente.getIdEntidadeLocal());
        it.putExtra("NOVO_ENDERECO", "S");

        startActivity(it);

    }
}
