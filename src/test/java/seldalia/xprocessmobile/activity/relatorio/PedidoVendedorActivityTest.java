/*
 * Robolectric tests for the salesperson's orders report. It is reached by logging in, opening
 * Pedidos from the home drawer, then "Pedidos do vendedor" from that screen's drawer. Some tests
 * first build, close and sync one order for today through the app's DAOs. Searches go through the
 * two date dialogs and an optional client name. The tests then check the per-day rows, the grand
 * total and the detail screen for chosen orders. Rows are found by their shown date or order
 * number among the list's attached children, so only rows that are actually laid out can be found.
 */
package seldalia.xprocessmobile.activity.relatorio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.modalidade_pagamento.ModalidadePagamentoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Localizacao;
import seldalia.xprocessmobile.model.ModalidadePagamento;

import static org.junit.Assert.assertEquals;

/**
 * The salesperson's report: the seeded orders 900001 and 900002 (5 days ago), 900003 (12 days
 * ago) and one order sent today, searched through the date dialogs and opened day by day.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoVendedorActivityTest
{
	@Before
	public void preparar() throws Exception
	{
		// Each test starts from the state `Dispositivo.preparar` sets up, and then logs in on its
		// own.
		Dispositivo.preparar();
	}

	@Test
	public void listaOsPedidosPorDiaEAbreODetalheDeUmPedido() throws Exception
	{
		// With today's order sent, the list holds three days: 12 days ago, 5 days ago and today.
		Activity relatorio = abrirRelatorio(true);
		// Searches the last 30 days up to today, with no client filter.
		pesquisar(relatorio, 30, 0, "");

		RecyclerView dias = relatorio.findViewById(R.id.recyclePedidosVendedor);
		assertEquals(3, dias.getAdapter().getItemCount());
		// Five days ago has the two seeded orders 900001 and 900002.
		assertEquals("2 R$ 458,12", dia(dias, 5, R.id.txtQtdePedidos) + " " + dia(dias, 5, R.id.txtTotal));
		assertEquals("1 R$ 263,56", dia(dias, 0, R.id.txtQtdePedidos) + " " + dia(dias, 0, R.id.txtTotal));
		// The grand total sums all three days: 828,78 − 458,12 − 263,56 = 107,10 for the order
		// from 12 days ago.
		assertEquals("R$ 828,78", Dispositivo.textoPlano(relatorio, R.id.totalGeralValor));

		linhaDoDia(dias, 5).findViewById(R.id.ib_adapter_pedido_vendedor_detalhe).performClick();
		Activity detalhe = Dispositivo.proxima(relatorio);
		RecyclerView pedidos = detalhe.findViewById(R.id.recyclePedidosVendedorDetalhes);
		assertEquals(2, pedidos.getAdapter().getItemCount());

		abrirPedido(pedidos, "900002");
		assertEquals("Pedido 900002", Dispositivo.textoPlano(detalhe, R.id.txtPedidoSelecionado));
		assertEquals("PADARIA PAO QUENTE LTDA", Dispositivo.textoPlano(detalhe, R.id.textNmCliente));
		assertEquals("OLEO DE SOJA 900ML", Dispositivo.textoPlano(detalhe, R.id.txtDsProduto));
		assertEquals("R$ 44,50", Dispositivo.textoPlano(detalhe, R.id.txtTotalProdutos));
		assertEquals("EXPEDIÇÃO", Dispositivo.textoPlano(detalhe, R.id.textTipoEntrega));
		assertEquals("PAGO", Dispositivo.textoPlano(detalhe, R.id.in_pago_valor));
		assertEquals("1 DINHEIRO", Dispositivo.textoPlano(detalhe, R.id.id_modalidade_pagamento_valor) + " " + Dispositivo.textoPlano(detalhe, R.id.ds_modalidade_pagamento_valor));

		// The next order replaces the first one's client, products, deliveries and payments.
		abrirPedido(pedidos, "900001");
		assertEquals("MERCADO BOM PRECO LTDA", Dispositivo.textoPlano(detalhe, R.id.textNmCliente));
		assertEquals(2, ((RecyclerView) detalhe.findViewById(R.id.recycleProdutosPedidoVendedor)).getAdapter().getItemCount());
		assertEquals(2, ((RecyclerView) detalhe.findViewById(R.id.recycleEntregaPedidoVendedor)).getAdapter().getItemCount());
		assertEquals("R$ 413,62", Dispositivo.textoPlano(detalhe, R.id.txtTotalProdutos));
		assertEquals("AGUARDANDO PAGAMENTO", Dispositivo.textoPlano(detalhe, R.id.in_pago_valor));

		// Today's order has more product rows than a phone's screen holds: laid out at its size, each one is drawn.
		RuntimeEnvironment.setQualifiers("w411dp-h891dp");
		linhaDoDia(dias, 0).findViewById(R.id.ib_adapter_pedido_vendedor_detalhe).performClick();
		detalhe = Dispositivo.proxima(relatorio);
		// Reads the system number stored locally for the order sent in `abrirRelatorio`.
		abrirPedido(detalhe.findViewById(R.id.recyclePedidosVendedorDetalhes), Dispositivo.consultar("select nr_pedido_sistema from tb_pedido"));
		assertEquals(5, Dispositivo.linhasDispostas(detalhe, R.id.recycleProdutosPedidoVendedor));
	}

	@Test
	public void recusaPeriodoLongoAvisaPeriodoVazioEFiltraPeloCliente() throws Exception
	{
		Activity relatorio = abrirRelatorio(false);

		// A 200-day span exceeds the six-month limit, so the search is refused.
		pesquisar(relatorio, 200, 0, "");
		assertEquals("O período não pode ser maior que 6 meses", Dispositivo.mensagem());

		// Between 100 and 60 days ago no order exists, and the total resets to zero.
		pesquisar(relatorio, 100, 60, "");
		assertEquals("Nenhum pedido encontrado no período.", Dispositivo.mensagem());
		assertEquals("R$ 0,00", Dispositivo.textoPlano(relatorio, R.id.totalGeralValor));

		// The name filter leaves one day, holding only order 900001.
		pesquisar(relatorio, 30, 0, "mercado");
		RecyclerView dias = relatorio.findViewById(R.id.recyclePedidosVendedor);
		assertEquals(1, dias.getAdapter().getItemCount());
		assertEquals("R$ 413,62", Dispositivo.textoPlano(relatorio, R.id.totalGeralValor));
	}

	/** Logs in (full load), opens Pedidos from the Home drawer, sends one order if asked, then the drawer's "Pedidos do vendedor". */
	private static Activity abrirRelatorio(boolean enviarPedido) throws Exception
	{
		Activity home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_pedidos_new_home, 0);
		Activity telaPedidos = Dispositivo.proxima(home);
		// Today's order is sent from the Pedidos screen, before the report opens.
		if (enviarPedido)
		{
			enviarPedido(telaPedidos);
		}
		((NavigationView) telaPedidos.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pedidos_do_vendedor, 0);
		return Dispositivo.proxima(telaPedidos);
	}

	/** 4 of each of the company's five products (R$ 65,89) for CARLOS PEREIRA in DINHEIRO, built, closed and sent as the order screens do. */
	private static void enviarPedido(Activity tela) throws Exception
	{
		// The company travels to the Pedidos screen as the `EMPRESA` extra.
		Empresa empresa = (Empresa) tela.getIntent().getSerializableExtra("EMPRESA");
		SQLiteDatabase con = new ConnectBanco(tela).abrirConexao();
		Cliente cliente = new ClienteDAO(tela, empresa, con).obterCliente(local(con, "select id_entidade_local from tb_entidade where id_entidade = ?", 5003));
		// The client's first address becomes the delivery address.
		cliente.setIdEnderecoLocal((Integer) cliente.getIdEnderecos().get(0));
		// A fixed location with GPS on is stored both when the order is created and when it is
		// closed.
		Localizacao localizacao = new Localizacao();
		localizacao.setLatitude(-22.9056);
		localizacao.setLongitude(-47.0608);
		localizacao.setPrecisao(8f);
		localizacao.setGpsAtivo(true);

		PedidoDAO pedidoDAO = new PedidoDAO(tela, empresa, con);
		int idPedido = pedidoDAO.criarPedido(cliente, localizacao);
		ProdutoDAO produtoDAO = new ProdutoDAO(tela, empresa, con);
		// Products 1001 to 1005, four of each.
		for (int idProduto = 1001; idProduto <= 1005; idProduto++)
		{
			pedidoDAO.adicionarProduto(idPedido, 4, produtoDAO.obterProduto(
					local(con, "select id_produto_local from tb_produto where id_produto = ?", idProduto), cliente.getIdEntidadeLocal(), false, false), -1, 0, false);
		}
		ModalidadePagamento dinheiro = new ModalidadePagamentoDAO(tela, empresa, con).obterModalidadesPagamento(
				local(con, "select id_modalidade_pagamento_local from tb_modalidade_pagamento where id_modalidade_pagamento = ?", 1));
		// The payment equals the net order value, so the order is fully paid.
		dinheiro.setVlValor(pedidoDAO.obterValorPedidoLiquido(idPedido));
		pedidoDAO.adicionarModalidade(idPedido, dinheiro);
		pedidoDAO.fecharPedido(idPedido, "", "", "", localizacao);
		// Sends just this order to the stub server, so it shows up in the report as today's.
		new Pedidos(tela, empresa, con).sincronizarPedido(idPedido);
	}

	private static int local(SQLiteDatabase con, String sql, int id)
	{
		// Returns the first column of the first row, which is the local id mapped from the server
		// id.
		Cursor c = con.rawQuery(sql, new String[]{String.valueOf(id)});
		c.moveToFirst();
		int local = c.getInt(0);
		c.close();
		return local;
	}

	/** Picks both dates in their dialogs (days before today), types the client and taps "Pesquisar". */
	private static void pesquisar(Activity tela, int diasInicio, int diasFim, String cliente)
	{
		escolherData(tela, R.id.dataInicialText, diasInicio);
		// The end date opens from its image button, while the start date opens from its text
		// field.
		escolherData(tela, R.id.imageViewDataFinal, diasFim);
		Dispositivo.digitar(tela, R.id.inputNome, cliente);
		Dispositivo.clicar(tela, R.id.pesquisar);
	}

	private static void escolherData(Activity tela, int campo, int diasAtras)
	{
		Dispositivo.clicar(tela, campo);
		DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// `Calendar.add` rolls across month and year boundaries, so 5 days back from the 3rd lands
		// in the previous month.
		c.add(Calendar.DAY_OF_MONTH, -diasAtras);
		dialogo.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The report only sees the date once the dialog's positive button is pressed.
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dispositivo.esperar();
	}

	private static String dataDe(int diasAtras)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -diasAtras);
		// Must match the `dd/MM/yyyy` text the day rows show, or `linhaDoDia` finds nothing.
		return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
	}

	private static View linhaDoDia(RecyclerView dias, int diasAtras)
	{
		// Only attached children are searched, so a day row scrolled out of view counts as
		// missing.
		for (int i = 0; i < dias.getChildCount(); i++)
		{
			if (dataDe(diasAtras).equals(((TextView) dias.getChildAt(i).findViewById(R.id.txtDataPedidosVendedor)).getText().toString()))
			{
				return dias.getChildAt(i);
			}
		}
		throw new AssertionError("Dia " + dataDe(diasAtras) + " fora da lista");
	}

	private static String dia(RecyclerView dias, int diasAtras, int campo)
	{
		// Turns non-breaking spaces in the formatted currency into plain spaces, so values like
		// "R$ 458,12" compare equal.
		return ((TextView) linhaDoDia(dias, diasAtras).findViewById(campo)).getText().toString().replace('\u00a0', ' ');
	}

	/** Taps the detail button of the order with that number and lets the four downloads finish. */
	private static void abrirPedido(RecyclerView pedidos, String nrPedido)
	{
		for (int i = 0; i < pedidos.getChildCount(); i++)
		{
			if (nrPedido.equals(((TextView) pedidos.getChildAt(i).findViewById(R.id.txtNrPedido)).getText().toString()))
			{
				pedidos.getChildAt(i).findViewById(R.id.ibDetalhesPedido).performClick();
				// Waits for the detail downloads to finish before the test reads the detail
				// fields.
				Dispositivo.esperar();
				return;
			}
		}
		throw new AssertionError("Pedido " + nrPedido + " fora da lista");
	}
}
