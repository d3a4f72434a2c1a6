/*
 * Checks the orders list screen against orders that are written straight into the device database
 * and then listed, filtered, synced, copied, renegotiated and cancelled through the list's rows
 * and drawer. Each test first builds its orders with tomarPedido (and, once, a client with
 * clienteNovo), then calls abrirPedidos again so a fresh list screen is started from Home, and
 * taps the search button to fill it. Results are read back from row texts, toasts, dialogs and
 * direct queries. Work that the screen leaves to background threads is awaited by polling the
 * database and the notification manager before the test moves on or ends.
 */
package seldalia.xprocessmobile.activity.pedido.novo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.relatorio.PedidoVendedorActivity;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.endereco.EnderecoDAO;
import seldalia.xprocessmobile.dao.modalidade_pagamento.ModalidadePagamentoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.Endereco;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import stub.ServidorStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The orders list from Home's drawer "Pedidos". The orders are taken on the device through the
 * PedidoDAO methods the order screens call (criarPedido, adicionarProduto, adicionarModalidade,
 * fecharPedido), and a new client through the DAOs of the client screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidosNewActivityTest
{
	/**
	 * The screen reached after login; the orders list is always started from it.
	 */
	private Activity home;
	/**
	 * Replaced by every abrirPedidos call, so row lookups and clicks after that call go to the
	 * newest list screen.
	 */
	private PedidosNewActivity tela;
	/**
	 * Read from the list screen's intent and passed to every DAO built in the helpers.
	 */
	private Empresa empresa;
	/**
	 * One connection shared by every DAO the helpers create during a test.
	 */
	private SQLiteDatabase con;

	@Before
	public void preparar() throws Exception
	{
		// The order matters: the list screen must exist before the company is read from its
		// intent, and both must exist before any DAO is built.
		Dispositivo.preparar();
		home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		abrirPedidos();
		empresa = (Empresa) tela.getIntent().getSerializableExtra("EMPRESA");
		con = new ConnectBanco(RuntimeEnvironment.getApplication()).abrirConexao();
	}

	@Test
	public void filtraOsPedidosESincronizaTodosComOClienteNovo() throws Exception
	{
		// Client 5001, 10 of product 1001 at the table price with 2% off, paid with method 1. At
		// 25,90 the line is 259,00 less 5,18, which is the 253,82 the row shows.
		int mercado = tomarPedido(idLocal(5001), 1001, 10, -1, 2, 1);
		int jose = tomarPedido(clienteNovo(), 1003, 5, -1, 0, 4);
		abrirPedidos();
		Dispositivo.clicar(tela, R.id.bt_pesquisa_pedido_venda_new);
		// Both orders show only after the search button is tapped on the new screen.
		assertEquals(2, lista().getAdapter().getItemCount());
		View linha = linha(1);
		assertEquals("MERCADO BOM PRECO LTDA", texto(linha, R.id.tv_adapter_pedido_cliente));
		// The row shows the registration time as day/month/year hour:minute, so the expected text
		// is built from the stored value in the same format.
		assertEquals(Dispositivo.consultar("select strftime('%d/%m/%Y %H:%M', dt_registro) from tb_pedido where id_pedido = " + mercado), texto(linha, R.id.tv_adapter_pedido_registro));
		assertEquals("R$\u00a0253,82", texto(linha, R.id.tv_adapter_pedido_valor_pedido));
		assertEquals("AGUARDANDO SINCRONIZAÇÃO", texto(linha, R.id.tv_adapter_pedido_status));

		// No order has the Cancelado status yet, so the list empties and the toast says so.
		selecionarStatus("Cancelado");
		assertEquals(0, lista().getAdapter().getItemCount());
		assertEquals("Nenhum pedido encontrado.", ShadowToast.getTextOfLatestToast());
		selecionarStatus("Todos");
		Dispositivo.digitar(tela, R.id.txt_pesquisa_pedido_new, "JOSE");
		Dispositivo.clicar(tela, R.id.bt_pesquisa_pedido_venda_new);
		assertEquals(1, lista().getAdapter().getItemCount());
		assertEquals("JOSE NOVO", texto(linha(0), R.id.tv_adapter_pedido_cliente));

		// The search text is cleared so the later search at the end of the test lists both orders
		// again.
		Dispositivo.digitar(tela, R.id.txt_pesquisa_pedido_new, "");
		sincronizarPedidos();
		assertEquals("Pedidos sincronizados com sucesso.", Dispositivo.mensagem());
		// The client made on the device must have been sent too, which gives it a positive server
		// id and marks it as synced.
		assertTrue(Integer.parseInt(Dispositivo.consultar("select id_entidade from tb_entidade where nm_entidade = 'JOSE NOVO' and in_sicronizado = 'S'")) > 0);
		String nrMercado = Dispositivo.consultar("select nr_pedido_sistema from tb_pedido where id_pedido = " + mercado);
		String nrJose = Dispositivo.consultar("select nr_pedido_sistema from tb_pedido where id_pedido = " + jose);
		assertEquals("Ped. X2 Nº " + nrMercado, texto(linha(1), R.id.tv_adapter_pedido_numero_pedido_x2));
		assertEquals("SINCRONIZADO", texto(linha(1), R.id.tv_adapter_pedido_status));
		// In the background: the server's stock after the two orders, and the orders' status there.
		esperarBanco("select qtde_estoque from tb_produto where id_produto = 1001", "110");
		esperarBanco("select group_concat(in_status_externo) from tb_pedido", "ORCAMENTO,ORCAMENTO");
		// The background updates must finish before the server state is changed, or their writes
		// could mix with the next sync.
		esperarSegundoPlano();

		// The back office invoices one order (its discount now counts on the monthly limit) and cancels the other.
		ServidorStub.alterarSituacaoPedido(Integer.parseInt(nrMercado), "FATURADO");
		ServidorStub.alterarSituacaoPedido(Integer.parseInt(nrJose), "CANCELADO");
		String limite = Dispositivo.consultar("select vl_limite_desconto_mensal from tb_empresa where id_empresa = 1");
		sincronizarPedidos();
		// The monthly discount limit drops by 5,18, MERCADO's 2% of 259,00, compared with a 0,001
		// tolerance because the values are doubles.
		assertEquals(Double.parseDouble(limite) - 5.18, Double.parseDouble(Dispositivo.consultar("select vl_limite_desconto_mensal from tb_empresa where id_empresa = 1")), 0.001);
		esperarBanco("select in_status from tb_pedido where id_pedido = " + jose, "CANCELADO");
		esperarSegundoPlano();
		// A new search redraws the rows with the statuses the sync wrote.
		Dispositivo.clicar(tela, R.id.bt_pesquisa_pedido_venda_new);
		assertEquals("CANCELADO", texto(linha(0), R.id.tv_adapter_pedido_status));
		assertEquals("SINCRONIZADO", texto(linha(1), R.id.tv_adapter_pedido_status));

		// The drawer item for the seller's orders starts the report screen.
		menu(R.id.nav_pedidos_do_vendedor);
		assertEquals(PedidoVendedorActivity.class, Dispositivo.proxima(tela).getClass());
	}

	@Test
	public void detalhesCopiaRenegociaECancela() throws Exception
	{
		// The seller typed 27.00 for the rice (the table says 25.90) with 2% off; the oil has 3% off.
		// It also carries 7 coffees and 7 oils.
		int mercado = tomarPedido(idLocal(5001), 1001, 10, 27.0, 2, 1, 1005, 1003);
		// CARLOS's order: 5 of product 1003 with 3% off, paid with method 4.
		int carlos = tomarPedido(idLocal(5003), 1003, 5, -1, 3, 4);
		abrirPedidos();
		Dispositivo.clicar(tela, R.id.bt_pesquisa_pedido_venda_new);

		// a phone's screen
		RuntimeEnvironment.setQualifiers("w411dp-h891dp");
		clicar(1, R.id.ib_adapter_pedido_informacoes_pedido);
		Activity info = Dispositivo.proxima(tela);
		assertEquals(InformacoesPedidoActivity.class, info.getClass());
		assertEquals("R$\u00a0459,20", ((TextView) info.findViewById(R.id.tv_informacoes_pedido_valor_pedido)).getText().toString());
		assertEquals("MERCADO BOM PRECO LTDA", ((TextView) info.findViewById(R.id.tv_informacoes_pedido_cliente)).getText().toString());
		// laid out at the screen's size, every product row is drawn
		assertEquals(3, Dispositivo.linhasDispostas(info, R.id.rv_informacao_pedido_produto_produto));
		// One payment method, since tomarPedido always pays with a single one.
		assertEquals(1, ((RecyclerView) info.findViewById(R.id.rv_informacao_pedido_produto_forma_pagamento)).getAdapter().getItemCount());
		shadowOf(info).clickMenuItem(android.R.id.home);
		assertTrue(info.isFinishing());

		// The copy takes today's price, and the client's price table discount (3%) over the line's 2%, then goes on to the products screen.
		clicar(1, R.id.ib_adapter_pedido_copiar_pedido);
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		// The copy waits for the location client's answer, which comes from a thread of Play services.
		Dispositivo.aguardar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Pedido Nº 3 criado. Vamos continuar.", ShadowToast.getTextOfLatestToast());
		assertEquals(PedidoVendaProdutoNewActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		// The copy is the third order, priced at the table's 25,90 with the client's 3% instead of
		// the line's 2%.
		assertEquals("ABERTO 25.9 3.0", Dispositivo.consultar("select p.in_status || ' ' || pp.vl_unidade || ' ' || pp.vl_desconto from tb_pedido p join tb_pedido_produto pp on pp.id_pedido = p.id_pedido where p.id_pedido = 3"));

		clicar(0, R.id.ib_adapter_pedido_renegociar_pedido);
		// The positive answer drops the discount: the line's discount becomes 0 and the payment
		// methods are deleted, so CARLOS's 5 units total 41,00.
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE); // "Sim. Renegociar e retirar o desconto"
		assertEquals("Pedido renegociado com sucesso.", ShadowToast.getTextOfLatestToast());
		assertEquals("ABERTO 0.0 0", Dispositivo.consultar("select p.in_status || ' ' || pp.vl_desconto || ' ' || (select count(*) from tb_pedido_modalidade_pagamento where id_pedido = p.id_pedido) from tb_pedido p join tb_pedido_produto pp on pp.id_pedido = p.id_pedido where p.id_pedido = " + carlos));
		assertEquals("R$\u00a041,00", texto(linha(0), R.id.tv_adapter_pedido_valor_pedido));
		int mercadoNaLista = 1;
		assertEquals("Pedido Nº " + mercado, texto(linha(mercadoNaLista), R.id.tv_adapter_pedido_numero_pedido));
		clicar(mercadoNaLista, R.id.ib_adapter_pedido_renegociar_pedido);
		// The negative answer keeps the 2% discount and the one payment method, and only reopens
		// the order.
		Dispositivo.responder(DialogInterface.BUTTON_NEGATIVE); // "Sim. Apenas renegociar"
		assertEquals("ABERTO 2.0 1", Dispositivo.consultar("select p.in_status || ' ' || pp.vl_desconto || ' ' || (select count(*) from tb_pedido_modalidade_pagamento where id_pedido = p.id_pedido) from tb_pedido p join tb_pedido_produto pp on pp.id_pedido = p.id_pedido where p.id_pedido = " + mercado));
		// An open order hides its sync button.
		assertEquals(View.INVISIBLE, linha(mercadoNaLista).findViewById(R.id.ib_adapter_pedido_sincronizar_pedido).getVisibility());

		// An open order reopens the products screen from its first button.
		clicar(mercadoNaLista, R.id.ib_adapter_pedido_informacoes_pedido);
		assertEquals(PedidoVendaProdutoNewActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
		clicar(mercadoNaLista, R.id.ib_adapter_pedido_cancelar_pedido);
		assertEquals("Confirma o cancelamento do pedido Nº " + mercado, Dispositivo.mensagem());
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cancelado com sucesso.", ShadowToast.getTextOfLatestToast());
		assertEquals("CANCELADO", texto(linha(mercadoNaLista), R.id.tv_adapter_pedido_status));
		// The cancellation is only local: the order stays unsynced.
		assertEquals("CANCELADO N", Dispositivo.consultar("select in_status || ' ' || in_sincronizado from tb_pedido where id_pedido = " + mercado));
	}

	@Test
	public void enviaUmPedidoQueGeraPedidoComplementar() throws Exception
	{
		// 60 coffees with 50 in the server's stock: the server answers a complementary order for 10.
		int carlos = tomarPedido(idLocal(5003), 1005, 60, -1, 0, 4);
		int mercado = tomarPedido(idLocal(5001), 1001, 10, -1, 0, 1);
		abrirPedidos();
		Dispositivo.clicar(tela, R.id.bt_pesquisa_pedido_venda_new);
		// Five status options before any order is partly served.
		assertEquals(5, ((Spinner) tela.findViewById(R.id.selectStatusPedidoNew)).getCount());

		clicar(0, R.id.ib_adapter_pedido_sincronizar_pedido);
		assertEquals("Sincronizado com Sucesso.", ShadowToast.getTextOfLatestToast());
		String nr = Dispositivo.consultar("select nr_pedido_sistema from tb_pedido where id_pedido = " + carlos);
		// The complementary quantity is the 10 coffees the server could not serve.
		assertEquals("10", Dispositivo.consultar("select qtde_pedido_complementar from tb_pedido_produto where id_pedido = " + carlos));
		assertEquals("AGUARDANDO SINCRONIZAÇÃO", texto(linha(1), R.id.tv_adapter_pedido_status));
		assertEquals("N", Dispositivo.consultar("select in_sincronizado from tb_pedido where id_pedido = " + mercado));

		// The "Atendido Parcialmento" option comes with the first partially served order.
		assertEquals(6, ((Spinner) tela.findViewById(R.id.selectStatusPedidoNew)).getCount());
		selecionarStatus("Atendido Parcialmento");
		assertEquals(1, lista().getAdapter().getItemCount());
		View linha = linha(0);
		assertEquals("Ped. X2 Nº " + nr, texto(linha, R.id.tv_adapter_pedido_numero_pedido_x2));
		assertEquals("ATENDIDO PARCIALMENTE", texto(linha, R.id.tv_adapter_pedido_status));
		// The complementary order's number shown is the order's server number plus 100000.
		assertEquals(String.valueOf(Integer.parseInt(nr) + 100000), texto(linha, R.id.tv_adapter_pedido_numero_pedido_complementar_x2));
		View nota = linha.findViewById(R.id.ib_adapter_pedido_pedido_complementar_x2_informacao);
		assertEquals(View.VISIBLE, nota.getVisibility());
		nota.performClick();
		assertTrue(Dispositivo.mensagem().startsWith("O Pedido Complementar é gerado automaticamente"));

		// All 50 coffees on the server were served, so the device's stock reaches 0.
		esperarBanco("select qtde_estoque from tb_produto where id_produto = 1005", "0");
		esperarBanco("select in_status_externo from tb_pedido where id_pedido = " + carlos, "ORCAMENTO");
		esperarSegundoPlano();
	}

	@Test
	public void comOServidorForaDoArOPedidoFicaPendente() throws Exception
	{
		int mercado = tomarPedido(idLocal(5001), 1001, 10, -1, 0, 1);
		abrirPedidos();
		Dispositivo.clicar(tela, R.id.bt_pesquisa_pedido_venda_new);
		// Stopped after the list is filled, so only the send fails.
		ServidorStub.parar();

		clicar(0, R.id.ib_adapter_pedido_sincronizar_pedido);
		assertEquals("ERRO: Não consegui conexão com o servidor.\nVerifique sua Internet.", Dispositivo.mensagem());
		assertEquals("AGUARDANDO SINCRONIZAÇÃO", texto(linha(0), R.id.tv_adapter_pedido_status));
		// ifnull turns the missing server number into 0: the order stays closed, unsynced and
		// unnumbered.
		assertEquals("FECHADO N 0", Dispositivo.consultar("select in_status || ' ' || in_sincronizado || ' ' || ifnull(nr_pedido_sistema, 0) from tb_pedido where id_pedido = " + mercado));
	}

	/** Home's drawer "Pedidos" (again, so the list sees the orders taken since). */
	private void abrirPedidos()
	{
		((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_pedidos_new_home, 0);
		// The newest started activity is taken as the list screen; the cast fails if Home started
		// something else.
		tela = (PedidosNewActivity) Dispositivo.proxima(home);
	}

	private int idLocal(int idEntidade)
	{
		// Maps a server client id to the local id the DAOs use.
		return Integer.parseInt(Dispositivo.consultar("select id_entidade_local from tb_entidade where id_entidade = " + idEntidade));
	}

	/** A client registered on the device (not yet sent), with one address, as the client screens save it. */
	private int clienteNovo() throws Exception
	{
		Cliente cliente = new Cliente();
		cliente.setNrCpfCnpj("11144477735");
		cliente.setNmEntidade("JOSE NOVO");
		// The DAO returns the saved client, whose local id the address and the return value use.
		cliente = new ClienteDAO(tela, empresa, con).adicionarAlterarCliente(cliente);
		EnderecoDAO enderecoDAO = new EnderecoDAO(tela, empresa, con);
		Endereco endereco = new Endereco();
		endereco.setIdEntidadeLocal(cliente.getIdEntidadeLocal());
		// The address takes the first address type and the route the DAO gives as undefined.
		endereco.setIdTipoEndereco(enderecoDAO.obterTiposEndereco().get(0).getIdTipoEndereco());
		endereco.setIdRotaLocal(enderecoDAO.obterIdRotaIndefinida());
		endereco.setDsEndereco("RUA NOVA 10");
		endereco.setDsBairro("CENTRO");
		endereco.setNrCep("01001-000");
		endereco.setCdIbge("3550308");
		enderecoDAO.inserirAlterarEndereco(endereco);
		return cliente.getIdEntidadeLocal();
	}

	/**
	 * Takes and closes an order of one product (vlUnidade -1 = the table price) and 7 of each of the other products at
	 * the table price, paid in full by one payment method.
	 */
	private int tomarPedido(int idEntidadeLocal, int idProduto, double qtde, double vlUnidade, double desconto, int idModalidade, int... outros) throws Exception
	{
		PedidoDAO pedidoDAO = new PedidoDAO(tela, empresa, con);
		ProdutoDAO produtoDAO = new ProdutoDAO(tela, empresa, con);
		Cliente cliente = new ClienteDAO(tela, empresa, con).obterCliente(idEntidadeLocal);
		// The order is taken at the client's first address.
		cliente.setIdEnderecoLocal(cliente.getIdEnderecos().get(0));
		int id = pedidoDAO.criarPedido(cliente, null);
		// The order's sale type decides whether products are priced at wholesale ("A") or not.
		boolean atacado = "A".equals(pedidoDAO.obterPedido(id).getInTipoVenda());
		pedidoDAO.adicionarProduto(id, qtde, produtoDAO.obterProduto(produtoDAO.obterIdProdutoLocal(idProduto), idEntidadeLocal, atacado, false), vlUnidade, desconto, false);
		for (int outro : outros)
		{
			// The extra products always go in 7 at a time, at the table price and with no
			// discount.
			pedidoDAO.adicionarProduto(id, 7, produtoDAO.obterProduto(produtoDAO.obterIdProdutoLocal(outro), idEntidadeLocal, atacado, false), -1, 0, false);
		}
		ModalidadePagamento pagamento = new ModalidadePagamentoDAO(tela, empresa, con).obterModalidadesPagamento(
				Integer.parseInt(Dispositivo.consultar("select id_modalidade_pagamento_local from tb_modalidade_pagamento where id_modalidade_pagamento = " + idModalidade)));
		// The single payment method carries the whole net value, so payments match the order and
		// it can be closed.
		pagamento.setVlValor(pedidoDAO.obterValorPedidoLiquido(id));
		pedidoDAO.adicionarModalidade(id, pagamento);
		// The returned id is the local order id the tests query by.
		pedidoDAO.fecharPedido(id, "", "", "", null);
		return id;
	}

	private RecyclerView lista()
	{
		return tela.findViewById(R.id.rvPedidoNew);
	}

	/** The row at that position, scrolled into view. */
	private View linha(int posicao)
	{
		lista().scrollToPosition(posicao);
		Dispositivo.esperar();
		// Scrolling first matters: a position that is not laid out has no view holder, and the
		// lookup returns null.
		return lista().findViewHolderForAdapterPosition(posicao).itemView;
	}

	private void clicar(int posicao, int botao)
	{
		linha(posicao).findViewById(botao).performClick();
		Dispositivo.esperar();
	}

	private static String texto(View linha, int id)
	{
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	private void selecionarStatus(String status)
	{
		Spinner spinner = tela.findViewById(R.id.selectStatusPedidoNew);
		for (int i = 0; i < spinner.getCount(); i++)
		{
			// Each spinner item is a String array whose label is at index 1; with no match the
			// selection stays as it was.
			if (status.equals(((String[]) spinner.getItemAtPosition(i))[1]))
			{
				spinner.setSelection(i);
			}
		}
		// The list is refilled by the spinner's listener, so the looper is run before the list is
		// read.
		Dispositivo.esperar();
	}

	private void menu(int id)
	{
		((NavigationView) tela.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
		Dispositivo.esperar();
	}

	/** Drawer "Sincronizar pedidos", answering its question with "Sim". */
	private void sincronizarPedidos()
	{
		menu(R.id.nav_sincronizar_new_pedido);
		// Failing here means the drawer item did not ask the question the sync starts with.
		assertEquals("Deseja sincronizar os pedidos pendentes?", Dispositivo.mensagem());
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for what the background updates write (they run on threads of their own). */
	private void esperarBanco(String sql, String esperado) throws InterruptedException
	{
		Dispositivo.aguardar(() -> esperado.equals(Dispositivo.consultar(sql)));
		// Asserted again after waiting, so a timeout fails showing both the expected and the
		// actual value.
		assertEquals(esperado, Dispositivo.consultar(sql));
	}

	/** Waits until the background updates have taken their progress notifications away. */
	private static void esperarSegundoPlano() throws InterruptedException
	{
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls every 100 ms for up to about 10 seconds, then requires that no notifications
		// remain.
		for (int i = 0; i < 100 && shadowOf(nm).size() > 0; i++)
		{
			Thread.sleep(100);
		}
		assertEquals(0, shadowOf(nm).size());
	}
}
