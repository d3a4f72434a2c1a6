/*
 * Shows the details of one stored order, identified by the ID_PEDIDO intent extra and interpreted
 * with the Empresa settings passed as EMPRESA. onCreate first binds every view and opens a
 * database connection in declararVariaveis, then reads the extras, then calls alimentarDados.
 * alimentarDados loads the order, its customer and its address through DAOs that share that
 * connection, and fills the screen. Optional sections are hidden, re-anchored or removed from the
 * table depending on the order's data and the company flags. The connection is also handed to the
 * list adapters and is closed only in finish.
 */
package seldalia.xprocessmobile.activity.pedido.novo;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewInformacoesPedidoPagamento;
import seldalia.xprocessmobile.listas.AdapterRecyclerViewInformacoesPedidoProduto;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Endereco;
import seldalia.xprocessmobile.model.Pedido;
import seldalia.xprocessmobile.model.PedidoProduto;
import seldalia.xprocessmobile.util.Util;

public class InformacoesPedidoActivity extends AppCompatActivity {

    /**
     * Company settings from the EMPRESA extra. It is passed to every DAO and adapter here, and its
     * "S" flags decide whether IPI is added to the total and whether weight is shown.
     */
    private Empresa empresa;
    /**
     * Opened at the end of declararVariaveis and shared by the three DAOs and the list adapters.
     * It is left open after loading because the adapters hold it, and finish closes it.
     */
    private SQLiteDatabase con;
    private ConnectBanco connectBanco;
    /**
     * Order id from the ID_PEDIDO extra. It is 0, the int default, when the extra is absent.
     */
    private int id_pedido;

    /**
     * Scrolled back to the top once all sections are filled.
     */
    private ScrollView scrollViewInformacoesPedido;

    //Views Cabeçalho
    private TextView tv_informacoes_pedido_numero_pedido, tv_informacoes_pedido_numero_pedido_externo, tv_informacoes_pedido_registro, tv_informacoes_pedido_status,
            tv_informacoes_pedido_valor_pedido_texto, tv_informacoes_pedido_valor_pedido, tv_informacoes_pedido_prev_entrega_texto, tv_informacoes_pedido_prev_entrega;

    //Views Corpo
    private TextView tv_informacoes_pedido_email_enviado_texto, tv_informacoes_pedido_email_enviado, tv_informacoes_pedido_observacao_interna_texto, tv_informacoes_pedido_observacao_interna, tv_informacoes_pedido_observacao_texto, tv_informacoes_pedido_observacao, tv_informacoes_pedido_peso_texto, tv_informacoes_pedido_peso;
    private TextView tv_informacoes_pedido_cliente, tv_informacoes_pedido_cliente_fantasia;
    private TextView tv_informacoes_pedido_endereco, tv_informacoes_pedido_endereco_complemento, tv_informacoes_pedido_endereco_bairro, tv_informacoes_pedido_endereco_rota, tv_informacoes_pedido_endereco_municipio;
    private TextView tv_informacoes_pedido_endereco_cep;

    private RecyclerView rv_informacao_pedido_produto_produto, rv_informacao_pedido_produto_forma_pagamento;
    /**
     * Rows of the products and payment sections, removed from tl_informacoes_pedido when the order
     * has no items for them, so they take no space.
     */
    private TableRow tr_informacoes_pedido_pedido_produto, tr_informacoes_pedido_pedido_produto_produto;
    private TableRow tr_informacoes_pedido_forma_pagamento, tr_informacoes_pedido_forma_pagamento_modalidades;
    private TableLayout tl_informacoes_pedido;

    private TextView tv_informacoes_pedido_numero_pedido_complementar;
    private RecyclerView rv_informacao_pedido_complementar_produto;
    /**
     * Rows of the complementary-order section, removed when the order has no complementary number.
     */
    private TableRow tr_informacoes_pedido_pedido_complementar, tr_informacoes_pedido_pedido_complementar_numero_pedido, tr_informacoes_pedido_pedido_complementar_pedido_produto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before declararVariaveis looks up any view by id.
        setContentView(R.layout.activity_informacoes_pedido);

