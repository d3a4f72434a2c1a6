/*
 * Robolectric tests that drive the products screen. Each test logs in as "vendedor" with "1234",
 * opens the screen from the home drawer, then searches, checks row texts, opens the lot, stock and
 * description dialogs, opens the sales history and runs a sync. Dispositivo.proxima hands each
 * test the activity that the previous screen started. The helpers flatten views into strings
 * joined with " | " so that assertions compare plain text. After each menu selection or tap, the
 * helpers call Dispositivo.esperar before the screen is read.
 */
package seldalia.xprocessmobile.activity.produto;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.activity.HomeNewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProdutosNewActivityTest
{
	private HomeNewActivity home;

	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
		// The cast assumes the activity started after login is HomeNewActivity; any other activity
		// fails the test with a ClassCastException.
		home = (HomeNewActivity) Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
	}

	@Test
	public void listaEPesquisaOsProdutosComoAEmpresaMostra()
	{
		// Configurações: weight on.
		menu(home, R.id.nav_view_home, R.id.nav_configuracoes_new_home);
		// The settings screen that the drawer item just started.
		Activity conf = Dispositivo.proxima(home);
		Dispositivo.clicar(conf, R.id.sw_configuracoes_pedido_exibir_peso);
		shadowOf(conf).clickMenuItem(R.id.menu_configuracoes_salvar);
		// Called by hand after the settings were saved, before products opens from home; the
		// weight figures asserted below depend on the switch flipped above.
		home.onResume();
		Activity produtos = abrirProdutos();

		// An empty search lists every seeded product, five here.
		pesquisar(produtos, "");
		assertEquals(5, lista(produtos).getAdapter().getItemCount());

		pesquisar(produtos, "forn01");
		assertEquals(2, lista(produtos).getAdapter().getItemCount());
		// Fields come in linha's fixed order: description, promotion, price, former price, stock,
		// maximum discount, supplier code, weight. Empty fields are dropped, so 1001 has no
		// promotion part and 1002 has no discount part.
		assertEquals("1001 - ARROZ TIPO 1 5KG | R$ 25,90 | 120 UN | 5,0000% | FORN01 | 5,000 KG", linha(produtos, 0));
		assertEquals("1002 - FEIJAO CARIOCA 1KG | Promoção | R$ 7,99 | de R$ 8,49 | 200 UN | FORN01 | 1,000 KG", linha(produtos, 1));

		pesquisar(produtos, "ACUCAR");
		assertEquals("1004 - ACUCAR CRISTAL GRANEL | R$ 4,20 | 500,50 KG | 2,0000% | FORN02 | 1,000 KG", linha(produtos, 0));

		pesquisar(produtos, "MACARRAO");
		// A search with no hits leaves the list empty and shows the toast below.
		assertEquals(0, lista(produtos).getAdapter().getItemCount());
		assertEquals("Nenhum produto encontrado.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void abreLotesEstoqueDescricaoEHistorico()
	{
		Activity produtos = abrirProdutos();
		pesquisar(produtos, "CAFE");
		// findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
		// relies on row 0 being bound after the search.
		View cafe = lista(produtos).findViewHolderForAdapterPosition(0).itemView;

		tocar(cafe.findViewById(R.id.ib_adapter_produto_lote));
		// A regular expression: "\\|" matches the literal separator, and ".*" absorbs the text
		// between the fixed parts.
		assertTrue(textos(ShadowDialog.getLatestDialog()).matches("Lotes do Produto CAFE TORRADO 500G \\| Estoque em: .* \\| L2301 .* 30 UN \\| L2302 .* 20 UN \\| Fechar"));
		tocar(cafe.findViewById(R.id.ib_adapter_produto_estoque));
		assertTrue(textos(ShadowDialog.getLatestDialog()).endsWith("EMPRESA DEMO LTDA | 50 UN | FILIAL CAMPINAS | 45 UN | Fechar"));
		tocar(cafe.findViewById(R.id.tv_adapter_produto_descricao));
		assertEquals("Descrição Detalhada | CAFE TORRADO 500G | FECHAR", textos(ShadowDialog.getLatestDialog()));

		// A tap on the row opens the product's sales history, as the sync downloaded it.
		pesquisar(produtos, "ARROZ");
		// Tapping the row itself, not one of its buttons, starts the history activity read below.
		tocar(lista(produtos).findViewHolderForAdapterPosition(0).itemView);
		AppCompatActivity historico = (AppCompatActivity) Dispositivo.proxima(produtos);
		assertEquals("ARROZ TIPO 1 5KG", historico.getSupportActionBar().getTitle());
		ListView vendas = historico.findViewById(R.id.listViewHistoricoProdutoNew);
		assertEquals(2, vendas.getAdapter().getCount());
		// venda reads the row text that the history adapter builds, so the order number and client
		// appear on separate lines.
		assertTrue(venda(vendas, 0).contains("Nº Pedido Externo: 900001\nCliente: MERCADO BOM PRECO LTDA"));
		assertTrue(venda(vendas, 1).contains("Nº Pedido Externo: 899990"));

		// "Início" goes back through the products screen, which closes itself too.
		menu(historico, R.id.nav_view, R.id.nav_inicio_new_historico_vendas_produto);
		// The drawer item closes the history screen and the products screen beneath it, so both
		// report isFinishing.
		assertTrue(historico.isFinishing());
		assertTrue(Dispositivo.proxima(historico).isFinishing());
	}

	@Test
	public void sincronizarRecarregaOsProdutosDoServidor()
	{
		Activity produtos = abrirProdutos();
		// With the network off, the sync item shows an error dialog instead of the confirmation.
		Dispositivo.ligarRede(false);
		menu(produtos, R.id.nav_view, R.id.nav_sincronizar_new_produtos);
		// Drops the button label so that only the message is compared.
		assertEquals("Verifique se está conectado a Internet.", textos(ShadowDialog.getLatestDialog()).replace(" | OK", ""));

		// The back office cancels order 900001: its ARROZ sale leaves the history.
		Dispositivo.ligarRede(true);
		stub.ServidorStub.alterarSituacaoPedido(900001, "CANCELADO");
		menu(produtos, R.id.nav_view, R.id.nav_sincronizar_new_produtos);
		// Confirms the sync prompt; tapping an AlertDialog's positive button also dismisses it.
		tocar(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		Dialog aviso = null;
		// Among all dialogs shown so far, keeps the last AlertDialog still on screen; the prompt
		// was dismissed above, so this is the result message.
		for (Dialog d : ShadowDialog.getShownDialogs())
		{
			if (d.isShowing() && d instanceof AlertDialog)
			{
				aviso = d;
			}
		}
		assertEquals("Produtos sincronizados com sucesso. | OK", textos(aviso));

		pesquisar(produtos, "ARROZ");
		tocar(lista(produtos).findViewHolderForAdapterPosition(0).itemView);
		ListView vendas = Dispositivo.proxima(produtos).findViewById(R.id.listViewHistoricoProdutoNew);
		// Only order 899990 remains, because 900001 was cancelled before the sync.
		assertEquals(1, vendas.getAdapter().getCount());
		assertTrue(venda(vendas, 0).contains("Nº Pedido Externo: 899990"));
	}

	private Activity abrirProdutos()
	{
		menu(home, R.id.nav_view_home, R.id.nav_produtos_new_home);
		return Dispositivo.proxima(home);
	}

	/**
	 * Calls the activity's listener directly instead of tapping the drawer. The activity must
	 * implement OnNavigationItemSelectedListener, or the cast throws.
	 */
	private static void menu(Activity tela, int idMenu, int idItem)
	{
		NavigationView nv = tela.findViewById(idMenu);
		((NavigationView.OnNavigationItemSelectedListener) tela).onNavigationItemSelected(nv.getMenu().findItem(idItem));
		Dispositivo.esperar();
	}

	/**
	 * Types the text, then presses the search button; with "" every product is listed.
	 */
	private static void pesquisar(Activity produtos, String texto)
	{
		Dispositivo.digitar(produtos, R.id.txt_pesquisa_produto_new, texto);
		Dispositivo.clicar(produtos, R.id.bt_pesquisa_produto_new);
	}

	private static RecyclerView lista(Activity produtos)
	{
		return produtos.findViewById(R.id.rvProdutoNew);
	}

	/** The visible figures of a row of the list. */
	private static String linha(Activity produtos, int posicao)
	{
		// Reads the row at this adapter position; it must already be laid out.
		View linha = lista(produtos).findViewHolderForAdapterPosition(posicao).itemView;
		String texto = "";
		for (int id : new int[]{R.id.tv_adapter_produto_descricao, R.id.tv_adapter_produto_em_promocao, R.id.tv_adapter_produto_valor,
				R.id.tv_adapter_produto_valor_de, R.id.tv_adapter_produto_estoque, R.id.tv_adapter_produto_desc_max,
				R.id.tv_adapter_produto_cod_fornecedor, R.id.tv_adapter_produto_peso})
		{
			String campo = textos(linha.findViewById(id));
			// A separator goes in only between two non-empty parts, so hidden or empty fields
			// leave no stray " | ". For example, "1001 - ARROZ..." followed by an empty promotion
			// field, then "R$ 25,90", gives "1001 - ARROZ... | R$ 25,90".
			texto += (texto.isEmpty() || campo.isEmpty() ? "" : " | ") + campo;
		}
		return texto;
	}

	private static void tocar(View v)
	{
		v.performClick();
		Dispositivo.esperar();
	}

	private static String venda(ListView vendas, int posicao)
	{
		// Passing null as convertView makes the adapter build a fresh row; the cast assumes that
		// row is a single TextView.
		return ((TextView) vendas.getAdapter().getView(posicao, null, vendas)).getText().toString();
	}

	private static String textos(Dialog dialogo)
	{
		// The decor view holds the whole dialog, so its title, message and button labels are all
		// collected.
		return textos(dialogo.getWindow().getDecorView());
	}

	/** The texts of the visible TextViews under the view, joined with " | ". */
	private static String textos(View v)
	{
		// Both INVISIBLE and GONE views give "", and so do their whole subtrees.
		if (v.getVisibility() != View.VISIBLE)
		{
			return "";
		}
		// Buttons are TextViews, so their labels such as "Fechar" or "OK" are read here rather
		// than descended into.
		if (v instanceof TextView)
		{
			// No-break spaces become plain spaces so that the expected strings can use ordinary
			// spaces.
			return ((TextView) v).getText().toString().replace('\u00a0', ' ');
		}
		String texto = "";
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				String filho = textos(((ViewGroup) v).getChildAt(i));
				// Children are joined depth first, in child order, with the same rule as linha.
				texto += (texto.isEmpty() || filho.isEmpty() ? "" : " | ") + filho;
			}
		}
		return texto;
	}
}
