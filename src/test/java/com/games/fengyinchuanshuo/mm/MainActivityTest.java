/*
 * Checks the main menu: its buttons, the music it starts and stops, and three purchase offers (an
 * opening panel, a daily gift behind mm_debark and an open-levels offer behind mm_openlvel).
 * Offers are paid or refused through the static Purchase.answerPaid switch, which is reset after
 * each test. Results are read from the grades preferences, the "Day" value and the toasts.
 */
package com.games.fengyinchuanshuo.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mm.purchasesdk.Purchase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * PANEL_1 includes the shared mm_bg backdrop; the other two panels list only their own views.
	 */
	private static final int[] PANEL_1 = {R.id.mm_bg, R.id.mm_text1, R.id.mm_yes1, R.id.mm_no1};
	private static final int[] PANEL_2 = {R.id.mm_text2, R.id.mm_yes2, R.id.mm_no2};
	private static final int[] PANEL_5 = {R.id.mm_text5, R.id.mm_yes5, R.id.mm_no5};

	@After
	public void unpaid() {
		Purchase.answerPaid(false);
	}

	private static MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void assertShown(MainActivity menu, int visibility, int... ids) {
		for (int id : ids) {
			assertEquals(visibility, menu.findViewById(id).getVisibility());
		}
	}

	/**
	 * Returns the day of the month in the GMT+8 zone, the value the daily-gift tests store and
	 * expect under "Day".
	 */
	private static int today() {
		Time t = new Time("GMT+8");
		t.setToNow();
		return t.monthDay;
	}

	@Test
	public void buttonsOpenTheirScreensAndBackStopsTheMusic() {
		int[] buttons = {R.id.start, R.id.instal, R.id.help};
		Class<?>[] screens = {SelectGradeActivity.class, InstalActivity.class, HelpActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			MainActivity menu = menu();
			// Each fresh menu starts the music service twice with state 1; each button then opens
			// its screen and finishes the menu.
			assertEquals("11", GameTests.musicStates());
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), GameTests.target(shadowOf(menu).getNextStartedActivity()));
			assertTrue(menu.isFinishing());
		}
		MainActivity menu = menu();
		// Drains the starts made by creating the menu, so the back key's own state 2 is all that
		// is read.
		GameTests.musicStates();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("2", GameTests.musicStates());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void soundOffSendsNoMusicFromOnCreate() {
		GameTests.grades().edit().putBoolean("video", false).commit();
		// Only onCreate runs here, and with sound off it starts no service.
		Robolectric.buildActivity(MainActivity.class).create();
		assertEquals("", GameTests.musicStates());
	}

	@Test
	public void offersShowAndCancel() {
		MainActivity menu = menu();
		assertShown(menu, View.VISIBLE, PANEL_1);
		menu.findViewById(R.id.mm_no1).performClick();
		assertShown(menu, View.INVISIBLE, PANEL_1);

		menu.findViewById(R.id.mm_debark).performClick();
		assertShown(menu, View.VISIBLE, PANEL_2);
		// Each later panel shows without the opening panel's text, and closing the last one also
		// hides mm_bg.
		assertShown(menu, View.INVISIBLE, R.id.mm_text1, R.id.mm_text5);
		menu.findViewById(R.id.mm_no2).performClick();
		assertShown(menu, View.INVISIBLE, PANEL_2);

		menu.findViewById(R.id.mm_openlvel).performClick();
		assertShown(menu, View.VISIBLE, PANEL_5);
		menu.findViewById(R.id.mm_no5).performClick();
		assertShown(menu, View.INVISIBLE, PANEL_5);
		assertShown(menu, View.INVISIBLE, R.id.mm_bg);
	}

	@Test
	public void dailyGiftIsOfferedOncePerDay() {
		// With today already stored as the gift day, the daily panel no longer opens.
		MainActivity.setIntPreferences(GameTests.app(), "Day", today());
		MainActivity menu = menu();
		menu.findViewById(R.id.mm_no1).performClick();
		menu.findViewById(R.id.mm_debark).performClick();
		assertShown(menu, View.INVISIBLE, PANEL_2);
	}

	@Test
	public void unpaidOffersGrantNothing() {
		MainActivity menu = menu();
		// Each row lists the clicks that open one offer and accept it.
		int[][] offers = {{R.id.mm_yes1}, {R.id.mm_debark, R.id.mm_yes2}, {R.id.mm_openlvel, R.id.mm_yes5}};
		for (int[] clicks : offers) {
			for (int id : clicks) {
				menu.findViewById(id).performClick();
			}
			assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
			assertShown(menu, View.INVISIBLE, R.id.mm_bg, R.id.mm_yes1, R.id.mm_yes2, R.id.mm_yes5);
		}
		// When unpaid, none of the offers writes credits, level progress or the gift day.
		assertEquals(false, GameTests.grades().contains("selectBack"));
		assertEquals(false, GameTests.grades().contains("grades"));
		assertEquals(0, MainActivity.getIntPreferences(menu, "Day"));
	}

	@Test
	public void paidOffersGrantCreditsTheDayAndEveryLevel() {
		MainActivity menu = menu();
		Purchase.answerPaid(true);
		// When paid, the opening offer gives 15 credits and the daily gift 8 more, for 23, and the
		// daily gift records today so its panel will not open again.
		menu.findViewById(R.id.mm_yes1).performClick();
		assertEquals(15, GameTests.grades().getInt("selectBack", 0));
		assertShown(menu, View.INVISIBLE, PANEL_1);

		menu.findViewById(R.id.mm_debark).performClick();
		menu.findViewById(R.id.mm_yes2).performClick();
		assertEquals(23, GameTests.grades().getInt("selectBack", 0));
		assertEquals(today(), MainActivity.getIntPreferences(menu, "Day"));
		menu.findViewById(R.id.mm_debark).performClick();
		assertShown(menu, View.INVISIBLE, PANEL_2);

		menu.findViewById(R.id.mm_openlvel).performClick();
		menu.findViewById(R.id.mm_yes5).performClick();
		SelectGradeActivity select = Robolectric.buildActivity(SelectGradeActivity.class).setup().get();
		// A press at 410, 260 on the level screen, without a release, stores selectGrade 100 once
		// the open-levels offer is paid.
		GameTests.touch(select, 410, 260, false);
		assertEquals(100, GameTests.grades().getInt("selectGrade", 0));
	}
}
