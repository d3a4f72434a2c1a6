package seldalia.xprocessmobile.activity.pedido.novo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.HomeNewActivity;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.integracao.Pedidos;
import seldalia.xprocessmobile.model.Empresa;
import seldalia.xprocessmobile.model.ModalidadePagamento;
import seldalia.xprocessmobile.util.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An order taken through the screens, from the client to the confirmed and sent order,
 * its totals compared with a hand computation, and the checks the job rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PedidoPagamentoNewActivityTest
{
	private ActivityController<HomeNewActivity> home;

	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
		Activity login = Dispositivo.entrar("vendedor", "1234");
		// The home screen is built from the intent the login screen started, so it opens as that
		// login leaves it.
		home = Robolectric.buildActivity(HomeNewActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	@Test
	public void pedidoDoClienteAoEnvioComOsTotaisCalculados() throws Exception
	{
		// the salesperson sends orders automatically and sees the weight (Configurações)
		Activity config = menu(home.get(), R.id.nav_configuracoes_new_home);
		((CompoundButton) config.findViewById(R.id.sw_configuracoes_pedido_exibir_peso)).setChecked(true);
		((CompoundButton) config.findViewById(R.id.sw_configuracoes_pedido_enviar_pedido_automatico_funcionario)).setChecked(true);
		shadowOf(config).clickMenuItem(R.id.menu_configuracoes_salvar);
		config.finish();
		home.pause().resume();

		// of the client's two addresses the second one (DEPOSITO) takes the order, at the device's fix
		Activity clientes = menu(menu(home.get(), R.id.nav_pedidos_new_home), R.id.nav_novo_pedido_new_pedido);
		Activity produtos = pedir(clientes, buscar(clientes, R.id.txt_pesquisa_cliente_venda_new, R.id.bt_pesquisa_cliente_venda_new, R.id.rvClienteVendaNew, "MERCADO"), 1);
		assertEquals("Pedido Nº 1 criado. Vamos continuar.", ShadowToast.getTextOfLatestToast());
		// The order keeps the chosen address and the latitude and longitude of the device's fix.
		assertEquals("AVENIDA PAULISTA 1500|-22.9056|-47.0608", Dispositivo.consultar("select e.ds_endereco || '|' || p.latitude || '|' || p.longitude from tb_pedido p join tb_endereco e on e.id_endereco_local = p.id_endereco_local"));

		// client's price table: ARROZ 25,90 -3%, OLEO fixed 8,50 (of 8,90); CAFE sold by tens; FEIJAO in promotion 8,49 -> 7,99
		assertEquals("R$ 25,12", adicionar(produtos, "ARROZ", "10"));
		assertEquals("R$ 8,50", adicionar(produtos, "OLEO", "5"));
		assertEquals("R$ 18,90", adicionar(produtos, "CAFE", "7"));
		assertEquals("O sistema atribuiu a quantidade que é múltipla de 10.", mensagem());
		assertEquals("por: R$ 7,99", adicionar(produtos, "FEIJAO", "20"));
		// The discount is stored as a percentage. OLEO's 0,40 off 8,90 is 4.49%, and FEIJAO's 0,50
		// off 8,49 is 5.89%. CAFE's 7 became 10.
		assertEquals("1001:10.0:3.0|1003:5.0:4.49|1005:10.0:0.0|1002:20.0:5.89", Dispositivo.consultar("select group_concat(p.id_produto || ':' || pp.qtde || ':' || round(pp.vl_desconto, 2), '|') from tb_pedido_produto pp join tb_produto p on p.id_produto_local = pp.id_produto_local"));

		// added products: 259,00-7,77 + 44,50-2,00 + 169,80-10,00 + 189,00; CAFE to 20, FEIJAO removed
		Activity adicionados = menu(produtos, R.id.nav_produtos_adicionados_new_pedido_venda_produto);
		RecyclerView lista = adicionados.findViewById(R.id.rvProdutoVendaAdicionadoNew);
		assertEquals("TOTAL: R$ 642,53", Dispositivo.textoPlano(adicionados, R.id.txtTotalNew));
		// the name opens the detailed description
		clicar(linha(lista, "ARROZ"), R.id.tv_adapter_pedido_produto_adicionado_produto);
		assertEquals("ARROZ TIPO 1 5KG", mensagem());
		responder(DialogInterface.BUTTON_POSITIVE);
		View cafe = linha(lista, "CAFE");
		((TextView) cafe.findViewById(R.id.et_adapter_pedido_produto_adicionado_quantidade)).setText("20");
		clicar(cafe, R.id.im_adapter_pedido_produto_adicionado_adicionar_alterar);
		// CAFE's 10 more units at 18,90 add 189,00 to 642,53.
		assertEquals("TOTAL: R$ 831,53", Dispositivo.textoPlano(adicionados, R.id.txtTotalNew));
		clicar(linha(lista, "FEIJAO"), R.id.im_adapter_pedido_produto_adicionado_remover);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, lista.getAdapter().getItemCount());
		// Removing FEIJAO takes off its 159,80.
		assertEquals("TOTAL: R$ 671,73", Dispositivo.textoPlano(adicionados, R.id.txtTotalNew));
		assertEquals("Peso: 64,500 KG", Dispositivo.textoPlano(adicionados, R.id.txtPedidoProdutoAidicionadoPeso));

		// payment: gross 681,50, discount 7,77 + 2,00, net 671,73, weight 50 + 4,5 + 10 kg
		Activity pagamento = menu(adicionados, R.id.nav_pagamento_new_pedido_venda_produto_adicionado);
		// Gross is 259,00 + 44,50 + 378,00 = 681,50, and 681,50 - 9,77 = 671,73.
		assertEquals("R$ 681,50|R$ 9,77|R$ 671,73|64,500 KG", totais(pagamento));
		// no ICMS-ST, IPI nor unserviceable goods for this company
		assertEquals(View.INVISIBLE, pagamento.findViewById(R.id.txt_vl_icms_subst_new).getVisibility());
		assertEquals(View.GONE, pagamento.findViewById(R.id.txt_vl_ipi_new).getVisibility());
		assertEquals(View.GONE, pagamento.findViewById(R.id.contentInservivelInputs).getVisibility());
		// the general discount is capped by the smallest product maximum (OLEO 3%)
		descontoGeral(pagamento, "4,0000");
		assertEquals("Desconto Geral Máx. Permitido: 3,0000%", mensagem());
		descontoGeral(pagamento, "2,0000");
		// 2% of 259,00 + 44,50 + 378,00 = 5,18 + 0,89 + 7,56
		assertEquals("R$ 681,50|R$ 13,63|R$ 667,87|64,500 KG", totais(pagamento));

		// two of the client's methods over the total; the second one is offered the rest, and
		// 299,53 + 368,34 sums to 667.8699999999999 in doubles
		assertEquals("BOLETO 28 DIAS|CARTAO CREDITO 3X|DINHEIRO|PIX", formas(pagamento));
		formaPagamento(pagamento, "PIX", "299,53");
		// The confirm button stays hidden while the methods sum to less than the net total.
		assertEquals(View.INVISIBLE, pagamento.findViewById(R.id.bt_confirmar_pedido_new).getVisibility());
		formaPagamento(pagamento, "BOLETO 28 DIAS", null);
		assertEquals("PIX:299.53|BOLETO 28 DIAS:368.34", Dispositivo.consultar("select group_concat(m.ds_modalidade_pagamento || ':' || pm.vl_valor, '|') from tb_pedido_modalidade_pagamento pm join tb_modalidade_pagamento m on m.id_modalidade_pagamento_local = pm.id_modalidade_pagamento_local"));
		assertEquals(View.VISIBLE, pagamento.findViewById(R.id.bt_confirmar_pedido_new).getVisibility());

		// delivery date through the picker, where past days are out of range
		clicar(pagamento, R.id.ibAlterarDataEntregaNew);
		DatePickerDialog picker = (DatePickerDialog) ((FragmentActivity) pagamento).getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
		Calendar dia = Calendar.getInstance();
		dia.add(Calendar.DATE, -1);
		// Yesterday is out of range. Adding 4 to it below gives three days from today.
		assertTrue(picker.isOutOfRange(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH)));
		dia.add(Calendar.DATE, 4);
		picker.onDayOfMonthSelected(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
		clicar(picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok));
		assertEquals(Data.calendarToString(dia), Dispositivo.textoPlano(pagamento, R.id.tvPrevisaoEntregaInformativoNew));
		((TextView) pagamento.findViewById(R.id.etObservacaoPedidoNew)).setText("Entregar pela manha");

		// confirmed, closed and sent at once: the server numbers it
		confirmar(pagamento);
		assertEquals("Sincronizado com Sucesso.", ShadowToast.getTextOfLatestToast());
		// The date is shown as day-month-year and stored as year-month-day.
		assertEquals("FECHADO|S|900006|" + Data.DMYToYMD(Data.calendarToString(dia)) + "|Entregar pela manha", Dispositivo.consultar("select in_status || '|' || in_sincronizado || '|' || nr_pedido_sistema || '|' || dt_previsao_entrega || '|' || ds_observacao from tb_pedido"));
	}

	@Test
	public void clienteSemEnderecoEProdutosForaDasRegrasRecusados() throws Exception
	{
		// CARLOS's only address removed (as the addresses screen does): no order for him
		executar("update tb_endereco set in_ativo = ? where id_entidade_local = (select id_entidade_local from tb_entidade where id_entidade = ?)", "N", 5003);
		Activity clientes = menu(menu(home.get(), R.id.nav_pedidos_new_home), R.id.nav_novo_pedido_new_pedido);
		View carlos = buscar(clientes, R.id.txt_pesquisa_cliente_venda_new, R.id.bt_pesquisa_cliente_venda_new, R.id.rvClienteVendaNew, "CARLOS");
		assertEquals("- Sem Endereço", Dispositivo.textoPlano(carlos.findViewById(R.id.tx_adapter_cliente_restricoes)));
		assertEquals(View.INVISIBLE, carlos.findViewById(R.id.im_adapter_cliente_pedido_novo).getVisibility());
		// the hidden button's handler refuses him too
		assertNull(pedir(clientes, carlos, -1));
		assertEquals("Este cliente não possui endereço. Favor cadastrar.", mensagem());

		// ARROZ with a zero price and no stock on the device
		Activity produtos = pedir(clientes, buscar(clientes, R.id.txt_pesquisa_cliente_venda_new, R.id.bt_pesquisa_cliente_venda_new, R.id.rvClienteVendaNew, "PADARIA"), -1);
		executar("update tb_produto set vl_unidade = ?, qtde_estoque = ? where id_produto = ?", 0, 0, 1001);
		assertEquals("R$ 0,00", adicionar(produtos, "ARROZ", "10"));
		assertEquals("O valor do produto deve ser maior que 0 (zero).", mensagem());

		// "atualizar valor" brings the server's price and stock back
		menu(produtos, R.id.nav_atualiza_valor_estoque_new_pedido_venda_produto);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Valor e Estoque dos Produtos atualizados com sucesso.", mensagem());
		// The list is still filtered by the earlier "ARROZ" search, so its first row is ARROZ.
		View arroz = ((RecyclerView) produtos.findViewById(R.id.rvViewProdutoVendaNew)).getChildAt(0);
		assertEquals("R$ 25,90 120 UN", Dispositivo.textoPlano(arroz.findViewById(R.id.tv_adapter_pedido_produto_valor)) + " " + Dispositivo.textoPlano(arroz.findViewById(R.id.tv_adapter_pedido_produto_estoque)));
		adicionar(produtos, "ARROZ", "10");
		assertEquals("Produto Adicionado", ShadowToast.getTextOfLatestToast());
		adicionar(produtos, "ARROZ", "1");
		assertEquals("O produto ARROZ TIPO 1 5KG já foi adicionado ao pedido", mensagem());
		// a typed price below the list price is a discount, here above OLEO's 3%; a typed 5% on CAFE is kept; ACUCAR sells by the kilo
		adicionar(produtos, "OLEO", "2", "8,00");
		assertEquals("Desconto Máx. Permitido: 3,0000%", mensagem());
		adicionar(produtos, "CAFE", "10", "18,90", "5,0000");
		adicionar(produtos, "ACUCAR", "2,50");
		// OLEO is missing because it was refused. ACUCAR keeps a fractional quantity of 2.5.
		assertEquals("1001:10.0:25.9:0.0|1005:10.0:18.9:5.0|1004:2.5:4.2:0.0", Dispositivo.consultar("select group_concat(p.id_produto || ':' || pp.qtde || ':' || pp.vl_unidade || ':' || pp.vl_desconto, '|') from tb_pedido_produto pp join tb_produto p on p.id_produto_local = pp.id_produto_local"));
	}

	@Test
	public void pagamentoZeradoIncompletoOuForaDasFormasDoClienteRecusado() throws Exception
	{
		// from the client screen: PADARIA's payment table allows DINHEIRO, CARTAO CREDITO 3X and PIX
		assertEquals("3", Dispositivo.consultar("select count(*) from tb_tabela_forma_pagamento_modalidade_pagamento"));
		Activity clientes = menu(home.get(), R.id.nav_clientes_new_home);
		Activity produtos = pedir(clientes, buscar(clientes, R.id.txt_pesquisa_cliente_new, R.id.bt_pesquisa_cliente_new, R.id.rvClienteNew, "PADARIA"), -1);
		// credit asked of the server: limit 2000,00 - title 350,00 - open order 44,50
		menu(produtos, R.id.nav_saldo_credito_cliente_new_pedido_venda_produto);
		// 2000,00 - 350,00 - 44,50 = 1605,50.
		assertEquals("R$ 1.605,50", mensagem());

		// an order without products can't be paid
		Activity pagamento = menu(produtos, R.id.nav_pagamento_new_pedido_venda_produto);
		// The payment screen opens even for an empty order. Only the toast refuses it.
		assertEquals("O pedido não pode ser zerado", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, pagamento.findViewById(R.id.bt_confirmar_pedido_new).getVisibility());
		// but she is restricted: only the cash ones
		assertEquals("DINHEIRO|PIX", formas(pagamento));
		formaPagamento(pagamento, "DINHEIRO", "0,00");
		assertEquals("Informe um valor maior que zero", mensagem());
		menu(pagamento, R.id.nav_selecionar_produtos_new_pedido_pagamento);

		// 10 x 25,90 paid only in part
		adicionar(produtos, "ARROZ", "10");
		pagamento = menu(produtos, R.id.nav_pagamento_new_pedido_venda_produto);
		formaPagamento(pagamento, "DINHEIRO", "100,00");
		// The toast's amounts hold non-breaking spaces, which are made plain before comparing.
		assertEquals("O somatório da(s) Forma(s) de Pagamento (R$ 100,00) está diferente do valor do Pedido (R$ 259,00)", ShadowToast.getTextOfLatestToast().replace('\u00a0', ' '));
		assertEquals(View.INVISIBLE, pagamento.findViewById(R.id.bt_confirmar_pedido_new).getVisibility());
		// The rest is offered: 259,00 - 100,00 = 159,00. DINHEIRO, already used, drops out of the
		// spinner.
		assertEquals("159,00", Dispositivo.textoPlano(pagamento, R.id.etValorFormaPagamentoPedidoNew));
		assertEquals("PIX", formas(pagamento));
	}

	@Test
	public void inservivelRecolhidoOuCobradoPeloPeso() throws Exception
	{
		// maria in DISTRIBUIDORA NORTE: unserviceable goods at 0,80 per kg (+10% for the employee), orders sent at once
		menu(home.get(), R.id.nav_logout_new_home);
		responder(DialogInterface.BUTTON_POSITIVE);
		// Moves past the screens that the logout leaves before signing in as maria.
		Dispositivo.proxima(Dispositivo.proxima(home.get()));
		Activity selecao = Dispositivo.proxima(Dispositivo.entrar("maria", "4321"));
		Dispositivo.clicar(selecao, R.id.bt_acessar);
		Activity clientes = menu(menu(Dispositivo.proxima(selecao), R.id.nav_pedidos_new_home), R.id.nav_novo_pedido_new_pedido);
		Activity produtos = pedir(clientes, buscar(clientes, R.id.txt_pesquisa_cliente_venda_new, R.id.bt_pesquisa_cliente_venda_new, R.id.rvClienteVendaNew, "NORTE"), -1);
		// wholesale: 10 x 4,10 + 10 x 2,90; only MOLHO is an unserviceable-goods product
		adicionar(produtos, "MACARRAO", "10");
		adicionar(produtos, "MOLHO", "10");

		// collecting MOLHO's 10 x 0,34 kg (the switch on) costs nothing
		Activity pagamento = menu(produtos, R.id.nav_pagamento_new_pedido_venda_produto);
		CompoundButton recolher = pagamento.findViewById(R.id.switch_inservivel_onoff);
		assertTrue(recolher.isChecked());
		assertEquals("Qtde. a recolher 3,400 (Kg)", Dispositivo.textoPlano(pagamento, R.id.txtQtdeInservivelRecolher));
		// 10 × 4,10 + 10 × 2,90 = 70,00. Collecting adds nothing.
		assertEquals("R$ 70,00", Dispositivo.textoPlano(pagamento, R.id.txt_vl_pedido_liquido_new));
		// not collected: the gross weight of every product (5 + 3,4 kg) is charged at 0,80
		clicar(recolher);
		// (5 + 3,4) kg × 0,80 = 6,72, and the payment field follows the new net total.
		assertEquals("R$ 6,72|R$ 76,72|76,72", Dispositivo.textoPlano(pagamento, R.id.txt_vl_acrescimo_inservivel_new) + "|" + Dispositivo.textoPlano(pagamento, R.id.txt_vl_pedido_liquido_new) + "|" + Dispositivo.textoPlano(pagamento, R.id.etValorFormaPagamentoPedidoNew));
		// "Atualizar" works out 0,88 per kg but stores and shows nothing
		clicar(((ViewGroup) pagamento.findViewById(R.id.txtQtdeInservivelRecolher).getParent()).getChildAt(1));
		// 0,80 + 10% = 0,88 per kg, yet the net total stays 76,72.
		assertEquals("R$ 76,72", Dispositivo.textoPlano(pagamento, R.id.txt_vl_pedido_liquido_new));

		// No value is typed, so the offered 76,72 is added as it stands.
		formaPagamento(pagamento, "DINHEIRO", null);
		assertEquals(View.VISIBLE, pagamento.findViewById(R.id.bt_confirmar_pedido_new).getVisibility());
		// collected after all: R$ 76,72 paid for a R$ 70,00 order can't be confirmed until it is charged again
		clicar(recolher);
		assertEquals(View.INVISIBLE, pagamento.findViewById(R.id.bt_confirmar_pedido_new).getVisibility());
		// Charged again, the 76,72 already added matches the net total once more.
		clicar(recolher);
		confirmar(pagamento);
		assertEquals("Sincronizado com Sucesso.", ShadowToast.getTextOfLatestToast());
		// the surcharge rides on the products; the weight to collect is zeroed, so the server takes no unserviceable-goods discount
		assertEquals("FECHADO|900006|0.0|4,2.72", Dispositivo.consultar("select in_status || '|' || nr_pedido_sistema || '|' || qtde_inservivel || '|' || (select group_concat(vl_acrescimo_adicional) from tb_pedido_produto) from tb_pedido"));
		new Pedidos(pagamento, (Empresa) pagamento.getIntent().getSerializableExtra("EMPRESA"), new ConnectBanco(pagamento).abrirConexao()).obterPedidoDoVendedor("", "", "NORTE");
		// The server's copy of the order totals 76,72, the surcharge included.
		assertEquals("76.72", Dispositivo.consultar("select total from tb_pedidos_vendedor where nr_pedido = 900006"));
	}

	// ------------------------------------------------------------------ the screens

	/** Picks a drawer item and returns the screen it opened (or null). */
	private static Activity menu(Activity tela, int item)
	{
		// The home screen has its own drawer id. The listener is called directly, without opening
		// the drawer.
		NavigationView nav = tela.findViewById(tela instanceof HomeNewActivity ? R.id.nav_view_home : R.id.nav_view);
		((NavigationView.OnNavigationItemSelectedListener) tela).onNavigationItemSelected(nav.getMenu().findItem(item));
		Dispositivo.esperar();
		return Dispositivo.proxima(tela);
	}

	/** The first row that a client search shows. */
	private static View buscar(Activity clientes, int campo, int botao, int lista, String cliente)
	{
		Dispositivo.digitar(clientes, campo, cliente);
		Dispositivo.clicar(clientes, botao);
		// Only the first row is returned, so the search text must put the wanted client first.
		return ((RecyclerView) clientes.findViewById(lista)).getChildAt(0);
	}

	/** The row's new-order button → Sim → (the address, Sim) → the product screen. */
	private static Activity pedir(Activity clientes, View linha, int endereco) throws Exception
	{
		clicar(linha, R.id.im_adapter_cliente_pedido_novo);
		// This dialog is taken before it is answered, so the wait below can tell when the next
		// dialog shows.
		Dialog pergunta = ultimo();
		responder(DialogInterface.BUTTON_POSITIVE);
		esperarDialogo(pergunta);
		// A negative value skips choosing an address. That fits a client with a single address, or
		// one refused before the choice.
		if (endereco >= 0)
		{
			((androidx.appcompat.app.AlertDialog) ultimo()).getListView().performItemClick(null, endereco, endereco);
			Dispositivo.esperar();
			responder(DialogInterface.BUTTON_POSITIVE);
		}
		return Dispositivo.proxima(clientes);
	}

	/** Searches the product, types the quantity (and price, discount), taps add; returns the price the row showed. */
	private static String adicionar(Activity produtos, String nome, String qtde, String... precoDesconto)
	{
		Dispositivo.digitar(produtos, R.id.txt_pesquisa_produto_venda_new, nome);
		Dispositivo.clicar(produtos, R.id.bt_pesquisar_produto_venda_new);
		View linha = ((RecyclerView) produtos.findViewById(R.id.rvViewProdutoVendaNew)).getChildAt(0);
		// The price is read before the quantity, price and discount are typed, so it is what the
		// row showed before the add.
		String preco = Dispositivo.textoPlano(linha.findViewById(R.id.tv_adapter_pedido_produto_valor));
		((TextView) linha.findViewById(R.id.et_adapter_pedido_produto_quantidade)).setText(qtde);
		// Index 0 is the typed price and index 1 the discount. Passing a discount needs a price
		// before it.
		for (int i = 0; i < precoDesconto.length; i++)
		{
			((TextView) linha.findViewById(i == 0 ? R.id.et_adapter_pedido_produto_valor : R.id.et_adapter_pedido_produto_desc)).setText(precoDesconto[i]);
		}
		clicar(linha, R.id.im_adapter_pedido_produto_adicionar_alterar);
		return preco;
	}

	private static String totais(Activity pagamento)
	{
		return Dispositivo.textoPlano(pagamento, R.id.txt_vl_pedido_new) + "|" + Dispositivo.textoPlano(pagamento, R.id.txt_vl_desconto_pedido_new) + "|"
				+ Dispositivo.textoPlano(pagamento, R.id.txt_vl_pedido_liquido_new) + "|" + Dispositivo.textoPlano(pagamento, R.id.txt_vl_peso_pagamento_pedido_new);
	}

	/** "Aplicar desconto" → percentage → confirms the price-table warning. */
	private static void descontoGeral(Activity pagamento, String percentual)
	{
		clicar(pagamento, R.id.bt_calcular_desconto_new);
		// The percentage field is reached through the custom view's first child of its first
		// child, so it depends on that dialog's layout.
		View campo = ((ViewGroup) ((ViewGroup) ultimo().findViewById(R.id.custom)).getChildAt(0)).getChildAt(0);
		((EditText) campo).setText(percentual);
		// The negative button goes to the percentage dialog and the positive one to the dialog
		// shown last after it. The order matters.
		responder(DialogInterface.BUTTON_NEGATIVE);
		responder(DialogInterface.BUTTON_POSITIVE);
	}

	/** The payment methods the spinner offers. */
	private static String formas(Activity pagamento)
	{
		Spinner formas = pagamento.findViewById(R.id.select_modalidade_pagamento_new);
		String lista = "";
		for (int i = 0; i < formas.getCount(); i++)
		{
			lista += (i > 0 ? "|" : "") + ((ModalidadePagamento) formas.getItemAtPosition(i)).getDsModalidadePagamento();
		}
		return lista;
	}

	/** Picks the method, types the value (or keeps the rest offered) and adds it. */
	private static void formaPagamento(Activity pagamento, String forma, String valor)
	{
		((Spinner) pagamento.findViewById(R.id.select_modalidade_pagamento_new)).setSelection(Arrays.asList(formas(pagamento).split("\\|")).indexOf(forma));
		if (valor != null)
		{
			Dispositivo.digitar(pagamento, R.id.etValorFormaPagamentoPedidoNew, valor);
		}
		clicar(pagamento, R.id.btAdicionarFormaPagamentoPedidoNew);
	}

	/** Confirm → "Confirma o pedido?" Sim → "Pedido Fechado com Sucesso." OK. */
	private static void confirmar(Activity pagamento) throws Exception
	{
		// This dialog is taken before the tap, so the wait runs until the confirmation question
		// replaces it.
		Dialog antes = ultimo();
		clicar(pagamento, R.id.bt_confirmar_pedido_new);
		esperarDialogo(antes);
		responder(DialogInterface.BUTTON_POSITIVE);
		responder(DialogInterface.BUTTON_NEUTRAL);
	}

	// ------------------------------------------------------------------ small helpers

	private static void clicar(Activity tela, int id)
	{
		clicar(tela.findViewById(id));
	}

	private static void clicar(View linha, int id)
	{
		clicar(linha.findViewById(id));
	}

	private static void clicar(View v)
	{
		v.performClick();
		Dispositivo.esperar();
	}

	/** The dialog shown last, leaving out the progress dialogs of the server calls. */
	private static Dialog ultimo()
	{
		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		for (int i = dialogos.size() - 1; i >= 0; i--)
		{
			if (!(dialogos.get(i) instanceof ProgressDialog))
			{
				return dialogos.get(i);
			}
		}
		// Returns null when no other dialog was shown. The callers use the result directly.
		return null;
	}

	/** The message of the dialog shown last. */
	private static String mensagem()
	{
		return Dispositivo.textoPlano(ultimo().findViewById(android.R.id.message));
	}

	/** Taps a button of the dialog shown last (androidx or framework). */
	private static void responder(int botao)
	{
		Dialog d = ultimo();
		Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(botao) : ((android.app.AlertDialog) d).getButton(botao);
		clicar(b);
	}

	/** The location comes back on Play services' own thread: waits for the dialog it opens. */
	private static void esperarDialogo(Dialog antes) throws InterruptedException
	{
		// Waits at most 200 × 50 ms, about 10 s. It then returns silently, so a slow fix shows up
		// as a failed assertion further on.
		for (int i = 0; i < 200 && ultimo() == antes; i++)
		{
			Thread.sleep(50);
			Dispositivo.esperar();
		}
	}

	/** The row of the added products whose name holds the text (scrolls the list to it). */
	private static View linha(RecyclerView lista, String nome)
	{
		for (int i = 0; i < lista.getAdapter().getItemCount(); i++)
		{
			// Only laid-out rows are children of a RecyclerView, so each position is scrolled into
			// view before its children are searched.
			lista.scrollToPosition(i);
			Dispositivo.esperar();
			for (int c = 0; c < lista.getChildCount(); c++)
			{
				View v = lista.getChildAt(c);
				// This is a substring match, so the name given must occur in one product only.
				// Otherwise the first match found wins.
				if (((TextView) v.findViewById(R.id.tv_adapter_pedido_produto_adicionado_produto)).getText().toString().contains(nome))
				{
					return v;
				}
			}
		}
		// A product that is not in the list fails the test here instead of yielding null.
		throw new AssertionError(nome + " não está na lista");
	}

	private static void executar(String sql, Object... valores)
	{
		SQLiteDatabase con = new ConnectBanco(RuntimeEnvironment.getApplication()).abrirConexao();
		// The rows are changed directly in the database, outside any screen, through a connection
		// of its own that is closed here.
		con.execSQL(sql, valores);
		con.close();
	}
}
