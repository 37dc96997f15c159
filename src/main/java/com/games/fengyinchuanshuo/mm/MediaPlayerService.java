package com.games.fengyinchuanshuo.mm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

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
		if (intent == null) {
			return;
		}
		int state = intent.getIntExtra("music_state", 1);
		switch(state) {
			case 1:
				mediaPlayerMusic.playMainMusic();
				break;
			case 2:
				mediaPlayerMusic.stopMainMusic();
				break;
			case 3:
				mediaPlayerMusic.pauseMainMusic();
				break;
			case 4:
				mediaPlayerMusic.playPlayingMusic();
				break;
			case 5:
				mediaPlayerMusic.restartMainMusic();
				break;
			case 6:
				mediaPlayerMusic.stopPlayingMusic();
				mediaPlayerMusic.playMainMusic();
				break;
		}
	}
}
