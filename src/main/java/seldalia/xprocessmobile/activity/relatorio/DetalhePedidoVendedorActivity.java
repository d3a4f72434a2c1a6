/*
 * Shows one day's orders and, when a row is chosen, fetches that order's detail from the server
 * into local tables and shows it. onCreate reads the company and day from the intent, opens one
 * SQLite connection and fills the list. The connection is shared by PedidoDAO, which reads the
 * tables, and by Pedidos, which writes the downloaded rows, and finish() closes it. Choosing a row
 * runs onItemCliked, which clears the four detail tables, downloads into them and then lets
 * alimentarDetalhe read them back.
 */
package seldalia.xprocessmobile.activity.relatorio;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.interfaces.SelectPedidosVendedorDetalhesListener;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.integracao.model.PedidoVendedor;
import seldalia.xprocessmobile.listas.AdapterClientePedidoVendedor;
import seldalia.xprocessmobile.listas.AdapterPedidoVendedorEntrega;
import seldalia.xprocessmobile.listas.AdapterPedidoVendedorPagamento;
import seldalia.xprocessmobile.listas.AdapterPedidosVendedorDetalhes;
import seldalia.xprocessmobile.listas.AdapterProdutosPedidosVendedor;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.util.Util;
import seldalia.xprocessmobile.util.VerificaConexao;

/**
 * Activity listing the seller's orders of one day, already downloaded into tb_pedidos_vendedor by
 * PedidoVendedorActivity. Choosing an order downloads its client, products, deliveries and
 * payments and shows them below the list.
 */
public class DetalhePedidoVendedorActivity extends AppCompatActivity implements SelectPedidosVendedorDetalhesListener {

    /**
     * The main list holds the day's orders; the other four show the chosen order's client,
     * products, deliveries and payments.
     */
    private RecyclerView recyclerView, recyclerViewCliente, recyclerViewProdutos, recyclerViewEntrega, recyclerViewPagamento;
    private ScrollView scrollView;
    private LinearLayout layoutDetalhePedido;
    private TextView txtPedidoSelecionado, txtTotalProdutos;

    /**
     * Stays null if the extra is missing or its cast fails, and is then passed as null to
     * PedidoDAO and Pedidos.
     */
    private Empresa empresa = null;
    private String dataVendas;

