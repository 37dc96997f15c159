/*
 * Splash screen: onCreate starts a thread that only posts a message delayed by 1500 ms. The
 * handler then fades the layout out over 700 ms, and the animation's end callback opens
 * MainActivity and finishes, about 2.2 s after launch.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class LoadingActivity extends Activity implements Runnable {
	private static final String TAG = LoadingActivity.class.getSimpleName();

	private Animation animation;
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);

		final Intent intent = new Intent(LoadingActivity.this,
				MainActivity.class);

		layout = findViewById(R.id.layout);
		// Fades from opaque to transparent. setFillAfter keeps the layout invisible until the
		// activity switch instead of snapping back.
		animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(700L);
		animation.setFillAfter(true);

		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				startActivity(intent);
				LoadingActivity.this.finish();
				return;
			}
		});
		new Thread(this).start();
	}

	/**
	 * The field initializer runs when the activity is built on the main thread, so handleMessage
	 * runs on the UI thread, where startAnimation must be called.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingActivity.this.layout.startAnimation(animation);
		}
	};

	/**
	 * The thread returns right after queueing the message; the 1500 ms delay is timed by the
	 * handler, not by this thread.
	 */
	public void run() {
		try {
			handler.sendEmptyMessageDelayed(0, 1500);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
