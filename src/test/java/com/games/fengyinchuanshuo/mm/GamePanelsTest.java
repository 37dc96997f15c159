/*
 * Drives the game screen's overlay panels through Robolectric: the undo button and its paid offer,
 * the new-player gift, the quit prompt and the pause panel. Each test opens a level through
 * GameTests, taps board tiles and reads the results back from the drawn screen, the "grades"
 * preferences, toasts, started activities and the music-state intents. Purchase answers come from
 * Purchase.answerPaid, a static switch that a test turns on before clicking a yes button and that
 * the @After method turns off again.
 */
package com.games.fengyinchuanshuo.mm;

import static com.games.fengyinchuanshuo.mm.GameTests.screen;
import static com.games.fengyinchuanshuo.mm.GameTests.steps;
import static com.games.fengyinchuanshuo.mm.GameTests.tapTile;
import static com.games.fengyinchuanshuo.mm.GameTests.tile;
import static com.games.fengyinchuanshuo.mm.GameViewTest.ARROW;
import static com.games.fengyinchuanshuo.mm.GameViewTest.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mm.purchasesdk.Purchase;

@RunWith(RobolectricTestRunner.class)
public class GamePanelsTest {

	/**
	 * Runs after every test, so a paid answer set by one test never reaches the next one.
	 */
	@After
	public void unpaid() {
		Purchase.answerPaid(false);
	}

	/**
	 * Taps the undo button at 400, 290 without idling afterwards; the assertions that follow each
	 * call show that the undone board is drawn at once.
	 */
	private static void pressBackStep(GameActivity game) {
		GameTests.touch(game, 400, 290, true);
	}

	private static void assertShown(GameActivity game, int visibility, int... ids) {
		for (int id : ids) {
			assertEquals(visibility, game.findViewById(id).getVisibility());
		}
	}

	@Test
	public void undoTakesBackOneMoveForACredit() {
		GameActivity game = GameTests.play(51);
		// Makes two moves from the level-51 start, where red sits at (3, 4); each undo restores
		// the board before one move and lowers both the step count and the selectBack credits by
		// one.
		tapTile(game, 3, 2);
		tapTile(game, 3, 1);
		pressBackStep(game);
		Bitmap board = screen(game);
		assertEquals(ARROW, tile(board, 3, 1));
		assertEquals(RED, tile(board, 3, 3));
		assertEquals(1, steps(game));
		pressBackStep(game);
		board = screen(game);
		assertEquals(ARROW, tile(board, 3, 2));
		assertEquals(RED, tile(board, 3, 4));
		assertEquals(ARROW, tile(board, 3, 5));
		assertEquals(0, steps(game));
		assertEquals(1, GameTests.grades().getInt("selectBack", 0));
		// With no move left to undo, a further press leaves the screen and the credit count as
		// they were.
		pressBackStep(game);
		assertTrue(board.sameAs(screen(game)));
		assertEquals(1, GameTests.grades().getInt("selectBack", 0));
	}

	@Test
	public void withoutCreditsTheUndoOfferShows() {
		GameTests.grades().edit().putInt("selectBack", 0).commit();
		GameActivity game = GameTests.play(51);
		YiDongMMConfig.initConfig(game);
		tapTile(game, 3, 2);
		// With zero credits the undo press opens offer panel 4 instead of undoing; the unpaid yes
		// only shows the toast, and no closes the panel with the move kept, so red stays on (3,
		// 3).
		pressBackStep(game);
		assertShown(game, View.VISIBLE, R.id.mm_bg, R.id.mm_text4, R.id.mm_yes4, R.id.mm_no4);
		game.findViewById(R.id.mm_yes4).performClick();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, GameTests.grades().getInt("selectBack", 0));
		game.findViewById(R.id.mm_no4).performClick();
		assertShown(game, View.INVISIBLE, R.id.mm_bg, R.id.mm_text4, R.id.mm_yes4, R.id.mm_no4);
		assertEquals(RED, tile(screen(game), 3, 3));

