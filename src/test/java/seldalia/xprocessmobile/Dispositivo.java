package seldalia.xprocessmobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

import seldalia.xprocessmobile.activity.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device under the tests: Robolectric with the permissions granted (the user's "allow"), its
 * ANDROID_ID, a connected network, the GPS on with a known fix, and the stand-in server in stubs/
 * started from its seed data.
 */
public final class Dispositivo
{
	private Dispositivo()
	{
	}

	/** Grants the permissions, turns the network and GPS on and reloads the server's seed data. */
	public static void preparar() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
		ligarRede(true);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fixo = new Location(LocationManager.GPS_PROVIDER);
		fixo.setLatitude(-22.9056);
		fixo.setLongitude(-47.0608);
		fixo.setAccuracy(8f);
		fixo.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fixo);

		stub.ServidorStub.iniciar();
		stub.ServidorStub.recarregar();
	}

	/** Connects or disconnects the device's network (VerificaConexao reads the INTERNET capability). */
	public static void ligarRede(boolean ligada)
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
		if (ligada)
		{
			shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		}
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
	}

	/** Opens LoginActivity, types the login and password, taps "Entrar" and returns the login screen. */
	public static LoginActivity entrar(String login, String senha)
	{
		LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
		digitar(tela, R.id.txt_login, login);
		digitar(tela, R.id.txt_senha, senha);
		clicar(tela, R.id.bt_acessar);
		return tela;
	}

	/** Builds and shows the activity that the given screen started last, or null. */
	public static Activity proxima(Activity tela)
	{
		Intent it = shadowOf(tela).getNextStartedActivity();
		if (it == null)
		{
			return null;
		}
		try
		{
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
		} catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static void digitar(Activity tela, int id, String texto)
	{
		((TextView) tela.findViewById(id)).setText(texto);
	}

	public static void clicar(Activity tela, int id)
	{
		View v = tela.findViewById(id);
		v.performClick();
		esperar();
	}

	/** Lets the main looper run what is due, background replies included. */
	public static void esperar()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
