/*
 * Lets the user view and change a company's order settings, which are stored as "S"/"N" flags.
 * onCreate takes the Empresa passed in the "EMPRESA" intent extra, opens a database connection and
 * a DAO on it, binds four switches and a label, and sets the switches from the flags. The save
 * menu item copies the switch states back into the same Empresa object and saves them through the
 * DAO. finish closes the connection. Automatic sending set at company level overrides the
 * employee's own choice, so that switch is locked on and its value is not written back.
 */
package seldalia.xprocessmobile.activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.Util;

public class ConfiguracoesActivity extends AppCompatActivity {

    private EmpresaDAO empresaDAO;
    private ConnectBanco connectBanco;
    /**
     * Opened in declararVariaveis and shared with the DAO; it stays open for the life of the
     * screen and is closed in finish.
     */
    private SQLiteDatabase con;
    /**
     * The switches read from and write to this one instance, and it is the object the DAO saves.
     */
    private Empresa empresa;
    private Switch sw_configuracoes_pedido_enviar_email_sincronizacao, sw_configuracoes_pedido_exibir_peso, sw_configuracoes_pedido_exibir_observacao_interna, sw_configuracoes_pedido_enviar_pedido_automatico_funcionario;
    private TextView tv_configuracoes_pedido_enviar_pedido_automatico_funcionario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //evita que a tela apague

        // A failed cast or deserialisation is reported in an alert instead of closing the screen,
        // and onCreate goes on to bind the views.
        if (getIntent().getExtras().containsKey("EMPRESA")) {
            try {
                empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // declararVariaveis must run first, because atualizarInformacoes uses the switch fields it
        // assigns.
        try {
            declararVariaveis();
            atualizarInformacoes();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_configuracoes, menu);
        return true;
    }

    /**
     * The connection is opened before EmpresaDAO is built because the DAO is handed that
     * connection; errors are rethrown so that onCreate shows them.
     */
    private void declararVariaveis() throws Exception {
        try {
            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();
            empresaDAO = new EmpresaDAO(this, null, con);
            sw_configuracoes_pedido_exibir_observacao_interna = findViewById(R.id.sw_configuracoes_pedido_exibir_observacao_interna);
            sw_configuracoes_pedido_enviar_email_sincronizacao = findViewById(R.id.sw_configuracoes_pedido_enviar_email_sincronizacao);
            sw_configuracoes_pedido_exibir_peso = findViewById(R.id.sw_configuracoes_pedido_exibir_peso);
            sw_configuracoes_pedido_enviar_pedido_automatico_funcionario = findViewById(R.id.sw_configuracoes_pedido_enviar_pedido_automatico_funcionario);
            tv_configuracoes_pedido_enviar_pedido_automatico_funcionario = findViewById(R.id.tv_configuracoes_pedido_enviar_pedido_automatico_funcionario);
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_configuracoes_salvar) {
            // A failed save shows an alert and leaves the screen open, so the user can try again.
            try {
                salvarAlteracoes();

            } catch (Exception e) {
                Util.alerta(this, e.getMessage(), false);
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Every exit, the home button included, passes through here. con is null only if
     * declararVariaveis failed before opening it, and in that case there is nothing to close.
     */
    @Override
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        if (con != null) {
            connectBanco.fecharConexao(con);
        }

        super.finish();
    }

    private void atualizarInformacoes() {
        // Any value other than exactly "S", null included, leaves the switch off; calling equals
        // on the literal avoids dereferencing a null flag.
        sw_configuracoes_pedido_enviar_email_sincronizacao.setChecked("S".equals(empresa.getInEnviarEmailSincronizarPedido()));
        sw_configuracoes_pedido_exibir_peso.setChecked("S".equals(empresa.getInExibePesoProduto()));
        sw_configuracoes_pedido_exibir_observacao_interna.setChecked("S".equals(empresa.getInExibeObservacaoInternaPedido()));
        // The switch shows on if either flag is set; for example, company "S" with employee "N"
        // still shows on.
        sw_configuracoes_pedido_enviar_pedido_automatico_funcionario.setChecked("S".equals(empresa.getInEnvioPedidoAutomaticoFuncionario()) || "S".equals(empresa.getInEnvioPedidoAutomatico()));

        /*
        Caso a empresa tenha o envio automático do pedido, é desativado o switch do funcionário
        */
        if ("S".equals(empresa.getInEnvioPedidoAutomatico())) {
            sw_configuracoes_pedido_enviar_pedido_automatico_funcionario.setEnabled(false);
            // The suffix is appended to the label's current text, so it appears once because
            // atualizarInformacoes runs only once, from onCreate.
            tv_configuracoes_pedido_enviar_pedido_automatico_funcionario.setText(tv_configuracoes_pedido_enviar_pedido_automatico_funcionario.getText().toString() + " (ATIVADO PELA EMPRESA)");
            tv_configuracoes_pedido_enviar_pedido_automatico_funcionario.setTextColor(Color.BLUE);
        }

    }

    private void salvarAlteracoes() throws Exception {
        try {
            empresa.setInEnviarEmailSincronizarPedido(sw_configuracoes_pedido_enviar_email_sincronizacao.isChecked() ? "S" : "N");
            empresa.setInExibePesoProduto(sw_configuracoes_pedido_exibir_peso.isChecked() ? "S" : "N");
            empresa.setInExibeObservacaoInternaPedido(sw_configuracoes_pedido_exibir_observacao_interna.isChecked() ? "S" : "N");

            // When the company flag is "S", the employee flag keeps its stored value, so the
            // forced-on switch cannot turn a stored "N" into "S".
            if (!"S".equals(empresa.getInEnvioPedidoAutomatico())) {
                empresa.setInEnvioPedidoAutomaticoFuncionario(sw_configuracoes_pedido_enviar_pedido_automatico_funcionario.isChecked() ? "S" : "N");
            }

            // The toast below appears only if this update returns without throwing.
            empresaDAO.atualizarConfiguracoes(empresa);

            Toast.makeText(this, "Configurações Salvas com Sucesso", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            throw e;
        }
    }
}