    /**
     * Opened in declararVariaveis and closed only in finish(), so it stays open for the activity's
     * whole life.
     */
    private ConnectBanco connectBanco;
    private SQLiteDatabase con;
    private PedidoDAO pedidoDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalhe_pedido_vendedor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because the toolbar was just installed as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent().getExtras().containsKey("EMPRESA")) {
            try {
                this.empresa = (Empresa) getIntent().getSerializableExtra("EMPRESA");
            } catch (Exception erro) {
                erro.printStackTrace();
                Util.alerta(DetalhePedidoVendedorActivity.this, erro.getMessage(), true);
            }
        }

        // The day is the raw dt_registro text of tb_pedidos_vendedor; "" would list every order.
        dataVendas = getIntent().getExtras().getString("DATA_VENDAS", "");
        setTitle("Pedidos de " + dataVendas);

        try {
            // declararVariaveis must run first, since it creates pedidoDAO and finds recyclerView,
            // which alimentarLista uses.
            declararVariaveis();
            alimentarLista();
        } catch (Exception erro) {
            erro.printStackTrace();
            Util.alerta(DetalhePedidoVendedorActivity.this, erro.getMessage(), false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through finish(), so the connection is closed as well.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        overridePendingTransition(R.anim.chamada_tela_in, R.anim.chamada_tela_out);

        // con is null if declararVariaveis failed before opening it, and the guard skips the close
        // in that case.
        if (con != null)
            connectBanco.fecharConexao(con);

        super.finish();
    }

    private void declararVariaveis() throws Exception {
        try {
            connectBanco = new ConnectBanco(this);
            con = connectBanco.abrirConexao();
            // The DAO gets the same connection that the downloads in onItemCliked write through,
            // so it reads their rows directly.
            this.pedidoDAO = new PedidoDAO(this, empresa, con);

            // Every list has its LinearLayoutManager set in the layout.
            recyclerView = findViewById(R.id.recyclePedidosVendedorDetalhes);
            recyclerViewCliente = findViewById(R.id.recycleClientePedidoVendedor);
            recyclerViewProdutos = findViewById(R.id.recycleProdutosPedidoVendedor);
            recyclerViewEntrega = findViewById(R.id.recycleEntregaPedidoVendedor);
            recyclerViewPagamento = findViewById(R.id.recyclePagamentoPedidoVendedor);

            scrollView = findViewById(R.id.scrollViewDetalhePedidoVendedor);
            layoutDetalhePedido = findViewById(R.id.layoutDetalhePedidoVendedor);
            txtPedidoSelecionado = findViewById(R.id.txtPedidoSelecionado);
            txtTotalProdutos = findViewById(R.id.txtTotalProdutos);

        } catch (Exception erro) {
            // Rethrown as is, so the catch in onCreate shows the message.
            throw erro;
        }
    }

    private void alimentarLista() throws Exception {
        try {
            // The activity is passed in as the SelectPedidosVendedorDetalhesListener, which ties
            // the list's rows to onItemCliked.
            recyclerView.setAdapter(new AdapterPedidosVendedorDetalhes(this, pedidoDAO.buscarPedidosVendedor(dataVendas), this));
        } catch (Exception erro) {
            throw erro;
        }
    }

    @Override
    public void onItemCliked(PedidoVendedor pedidoVendedor) {
        try {
            // The previous order's detail is hidden until the new one has been loaded.
            layoutDetalhePedido.setVisibility(View.GONE);

            // Without a network nothing is cleared or fetched, and the detail stays hidden after
            // the alert.
            if (new VerificaConexao(this).existeConexao()) {
                // The downloads keep the previous order's rows when they come back empty, so the
                // four tables are cleared first.
                for (String tabela : new String[]{"tb_produto_pedido_vendedor", "tb_cliente_pedido_vendedor", "tb_entrega_pedido_vendedor", "tb_pagamento_pedido_vendedor"})
                    con.delete(tabela, null, null);

                Pedidos pedidos = new Pedidos(DetalhePedidoVendedorActivity.this, empresa, con);
                // Products, deliveries and payments are fetched by the order id, while the client
                // is fetched by the order's client entity id.
                pedidos.obterProdutosPedidoDoVendedor(pedidoVendedor.getId_pedido());
                pedidos.obterClientePedidoDoVendedor(pedidoVendedor.getId_entidade_cliente());
                pedidos.obterEntregaPedidoDoVendedor(pedidoVendedor.getId_pedido());
                pedidos.obterPagamentoPedidoDoVendedor(pedidoVendedor.getId_pedido());

                // Reached only if every download returned without throwing. Otherwise the catch
                // shows the error and the detail stays hidden.
                alimentarDetalhe(pedidoVendedor);
            } else {
                Util.alerta(DetalhePedidoVendedorActivity.this, "Sem conexão com a internet, tente novamente quando estiver conectado.", false);
            }
        } catch (Exception erro) {
            erro.printStackTrace();
            Util.alerta(DetalhePedidoVendedorActivity.this, erro.getMessage(), false);
        }
    }

    private void alimentarDetalhe(PedidoVendedor pedidoVendedor) throws Exception {
        try {
            // The DAO reads below take no order id, so they rely on the tables holding only this
            // order's rows, which the deletes in onItemCliked ensure.
            txtPedidoSelecionado.setText("Pedido " + pedidoVendedor.getNr_pedido());
            recyclerViewCliente.setAdapter(new AdapterClientePedidoVendedor(this, pedidoDAO.buscarClientePedidoVendedor()));
            recyclerViewProdutos.setAdapter(new AdapterProdutosPedidosVendedor(this, pedidoDAO.buscarProdutoPedidoVendedor()));
            // The total comes from the DAO over the stored product rows and is formatted as money.
            txtTotalProdutos.setText(Util.formatarDinheiro(pedidoDAO.obterTotalDoPedido()));
            recyclerViewEntrega.setAdapter(new AdapterPedidoVendedorEntrega(this, pedidoDAO.buscarPedidoVendedorEntrega()));
            recyclerViewPagamento.setAdapter(new AdapterPedidoVendedorPagamento(this, pedidoDAO.buscarPagamentoVendedorEntrega()));

            // Made visible before the scroll is posted, because a GONE view is not laid out and
            // its top would not mark its place.
            layoutDetalhePedido.setVisibility(View.VISIBLE);
            // The detail sits below the day's list, so the screen scrolls down to it.
            scrollView.post(() -> scrollView.smoothScrollTo(0, layoutDetalhePedido.getTop()));
        } catch (Exception erro) {
            throw erro;
        }
    }
}
