/*
 * Tests the client address screens: listing the addresses of the MERCADO client, adding and
 * editing one, input checks, removal only after confirmation, and sending pending addresses to
 * ServidorStub. abrirEnderecosDoMercado walks from login to the address list and keeps the client
 * list in clientes, so later steps can resume it and sync from there. Rows are read from a
 * RecyclerView found by type and laid out on a fixed tall area. Stored state is checked through
 * linha, which queries tb_endereco directly.
 */
package seldalia.xprocessmobile.activity.cliente.novo;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import seldalia.xprocessmobile.dao.ConnectBanco;
import seldalia.xprocessmobile.model.Estado;
import seldalia.xprocessmobile.model.Municipio;
import seldalia.xprocessmobile.model.Rota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClienteEnderecoAdicionarNewActivityTest
{
	/**
	 * Set by abrirEnderecosDoMercado. The sync steps reuse this client list, which is still open
	 * under the address screens.
	 */
	private Activity clientes;

	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
	}

	@Test
	public void cadastraEditaEEnviaEnderecosComOCliente()
	{
		Activity enderecos = abrirEnderecosDoMercado();
		RecyclerView lista = lista(enderecos);
		// The client arrives from the server with two addresses.
		assertEquals(2, lista.getChildCount());
		assertEquals("COMERCIAL", texto(lista, 0, R.id.tv_adapter_endereco_tipo));
		assertEquals("SAO PAULO/SP", texto(lista, 0, R.id.tv_adapter_endereco_municipio_uf));
		assertEquals("ROTA CENTRO", texto(lista, 0, R.id.tv_adapter_endereco_rota));

		menu(enderecos, R.id.nav_novo_endereco_new_cliente_endereco);
		Activity novo = Dispositivo.proxima(enderecos);
		Spinner uf = novo.findViewById(R.id.selectEstadoNew);
		Spinner municipio = novo.findViewById(R.id.selectMunicipioNew);
		// A new address starts on SP and SAO PAULO, with "Rota Indefinida" as the route.
		assertEquals("SP", ((Estado) uf.getSelectedItem()).getCdUf());
		assertEquals("SAO PAULO", ((Municipio) municipio.getSelectedItem()).getDsMunicipio());
		assertEquals("Rota Indefinida", ((Rota) ((Spinner) novo.findViewById(R.id.selectRotaNew)).getSelectedItem()).getDsRota());
		assertEquals(3, ((Spinner) novo.findViewById(R.id.selectTipoEnderecoNew)).getCount());

		// Changing the state reloads the city spinner, and Dispositivo.esperar lets that run
		// before the count is read. Index 1 is a state with a single city, RIO DE JANEIRO.
		uf.setSelection(1);
		Dispositivo.esperar();
		assertEquals(1, municipio.getCount());
		assertEquals("RIO DE JANEIRO", ((Municipio) municipio.getSelectedItem()).getDsMunicipio());
		// Index 2 is SP again; the saved row later reads CAMPINAS/SP.
		uf.setSelection(2);
		Dispositivo.esperar();
		municipio.setSelection(0);
		Dispositivo.esperar();
		assertEquals("CAMPINAS", ((Municipio) municipio.getSelectedItem()).getDsMunicipio());

		Dispositivo.digitar(novo, R.id.txtEnderecoNew, "RUA NOVA 10");
		Dispositivo.digitar(novo, R.id.txtBairroNew, "JARDIM");
		EditText cep = novo.findViewById(R.id.txtCEPNew);
		// Typed one character at a time so any handling done on each keystroke runs. The digits
		// 13015000 end up as 13015-000.
		for (char c : "13015000".toCharArray())
		{
			cep.append(String.valueOf(c));
		}
		assertEquals("13015-000", cep.getText().toString());
		gravar(novo);
		// A successful save closes the new-address screen.
		assertTrue(novo.isFinishing());

		((ClienteEnderecoNewActivity) enderecos).onResume();
		// onResume was called by hand to reload the rows after the save. lista lays the
		// RecyclerView out again so row 2 is bound.
		lista = lista(enderecos);
		assertEquals(3, lista.getChildCount());
		assertEquals("CAMPINAS/SP", texto(lista, 2, R.id.tv_adapter_endereco_municipio_uf));
		assertEquals("Rota Indefinida", texto(lista, 2, R.id.tv_adapter_endereco_rota));
		// The informativo mark shows on the new address, which has not been sent yet.
		assertEquals(View.VISIBLE, lista.getChildAt(2).findViewById(R.id.tv_adapter_endereco_informativo).getVisibility());
		// The new address has no server id yet (ifnull gives 0) and in_sincronizado N.
		assertEquals("0 N", linha("RUA NOVA 10"));

		// Row 1 is an address that came from the server. Editing it keeps its id 7002 but marks it
		// as not sent.
		lista.getChildAt(1).findViewById(R.id.ib_adapter_endereco_editar).performClick();
		Activity edita = Dispositivo.proxima(enderecos);
		assertEquals("AVENIDA PAULISTA 1500", ((TextView) edita.findViewById(R.id.txtEnderecoNew)).getText().toString());
		Dispositivo.digitar(edita, R.id.txtBairroNew, "JARDIM PAULISTA");
		gravar(edita);
		assertEquals("7002 N", linha("AVENIDA PAULISTA 1500"));

		// The client, already synced, is sent again for its pending addresses from the list's sync button.
		((ClienteNewActivity) clientes).onResume();
		View sincronizar = lista(clientes).getChildAt(0).findViewById(R.id.im_adapter_cliente_sincronizar);
		// The client's sync button shows because the client has pending addresses, even though the
		// client itself was synced before.
		assertEquals(View.VISIBLE, sincronizar.getVisibility());
		sincronizar.performClick();
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cliente Sincronizado com Sucesso", Dispositivo.mensagem());
		// After the single-client sync, the new address holds the id 7007 from the server, and
		// both addresses are marked sent.
		assertEquals("7007 S", linha("RUA NOVA 10"));
		assertEquals("7002 S", linha("AVENIDA PAULISTA 1500"));

		// The full client sync brings both back from the server.
		menu(clientes, R.id.nav_sincronizar_new_cliente);
		// The full sync reloads clients from the server. The edited bairro and the new address
		// come back, and 7007 keeps its id.
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Clientes sincronizados com sucesso.", Dispositivo.mensagem());
		((ClienteEnderecoNewActivity) enderecos).onResume();
		lista = lista(enderecos);
		assertEquals(3, lista.getChildCount());
		assertEquals("JARDIM PAULISTA", texto(lista, 1, R.id.tv_adapter_endereco_bairro));
		assertEquals("CAMPINAS/SP", texto(lista, 2, R.id.tv_adapter_endereco_municipio_uf));
		assertEquals("7007 S", linha("RUA NOVA 10"));
	}

	@Test
	public void recusaEnderecoIncompletoERemoveSoAposConfirmar()
	{
		Activity enderecos = abrirEnderecosDoMercado();
		menu(enderecos, R.id.nav_novo_endereco_new_cliente_endereco);
		Activity novo = Dispositivo.proxima(enderecos);

		// Saving an empty form lists every failing field in one message, one per line.
		Dispositivo.clicar(novo, R.id.btEnderecoGravarNew);
		assertEquals("Informe o Endereço com no mínimo 2 (dois) caracteres.\nInforme o Bairro com no mínimo 2 (dois) caracteres.\nInforme o CEP.",
				Dispositivo.mensagem());
		Dispositivo.digitar(novo, R.id.txtEnderecoNew, "R");
		Dispositivo.digitar(novo, R.id.txtBairroNew, "B");
		Dispositivo.digitar(novo, R.id.txtCEPNew, "01001000");
		Dispositivo.clicar(novo, R.id.btEnderecoGravarNew);
		// One-character street and bairro still fail the two-character minimum even with a CEP.
		// The screen stays open and nothing is stored.
		assertEquals("Informe o Endereço com no mínimo 2 (dois) caracteres.\nInforme o Bairro com no mínimo 2 (dois) caracteres.", Dispositivo.mensagem());
		assertFalse(novo.isFinishing());
		assertEquals("", linha("R"));

		Dispositivo.digitar(novo, R.id.txtEnderecoNew, "RUA B");
		Dispositivo.digitar(novo, R.id.txtBairroNew, "CENTRO");
		gravar(novo);
		((ClienteEnderecoNewActivity) enderecos).onResume();
		RecyclerView lista = lista(enderecos);
		assertEquals(3, lista.getChildCount());
		// Row 0, which came from the server, shows no remove button.
		assertEquals(View.INVISIBLE, lista.getChildAt(0).findViewById(R.id.ib_adapter_endereco_remover).getVisibility());

		View remover = lista.getChildAt(2).findViewById(R.id.ib_adapter_endereco_remover);
		remover.performClick();
		assertEquals("Confirma a remoção deste endereço?", Dispositivo.mensagem());
		// The negative answer keeps the address. Only the positive one removes it, after which
		// linha finds no active row.
		Dispositivo.responder(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, lista(enderecos).getChildCount());
		remover.performClick();
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, lista(enderecos).getChildCount());
		assertEquals("", linha("RUA B"));
	}

	/** Login, Home → Clientes, search MERCADO, edit the client, drawer "Endereços". */
	private Activity abrirEnderecosDoMercado()
	{
		Activity home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		menu(home, R.id.nav_clientes_new_home);
		clientes = Dispositivo.proxima(home);
		Dispositivo.digitar(clientes, R.id.txt_pesquisa_cliente_new, "MERCADO");
		Dispositivo.clicar(clientes, R.id.bt_pesquisa_cliente_new);
		lista(clientes).getChildAt(0).findViewById(R.id.im_adapter_cliente_editar_cliente).performClick();
		Activity cadastro = Dispositivo.proxima(clientes);
		menu(cadastro, R.id.nav_enderecos_new_cliente_adicionar);
		return Dispositivo.proxima(cadastro);
	}

	private static void menu(Activity tela, int id)
	{
		((NavigationView) achar(tela.getWindow().getDecorView(), NavigationView.class)).getMenu().performIdentifierAction(id, 0);
		// esperar lets the menu action and any screen it starts run before the caller goes on.
		Dispositivo.esperar();
	}

	private static View achar(View v, Class<?> tipo)
	{
		// Depth-first search from v: returns v if it matches, else the first match among the
		// children in order, or null when none matches.
		if (tipo.isInstance(v))
		{
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View achado = achar(((ViewGroup) v).getChildAt(i), tipo);
			if (achado != null)
			{
				return achado;
			}
		}
		return null;
	}

	/** The screen's RecyclerView, laid out so that every row is bound. */
	private static RecyclerView lista(Activity tela)
	{
		RecyclerView rv = (RecyclerView) achar(tela.getWindow().getDecorView(), RecyclerView.class);
		// Measured and laid out on 1080 x 8000 px so every row fits and getChildAt reaches each
		// one. A smaller area could leave later rows unbound and getChildAt null.
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 8000);
		return rv;
	}

	private static String texto(RecyclerView lista, int linha, int id)
	{
		// getChildAt gives null for a row that is not laid out, so a missing row makes this throw.
		return ((TextView) lista.getChildAt(linha).findViewById(id)).getText().toString();
	}

	/** Taps the save button and OK on "Endereço gravado com sucesso". */
	private static void gravar(Activity tela)
	{
		Dispositivo.clicar(tela, R.id.btEnderecoGravarNew);
		assertEquals("Endereço gravado com sucesso", Dispositivo.mensagem());
		// The neutral button dismisses the success dialog before the caller goes on.
		Dispositivo.responder(DialogInterface.BUTTON_NEUTRAL);
	}

	/** "id_endereco in_sincronizado" of the client's active address with that street, or "". */
	private static String linha(String dsEndereco)
	{
		SQLiteDatabase con = new ConnectBanco(RuntimeEnvironment.getApplication()).abrirConexao();
		// ifnull turns an address the server has not numbered into 0, so a new unsent one reads "0
		// N". The in_ativo filter makes a removed address read as "".
		Cursor c = con.rawQuery("select ifnull(id_endereco, 0) || ' ' || in_sincronizado from tb_endereco where ds_endereco = ? and in_ativo = 'S'",
				new String[]{dsEndereco});
		// Only the first matching row is read; with no match the result is "".
		String linha = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return linha;
	}
}
