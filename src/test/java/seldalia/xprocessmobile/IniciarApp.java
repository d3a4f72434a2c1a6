package seldalia.xprocessmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start command (README): Robolectric stands in for the device. Starts the
 * stand-in server, launches the manifest's LAUNCHER activity and follows each screen it opens,
 * writing a PNG of each under target/telas/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp
{
	@Test
	public void iniciar() throws Exception
	{
		stub.ServidorStub.iniciar();
		// This is the app's LAUNCHER intent. If it is null, the loop does not run at all.
		Intent it = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
		// The loop ends when a screen starts nothing more, or starts an intent without a
		// component. Files are numbered in order from 1, as "1-<class>.png".
		for (int i = 1; it != null && it.getComponent() != null; i++)
		{
			Activity tela = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
			// 1 s of looper time lets the screen settle before the snapshot.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			salvarTela(tela, i + "-" + tela.getClass().getSimpleName());
			// The next 5 s let timed transitions start the next screen, such as the opening
			// screen's five-second delay.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			it = shadowOf(tela).getNextStartedActivity();
		}
	}

	/** Draws the screen into target/telas/NAME.png. */
	public static void salvarTela(Activity tela, String nome) throws Exception
	{
		View v = Dispositivo.dispor(tela);
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/telas/" + nome + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f))
		{
			// PNG is lossless, so the quality value 100 is ignored.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