		pressBackStep(game);
		// A paid yes sets the credits to 5 without undoing anything; the next press undoes the
		// move and spends one credit, leaving 4.
		Purchase.answerPaid(true);
		game.findViewById(R.id.mm_yes4).performClick();
		assertShown(game, View.INVISIBLE, R.id.mm_bg, R.id.mm_text4);
		assertEquals(5, GameTests.grades().getInt("selectBack", 0));
		pressBackStep(game);
		assertEquals(RED, tile(screen(game), 3, 4));
		assertEquals(4, GameTests.grades().getInt("selectBack", 0));
	}

	@Test
	public void newPlayerGiftLocksTheBoardUntilTakenOrCancelled() {
		// Storing selectGrade without clearing mmxinshou leaves the gift unclaimed, so the game
		// opens with offer panel 3 and ignores the back key and board taps until one of its
		// buttons is pressed.
		GameTests.grades().edit().putInt("selectGrade", 51).commit();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		YiDongMMConfig.initConfig(game);
		assertShown(game, View.VISIBLE, R.id.mm_bg, R.id.mm_text3, R.id.mm_yes3, R.id.mm_no3);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertShown(game, View.INVISIBLE, R.id.quit_img);
		Bitmap locked = screen(game);
		tapTile(game, 3, 2);
		assertTrue(locked.sameAs(screen(game)));
		game.findViewById(R.id.mm_no3).performClick();
		tapTile(game, 3, 2);
		assertEquals(1, steps(game));

		// Cancelling does not claim the gift, so a fresh screen shows it again; only a paid yes
		// gives 6 credits and stores mmxinshou as false, after which the panel stays hidden.
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertShown(game, View.VISIBLE, R.id.mm_text3);
		Purchase.answerPaid(true);
		game.findViewById(R.id.mm_yes3).performClick();
		assertShown(game, View.INVISIBLE, R.id.mm_bg, R.id.mm_text3, R.id.mm_yes3, R.id.mm_no3);
		assertEquals(6, GameTests.grades().getInt("selectBack", 0));
		assertFalse(GameTests.grades().getBoolean("mmxinshou", true));
		tapTile(game, 3, 2);
		assertEquals(1, steps(game));

		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertShown(game, View.INVISIBLE, R.id.mm_text3);
	}

	@Test
	public void backKeyAsksToQuit() {
		GameActivity game = GameTests.play(51);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertShown(game, View.VISIBLE, R.id.quit_img, R.id.quit, R.id.goon_quit);
		game.findViewById(R.id.goon_quit).performClick();
		assertShown(game, View.INVISIBLE, R.id.quit_img, R.id.quit, R.id.goon_quit);
		tapTile(game, 3, 2);
		assertEquals(1, steps(game));

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Drains the service starts made so far, so the next read holds only those sent by the
		// quit button.
		GameTests.musicStates();
		game.findViewById(R.id.quit).performClick();
		assertEquals("6", GameTests.musicStates());
		assertEquals(MainActivity.class.getName(), GameTests.target(shadowOf(game).getNextStartedActivity()));
		assertTrue(game.isFinishing());
	}

	@Test
	public void leavingTheScreenPausesTheGame() {
		GameTests.play(51);
		// play writes the preferences and opens a first screen; a second one is built here so the
		// test controls its lifecycle.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		// Pausing and resuming brings up the pause panel, and while it shows the back key opens no
		// quit prompt.
		controller.pause().resume();
		assertShown(game, View.VISIBLE, R.id.pause_img, R.id.quit_pause, R.id.goon_pause);
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertShown(game, View.INVISIBLE, R.id.quit_img);
		game.findViewById(R.id.goon_pause).performClick();
		assertShown(game, View.INVISIBLE, R.id.pause_img, R.id.quit_pause, R.id.goon_pause);
		tapTile(game, 3, 2);
		assertEquals(1, steps(game));

		controller.pause();
		// quit_pause leads to level select, whereas the quit prompt leads to the main menu.
		game.findViewById(R.id.quit_pause).performClick();
		assertEquals(SelectGradeActivity.class.getName(), GameTests.target(shadowOf(game).getNextStartedActivity()));
		assertTrue(game.isFinishing());
	}
}
