/*
 * Checks the opening screen's timing: nothing is started and the screen is not finishing 4.9
 * seconds after the activity is built, but by 5.1 seconds LoginActivity has been started and the
 * opening screen is finishing.
 */
package seldalia.xprocessmobile.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AberturaActivityTest
{
	@Test
	public void abreOLoginDepoisDeCincoSegundos()
	{
		// Read before setup so the wait below is measured from when the activity was built, not
		// from when setup returned.
		long inicio = SystemClock.uptimeMillis();
		ActivityController<AberturaActivity> c = Robolectric.buildActivity(AberturaActivity.class).setup();
		AberturaActivity abertura = c.get();

		// The animations already advanced the clock during setup: wait up to 4.9 s after the start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(inicio + 4900 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(abertura).getNextStartedActivity());
		assertFalse(abertura.isFinishing());

		// 200 ms more reaches 5.1 s after the start, so the delayed start must fall between 4.9
		// and 5.1 s for both checks to pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent it = shadowOf(abertura).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(abertura.isFinishing());
	}
}
