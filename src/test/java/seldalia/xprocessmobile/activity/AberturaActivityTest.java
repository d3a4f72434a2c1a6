package seldalia.xprocessmobile.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import android.os.Looper;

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
		ActivityController<AberturaActivity> c = Robolectric.buildActivity(AberturaActivity.class).setup();
		AberturaActivity abertura = c.get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(abertura).getNextStartedActivity());
		assertFalse(abertura.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent it = shadowOf(abertura).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertTrue(abertura.isFinishing());
	}
}
