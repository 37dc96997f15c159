/*
 * Full-screen activity that hosts the level-selection view, with helpers to switch the music to
 * the in-game track and to move on to the game screen. Back returns to a fresh MainActivity.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galbenix.game.android.fengyinchuanshuo.common.Constants;

public class SelectGradeActivity extends Activity {
	private SelectGradeView gradeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		gradeView = new SelectGradeView(this);
		// The window feature is requested before setContentView, which Android requires; creating
		// the view earlier does not affect that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(gradeView);
	}
	public void tranMusic() {
		Intent music = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService");
		// The service switches tracks only if a player already exists, so with music off this
		// starts nothing.
		music.putExtra(Constants.MUSIC_STATE, Constants.START_PLAYING_MUSIC);
		startService(music);
	}
	public void sendIntent() {
		Intent intent = new Intent("com.games.fengyinchuanshuo.mm.GameActivity");
		startActivity(intent);
		// Finishing here keeps the selection screen off the back stack.
		finish();
	}

	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Starts MainActivity explicitly, because it finished itself when this screen opened.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
}
