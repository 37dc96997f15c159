/*
 * Checks the help pages and the sound and vibration settings screen. Help flips between two pages,
 * each showing its own page number and the one arrow that leads to the other page. Settings swaps
 * the backgrounds of each on/off pair, stores "video" and "vibration" in the grades preferences
 * and tells the music service about sound changes. On both screens the back key opens the main
 * menu and finishes the screen.
 */
package com.games.fengyinchuanshuo.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndSettingsTest {

	/**
	 * Asserts the visibility of the page-one and page-two numbers and of the previous and next
	 * arrows.
	 */
	private static void assertPages(Activity help, int one, int two, int pre, int next) {
		assertEquals(one, help.findViewById(R.id.help_num_one).getVisibility());
		assertEquals(two, help.findViewById(R.id.help_num_two).getVisibility());
		assertEquals(pre, help.findViewById(R.id.prePage).getVisibility());
		assertEquals(next, help.findViewById(R.id.nextPage).getVisibility());
	}

	/**
	 * Presses back and expects the next started activity to resolve to MainActivity and this
	 * screen to finish.
	 */
	private static void assertBackOpensTheMenu(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), GameTests.target(shadowOf(screen).getNextStartedActivity()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void helpPagesSwapAndBackReturnsToTheMenu() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		int shown = View.VISIBLE, hidden = View.INVISIBLE;
		assertPages(help, shown, hidden, hidden, shown);
		help.findViewById(R.id.nextPage).performClick();
		assertPages(help, hidden, shown, shown, hidden);
		help.findViewById(R.id.prePage).performClick();
		assertPages(help, shown, hidden, hidden, shown);
		assertBackOpensTheMenu(help);
	}

	/** The image resources that the four toggles show, sound first. */
	private static String toggles(Activity settings) {
		// Reads, through each background's shadow, the resource the background was created from,
		// giving entry names in the order sound on, sound off, vibration on, vibration off.
		StringBuilder images = new StringBuilder();
		for (int id : new int[] {R.id.video_open, R.id.video_close, R.id.vibration_open, R.id.vibration_close}) {
			int res = shadowOf(settings.findViewById(id).getBackground()).getCreatedFromResId();
			images.append(settings.getResources().getResourceEntryName(res)).append(' ');
		}
		return images.toString().trim();
	}

	@Test
	public void settingsToggleSoundAndVibration() {
		InstalActivity settings = Robolectric.buildActivity(InstalActivity.class).setup().get();
		assertEquals("video_open close_link vibration_open close_link", toggles(settings));

		// Pressing the side already chosen does nothing: no music state is sent and the
		// preferences stay empty.
		settings.findViewById(R.id.video_open).performClick();
		settings.findViewById(R.id.vibration_open).performClick();
		assertEquals("", GameTests.musicStates());
		assertEquals(0, GameTests.grades().getAll().size());

		// Turning both off sends music state 2 once, for sound only, and stores both flags as
		// false.
		settings.findViewById(R.id.video_close).performClick();
		settings.findViewById(R.id.vibration_close).performClick();
		assertEquals("2", GameTests.musicStates());
		assertEquals(false, GameTests.grades().getBoolean("video", true));
		assertEquals(false, GameTests.grades().getBoolean("vibration", true));
		assertEquals("open_link video_close open_link vibration_close", toggles(settings));

		// A new screen reads the stored flags; turning sound back on sends 1 and stores true,
		// leaving vibration off.
		settings = Robolectric.buildActivity(InstalActivity.class).setup().get();
		assertEquals("open_link video_close open_link vibration_close", toggles(settings));
		settings.findViewById(R.id.video_open).performClick();
		assertEquals("1", GameTests.musicStates());
		assertEquals(true, GameTests.grades().getBoolean("video", false));
		assertEquals("video_open close_link open_link vibration_close", toggles(settings));
		assertBackOpensTheMenu(settings);
	}
}
