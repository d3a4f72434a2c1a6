/*
 * Lets a logged-in employee pick one of several companies and then opens the home screen for that
 * company. onCreate opens the SQLite connection in declararVariaveis, loads the employee whose
 * local id arrives in the ID_FUNCIONARIO_LOCAL extra, and fills the spinner through obterEmpresas,
 * which asks for the offline list when there is no connection. The button runs showElemento, which
 * starts access registration, syncs the chosen company, marks it as the logged company and moves
 * to HomeNewActivity. An empty list or a failed sync clears the logged-in flag and shows an alert,
 * and finish closes the connection.
 */
package seldalia.xprocessmobile.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.funcionario.FuncionarioDAO;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskRegistrarAcesso;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Funcionario;
import seldalia.xprocessmobile.spinner.AdapterEmpresa;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

public class SelecionarEmpresaActivity extends AppCompatActivity {
    private Spinner select_empresas;
    /**
     * Starts empty so the adapter can be built even when the extra is missing or loading fails;
     * obterEmpresas replaces this reference rather than filling it.
     */
    private ArrayList<Empresa> empresas = new ArrayList<>();
    private ImageButton bt_acessar;
    private SQLiteDatabase con;
    /**
     * A blank Funcionario from declararVariaveis that only carries the incoming id until the DAO
     * record replaces it.
     */
    private Funcionario funcionario;
    private ConnectBanco connectBanco;
    private VerificaConexao verificaConexao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecionar_empresa);

        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try {
            declararVariaveis();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(SelecionarEmpresaActivity.this, e.getMessage(), true);
        }

        Bundle extras = getIntent().getExtras();

        // Without the ID_FUNCIONARIO_LOCAL extra no companies load and the spinner stays empty.
        if (extras.containsKey("ID_FUNCIONARIO_LOCAL")) {
            try {
                funcionario.setIdFuncionarioLocal((extras.getInt("ID_FUNCIONARIO_LOCAL")));
                FuncionarioDAO funcionarioDAO = new FuncionarioDAO(con);
                funcionario = funcionarioDAO.obterFuncionario(funcionario.getIdFuncionarioLocal());
                obterEmpresas();
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(SelecionarEmpresaActivity.this, e.getMessage(), true);
            }
        }

        // Built after obterEmpresas because that method swaps the list reference; an adapter made
        // earlier would hold the old empty list.
        AdapterEmpresa adapterEmpresa = new AdapterEmpresa(this, empresas);
        select_empresas.setAdapter(adapterEmpresa);

        // The selection is read only when the button is pressed, so both callbacks do nothing.
        select_empresas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int posicao, long value) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        bt_acessar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    showElemento(view);
                } catch (Exception e) {
                    e.printStackTrace();
                    Util.alerta(SelecionarEmpresaActivity.this, e.getMessage(), true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selecionar_empresa, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void obterEmpresas() throws Exception {
        try {
            EmpresaDAO empresaDAO = new EmpresaDAO(SelecionarEmpresaActivity.this, funcionario, con);
            // Passes true, which selects the offline list, only when VerificaConexao reports no
            // connection.
            this.empresas = empresaDAO.obterListaEmpresas((verificaConexao.existeConexao()) ? false : true);

            // With nothing to choose from, the logged-in flag is cleared so the next start does
            // not log in automatically into an empty choice.
            if (empresas == null || empresas.size() == 0) {
                /*
                 * Remova o Funcionario Logado.
                 */
                empresaDAO.alterarInFuncionarioLogado(0, "N");
                throw new Exception("Não existe Unidade disponível para seu acesso.");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public void showElemento(View view) throws Exception {
        // The spinner's current item; a company whose local id is not above zero is ignored and
        // nothing happens.
        final Empresa empresa = (Empresa) select_empresas.getSelectedItem();

        if (empresa.getIdEmpresaLocal() > 0) {
            try {
                EmpresaDAO empresaDAO = new EmpresaDAO(SelecionarEmpresaActivity.this, funcionario, con);

                if (empresa.getIdEmpresaLocal() > 0) {
                    try {
                        // Registration runs in the background, and a failure to start it is only
                        // logged so the company switch still goes ahead.
                        ConexaoXPAsyncTaskRegistrarAcesso t = new ConexaoXPAsyncTaskRegistrarAcesso(SelecionarEmpresaActivity.this, empresa);

                        t.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Empresa empresaSincronizada = empresaDAO.sincronizarPrimeiroAcessoEmpresa(empresa);

                // Both the local id and the server id must be positive after sync; if either is
                // zero or below, the logged-in flag is cleared and the user gets an error.
                if (empresaSincronizada.getIdEmpresaLocal() <= 0 || empresaSincronizada.getIdEmpresa() <= 0) {
                    /*
                     * Remova o Funcionario Logado.
                     */
                    empresaDAO.alterarInFuncionarioLogado(0, "N");
                    throw new Exception("Não consegui localizar a Empresa.");
                } else {
                    // Marks this company as logged in, so a later start of the login screen
                    // re-enters it automatically.
                    empresaDAO.alterarInFuncionarioLogado(empresaSincronizada.getIdEmpresaLocal(), "S");

                    Intent chamadaTela = new Intent(getApplicationContext(), HomeNewActivity.class);
                    chamadaTela.putExtra("ID_EMPRESA_LOCAL", empresaSincronizada.getIdEmpresaLocal());
                    startActivity(chamadaTela);
                    finish();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    @Override
    public void finish() {
        // Closes the connection opened in declararVariaveis before the activity ends, whether
        // finish comes from the home button or after a successful choice.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        if (con != null) {
            connectBanco.fecharConexao(con);
        }

        super.finish();
    }

    private void declararVariaveis() throws Exception {
        try {
            // Created first, so onCreate can set the incoming id on it before the DAO lookup.
            funcionario = new Funcionario();
            verificaConexao = new VerificaConexao(SelecionarEmpresaActivity.this);
            bt_acessar = (ImageButton) findViewById(R.id.bt_acessar);
            select_empresas = (Spinner) findViewById(R.id.select_empresas);
            connectBanco = new ConnectBanco(SelecionarEmpresaActivity.this);
            con = connectBanco.abrirConexao();
        } catch (Exception e) {
            throw (e);
        }
    }
}
