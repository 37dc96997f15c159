/*
 * Follows the launch path from start to end. The launcher intent is resolved through the manifest,
 * and the loading screen fades its layout out and then starts the main menu. The menu's buttons
 * are then checked, their labels printed and the menu screen saved as a PNG.
 */
package com.games.fengyinchuanshuo.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** Starts the game as Android's launcher does and ends on the main menu. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void launcherShowsTheLoadingScreenThenTheMainMenu() throws Exception {
		long created = SystemClock.uptimeMillis();
		Intent launch = GameTests.app().getPackageManager()
				.getLaunchIntentForPackage(GameTests.app().getPackageName());
		// The activity is built with the launch intent itself, so it receives what the launcher
		// would send.
		Activity loading = Robolectric.buildActivity(Class.forName(GameTests.target(launch))
				.asSubclass(Activity.class), launch).setup().get();
		assertTrue(loading instanceof LoadingActivity);
		View layout = loading.findViewById(R.id.layout);

		// LoadingActivity's own thread queues the fade 1.5 s ahead; wait until it has.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() < created + 1500; i++) {
			Thread.sleep(10);
		}
		// 1400 ms on, the fade queued for 1.5 s has not run, so the layout has no animation yet.
		GameTests.idle(1400);
		assertNull(layout.getAnimation());
		// 1000 ms more passes both the 1.5 s mark and the 700 ms fade, so the fade has ended and
		// the screen is finishing.
		GameTests.idle(1000);
		Animation fade = layout.getAnimation();
		assertEquals(700, fade.getDuration());
		assertTrue(fade.hasEnded());
		assertTrue(loading.isFinishing());

		Intent next = shadowOf(loading).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		StringBuilder shown = new StringBuilder("Main menu:");
		for (int id : new int[] {R.id.start, R.id.instal, R.id.help, R.id.mm_debark, R.id.mm_openlvel}) {
			View button = menu.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			shown.append(" [").append(((Button) button).getText()).append(']');
		}
		System.out.println(shown);
		// Writes the menu screenshot; FileOutputStream throws if the target directory does not
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			GameTests.screen(menu).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
