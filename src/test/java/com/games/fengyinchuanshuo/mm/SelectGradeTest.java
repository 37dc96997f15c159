/*
 * Robolectric tests for the level-select screen. Each test builds the activity, sends touches
 * through the GameTests helpers, then checks the grades preferences, the recorded music states,
 * the next started activity or the drawn pixels. Saved progress must be written to preferences
 * before the activity is built.
 */
package com.games.fengyinchuanshuo.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectGradeTest {

	private static SelectGradeActivity select() {
		return Robolectric.buildActivity(SelectGradeActivity.class).setup().get();
	}

	@Test
	public void firstLevelOpensTheGame() {
		SelectGradeActivity select = select();
		GameTests.touch(select, 58, 68, false);
		assertEquals(51, GameTests.grades().getInt("selectGrade", 0));
		assertEquals("4", GameTests.musicStates());
		assertEquals(GameActivity.class.getName(), GameTests.target(shadowOf(select).getNextStartedActivity()));
		assertTrue(select.isFinishing());
	}

	@Test
	public void lockedTilesGapsAndBackKey() {
		SelectGradeActivity select = select();
		// Screen cells sit 40 pixels apart from x 40 and 50 apart from y 50. So x 98 is cell 1,
		// still locked, and x 78 or y 90 falls in a gap after cell 0.
		GameTests.touch(select, 98, 68, false);
		GameTests.touch(select, 78, 68, false);
		GameTests.touch(select, 58, 90, false);
		assertFalse(GameTests.grades().contains("selectGrade"));
		assertNull(shadowOf(select).getNextStartedActivity());
		select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), GameTests.target(shadowOf(select).getNextStartedActivity()));
	}

	@Test
	public void savedProgressIsDrawnAndChosenWithSoundOff() {
		// Cell 0 holds 151 and cell 1 holds 58, so the touch at x 98 later selects 58.
		StringBuilder saved = new StringBuilder("151,58,103");
		for (int level = 4; level <= 50; level++) {
			saved.append(',').append(level);
		}
		// With "video" false, selecting a level records no music state.
		GameTests.grades().edit().putString("grades", saved.toString()).putBoolean("video", false).commit();
		SelectGradeActivity select = select();

		View screen = select.findViewById(android.R.id.content);
		Bitmap shot = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		Bitmap sheet = BitmapFactory.decodeResource(select.getResources(), R.drawable.grades);
		String[] tiles = saved.toString().split(",");
		for (int cell = 0; cell < 50; cell++) {
			// For example, 58 gives sheet tile 57, sampled at (270, 198) and compared with screen
			// point (98, 68).
			int tile = Integer.parseInt(tiles[cell]) - 1;
			assertEquals("cell " + cell, sheet.getPixel(tile % 10 * 36 + 18, tile / 10 * 36 + 18),
					shot.getPixel(40 + cell % 10 * 40 + 18, 50 + cell / 10 * 50 + 18));
		}

		GameTests.touch(select, 98, 68, false);
		assertEquals(58, GameTests.grades().getInt("selectGrade", 0));
		assertEquals("", GameTests.musicStates());
	}
}