        // Same animation pair that finish applies again on leaving.
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        // Keeps the display on for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views and the connection must exist before alimentarDados runs. A failure here is only
        // shown as an alert, and creation continues.
        try {
            declararVariaveis();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }

        Bundle extras = getIntent().getExtras();

        // If EMPRESA is missing, empresa stays null.
        if (extras.containsKey("EMPRESA")) {
            try {
                this.empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // If ID_PEDIDO is missing, id_pedido keeps its default of 0.
        if (extras.containsKey("ID_PEDIDO")) {
            try {
                this.id_pedido = extras.getInt("ID_PEDIDO");
            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        }

        // The alert does not stop creation, so alimentarDados still runs and asks the DAO for
        // order 0.
        if (id_pedido == 0) {
            Util.alerta(this, "Não consegui localizar o pedido, tente novamente", true);
        }

        try {
            alimentarDados();
        } catch (Exception e) {
            e.printStackTrace();
            Util.alerta(this, e.getMessage(), true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_informacoes_pedido, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home/up arrow is handled here; it closes the screen through finish so the
        // connection is released.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        // con is null when declararVariaveis failed before opening it. connectBanco is created
        // just before con is assigned, so it is set whenever con is.
        if (con != null)
            connectBanco.fecharConexao(con);

        super.finish();
    }

    /**
     * Binds every view field and gives each of the three lists a vertical LinearLayoutManager. The
     * connection is opened last, so a failed lookup before it leaves con null. Any exception is
     * rethrown to onCreate, which shows it as an alert.
     */
    private void declararVariaveis() throws Exception {
        try {
            this.tv_informacoes_pedido_numero_pedido = (TextView) findViewById(R.id.tv_informacoes_pedido_numero_pedido);
            this.tv_informacoes_pedido_numero_pedido_externo = (TextView) findViewById(R.id.tv_informacoes_pedido_numero_pedido_externo);
            this.tv_informacoes_pedido_registro = (TextView) findViewById(R.id.tv_informacoes_pedido_registro);
            this.tv_informacoes_pedido_status = (TextView) findViewById(R.id.tv_informacoes_pedido_status);
            this.tv_informacoes_pedido_valor_pedido_texto = (TextView) findViewById(R.id.tv_informacoes_pedido_valor_pedido_texto);
            this.tv_informacoes_pedido_valor_pedido = (TextView) findViewById(R.id.tv_informacoes_pedido_valor_pedido);
            this.tv_informacoes_pedido_prev_entrega_texto = (TextView) findViewById(R.id.tv_informacoes_pedido_prev_entrega_texto);
            this.tv_informacoes_pedido_prev_entrega = (TextView) findViewById(R.id.tv_informacoes_pedido_prev_entrega);
            this.tv_informacoes_pedido_cliente = (TextView) findViewById(R.id.tv_informacoes_pedido_cliente);
            this.tv_informacoes_pedido_cliente_fantasia = (TextView) findViewById(R.id.tv_informacoes_pedido_cliente_fantasia);
            this.tv_informacoes_pedido_endereco = (TextView) findViewById(R.id.tv_informacoes_pedido_endereco);
            this.tv_informacoes_pedido_endereco_complemento = (TextView) findViewById(R.id.tv_informacoes_pedido_endereco_complemento);
            this.tv_informacoes_pedido_endereco_bairro = (TextView) findViewById(R.id.tv_informacoes_pedido_endereco_bairro);
            this.tv_informacoes_pedido_endereco_rota = (TextView) findViewById(R.id.tv_informacoes_pedido_endereco_rota);
            this.tv_informacoes_pedido_endereco_municipio = (TextView) findViewById(R.id.tv_informacoes_pedido_endereco_municipio);
            this.tv_informacoes_pedido_endereco_cep = (TextView) findViewById(R.id.tv_informacoes_pedido_endereco_cep);
            this.tv_informacoes_pedido_observacao_texto = (TextView) findViewById(R.id.tv_informacoes_pedido_observacao_texto);
            this.tv_informacoes_pedido_observacao = (TextView) findViewById(R.id.tv_informacoes_pedido_observacao);
            this.tv_informacoes_pedido_peso_texto = (TextView) findViewById(R.id.tv_informacoes_pedido_peso_texto);
            this.tv_informacoes_pedido_peso = (TextView) findViewById(R.id.tv_informacoes_pedido_peso);
            this.tv_informacoes_pedido_email_enviado_texto = (TextView) findViewById(R.id.tv_informacoes_pedido_email_enviado_texto);
            this.tv_informacoes_pedido_email_enviado = (TextView) findViewById(R.id.tv_informacoes_pedido_email_enviado);
            this.tv_informacoes_pedido_observacao_interna_texto = (TextView) findViewById(R.id.tv_informacoes_pedido_observacao_interna_texto);
            this.tv_informacoes_pedido_observacao_interna = (TextView) findViewById(R.id.tv_informacoes_pedido_observacao_interna);
            this.rv_informacao_pedido_produto_produto = (RecyclerView) findViewById(R.id.rv_informacao_pedido_produto_produto);
            // Tells the RecyclerView its size does not depend on adapter contents.
            rv_informacao_pedido_produto_produto.setHasFixedSize(true);
            // Only the product list turns off nested scrolling, so it moves together with the
            // enclosing ScrollView instead of scrolling on its own.
            this.rv_informacao_pedido_produto_produto.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManagerPedidoProduto = new LinearLayoutManager(this);
            layoutManagerPedidoProduto.setOrientation(LinearLayoutManager.VERTICAL);
            this.rv_informacao_pedido_produto_produto.setLayoutManager(layoutManagerPedidoProduto);
            this.rv_informacao_pedido_produto_forma_pagamento = (RecyclerView) findViewById(R.id.rv_informacao_pedido_produto_forma_pagamento);
            rv_informacao_pedido_produto_forma_pagamento.setHasFixedSize(true);
            LinearLayoutManager layoutManagerPagamentoPedidoProduto = new LinearLayoutManager(this);
            layoutManagerPagamentoPedidoProduto.setOrientation(LinearLayoutManager.VERTICAL);
            this.rv_informacao_pedido_produto_forma_pagamento.setLayoutManager(layoutManagerPagamentoPedidoProduto);

            this.tv_informacoes_pedido_numero_pedido_complementar = (TextView) findViewById(R.id.tv_informacoes_pedido_numero_pedido_complementar);
            this.rv_informacao_pedido_complementar_produto = (RecyclerView) findViewById(R.id.rv_informacao_pedido_complementar_produto);
            rv_informacao_pedido_complementar_produto.setHasFixedSize(true);
            LinearLayoutManager layoutManagerPedidoComplementarProduto = new LinearLayoutManager(this);
            layoutManagerPedidoComplementarProduto.setOrientation(LinearLayoutManager.VERTICAL);
            this.rv_informacao_pedido_complementar_produto.setLayoutManager(layoutManagerPedidoComplementarProduto);

            this.tr_informacoes_pedido_pedido_complementar = (TableRow) findViewById(R.id.tr_informacoes_pedido_pedido_complementar);
            this.tr_informacoes_pedido_pedido_complementar_numero_pedido = (TableRow) findViewById(R.id.tr_informacoes_pedido_pedido_complementar_numero_pedido);
            this.tr_informacoes_pedido_pedido_complementar_pedido_produto = (TableRow) findViewById(R.id.tr_informacoes_pedido_pedido_complementar_pedido_produto);

            this.tr_informacoes_pedido_pedido_produto = (TableRow) findViewById(R.id.tr_informacoes_pedido_pedido_produto);
            this.tr_informacoes_pedido_pedido_produto_produto = (TableRow) findViewById(R.id.tr_informacoes_pedido_pedido_produto_produto);
            this.tr_informacoes_pedido_forma_pagamento = (TableRow) findViewById(R.id.tr_informacoes_pedido_forma_pagamento);
            this.tr_informacoes_pedido_forma_pagamento_modalidades = (TableRow) findViewById(R.id.tr_informacoes_pedido_forma_pagamento_modalidades);
            this.tl_informacoes_pedido = (TableLayout) findViewById(R.id.tl_informacoes_pedido);
            this.scrollViewInformacoesPedido = (ScrollView) findViewById(R.id.scrollViewInformacoesPedido);

            // Must come after the views are bound and before alimentarDados, which passes con to
            // every DAO and adapter.
            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Loads the order, then the customer and address from the order's local ids, and writes them
     * into the views from top to bottom. The inner try catches any Exception and shows it as an
     * alert, so sections filled before the failure stay on screen. The outer catch only rethrows;
     * what it passes on are Errors, which onCreate's catch(Exception) does not intercept either.
     */
    private void alimentarDados() throws Exception {
        try {
            try {
                PedidoDAO pedidoDao = new PedidoDAO(this, empresa, con);
                ClienteDAO clienteDao = new ClienteDAO(this, empresa, con);
                EnderecoDAO enderecoDao = new EnderecoDAO(this, empresa, con);

                // Returns the order with its product and payment lists. Those lists are checked
                // for null or empty further down.
                Pedido pedido = pedidoDao.obterPedido(id_pedido);

                // A flag counts as on only when it equals "S". A null flag is off, because
                // "S".equals(null) is false.
                boolean inConsiderarIpiBaseCalculoIcms = "S".equals(empresa.getInConsiderarIpiBaseCalculoIcms());
                boolean inExibirIpiVenda = "S".equals(empresa.getInExibirIpiVenda());
                double vlIpiTotal = 0d;

                // IPI is queried only when either flag is on. Otherwise it stays 0 and adds
                // nothing to the total.
                if (inConsiderarIpiBaseCalculoIcms || inExibirIpiVenda)
                    vlIpiTotal = pedidoDao.obterValorIpi(id_pedido);

                tv_informacoes_pedido_numero_pedido.setText("Nº " + pedido.getIdPedido());
                // Keeps the first 16 characters of the stored registration value. A shorter string
                // throws StringIndexOutOfBoundsException, which the inner catch turns into an
                // alert.
                tv_informacoes_pedido_registro.setText(pedido.getDtRegistro().substring(0, 16));
                tv_informacoes_pedido_status.setText(pedido.getInStatus());
                // Shown total = net value + ICMS substitution + IPI. With net 100.00, substitution
                // 5.00 and both flags off, it is 105.00. With one flag on and an IPI total of
                // 10.00, it is 115.00.
                tv_informacoes_pedido_valor_pedido.setText(Util.formatarDinheiro(pedidoDao.obterValorPedidoLiquido(pedido.getIdPedido()) + pedido.getVlIcmsSubst() + vlIpiTotal));
                tv_informacoes_pedido_prev_entrega.setText(pedido.getDtPrevisaoEntrega());
                // A positive system number means the order has an external number and a
                // synchronization time. Both are shown, and the text is anchored below the local
                // number.
                if (pedido.getNrPedidoSistema() > 0) {
                    tv_informacoes_pedido_numero_pedido_externo.setText("Ped. X2 Nº " + pedido.getNrPedidoSistema() + "\nSincronizado em " + pedido.getDtSincronizado().substring(0, 16));

                    RelativeLayout.LayoutParams rLParams = (RelativeLayout.LayoutParams) tv_informacoes_pedido_numero_pedido_externo.getLayoutParams();
                    rLParams.addRule(RelativeLayout.BELOW, R.id.tv_informacoes_pedido_numero_pedido);
                    tv_informacoes_pedido_numero_pedido_externo.setLayoutParams(rLParams);
                } else {
                    // INVISIBLE hides the text but keeps its space in the layout, unlike
                    // removeView used for the table rows below.
                    tv_informacoes_pedido_numero_pedido_externo.setVisibility(View.INVISIBLE);
                }

                // trim() makes a whitespace-only note count as empty.
                if (!pedido.getDsObservacao().trim().isEmpty())
                    this.tv_informacoes_pedido_observacao.setText(pedido.getDsObservacao());
                else {
                    this.tv_informacoes_pedido_observacao_texto.setVisibility(View.INVISIBLE);
                    this.tv_informacoes_pedido_observacao.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams rLParams = (RelativeLayout.LayoutParams) tv_informacoes_pedido_observacao_texto.getLayoutParams();
                    rLParams.addRule(RelativeLayout.BELOW);
                    tv_informacoes_pedido_observacao_texto.setLayoutParams(rLParams);
                }

                // Weight is hidden first and shown again only when the company flag
                // InExibePesoProduto is "S". Any other value leaves it hidden.
                this.tv_informacoes_pedido_peso_texto.setVisibility(View.INVISIBLE);
                this.tv_informacoes_pedido_peso.setVisibility(View.INVISIBLE);

                if ("S".equals(empresa.getInExibePesoProduto())) {
                    // Formatted with 3 decimal places and a " KG" suffix.
                    tv_informacoes_pedido_peso.setText(Util.formatarNumero(pedido.getVlPeso(), 3) + " KG");

                    this.tv_informacoes_pedido_peso_texto.setVisibility(View.VISIBLE);
                    this.tv_informacoes_pedido_peso.setVisibility(View.VISIBLE);
                }

                // Same pattern as weight: hide first, then show only when the order has a
                // non-blank email.
                this.tv_informacoes_pedido_email_enviado_texto.setVisibility(View.INVISIBLE);
                this.tv_informacoes_pedido_email_enviado.setVisibility(View.INVISIBLE);
                if (!pedido.getDsEmail().trim().isEmpty()) {
                    this.tv_informacoes_pedido_email_enviado.setText(pedido.getDsEmail());

                    this.tv_informacoes_pedido_email_enviado_texto.setVisibility(View.VISIBLE);
                    this.tv_informacoes_pedido_email_enviado.setVisibility(View.VISIBLE);
                } else {
                    // With no email shown, the email label is re-anchored below the registration
                    // view.
                    RelativeLayout.LayoutParams rLParams = (RelativeLayout.LayoutParams) tv_informacoes_pedido_email_enviado_texto.getLayoutParams();
                    rLParams.addRule(RelativeLayout.BELOW, R.id.tv_informacoes_pedido_registro);
                    tv_informacoes_pedido_email_enviado_texto.setLayoutParams(rLParams);
                }

                this.tv_informacoes_pedido_observacao_interna_texto.setVisibility(View.INVISIBLE);
                this.tv_informacoes_pedido_observacao_interna.setVisibility(View.INVISIBLE);
                // Internal note follows the same hide-then-show pattern as the email.
                if (!pedido.getDsObservacaoInterna().trim().isEmpty()) {
                    this.tv_informacoes_pedido_observacao_interna.setText(pedido.getDsObservacaoInterna());

                    this.tv_informacoes_pedido_observacao_interna_texto.setVisibility(View.VISIBLE);
                    this.tv_informacoes_pedido_observacao_interna.setVisibility(View.VISIBLE);
                } else {
                    // The anchor for the empty internal note depends on the email. If an email is
                    // shown, the note goes below the value view; otherwise it goes below the
                    // registration view.
                    RelativeLayout.LayoutParams rLParams = (RelativeLayout.LayoutParams) tv_informacoes_pedido_observacao_interna_texto.getLayoutParams();
                    if (!pedido.getDsEmail().trim().isEmpty())
                        rLParams.addRule(RelativeLayout.BELOW, R.id.tv_informacoes_pedido_valor_pedido);
                    else
                        rLParams.addRule(RelativeLayout.BELOW, R.id.tv_informacoes_pedido_registro);
                    tv_informacoes_pedido_observacao_interna_texto.setLayoutParams(rLParams);
                }

                // Customer and address are found by the order's local ids, not by ids from the
                // external system.
                Cliente cliente = clienteDao.obterCliente(pedido.getIdEntidadeLocal());
                tv_informacoes_pedido_cliente.setText(cliente.getNmEntidade());
                // Only the trade name here and the address complement below go through
                // Util.ifNull. The other fields are set as returned.
                tv_informacoes_pedido_cliente_fantasia.setText(Util.ifNull(cliente.getNmFantasia()));

                Endereco endereco = enderecoDao.obterEndereco(pedido.getIdEnderecoLocal());
                tv_informacoes_pedido_endereco.setText(endereco.getDsEndereco());
                tv_informacoes_pedido_endereco_complemento.setText(Util.ifNull(endereco.getDsComplemento()));
                tv_informacoes_pedido_endereco_bairro.setText(endereco.getDsBairro());
                // Rota is read through the address, so the address must carry a Rota object for
                // this line to succeed.
                tv_informacoes_pedido_endereco_rota.setText(endereco.getRota().getDsRota());
                // Shown as municipality and state joined by "/".
                tv_informacoes_pedido_endereco_municipio.setText(endereco.getDsMunicipio() + "/" + endereco.getCdUf());
                tv_informacoes_pedido_endereco_cep.setText(endereco.getNrCep());

                // Product list: null or empty removes both product rows from the table instead of
                // showing an empty list.
                if (pedido.getPedidoProdutos() != null && pedido.getPedidoProdutos().size() > 0) {
                    // The final false argument marks this as the main-order list; the
                    // complementary list below passes true.
                    AdapterRecyclerViewInformacoesPedidoProduto adapterRecyclerViewInformacoesPedidoProduto = new AdapterRecyclerViewInformacoesPedidoProduto(this, pedido.getPedidoProdutos(), empresa, con, false);
                    rv_informacao_pedido_produto_produto.setAdapter(adapterRecyclerViewInformacoesPedidoProduto);
                } else {
                    tl_informacoes_pedido.removeView(tr_informacoes_pedido_pedido_produto);
                    tl_informacoes_pedido.removeView(tr_informacoes_pedido_pedido_produto_produto);
                }

                // Payment list follows the same rule: null or empty removes its two rows.
                if (pedido.getModalidadePagamentos() != null && pedido.getModalidadePagamentos().size() > 0) {
                    AdapterRecyclerViewInformacoesPedidoPagamento adapterRecyclerViewInformacoesPedidoPagamento = new AdapterRecyclerViewInformacoesPedidoPagamento(this, pedido.getModalidadePagamentos(), empresa, con);
                    rv_informacao_pedido_produto_forma_pagamento.setAdapter(adapterRecyclerViewInformacoesPedidoPagamento);

                } else {
                    tl_informacoes_pedido.removeView(tr_informacoes_pedido_forma_pagamento);
                    tl_informacoes_pedido.removeView(tr_informacoes_pedido_forma_pagamento_modalidades);
                }

                // A positive complementary number shows that section. Otherwise all three of its
                // rows are removed.
                if (pedido.getNrPedidoComplementarSistema() > 0) {

                    this.tv_informacoes_pedido_numero_pedido_complementar.setText("Nº " + pedido.getNrPedidoComplementarSistema());

                    // The complementary items come from a separate DAO query with true, not from
                    // pedido.getPedidoProdutos().
                    ArrayList<PedidoProduto> listPedidoProduto = pedidoDao.obterProdutosPedido(pedido.getIdPedido(), true);

                    AdapterRecyclerViewInformacoesPedidoProduto adapterRecyclerViewInformacoesPedidoProduto = new AdapterRecyclerViewInformacoesPedidoProduto(this, listPedidoProduto, empresa, con, true);
                    rv_informacao_pedido_complementar_produto.setAdapter(adapterRecyclerViewInformacoesPedidoProduto);

                } else {
                    tl_informacoes_pedido.removeView(tr_informacoes_pedido_pedido_complementar);
                    tl_informacoes_pedido.removeView(tr_informacoes_pedido_pedido_complementar_numero_pedido);
                    tl_informacoes_pedido.removeView(tr_informacoes_pedido_pedido_complementar_pedido_produto);
                }

                // Rows may have been removed and texts changed after the first layout, so the
                // scroll is returned to the top.
                scrollViewInformacoesPedido.smoothScrollTo(0, 0);

            } catch (Exception e) {
                e.printStackTrace();
                Util.alerta(this, e.getMessage(), true);
            }
        } catch (Throwable e) {
            throw e;
        }
    }
}
