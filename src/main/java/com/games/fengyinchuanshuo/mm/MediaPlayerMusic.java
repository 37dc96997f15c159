/*
 * Owns at most one looping MediaPlayer, playing either the menu track or the in-game track. A null
 * player means nothing is loaded, and stopping or releasing returns the object to that state, so
 * the next playMainMusic creates a fresh player.
 */
package com.games.fengyinchuanshuo.mm;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerMusic {
	private Context context;
	private MediaPlayer mediaPlayer;

	public MediaPlayerMusic(Context context) {
		this.context = context;
	}

	public void playMainMusic() {
		// Does nothing if a player already exists, so repeated start commands do not restart the
		// track.
		if(mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(context, R.raw.main);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
	}

	public void playPlayingMusic() {
		// Switches tracks only when a player exists; with none, the in-game track is not started.
		if(mediaPlayer != null) {
			stopMainMusic();
			mediaPlayer = MediaPlayer.create(context, R.raw.palying);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
	}

	public void start() {
		mediaPlayer.start();
	}

	public void pauseMainMusic() {
		if(mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void stopMainMusic() {
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			releaseResource();
		}
	}

	/**
	 * Stops and releases whichever track is loaded, exactly as stopMainMusic does.
	 */
	public void stopPlayingMusic() {
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			releaseResource();
		}
	}

	public void restartMainMusic() {
		if(mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void releaseResource() {
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
