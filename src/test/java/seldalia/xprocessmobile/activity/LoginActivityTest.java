package seldalia.xprocessmobile.activity;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import seldalia.xprocessmobile.Dispositivo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
	@Before
	public void preparar() throws Exception
	{
		Dispositivo.preparar();
	}

	@Test
	public void entraComUmaEmpresaEAbreAHome()
	{
		LoginActivity login = Dispositivo.entrar("vendedor", "1234");
		Activity home = Dispositivo.proxima(login);
		assertEquals(HomeNewActivity.class, home.getClass());
	}
}
