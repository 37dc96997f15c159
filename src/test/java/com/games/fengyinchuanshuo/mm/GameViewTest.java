/*
 * Checks board play on the drawn screen: moves and their animation, blocked moves, pushed chains,
 * rotators, colour goals, the level, step and credit numbers, and the pass and success panels.
 * Board cells are read by the colour at their centres and matched against the constants below.
 * Progress is read from the comma-separated "grades" string, which a pass rewrites.
 */
package com.games.fengyinchuanshuo.mm;

import static com.games.fengyinchuanshuo.mm.GameTests.screen;
import static com.games.fengyinchuanshuo.mm.GameTests.steps;
import static com.games.fengyinchuanshuo.mm.GameTests.tapTile;
import static com.games.fengyinchuanshuo.mm.GameTests.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	/**
	 * These are the colours expected at tile centres for the board, arrows, barriers, balls and
	 * goal markers.
	 */
	static final int BOARD = 0xFFD8C8A0, ARROW = 0xFF6A3A90, BARRIER = 0xFF404040;
	static final int RED = 0xFFD02020, BLUE = 0xFF2040D0, GREEN = 0xFF20A020;
	static final int RED_GOAL = 0xFFF4B0B0, BLUE_GOAL = 0xFFB0C0F4;

	/**
	 * Holds the tail of the grades string from the third entry on: the bare numbers 3 to 50, each
	 * after a comma, which a level-one pass leaves untouched.
	 */
	private static final String LOCKED_FROM_3 = ",3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,"
			+ "25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,";

	private static void assertPassPanel(GameActivity game, int visibility) {
		for (int id : new int[] {R.id.black_bg, R.id.pass_img, R.id.again, R.id.goon_pass}) {
			assertEquals(visibility, game.findViewById(id).getVisibility());
		}
	}

	@Test
	public void levelOneIsSolvedAndRecorded() {
		GameActivity game = GameTests.play(51);
		assertEquals(RED, tile(screen(game), 3, 4));
		// The second touch, on (5, 6), arrives while the first move is still animating and is
		// dropped: the step count stays 1, and the same tap later solves the level.
		GameTests.touch(game, 12 + 33 * 3 + 16, 11 + 33 * 2 + 16, true);
		GameTests.touch(game, 12 + 33 * 5 + 16, 11 + 33 * 6 + 16, true);
		GameTests.idle(599);
		Bitmap moving = screen(game);
		GameTests.idle(1);
		Bitmap moved = screen(game);
		// At 599 ms the pixel near the top of tile (3, 3) still shows the red goal and at 600 ms
		// the red ball, so the move takes 600 ms to land.
		assertEquals(RED_GOAL, moving.getPixel(127, 115));
		assertEquals(RED, moved.getPixel(127, 115));
		assertEquals(ARROW, tile(moved, 3, 1));
		assertEquals(RED, tile(moved, 3, 3));
		assertEquals(ARROW, tile(moved, 3, 4));
		assertEquals(RED, tile(moved, 5, 4));
		GameTests.idle(600);
		assertEquals(1, steps(game));
		assertPassPanel(game, View.INVISIBLE);

		// Solving in one step stores 151 as the first entry and 52 as the second; while the pass
		// panel shows, taps leave the screen unchanged.
		tapTile(game, 5, 6);
		assertPassPanel(game, View.VISIBLE);
		assertEquals("151,52" + LOCKED_FROM_3, GameTests.grades().getString("grades", ""));
		Bitmap passed = screen(game);
		tapTile(game, 3, 1);
		assertTrue(passed.sameAs(screen(game)));

		// again resets the board to its start and the step count to 0.
		game.findViewById(R.id.again).performClick();
		assertPassPanel(game, View.INVISIBLE);
		assertEquals(RED, tile(screen(game), 3, 4));
		assertEquals(0, steps(game));
	}

	@Test
	public void blockedMovesMoveNothingAndCountNoStep() {
		GameActivity game = GameTests.play(51);
		tapTile(game, 3, 2);
		tapTile(game, 3, 1);
		Bitmap before = screen(game);
		// After two moves the arrow at (3, 1) can go no further, so tapping (3, 0) changes nothing
		// and the count stays at 2.
		tapTile(game, 3, 0);
		assertTrue(before.sameAs(screen(game)));
		assertEquals(2, steps(game));

		// Each row is {selectGrade, column, row} of a tap that a freshly opened level must ignore.
		int[][] blocked = {{55, 5, 3}, {84, 2, 2}};
		for (int[] move : blocked) {
			game = GameTests.play(move[0]);
			before = screen(game);
			tapTile(game, move[1], move[2]);
			assertTrue(before.sameAs(screen(game)));
		}
	}

	@Test
	public void aBarPushesAChainOfBalls() {
		GameActivity game = GameTests.play(84);
		tapTile(game, 6, 3);
		Bitmap board = screen(game);
		assertEquals(ARROW, tile(board, 3, 3));
		assertEquals(BLUE, tile(board, 4, 3));
		assertEquals(RED, tile(board, 5, 3));
		assertEquals(BLUE, tile(board, 6, 3));
		assertEquals(ARROW, tile(board, 7, 3));
		assertEquals(1, steps(game));
	}

	@Test
	public void rotatorsTurnTheBallsOnTheirRing() {
		GameActivity game = GameTests.play(56);
		// Tapping (5, 5) counts no step. Each turn row is {tap column, tap row, column, row} where
		// the last two give the tile that must then hold red.
		tapTile(game, 5, 5);
		assertEquals(0, steps(game));
		int[][] turns = {{3, 3, 4, 3}, {3, 3, 4, 4}, {3, 5, 4, 5}};
		for (int[] turn : turns) {
			tapTile(game, turn[0], turn[1]);
			assertEquals(RED, tile(screen(game), turn[2], turn[3]));
		}
		tapTile(game, 3, 5);
		assertPassPanel(game, View.VISIBLE);
		// Passing this level writes 156 as the sixth entry and 57 as the seventh.
		assertTrue(GameTests.grades().getString("grades", "").startsWith("51,2,3,4,5,156,57,8,"));

		game = GameTests.play(94);
		tapTile(game, 3, 4);
		Bitmap board = screen(game);
		assertEquals(RED, tile(board, 3, 3));
		assertEquals(BLUE, tile(board, 4, 3));
		assertEquals(GREEN, tile(board, 4, 4));
		assertEquals(1, steps(game));
	}

	@Test
	public void fromLevel34BallsMustReachGoalsOfTheirColour() {
		GameActivity game = GameTests.play(94);
		// Eight turns line up red, blue and green in column 4, rows 3 to 5, and count eight steps,
		// yet the pass panel stays hidden.
		for (int turn = 0; turn < 8; turn++) {
			tapTile(game, 3, 4);
		}
		Bitmap board = screen(game);
		assertEquals(RED, tile(board, 4, 3));
		assertEquals(BLUE, tile(board, 4, 4));
		assertEquals(GREEN, tile(board, 4, 5));
		assertEquals(8, steps(game));
		assertPassPanel(game, View.INVISIBLE);
	}

	@Test
	public void progressBandsAndContinue() {
		GameActivity game = GameTests.play(51);
		// This four-tap route also passes level 51, but the entry it stores is 101 rather than the
		// 151 of the one-step solution.
		int[][] slow = {{3, 5}, {3, 3}, {3, 2}, {5, 6}};
		for (int[] tap : slow) {
			tapTile(game, tap[0], tap[1]);
		}
		assertEquals("101,52" + LOCKED_FROM_3, GameTests.grades().getString("grades", ""));

		// With 151 already stored, the slower pass leaves the string as it was.
		GameTests.grades().edit().putString("grades", "151,52" + LOCKED_FROM_3).commit();
		game = GameTests.play(151);
		for (int[] tap : slow) {
			tapTile(game, tap[0], tap[1]);
		}
		assertEquals("151,52" + LOCKED_FROM_3, GameTests.grades().getString("grades", ""));
		// goon_pass opens the next level with 0 steps; passing it makes the second entry 152 and
		// the third 53, which is why the tail drops its leading ",3".
		game.findViewById(R.id.goon_pass).performClick();
		assertPassPanel(game, View.INVISIBLE);
		assertEquals(0, steps(game));
		tapTile(game, 2, 4);
		tapTile(game, 3, 2);
		assertPassPanel(game, View.VISIBLE);
		assertEquals("151,152,53" + LOCKED_FROM_3.substring(2), GameTests.grades().getString("grades", ""));
	}

	@Test
	public void theBoardDrawsPiecesAndNumbers() {
		// The credit count set here is what the third number on the side panel reads.
		GameTests.grades().edit().putInt("selectBack", 7).commit();
		GameActivity game = GameTests.play(105);
		Bitmap board = screen(game);
		// Numbers are read with the grade and step digit strips: level 5, then 0 steps, then 8,
		// then the 7 credits.
		assertEquals(5, GameTests.number(board, 420, 152, R.drawable.grade_num, 11, 16));
		assertEquals(0, GameTests.number(board, 425, 178, R.drawable.step_num, 9, 14));
		assertEquals(8, GameTests.number(board, 425, 201, R.drawable.step_num, 9, 14));
		assertEquals(7, GameTests.number(board, 425, 224, R.drawable.step_num, 9, 14));
		assertEquals(BARRIER, tile(board, 5, 2));
		assertEquals(RED, tile(board, 5, 4));
		assertEquals(RED_GOAL, tile(board, 3, 4));
		assertEquals(ARROW, tile(board, 0, 4));
		assertEquals(BOARD, tile(board, 1, 1));

		game = GameTests.play(52);
		board = screen(game);
		assertEquals(2, GameTests.number(board, 420, 152, R.drawable.grade_num, 11, 16));
		assertEquals(BLUE, tile(board, 4, 4));
		assertEquals(BLUE_GOAL, tile(board, 3, 3));
	}

	@Test
	public void successPanelReturnsToTheLevelsOrQuits() {
		GameActivity game = GameTests.play(100);
		// changeSucc(0) is called directly to bring up the success panel; return opens level
		// select, while quit finishes without starting anything.
		game.changeSucc(0);
		assertEquals(View.VISIBLE, game.findViewById(R.id.success_img).getVisibility());
		game.findViewById(R.id.return_success).performClick();
		assertEquals(SelectGradeActivity.class.getName(), GameTests.target(shadowOf(game).getNextStartedActivity()));
		assertTrue(game.isFinishing());

		game = GameTests.play(100);
		game.changeSucc(0);
		game.findViewById(R.id.quit_success).performClick();
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		assertTrue(game.isFinishing());
	}
}
