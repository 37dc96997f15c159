/*
 * Plays music on command as a started service. Each startService intent carries a MUSIC_STATE
 * value, and onStart maps it to one call on a single MediaPlayerMusic that onCreate makes and that
 * lasts as long as the service. onBind returns null, so it cannot be bound.
 */
package com.games.fengyinchuanshuo.mm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galbenix.game.android.fengyinchuanshuo.common.Constants;

public class MediaPlayerService extends Service {
	private MediaPlayerMusic mediaPlayerMusic;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}  

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayerMusic = new MediaPlayerMusic(getBaseContext());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent carries no command, so it is ignored.
		if (intent == null) {
			return;
		}
		// A missing extra counts as a start command; values matching no case do nothing.
		int state = intent.getIntExtra(Constants.MUSIC_STATE, Constants.START_PLAYER_MUSIC);
		switch(state) {
			case Constants.START_PLAYER_MUSIC:
				mediaPlayerMusic.playMainMusic();
				break;
			case Constants.STOP_PLAYER_MUSIC:
				mediaPlayerMusic.stopMainMusic();
				break;
			case Constants.PAUSE_PLAYER_MUSIC:
				mediaPlayerMusic.pauseMainMusic();
				break;
			case Constants.START_PLAYING_MUSIC:
				mediaPlayerMusic.playPlayingMusic();
				break;
			case Constants.RESTART_PLAYER_MUSIC:
				mediaPlayerMusic.restartMainMusic();
				break;
			case Constants.STOP_PLAYING_MUSIC:
				// Stops the in-game track and returns to the looping menu track.
				mediaPlayerMusic.stopPlayingMusic();
				mediaPlayerMusic.playMainMusic();
				break;
		}
	}
}
