/*
 * Tests the client list screen and the screens reached from it: search, the new-client form with
 * its CPF and CNPJ checks, sending one client or all clients to ServidorStub, removal, the
 * financial and product views, and starting an order. preparar logs in and keeps the open list in
 * lista. pesquisar, linha and texto all read that list's rvClienteNew, so each search replaces the
 * rows they see. menu fires a drawer item through the drawer's id, which differs between screens,
 * and then waits for its effects.
 */
package seldalia.xprocessmobile.activity.cliente.novo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
import seldalia.xprocessmobile.activity.pedido.novo.PedidoVendaProdutoNewActivity;
import seldalia.xprocessmobile.dao.ConnectBanco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClienteNewActivityTest
{
	/**
	 * Opened in preparar and kept open for the whole test. Other screens are started from it, and
	 * it is resumed by hand to reload its rows.
	 */
	private ClienteNewActivity lista;

	/** Logs in (full load from the server) and opens "Clientes" from Home's drawer. */
	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
		Activity home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		menu(home, R.id.nav_view_home, R.id.nav_clientes_new_home);
		lista = (ClienteNewActivity) Dispositivo.proxima(home);
	}

	@Test
	public void listaComMarcasEPesquisaPorNomeFantasiaEDocumento() throws Exception
	{
		// An empty search lists all three loaded clients, and lowercase "pao" still finds the
		// client shown in uppercase.
		assertEquals(3, pesquisar(""));
		assertEquals(1, pesquisar("pao"));
		assertEquals("PADARIA PAO QUENTE LTDA", texto(0, R.id.tx_adapter_cliente));
		assertEquals("- Cliente com Restrição: ATRASO", texto(0, R.id.tx_adapter_cliente_restricoes));
		assertEquals(View.INVISIBLE, linha(0).findViewById(R.id.tx_adapter_cliente_aguardando_sincronizacao).getVisibility());
		// Search also matches text other than the displayed name: "BOM PRECO" and the digits-only
		// document 52998224725 each find one client.
		assertEquals(1, pesquisar("BOM PRECO"));
		// A 14-digit document is shown with the CNPJ mask.
		assertEquals("12.345.678/0001-95", texto(0, R.id.tx_adapter_cliente_cpf_cnpj_valor));
		assertEquals(1, pesquisar("52998224725"));
		assertEquals("CARLOS PEREIRA", texto(0, R.id.tx_adapter_cliente));

		// No match leaves the list empty and shows a toast.
		assertEquals(0, pesquisar("zzz"));
		assertEquals("Nenhum cliente encontrado.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void novoClienteComEnderecoEnviadoPeloBotaoDaLista() throws Exception
	{
		menu(lista, R.id.nav_view, R.id.nav_novo_cliente_new_cliente);
		Activity cadastro = Dispositivo.proxima(lista);
		Dispositivo.digitar(cadastro, R.id.txtNomeClienteNew, "ANA LIMA");
		// Ten digits are refused as a CPF, and nothing is written: tb_entidade still has its 3
		// rows.
		Dispositivo.digitar(cadastro, R.id.txtCpfCnpjNew, "1114447773");
		Dispositivo.clicar(cadastro, R.id.btClienteGravarNew);
		assertEquals("Valor inválido para CPF (Somente Números)", Dispositivo.mensagem());
		assertEquals("3", Dispositivo.consultar("select count(*) from tb_entidade"));

		Dispositivo.digitar(cadastro, R.id.txtCpfCnpjNew, "11144477735");
		Dispositivo.digitar(cadastro, R.id.txtTelefoneClienteNew, "(19) 99999-0000");
		Dispositivo.digitar(cadastro, R.id.txtEmailClienteNew, "ana@example.com");
		Dispositivo.clicar(cadastro, R.id.btClienteGravarNew);
		assertEquals("Cliente gravado com sucesso", Dispositivo.mensagem());
		// A client created on the device has id_entidade 0 until the server numbers it, its CPF
		// stored formatted, and in_sicronizado N.
		assertEquals("0 111.444.777-35 (19) 99999-0000 ana@example.com N",
				Dispositivo.consultar("select id_entidade || ' ' || nr_cpf_cnpj || ' ' || nr_telefone || ' ' || ds_email || ' ' || in_sicronizado from tb_entidade where nm_entidade = 'ANA LIMA'"));

		// OK opens the client's addresses, which go straight on to a new one.
		Dispositivo.responder(DialogInterface.BUTTON_NEUTRAL);
		// OK on the success dialog opens ClienteEnderecoNewActivity, which itself starts the
		// new-address screen, hence the two proxima calls.
		Activity enderecos = Dispositivo.proxima(cadastro);
		assertEquals(ClienteEnderecoNewActivity.class, enderecos.getClass());
		Activity endereco = Dispositivo.proxima(enderecos);
		Dispositivo.digitar(endereco, R.id.txtEnderecoNew, "RUA DAS FLORES 10");
		Dispositivo.digitar(endereco, R.id.txtBairroNew, "CENTRO");
		Dispositivo.digitar(endereco, R.id.txtCEPNew, "13010-000");
		Dispositivo.clicar(endereco, R.id.btEnderecoGravarNew);
		assertEquals("Endereço gravado com sucesso", Dispositivo.mensagem());

		// Resumed by hand so the list reloads and shows the new, unsent client with its waiting
		// mark.
		lista.onResume();
		assertEquals(1, pesquisar("ANA"));
		assertEquals(View.VISIBLE, linha(0).findViewById(R.id.tx_adapter_cliente_aguardando_sincronizacao).getVisibility());
		linha(0).findViewById(R.id.im_adapter_cliente_sincronizar).performClick();
		assertEquals("Deseja sincronizar este cliente?", Dispositivo.mensagem());
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cliente Sincronizado com Sucesso", Dispositivo.mensagem());

		// The server's numbers for the client and its address are stored, and the mark is gone.
		assertEquals("6002 S 1 S", Dispositivo.consultar("select e.id_entidade || ' ' || e.in_sicronizado || ' ' || (d.id_endereco > 0) || ' ' || d.in_sincronizado "
				+ "from tb_entidade e join tb_endereco d on d.id_entidade_local = e.id_entidade_local where e.nm_entidade = 'ANA LIMA'"));
		// The row now shows the code the server gave the client.
		assertEquals("6002", texto(0, R.id.tx_adapter_cliente_codigo_valor));
		assertEquals(View.INVISIBLE, linha(0).findViewById(R.id.tx_adapter_cliente_aguardando_sincronizacao).getVisibility());
	}

	@Test
	public void edicoesEnviadasPelaTelaDoClienteEPelaSincronizacaoDeClientes() throws Exception
	{
		// Every address as "id_endereco id_endereco_local in_ativo", ordered by local id, so two
		// snapshots can be compared as strings.
		String enderecos = "select group_concat(id_endereco || ' ' || id_endereco_local || ' ' || in_ativo, '|') from (select * from tb_endereco order by id_endereco_local)";
		// Snapshot taken before any sync, compared after the second full sync.
		String carregados = Dispositivo.consultar(enderecos);
		Activity cadastro = editar("MERCADO", "(11) 3000-1111");
		// Saving an edit marks the already synced client 5001 as not sent.
		assertEquals("N", Dispositivo.consultar("select in_sicronizado from tb_entidade where id_entidade = 5001"));
		// The sync from the client's own screen sends this client and marks it S again.
		menu(cadastro, R.id.nav_view, R.id.nav_sincronizar_new_cliente_adicionar);
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cliente Sincronizado com Sucesso", Dispositivo.mensagem());
		assertEquals("S", Dispositivo.consultar("select in_sicronizado from tb_entidade where id_entidade = 5001"));

		// CARLOS's edit is left unsent, so only the full sync below can carry it.
		editar("CARLOS", "(21) 3000-2222");
		// The history is emptied first, so the 6 rows counted afterwards come from the sync alone.
		new ConnectBanco(RuntimeEnvironment.getApplication()).abrirConexao().delete("tb_historico_vendas_produto", null, null);
		menu(lista, R.id.nav_view, R.id.nav_sincronizar_new_cliente);
		assertEquals("Deseja sincronizar os clientes?", Dispositivo.mensagem());
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Clientes sincronizados com sucesso.", Dispositivo.mensagem());

		// The reloaded portfolio carries both phones back from the server, and the sales history
		// of the active clients came down with it.
		assertEquals("(11) 3000-1111 S|(21) 3000-2222 S", Dispositivo.consultar("select group_concat(nr_telefone || ' ' || in_sicronizado, '|') from "
				+ "(select * from tb_entidade where id_entidade in (5001, 5003) and in_ativo = 'S' order by id_entidade)"));
		assertEquals("6", Dispositivo.consultar("select count(*) from tb_historico_vendas_produto"));

		// a second sync still holds each server address once, active, under its first local id
		menu(lista, R.id.nav_view, R.id.nav_sincronizar_new_cliente);
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Clientes sincronizados com sucesso.", Dispositivo.mensagem());
		// The snapshot must hold four addresses, so the equality below is not between two empty
		// results.
		assertEquals(4, carregados.split("\\|").length);
		// Equal to the first snapshot: a repeated sync neither duplicates addresses nor gives them
		// new local ids.
		assertEquals(carregados, Dispositivo.consultar(enderecos));
	}

	@Test
	public void clienteNovoComCnpjAchadoPeloNomeFantasiaERemovidoAposConfirmacao() throws Exception
	{
		menu(lista, R.id.nav_view, R.id.nav_novo_cliente_new_cliente);
		Activity cadastro = Dispositivo.proxima(lista);
		// Switching to CNPJ makes the document check use the CNPJ rule.
		Dispositivo.clicar(cadastro, R.id.radioClienteCnpjNew);
		Dispositivo.digitar(cadastro, R.id.txtNomeClienteNew, "LOJA NOVA LTDA");
		Dispositivo.digitar(cadastro, R.id.etNomeFantasiaNew, "ESQUINA");
		Dispositivo.digitar(cadastro, R.id.txtCpfCnpjNew, "1122233300018");
		Dispositivo.clicar(cadastro, R.id.btClienteGravarNew);
		// 13 digits are refused; the 14-digit value typed next is accepted.
		assertEquals("Valor inválido para CNPJ (Somente Números)", Dispositivo.mensagem());
		Dispositivo.digitar(cadastro, R.id.txtCpfCnpjNew, "11222333000181");
		Dispositivo.clicar(cadastro, R.id.btClienteGravarNew);
		assertEquals("Cliente gravado com sucesso", Dispositivo.mensagem());
		// Closed directly so the test continues on the list.
		cadastro.finish();

		lista.onResume();
		// Found by the trade name ESQUINA, not by the legal name.
		assertEquals(1, pesquisar("ESQUINA"));
		assertEquals("11.222.333/0001-81", texto(0, R.id.tx_adapter_cliente_cpf_cnpj_valor));
		linha(0).findViewById(R.id.im_adapter_cliente_remover_cliente).performClick();
		assertEquals("Deseja remover este cliente?", Dispositivo.mensagem());
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cliente Removido com Sucesso", Dispositivo.mensagem());
		assertEquals(0, pesquisar("LOJA"));
		// After removal no row with that name is left in tb_entidade.
		assertEquals("0", Dispositivo.consultar("select count(*) from tb_entidade where nm_entidade = 'LOJA NOVA LTDA'"));
	}

	@Test
	public void financeiroProdutosDoClienteENovoPedido() throws Exception
	{
		assertEquals(1, pesquisar("MERCADO"));
		linha(0).findViewById(R.id.im_adapter_cliente_editar_cliente).performClick();
		Activity cadastro = Dispositivo.proxima(lista);
		menu(cadastro, R.id.nav_view, R.id.nav_financeiro_new_cliente_adicionar);
		Activity financeiro = Dispositivo.proxima(cadastro);
		// Lets the financial screen's work run before its RecyclerView is read.
		Dispositivo.esperar();
		RecyclerView titulos = financeiro.findViewById(R.id.rvClienteFinanceiroNew);
		assertEquals(2, titulos.getAdapter().getItemCount());
		// Row 0 is marked overdue and row 1 is not.
		assertEquals(View.VISIBLE, titulos.getChildAt(0).findViewById(R.id.tv_adapter_cliente_financeiro_em_atraso).getVisibility());
		assertEquals(View.INVISIBLE, titulos.getChildAt(1).findViewById(R.id.tv_adapter_cliente_financeiro_em_atraso).getVisibility());
		// Total of both rows in pt-BR currency format, with a no-break space after R$.
		assertEquals("Total: R$\u00a01.010,00", ((TextView) financeiro.findViewById(R.id.txt_cliente_financeiro_total_parcelas_new)).getText().toString());

		menu(financeiro, R.id.nav_view, R.id.nav_produtos_new_cliente_financeiro);
		Activity produtos = Dispositivo.proxima(financeiro);
		ListView maisVendidos = produtos.findViewById(R.id.listViewClienteProdutoNew);
		assertEquals(3, maisVendidos.getAdapter().getCount());
		// The product rows are built straight from the ListView's adapter, without layout.
		String primeiro = ((TextView) maisVendidos.getAdapter().getView(0, null, maisVendidos)).getText().toString();
		// The row's text is the failure message, so a failed check shows what the row held.
		assertTrue(primeiro, primeiro.contains("Produto: ARROZ TIPO 1 5KG") && primeiro.contains("Quantidade: 18,00") && primeiro.contains("Valor: R$\u00a0453,02"));

		assertEquals(1, pesquisar("CARLOS"));
		linha(0).findViewById(R.id.im_adapter_cliente_pedido_novo).performClick();
		assertEquals("Deseja criar um Pedido para CARLOS PEREIRA?", Dispositivo.mensagem());
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		// The failed Play services connection (no location) is reported from its own thread.
		Dispositivo.aguardar(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast waited for above is now replaced by the order's own toast, numbered 1 on this
		// fresh database.
		assertEquals("Pedido Nº 1 criado. Vamos continuar.", ShadowToast.getTextOfLatestToast());
		// peek leaves the intent queued, so Dispositivo.proxima below can still start the order
		// screen from it.
		Intent pedido = shadowOf(lista).peekNextStartedActivity();
		assertEquals(1, pedido.getIntExtra("ID_PEDIDO", 0));
		// The intent carries the new order's id and the CLIENTE origin.
		assertEquals("CLIENTE", pedido.getStringExtra("IN_ORIGEM"));
		assertEquals(PedidoVendaProdutoNewActivity.class, Dispositivo.proxima(lista).getClass());
	}

	/** Opens a client from the list's edit button, changes its phone and saves it. */
	private Activity editar(String busca, String telefone) throws Exception
	{
		assertEquals(1, pesquisar(busca));
		linha(0).findViewById(R.id.im_adapter_cliente_editar_cliente).performClick();
		Activity cadastro = Dispositivo.proxima(lista);
		Dispositivo.digitar(cadastro, R.id.txtTelefoneClienteNew, telefone);
		Dispositivo.clicar(cadastro, R.id.btClienteGravarNew);
		assertEquals("Cliente gravado com sucesso", Dispositivo.mensagem());
		// The neutral button dismisses the success dialog. The edit screen is returned so callers
		// can use its drawer.
		Dispositivo.responder(DialogInterface.BUTTON_NEUTRAL);
		return cadastro;
	}

	private static void menu(Activity tela, int navegacao, int item)
	{
		((NavigationView) tela.findViewById(navegacao)).getMenu().performIdentifierAction(item, 0);
		// Waits for the menu action and any screen it starts to run.
		Dispositivo.esperar();
	}

	private int pesquisar(String busca)
	{
		Dispositivo.digitar(lista, R.id.txt_pesquisa_cliente_new, busca);
		Dispositivo.clicar(lista, R.id.bt_pesquisa_cliente_new);
		// Counts the adapter's items rather than laid-out rows, so every match is counted.
		return ((RecyclerView) lista.findViewById(R.id.rvClienteNew)).getAdapter().getItemCount();
	}

	private View linha(int posicao)
	{
		// findViewHolderForAdapterPosition gives null for a position that is not bound, so only
		// bound rows can be read.
		return ((RecyclerView) lista.findViewById(R.id.rvClienteNew)).findViewHolderForAdapterPosition(posicao).itemView;
	}

	private String texto(int posicao, int id)
	{
		return ((TextView) linha(posicao).findViewById(id)).getText().toString();
	}
}
