package seldalia.xprocessmobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import seldalia.xprocessmobile.activity.LoginActivity;
import seldalia.xprocessmobile.dao.ConnectBanco;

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
		// The permissions are granted before any activity is built, so the screens' permission
		// checks pass without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);
		ligarRede(true);
		// The ANDROID_ID is fixed, so the device identity is the same on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// This is a fixed position with 8 m accuracy, stamped with the current time. Tests can
		// compare saved coordinates against these values.
		Location fixo = new Location(LocationManager.GPS_PROVIDER);
		fixo.setLatitude(-22.9056);
		fixo.setLongitude(-47.0608);
		fixo.setAccuracy(8f);
		fixo.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fixo);

		// The server is started first and then reloaded with its seed data, so data left by an
		// earlier test is dropped.
		stub.ServidorStub.iniciar();
		stub.ServidorStub.recarregar();
	}

	/** Connects or disconnects the device's network (VerificaConexao reads the INTERNET capability). */
	public static void ligarRede(boolean ligada)
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A new capabilities object is built each time. Without INTERNET added, VerificaConexao
		// sees the network as offline.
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
		// setup() runs create, start, resume and visible, so the views can be found right away.
		LoginActivity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
		digitar(tela, R.id.txt_login, login);
		digitar(tela, R.id.txt_senha, senha);
		clicar(tela, R.id.bt_acessar);
		return tela;
	}

	/** Builds and shows the activity that the given screen started last, or null. */
	public static Activity proxima(Activity tela)
	{
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// one or null.
		Intent it = shadowOf(tela).getNextStartedActivity();
		if (it == null)
		{
			return null;
		}
		try
		{
			// The intent is passed along so that the new screen receives its extras.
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
		// Without this wait, the handlers that the click posted would not have run yet when the
		// test checks.
		esperar();
	}

	/** Lets the main looper run what is due, background replies included. */
	public static void esperar()
	{
		// This advances the looper clock 500 ms and runs everything due up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Lays the screen out at the display's size and returns its root view. */
	public static View dispor(Activity tela)
	{
		DisplayMetrics tamanho = tela.getResources().getDisplayMetrics();
		View raiz = tela.getWindow().getDecorView();
		// The view is measured EXACTLY at the display size. Without a layout pass, a list has no
		// child rows and getChildCount() is 0.
		raiz.measure(View.MeasureSpec.makeMeasureSpec(tamanho.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(tamanho.heightPixels, View.MeasureSpec.EXACTLY));
		raiz.layout(0, 0, tamanho.widthPixels, tamanho.heightPixels);
		return raiz;
	}

	/** Lays the screen out at the display's size and returns how many rows of that list were laid out. */
	public static int linhasDispostas(Activity tela, int lista)
	{
		dispor(tela);
		// A ListView only creates children for the rows that fit, so this counts the visible rows,
		// not the size of the list.
		return ((ViewGroup) tela.findViewById(lista)).getChildCount();
	}

	/** Lets the background threads and the main looper run until the condition holds (at most 15 s); returns it. */
	public static boolean aguardar(BooleanSupplier condicao) throws InterruptedException
	{
		// 150 rounds of a 100 ms sleep make at most 15 s of real time, with 500 ms of looper time
		// after each sleep (75 s in all). The sleep lets real background threads run.
		for (int i = 0; i < 150 && !condicao.getAsBoolean(); i++)
		{
			Thread.sleep(100);
			esperar();
		}
		// The condition is checked once more, so the result of the last round counts.
		return condicao.getAsBoolean();
	}

	/** The text the TextView shows. */
	public static String texto(View v)
	{
		return ((TextView) v).getText().toString();
	}

	/** The text the TextView shows, money's no-break space after "R$" as a plain one. */
	public static String textoPlano(View v)
	{
		return texto(v).replace('\u00a0', ' ');
	}

	/** The text of the screen's TextView with that id, money's no-break space as a plain one. */
	public static String textoPlano(Activity tela, int id)
	{
		return textoPlano(tela.findViewById(id));
	}

	/** The androidx AlertDialog shown last (progress dialogs shown after it are skipped), or null. */
	public static AlertDialog ultimoAlerta()
	{
		List<Dialog> dialogos = ShadowDialog.getShownDialogs();
		// The dialogs are walked from the newest back to the oldest.
		for (int i = dialogos.size() - 1; i >= 0; i--)
		{
			if (dialogos.get(i) instanceof AlertDialog)
			{
				return (AlertDialog) dialogos.get(i);
			}
		}
		return null;
	}

	/** The message of the androidx AlertDialog shown last. */
	public static String mensagem()
	{
		// This throws a NullPointerException when no AlertDialog has been shown.
		return texto(ultimoAlerta().findViewById(android.R.id.message));
	}

	/** Taps a button of the androidx AlertDialog shown last and lets the main looper run. */
	public static void responder(int botao)
	{
		ultimoAlerta().getButton(botao).performClick();
		esperar();
	}

	/** The first column of the query's first row in the app's database (values as parameters), or null. */
	public static String consultar(String sql, Object... valores)
	{
		// Every value is bound as its String.valueOf text, so 5 is bound as "5" and a null value
		// as "null".
		String[] argumentos = new String[valores.length];
		for (int i = 0; i < valores.length; i++)
		{
			argumentos[i] = String.valueOf(valores[i]);
		}
		// Each call opens its own connection. The connection and the cursor are both closed when
		// done, even if the query throws.
		try (SQLiteDatabase con = new ConnectBanco(RuntimeEnvironment.getApplication()).abrirConexao(); Cursor c = con.rawQuery(sql, argumentos))
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
