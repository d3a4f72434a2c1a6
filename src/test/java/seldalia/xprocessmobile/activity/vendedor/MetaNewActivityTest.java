/*
 * Robolectric tests of the seller goal screen opened from the home drawer: the goal, the amount
 * counted this month, and the discount limit with the discount already used. One test builds and
 * sends an order through the app's own DAOs and Pedidos, refreshes, then changes the order's
 * status on the server and syncs again to see where the discount is counted. Other tests cover a
 * company without a monthly limit, a missing network and a missing goal. abrirMeta fills the
 * shared fields home, meta, empresa and con, so it must run before texto, metaGravada or
 * enviarPedido.
 */
package seldalia.xprocessmobile.activity.vendedor;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.dao.cliente.ClienteDAO;
import seldalia.xprocessmobile.dao.modalidade_pagamento.ModalidadePagamentoDAO;
import seldalia.xprocessmobile.dao.pedido.PedidoDAO;
import seldalia.xprocessmobile.dao.produto.ProdutoDAO;
import seldalia.xprocessmobile.dao.vendedor.VendedorDAO;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.model.Cliente;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.MetaVendedor;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.util.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MetaNewActivityTest
{
	/**
	 * Null until abrirMeta runs; menuMetas reads the drawer from here.
	 */
	private Activity home;
	private MetaNewActivity meta;
	/**
	 * Database connection opened from the goal screen; every DAO in these tests shares it.
	 */
	private SQLiteDatabase con;
	private Empresa empresa;

	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
	}

	@Test
	public void mostraAMetaEAtualizaDepoisDeUmPedidoEnviado() throws Exception
	{
		abrirMeta(Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234")));
		Calendar hoje = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added before Util.obterMes receives the month.
		assertEquals(Util.obterMes(hoje.get(Calendar.MONTH) + 1) + "/" + hoje.get(Calendar.YEAR), texto(R.id.tvTituloMeta));
		assertEquals("*Meta: R$ 50.000,00", texto(R.id.tvVlMeta));
		assertEquals("*Desconto Máx. Permitido:\nR$ 1.000,00", texto(R.id.tvDescontoMaxMetaVendedor));
		// The server's figures of this month (the seeded orders are 5 days old: the month may have turned since).
		MetaVendedor antes = metaGravada();
		// Only the start is compared; the figures are taken from the saved goal because the month
		// of the seeded orders can differ from today's.
		assertTrue(texto(R.id.tvVlApurado).startsWith("*Apurado: " + dinheiro(antes.getVlApurado())));
		assertEquals(desconto(antes.getVlDesconto()), texto(R.id.tvVlDesconto));

		// An order of 50.646,05 sent to the server: 10 ARROZ at 25,90 less 5 % (12,95) and 12000 KG ACUCAR at 4,20.
		int nrPedido = enviarPedido();
		Dispositivo.clicar(meta, R.id.fabRefreshNew);
		assertEquals("Sincronizado com Sucesso.", ShadowToast.getTextOfLatestToast());
		assertEquals("*Meta: R$ 50.000,00\nMeta do mês atingida. Parabéns!!", texto(R.id.tvVlMeta));
		// The amount counted grows by exactly the order's net value, 50.646,05.
		assertTrue(texto(R.id.tvVlApurado).startsWith("*Apurado: " + dinheiro(antes.getVlApurado() + 50646.05)));
		// That order alone passes the 50.000,00 goal, so the bar reads 100.
		assertEquals(100, ((ProgressBar) meta.findViewById(R.id.pbMetaVendedor)).getProgress());
		// The server counts it as a quotation: its discount is the device's own.
		assertEquals(antes.getVlDesconto(), metaGravada().getVlDesconto(), 0.001);
		// The screen adds the device's own 12,95 to the server figure read above.
		assertEquals(desconto(antes.getVlDesconto() + 12.95), texto(R.id.tvVlDesconto));

		// The back office turns it into an order: the server counts the discount, the device no longer does.
		stub.ServidorStub.alterarSituacaoPedido(nrPedido, "PEDIDO");
		NavigationView nv = meta.findViewById(R.id.nav_view_meta);
		// Calls the screen's listener directly to run its sync item.
		meta.onNavigationItemSelected(nv.getMenu().findItem(R.id.nav_sincronizar_new_meta));
		// The screen total is unchanged, but its source has moved: the saved goal now includes
		// 12,95, and the device's own count, next line, is 0, so the discount is not counted
		// twice.
		assertEquals(desconto(antes.getVlDesconto() + 12.95), texto(R.id.tvVlDesconto));
		assertEquals(antes.getVlDesconto() + 12.95, metaGravada().getVlDesconto(), 0.001);
		assertEquals(0, new PedidoDAO(meta, empresa, con).obterDescontoPedidos(0, 0, null), 0.001);
	}

	@Test
	public void semLimiteMensalNaoMostraODesconto() throws Exception
	{
		// This login leads to a company selection screen.
		Activity selecao = Dispositivo.proxima(Dispositivo.entrar("maria", "4321"));
		Spinner empresas = selecao.findViewById(R.id.select_empresas);
		// Selects the entry for company id 2; if no entry has that id, the selection stays as it
		// was.
		for (int i = 0; i < empresas.getCount(); i++)
		{
			if (((Empresa) empresas.getItemAtPosition(i)).getIdEmpresa() == 2)
			{
				empresas.setSelection(i);
			}
		}
		Dispositivo.clicar(selecao, R.id.bt_acessar);
		abrirMeta(Dispositivo.proxima(selecao));
		assertEquals("*Meta: R$ 20.000,00", texto(R.id.tvVlMeta));
		// With no monthly limit, both discount views are GONE rather than empty.
		assertEquals(View.GONE, meta.findViewById(R.id.tvDescontoMaxMetaVendedor).getVisibility());
		assertEquals(View.GONE, meta.findViewById(R.id.tvVlDesconto).getVisibility());
	}

	@Test
	public void semRedeOuSemMetaAvisa() throws Exception
	{
		abrirMeta(Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234")));
		Dispositivo.ligarRede(false);
		// With the network off, the refresh button only shows the toast below.
		Dispositivo.clicar(meta, R.id.fabRefreshNew);
		assertEquals("Não consegui sincronizar.\nVerifique sua Internet.", ShadowToast.getTextOfLatestToast());

		// No goal on the device: Home's drawer says so and opens nothing.
		new VendedorDAO(home, empresa, con).excluirMetas();
		menuMetas();
		assertEquals("Não encontrei meta cadastrada para você.", ShadowToast.getTextOfLatestToast());
		// Relies on proxima giving null when home started no activity.
		assertNull(Dispositivo.proxima(home));
	}

	/** Home's drawer "Metas". */
	private void abrirMeta(Activity telaInicial)
	{
		home = telaInicial;
		menuMetas();
		meta = (MetaNewActivity) Dispositivo.proxima(home);
		// The company comes from the "EMPRESA" extra of the intent that started the goal screen.
		empresa = (Empresa) meta.getIntent().getSerializableExtra("EMPRESA");
		con = new ConnectBanco(meta).abrirConexao();
	}

	private void menuMetas()
	{
		// Unlike the products test's menu helper, this does not call Dispositivo.esperar
		// afterwards.
		NavigationView nv = home.findViewById(R.id.nav_view_home);
		((NavigationView.OnNavigationItemSelectedListener) home).onNavigationItemSelected(nv.getMenu().findItem(R.id.nav_meta_new_home));
	}

	/** Takes, closes and sends an order for CARLOS PEREIRA through the app's own calls; returns the server's number. */
	private int enviarPedido() throws Exception
	{
		PedidoDAO pedidoDAO = new PedidoDAO(meta, empresa, con);
		ProdutoDAO produtoDAO = new ProdutoDAO(meta, empresa, con);
		// Takes the first client found by "CARLOS" and uses that client's first address for the
		// order.
		Cliente cliente = new ClienteDAO(meta, empresa, con).buscarCliente("CARLOS", true).get(0);
		cliente.setIdEnderecoLocal((Integer) cliente.getIdEnderecos().get(0));
		int id = pedidoDAO.criarPedido(cliente, null);
		// 10 of the first ARROZ product with a 5 % discount; the next call adds 12000 of ACUCAR
		// with no discount.
		pedidoDAO.adicionarProduto(id, 10, produtoDAO.obterListaProdutos("ARROZ", cliente.getIdEntidadeLocal(), false).get(0), -1, 5, false);
		pedidoDAO.adicionarProduto(id, 12000, produtoDAO.obterListaProdutos("ACUCAR", cliente.getIdEntidadeLocal(), false).get(0), -1, 0, false);
		// Only the PIX entry is added, carrying the order's whole net value, so payment matches
		// the total before the order is closed.
		for (ModalidadePagamento pix : new ModalidadePagamentoDAO(meta, empresa, con).obterModalidades(cliente, false, id))
		{
			if ("PIX".equals(pix.getDsModalidadePagamento()))
			{
				pix.setVlValor(pedidoDAO.obterValorPedidoLiquido(id));
				pedidoDAO.adicionarModalidade(id, pix);
			}
		}
		// The order is closed, then sent by Pedidos; after the send, reading it back gives the
		// number the server assigned.
		pedidoDAO.fecharPedido(id, "", "", "", null);
		new Pedidos(meta, empresa, con).sincronizarPedido(id);
		return pedidoDAO.obterPedido(id).getNrPedidoSistema();
	}

	private MetaVendedor metaGravada() throws Exception
	{
		// Reads the goal saved on the device, not the screen, taking the first row.
		return new VendedorDAO(meta, empresa, con).obterMetasVendedor().get(0);
	}

	private String texto(int id)
	{
		// The id must name a TextView; no-break spaces become plain spaces as in dinheiro.
		return ((TextView) meta.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}

	private static String dinheiro(double valor)
	{
		return Util.formatarDinheiro(valor).replace('\u00a0', ' ');
	}

	/** The discount used against the limit of 1.000,00. */
	private static String desconto(double valor)
	{
		// The percentage is the amount over the 1.000,00 limit: 250,00 gives 250 * 100 / 1000 =
		// 25, formatted with two decimals.
		return dinheiro(valor) + " (" + Util.formatarNumero(valor * 100 / 1000, 2) + "%)";
	}
}
