/*
 * Drives LoginActivity through Dispositivo against ServidorStub and checks where each login leads,
 * what it writes to the local tables and what access the server recorded. Each test starts from
 * Dispositivo.preparar, and the @After starts ServidorStub again because one test stops it. The
 * cases cover one company going straight to Home, two companies going through
 * SelecionarEmpresaActivity, refused input, and login from the stored data of the last login when
 * the network or server is gone.
 */
package seldalia.xprocessmobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import seldalia.xprocessmobile.Dispositivo;
import seldalia.xprocessmobile.R;
import stub.ServidorStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
	}

	@After
	public void religarServidor() throws Exception
	{
		// semServidorEntraComOsDadosDoUltimoLogin stops ServidorStub, so it is started here so the
		// next test can log in against it again.
		ServidorStub.iniciar();
	}

	@Test
	public void entraComUmaEmpresaCarregaEAbreAHomeEDepoisEntraSemDigitar() throws Exception
	{
		// Dispositivo.proxima gives the activity the given one started, or null when none was
		// started, as the refusal test relies on. A login with a single company lands directly on
		// Home.
		Activity home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		assertEquals(HomeNewActivity.class, home.getClass());
		assertEquals("EMPRESA DEMO LTDA / JOAO DA SILVA", cabecalho(home));

		// The password column holds the value pinned here, not the typed text.
		assertEquals("vendedor 81dc9bdb52d04dc20036dbd8313ed055 JOAO DA SILVA", Dispositivo.consultar("select ds_login || ' ' || ds_senha || ' ' || nm_funcionario from tb_funcionario"));
		// in_funcionario_logado = 'S' marks the company whose employee is logged in. The second
		// start at the end of this test goes to Home without typing while that mark is set.
		assertEquals("1 10 20 /xprocess/1 S", Dispositivo.consultar("select id_empresa || ' ' || id_funcionario || ' ' || id_vendedor || ' ' || ds_link || ' ' || in_funcionario_logado from tb_empresa"));
		// Row counts of tb_entidade, tb_produto, tb_modalidade_pagamento and tb_meta_vendedor
		// after the login's load, in that order.
		assertEquals("3 5 4 1", Dispositivo.consultar("select (select count(*) from tb_entidade) || ' ' || (select count(*) from tb_produto) || ' ' || (select count(*) from tb_modalidade_pagamento) || ' ' || (select count(*) from tb_meta_vendedor)"));

		// The access reaches the server later than the login, so acessoRegistrado waits for it
		// before the fields are read.
		Map<String, String> acesso = acessoRegistrado("vendedor");
		assertEquals("vendedor 100 1 JOAO_DA_SILVA", acesso.get("login") + " " + acesso.get("id_mobile_entidade") + " " + acesso.get("id_sistema_protheus") + " " + acesso.get("nm_funcionario_acesso"));
		// No IMEI is readable on API 29+ (TelephonyInfo gives null), so the device's ANDROID_ID stands in.
		assertEquals("C_a1b2c3d4e5f60718", acesso.get("imei"));

		// Starting the app again while the company is logged in goes on to Home without typing.
		Activity denovo = Dispositivo.proxima(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertEquals(HomeNewActivity.class, denovo.getClass());
		assertEquals("EMPRESA DEMO LTDA / JOAO DA SILVA", cabecalho(denovo));
	}

	@Test
	public void comDuasEmpresasEscolheUmaNaLista() throws Exception
	{
		// maria's login returns two companies, so the app asks which one to use instead of opening
		// Home.
		Activity selecionar = Dispositivo.proxima(Dispositivo.entrar("maria", "4321"));
		assertEquals(SelecionarEmpresaActivity.class, selecionar.getClass());
		Spinner empresas = selecionar.findViewById(R.id.select_empresas);
		assertEquals(2, empresas.getCount());
		assertEquals("DISTRIBUIDORA NORTE", texto(empresas, 0));
		assertEquals("EMPRESA DEMO", texto(empresas, 1));

		// Index 1 is EMPRESA DEMO. The checks below show it becomes the logged company with
		// id_vendedor 21, while both companies stay stored.
		empresas.setSelection(1);
		Dispositivo.clicar(selecionar, R.id.bt_acessar);
		Activity home = Dispositivo.proxima(selecionar);
		assertEquals("EMPRESA DEMO LTDA / MARIA SOUZA", cabecalho(home));
		assertEquals("1 21 S", Dispositivo.consultar("select id_empresa || ' ' || id_vendedor || ' ' || in_funcionario_logado from tb_empresa where in_funcionario_logado = 'S'"));
		assertEquals("2", Dispositivo.consultar("select count(*) from tb_empresa"));
		assertEquals("101", acessoRegistrado("maria").get("id_mobile_entidade"));
	}

	@Test
	public void recusaLoginVazioESenhaErrada() throws Exception
	{
		// An empty password gives a message and starts no next screen.
		LoginActivity login = Dispositivo.entrar("vendedor", "");
		assertEquals("Informe o Login e Senha", Dispositivo.mensagem());
		assertNull(Dispositivo.proxima(login));

		login = Dispositivo.entrar("vendedor", "9999");
		assertEquals("Erro ao autenticar. ERRO: Login/Senha inválidos", Dispositivo.mensagem());
		assertNull(Dispositivo.proxima(login));
		// Neither refused login stored a company.
		assertEquals("0", Dispositivo.consultar("select count(*) from tb_empresa"));
	}

	@Test
	public void semServidorEntraComOsDadosDoUltimoLogin() throws Exception
	{
		// Logs in, then out through the menu: the employee and the loaded company stay stored.
		Activity home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		((NavigationView) home.findViewById(R.id.nav_view_home)).getMenu().performIdentifierAction(R.id.nav_logout_new_home, 0);
		// Confirms the logout dialog. Home then starts one activity, which in turn starts
		// LoginActivity, hence the two proxima calls.
		Dispositivo.responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, Dispositivo.proxima(Dispositivo.proxima(home)).getClass());
		// Another salesperson's login on this device leaves this one's company active.
		assertEquals(SelecionarEmpresaActivity.class, Dispositivo.proxima(Dispositivo.entrar("maria", "4321")).getClass());

		// With the network off, the login can only succeed from vendedor's stored data, whose
		// company stayed active through maria's login.
		Dispositivo.ligarRede(false);
		home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		assertEquals("EMPRESA DEMO LTDA / JOAO DA SILVA", cabecalho(home));

		LoginActivity login = Dispositivo.entrar("vendedor", "9999");
		// The refusal without the network has its own wording, different from the server's error
		// in recusaLoginVazioESenhaErrada.
		assertEquals("Erro ao autenticar. Login/Senha inválidos.", Dispositivo.mensagem());
		assertNull(Dispositivo.proxima(login));

		Dispositivo.ligarRede(true);
		// Network on but server stopped: the login still succeeds from the stored data.
		ServidorStub.parar();
		home = Dispositivo.proxima(Dispositivo.entrar("vendedor", "1234"));
		assertEquals("EMPRESA DEMO LTDA / JOAO DA SILVA", cabecalho(home));
	}

	private static String cabecalho(Activity home)
	{
		// Reads the drawer header and joins the company and employee names as "company /
		// employee", so one assertion checks both.
		NavigationView menu = home.findViewById(R.id.nav_view_home);
		return ((TextView) menu.getHeaderView(0).findViewById(R.id.txNomeEmpresaNewHome)).getText() + " / "
				+ ((TextView) menu.getHeaderView(0).findViewById(R.id.txNomeFuncionarioNewHome)).getText();
	}

	private static String texto(Spinner spinner, int posicao)
	{
		// Asks the adapter for the row view directly, so the Spinner need not be laid out.
		return ((TextView) spinner.getAdapter().getView(posicao, null, spinner)).getText().toString();
	}

	/** The access the server got for this login; ConexaoXPAsyncTaskRegistrarAcesso posts it once the location lookup answers. */
	private static Map<String, String> acessoRegistrado(String login) throws InterruptedException
	{
		// Waits until ServidorStub has an access for this login. The find then returns the first
		// such access, or null if there is none.
		Dispositivo.aguardar(() -> ServidorStub.acessosRegistrados().stream().anyMatch(a -> login.equals(a.get("login"))));
		return ServidorStub.acessosRegistrados().stream().filter(a -> login.equals(a.get("login"))).findFirst().orElse(null);
	}
}
