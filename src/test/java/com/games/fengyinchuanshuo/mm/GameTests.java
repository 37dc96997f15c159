package com.games.fengyinchuanshuo.mm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Helpers shared by the tests. */
final class GameTests {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences grades() {
		return app().getSharedPreferences("grades", Context.MODE_PRIVATE);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A finger pressed at x, y and, when release is set, lifted there, as the window delivers it. */
	static void touch(Activity activity, int x, int y, boolean release) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		if (release) {
			activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** The class of the component that an intent reaches through the manifest. */
	static String target(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		return app().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
	}

	/** Opens a level as the level select does; the new-player gift is taken already. */
	static GameActivity play(int selectGrade) {
		grades().edit().putInt("selectGrade", selectGrade).putBoolean("mmxinshou", false).commit();
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** Taps the centre of board tile (column, row) and lets any animation finish. */
	static void tapTile(Activity game, int column, int row) {
		touch(game, 12 + 33 * column + 16, 11 + 33 * row + 16, true);
		idle(1200);
	}

	/** The screen as drawn now. */
	static Bitmap screen(Activity activity) {
		Bitmap shot = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(shot));
		return shot;
	}

	/** The colour at the centre of board tile (column, row). */
	static int tile(Bitmap screen, int column, int row) {
		return screen.getPixel(12 + 33 * column + 16, 11 + 33 * row + 16);
	}

	/** The two-digit number drawn at x, y from a strip of ten digits, each w x h. */
	static int number(Bitmap screen, int x, int y, int strip, int w, int h) {
		Bitmap digits = BitmapFactory.decodeResource(app().getResources(), strip);
		int value = 0;
		for (int place = 0; place < 2; place++) {
			int shown = screen.getPixel(x + place * w + w / 2, y + h / 2);
			int digit = 0;
			while (digit < 10 && digits.getPixel(digit * w + w / 2, h / 2) != shown) {
				digit++;
			}
			value = value * 10 + digit;
		}
		return value;
	}

	/** The step count that the board shows. */
	static int steps(Activity game) {
		return number(screen(game), 425, 178, R.drawable.step_num, 9, 14);
	}

	/** The music_state of every service start so far, oldest first, and forgets them; each reaches the service. */
	static String musicStates() {
		StringBuilder states = new StringBuilder();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			assertEquals(MediaPlayerService.class.getName(),
					app().getPackageManager().resolveService(intent, 0).serviceInfo.name);
			states.append(intent.getIntExtra("music_state", 0));
		}
		return states.toString();
	}
}
