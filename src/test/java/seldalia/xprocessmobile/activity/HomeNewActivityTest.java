/*
 * Robolectric tests drive the home screen through its navigation drawer: full sync, sync with no
 * network or no server, saved settings, logout and exit, and the background price and status
 * refresh tasks that report through notifications. Each test logs in through `Dispositivo` and
 * builds the home activity from the intent the login screen started. It also keeps a raw database
 * handle so tests can seed, break or query local data directly. The helpers pair up: `abrir`
 * pauses `controle` before taking the next screen, and `voltar` finishes that screen and resumes
 * `controle`. Skipping either step leaves home out of step with the device.
 */
package seldalia.xprocessmobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.empresa.EmpresaDAO;
import seldalia.xprocessmobile.dao.modalidade_pagamento.ModalidadePagamentoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos;
import seldalia.xprocessmobile.integracao.ConexaoXPAsyncTaskAtualizacaoValoresProdutos;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.ModalidadePagamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeNewActivityTest
{
	/**
	 * Kept so tests can pause and resume home the way the device does when a child screen opens or
	 * closes. The pending-order line is only refreshed on resume.
	 */
	private ActivityController<HomeNewActivity> controle;
	private HomeNewActivity home;
	/**
	 * Direct connection to the app database, opened against `home`. The DAOs share it, and it is
	 * used to delete rows the server still holds.
	 */
	private SQLiteDatabase db;

	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
		LoginActivity login = Dispositivo.entrar("vendedor", "1234");
		// The home activity gets exactly the intent the login screen started, extras included.
		// `setup()` runs it up to resumed, so its views are ready.
		controle = Robolectric.buildActivity(HomeNewActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		home = controle.get();
		db = new ConnectBanco(home).abrirConexao();
	}

	@Test
	public void sincronizarEnviaOPedidoPendenteETrazOQueOServidorTem() throws Exception
	{
		View cabecalho = ((NavigationView) home.findViewById(R.id.nav_view_home)).getHeaderView(0);
		TextView pendencia = home.findViewById(R.id.txt_pendencia_pedido_home_new);
		assertEquals("XP Vendas - Versão 4.4.1", Dispositivo.texto(home.findViewById(R.id.txt_versao_home_new)));
		assertEquals("EMPRESA DEMO LTDA", Dispositivo.texto(cabecalho.findViewById(R.id.txNomeEmpresaNewHome)));
		assertEquals("JOAO DA SILVA", Dispositivo.texto(cabecalho.findViewById(R.id.txNomeFuncionarioNewHome)));
		// Right after login nothing is waiting to be sent, so the pending line starts hidden.
		assertEquals(View.GONE, pendencia.getVisibility());

		int idPedido = criarPedidoFechado();
		// The pending count is read on resume, so without this pause/resume cycle the line would
		// stay hidden.
		controle.pause().resume();
		assertEquals(View.VISIBLE, pendencia.getVisibility());
		assertEquals("Existe(m) 1 pedido(s) aguardando sincronização.", Dispositivo.texto(pendencia));

		// Data the device lost since the login's load: a product and a client the server holds.
		db.delete("tb_produto", "id_produto = ?", new String[]{"1003"});
		// Addresses go first because their subquery finds the entity through the `tb_entidade` row
		// that the next delete removes.
		db.delete("tb_endereco", "id_entidade_local = (select id_entidade_local from tb_entidade where id_entidade = ?)", new String[]{"5003"});
		db.delete("tb_entidade", "id_entidade = ?", new String[]{"5003"});

		sincronizar();
		assertEquals("Sincronizado com Sucesso.", Dispositivo.mensagem());
		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		assertTrue(dialogos.stream().anyMatch(d -> d instanceof ProgressDialog));
		// A progress dialog was shown during the sync and none is left showing afterwards.
		assertTrue(dialogos.stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		assertEquals("", Dispositivo.texto(pendencia));
		// The sent order now carries a server-assigned number above the highest seeded one,
		// 900003.
		assertTrue(Integer.parseInt(Dispositivo.consultar("select nr_pedido_sistema from tb_pedido where id_pedido = ?", idPedido)) > 900003);
		// Five products and three clients mean the deleted product 1003 and client 5003 came back
		// from the server.
		assertEquals(5, listar(R.id.nav_produtos_new_home, R.id.bt_pesquisa_produto_new, R.id.rvProdutoNew));
		assertEquals(3, listar(R.id.nav_clientes_new_home, R.id.bt_pesquisa_cliente_new, R.id.rvClienteNew));

		// The status refresh the sync starts ends with the server's status and its notifications gone.
		assertTrue(Dispositivo.aguardar(() -> "ORCAMENTO".equals(Dispositivo.consultar("select in_status_externo from tb_pedido where id_pedido = ?", idPedido)) && notificacoes().length == 0));
	}

	@Test
	public void semRedeOuSemServidorASincronizacaoAvisaEOsDadosFicam() throws Exception
	{
		// With the network off, the app reports the problem before reaching the server.
		Dispositivo.ligarRede(false);
		sincronizar();
		assertEquals("Houve um erro ao Sincronizar os Dados. Verifique se está conectado a Internet.", Dispositivo.mensagem());

		Dispositivo.ligarRede(true);
		// The server is stopped only for this call, and `finally` restarts it so later tests still
		// find it up.
		stub.ServidorStub.parar();
		try
		{
			sincronizar();
		} finally
		{
			stub.ServidorStub.iniciar();
		}
		assertEquals("Houve um erro ao Sincronizar os Dados. ERRO: Não consegui conexão com o servidor.\nVerifique sua Internet.", Dispositivo.mensagem());
		// The failed sync left the local clients and products as they were.
		assertEquals("3", Dispositivo.consultar("select count(*) from tb_entidade"));
		assertEquals("5", Dispositivo.consultar("select count(*) from tb_produto"));
	}

	@Test
	public void configuracoesSalvasVoltamAoReabrirEViajamNoRegistroDeAcesso() throws Exception
	{
		// Four setting switches. `esperado` below follows this order, and only the first and
		// fourth are toggled.
		int[] chaves = {R.id.sw_configuracoes_pedido_exibir_observacao_interna, R.id.sw_configuracoes_pedido_enviar_email_sincronizacao,
				R.id.sw_configuracoes_pedido_exibir_peso, R.id.sw_configuracoes_pedido_enviar_pedido_automatico_funcionario};
		Activity tela = abrir(R.id.nav_configuracoes_new_home);
		for (int chave : chaves)
		{
			assertFalse(((Switch) tela.findViewById(chave)).isChecked());
		}
		((Switch) tela.findViewById(chaves[0])).performClick();
		((Switch) tela.findViewById(chaves[3])).performClick();
		// Saving goes through the options menu item, not through the switches themselves.
		shadowOf(tela).clickMenuItem(R.id.menu_configuracoes_salvar);
		assertEquals("Configurações Salvas com Sucesso", ShadowToast.getTextOfLatestToast());
		voltar(tela);

		tela = abrir(R.id.nav_configuracoes_new_home);
		// Only the two toggled switches come back checked after reopening, so the values were
		// persisted rather than held by the old screen.
		boolean[] esperado = {true, false, false, true};
		for (int i = 0; i < chaves.length; i++)
		{
			assertEquals(esperado[i], ((Switch) tela.findViewById(chaves[i])).isChecked());
		}
		voltar(tela);

		sincronizar();
		// The expected access-log payload has `S` for the two toggled settings and `N` for the
		// other two. Because it is compared as a whole string, key order matters.
		String configuracao = "{\"inExibePesoProduto\":\"N\",\"inExibeObservacaoInternaPedido\":\"S\",\"inEnviarEmailSincronizarPedido\":\"N\",\"inEnvioPedidoAutomaticoFuncionario\":\"S\"}";
		// The access record is sent in the background after the sync, so the check polls until the
		// stub server has logged a matching record and no notification is left.
		assertTrue(Dispositivo.aguardar(() -> stub.ServidorStub.acessosRegistrados().stream().anyMatch(a -> configuracao.equals(a.get("configuracao_empresa_mobile"))) && notificacoes().length == 0));
	}

	@Test
	public void logoutVoltaAoLoginSemEmpresaLogadaESairFechaOApp() throws Exception
	{
		selecionar(R.id.nav_logout_new_home);
		confirmar("Deseja fazer Logout?");
		// Logout first starts an intermediate screen, which finishes as soon as it has started the
		// login screen.
		Activity saindo = Dispositivo.proxima(home);
		assertTrue(home.isFinishing() && saindo.isFinishing());
		Activity login = Dispositivo.proxima(saindo);
		assertEquals(LoginActivity.class, login.getClass());
		// No company row is still flagged as having a logged-in user.
		assertEquals("0", Dispositivo.consultar("select count(*) from tb_empresa where in_funcionario_logado = 'S'"));
		// The login screen waits for input instead of moving on by itself.
		assertNull(shadowOf(login).getNextStartedActivity());

		// Log in again so exit can be tested from a fresh home.
		home = (HomeNewActivity) Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		selecionar(R.id.nav_sair_new_home);
		confirmar("Deseja Sair?");
		Activity fim = Dispositivo.proxima(home);
		assertTrue(home.isFinishing() && fim.isFinishing());
		// Exit finishes both screens and starts nothing after them.
		assertNull(shadowOf(fim).getNextStartedActivity());
	}

	@Test
	public void atualizacoesEmSegundoPlanoTerminamNaNotificacaoDoResultado() throws Exception
	{
		// The logged-in company is loaded from the database and handed to each background task.
		Empresa empresa = new EmpresaDAO(home, null, db).obterEmpresaLogada();
		// The price is set to 1 so the refresh is visible when it brings back the server's 25.9.
		db.execSQL("update tb_produto set vl_unidade = 1 where id_produto = 1001");
		new ConexaoXPAsyncTaskAtualizacaoValoresProdutos(home, empresa).execute();
		assertTrue(Dispositivo.aguardar(() -> "25.9".equals(Dispositivo.consultar("select vl_unidade from tb_produto where id_produto = 1001")) && notificacoes().length == 0));

		Dispositivo.ligarRede(false);
		new ConexaoXPAsyncTaskAtualizacaoValoresProdutos(home, empresa).execute();
		// Offline, the task ends with exactly one notification titled after the task.
		assertTrue(Dispositivo.aguardar(() -> notificacoes().length == 1 && "Valores dos Produtos".equals(titulo(notificacoes()[0]))));
		StatusBarNotification erro = notificacoes()[0];
		assertEquals(0, erro.getId());
		assertEquals("ERRO: Sem conexão", erro.getNotification().extras.getCharSequence("android.text").toString());
		// The notification's channel must exist, or Android 8 and later would not post it.
		assertNotNull(gerenciador().getNotificationChannel(erro.getNotification().getChannelId()));

		new ConexaoXPAsyncTaskAtualizacaoSituacaoPedidos(home, empresa).execute();
		// There is still a single active notification, now carrying the status task's title.
		assertTrue(Dispositivo.aguardar(() -> notificacoes().length == 1 && "Situação dos Pedidos".equals(titulo(notificacoes()[0]))));
		assertEquals("ERRO: Sem conexão", notificacoes()[0].getNotification().extras.getCharSequence("android.text").toString());

		// A server error instead of the product list leaves the stock and lots as they were.
		String contagem = "select (select count(*) from tb_produto_estoque_empresa) || '/' || (select count(*) from tb_produto_lote)";
		// Stock and lot row counts as `stock/lots`, taken before the failing refresh.
		String estoque = Dispositivo.consultar(contagem);
		Dispositivo.ligarRede(true);
		// An unknown salesperson id makes the server answer with an error instead of the product
		// list.
		empresa.setIdVendedor(999);
		new ConexaoXPAsyncTaskAtualizacaoValoresProdutos(home, empresa).execute();
		assertTrue(Dispositivo.aguardar(() -> notificacoes().length == 1 && "ERRO: Vendedor nao identificado.".equals(notificacoes()[0].getNotification().extras.getCharSequence("android.text").toString())));
		// Guards the snapshot: with no stock rows, the equality check below would prove nothing.
		assertFalse(estoque.startsWith("0/"));
		assertEquals(estoque, Dispositivo.consultar(contagem));
	}

	/** Closes an order for 5001 with 2 ARROZ paid in DINHEIRO through the app's DAOs, as the order screens do. */
	private int criarPedidoFechado() throws Exception
	{
		// Client 5001, product 1001 and payment mode 1 are seeded server ids. Each is mapped to
		// its local id before the DAO call.
		Empresa empresa = new EmpresaDAO(home, null, db).obterEmpresaLogada();
		Cliente cliente = new ClienteDAO(home, empresa, db).obterCliente(Integer.parseInt(Dispositivo.consultar("select id_entidade_local from tb_entidade where id_entidade = 5001")));
		// The client's first address becomes the delivery address.
		cliente.setIdEnderecoLocal(cliente.getIdEnderecos().get(0));
		PedidoDAO pedidoDAO = new PedidoDAO(home, empresa, db);
		// The order is created without a location.
		int idPedido = pedidoDAO.criarPedido(cliente, null);
		pedidoDAO.adicionarProduto(idPedido, 2, new ProdutoDAO(home, empresa, db).obterProduto(
				Integer.parseInt(Dispositivo.consultar("select id_produto_local from tb_produto where id_produto = 1001")), cliente.getIdEntidadeLocal(), false, true), -1, 0, false);
		ModalidadePagamento dinheiro = new ModalidadePagamentoDAO(home, empresa, db).obterModalidadesPagamento(
				Integer.parseInt(Dispositivo.consultar("select id_modalidade_pagamento_local from tb_modalidade_pagamento where id_modalidade_pagamento = 1")));
		// The payment covers the order's full value, so closing finds it paid in full.
		dinheiro.setVlValor(pedidoDAO.obterValorPedido(idPedido));
		pedidoDAO.adicionarModalidade(idPedido, dinheiro);
		pedidoDAO.fecharPedido(idPedido, "", "", "", null);
		return idPedido;
	}

	private void selecionar(int item)
	{
		((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(item, 0);
		// Lets the posted work the handler started run before the test goes on.
		Dispositivo.esperar();
	}

	private void confirmar(String pergunta)
	{
		// The latest dialog must be the confirmation, and its message must match before the
		// positive button is tapped.
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(pergunta, Dispositivo.texto(dialogo.findViewById(android.R.id.message)));
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dispositivo.esperar();
	}

	private void sincronizar()
	{
		selecionar(R.id.nav_sincronizar_new_home);
		confirmar("Deseja Sincronizar todos os dados?\nEsta operação poderá demorar um pouco.");
	}

	/** Opens the item's screen from the drawer, pausing Home as the device does. */
	private Activity abrir(int item)
	{
		selecionar(item);
		// Home is paused before taking the started screen, so `voltar`'s resume triggers its
		// refresh.
		controle.pause();
		return Dispositivo.proxima(home);
	}

	private void voltar(Activity tela)
	{
		tela.finish();
		// Resuming makes home reload the state the child screen may have changed.
		controle.resume();
	}

	/** Opens the list from the drawer, searches with no filter and counts the rows. */
	private int listar(int item, int botaoPesquisa, int lista)
	{
		Activity tela = abrir(item);
		// Tapping search with the filter left empty lists every row.
		Dispositivo.clicar(tela, botaoPesquisa);
		int linhas = ((RecyclerView) tela.findViewById(lista)).getAdapter().getItemCount();
		voltar(tela);
		return linhas;
	}

	private static NotificationManager gerenciador()
	{
		// Always asks the application context, so notifications from any task land in the same
		// manager.
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static StatusBarNotification[] notificacoes()
	{
		// Only notifications still active are returned, so a cancelled one drops out.
		return shadowOf(gerenciador()).getActiveNotifications();
	}

	private static String titulo(StatusBarNotification n)
	{
		// `String.valueOf` turns a missing title into "null" instead of throwing.
		return String.valueOf(n.getNotification().extras.getCharSequence("android.title"));
	}
}
