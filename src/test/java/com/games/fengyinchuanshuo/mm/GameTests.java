package com.games.fengyinchuanshuo.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Helpers shared by the tests. */
final class GameTests {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences grades() {
		return app().getSharedPreferences("grades", Context.MODE_PRIVATE);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until a background thread has queued a message on the main looper. */
	static void awaitTimer() throws InterruptedException {
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
			Thread.sleep(10);
		}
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

	/** The music_state of every service start so far, oldest first, and forgets them. */
	static String musicStates() {
		StringBuilder states = new StringBuilder();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			states.append(intent.getIntExtra("music_state", 0));
		}
		return states.toString();
	}
}
