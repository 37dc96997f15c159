/*
 * Loads short sound effects into a SoundPool when constructed and plays them by Constants sound
 * id, at a volume scaled to the system stream's current level. The pool and the id map are static,
 * so each new instance replaces them for every instance.
 */
package com.galbenix.game.android.fengyinchuanshuo.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.games.fengyinchuanshuo.mm.R;

import java.util.HashMap;

public class SoundPoolPlayer {

	private Context context;

	private static SoundPool soundPool;

	private static HashMap<Integer, Integer> soundPoolMap;

	public SoundPoolPlayer(Context context) {
		this.context = context;
		this.initSounds();
	}

	private void initSounds() {
		// At most 3 streams play at once on the system stream; the third argument is the
		// sample-rate-conversion quality.
		soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 96);
		soundPoolMap = new HashMap<Integer, Integer>();
		// Maps a Constants id to the sample id that load returns; SoundPool loads asynchronously,
		// so a play call made before loading ends may be silent.
		soundPoolMap
				.put(Constants.SOUND_MOVE_RIGHT, soundPool.load(context, R.raw.move_right, 1));
		soundPoolMap.put(Constants.SOUND_PASS,
				soundPool.load(context, R.raw.pass, 1));
	}

	public void playSound(int sound) {
		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_SYSTEM);
		float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// Example: current 5 of max 15 gives 0.33, used for both left and right channels.
		float volume = streamVolumeCurrent / streamVolumeMax;
		// Priority 1, loop 0 (play once), rate 1f (normal speed).
		soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0,
				1f);
	}
}
