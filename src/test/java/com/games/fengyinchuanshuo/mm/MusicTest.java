/*
 * Checks the music service against each music_state, and checks the sound effects and vibration
 * during play. Every MediaPlayer the service creates is collected through a shadow create
 * listener, so playing() can list, in creation order, each player's source, looping flag and
 * shadow state. Sound effects are read from the static soundPool field of SoundPoolPlayer, and
 * vibration from the shadow vibrator.
 */
package com.games.fengyinchuanshuo.mm;

import static com.games.fengyinchuanshuo.mm.GameTests.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import com.galbenix.game.android.fengyinchuanshuo.common.SoundPoolPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	private ServiceController<MediaPlayerService> service;

	/**
	 * Starts the service with the given music_state, using the state as the start id as well.
	 */
	private void send(int state) {
		Intent intent = new Intent("com.games.fengyinchuanshuo.mm.MediaPlayerService").putExtra("music_state", state);
		service.withIntent(intent).startCommand(0, state);
	}

	private String playing() {
		StringBuilder themes = new StringBuilder();
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = shadowOf(player);
			themes.append(GameTests.app().getResources().getResourceEntryName(shadow.getSourceResId()))
					.append(player.isLooping() ? " looping " : " ").append(shadow.getState()).append("; ");
		}
		return themes.toString();
	}

	@Test
	public void serviceObeysTheMusicStates() {
		String source = "android.resource://" + GameTests.app().getPackageName() + "/";
		// ShadowMediaPlayer needs media info registered for each source before the service can
		// prepare main and palying.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source + R.raw.main), new MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source + R.raw.palying), new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		Robolectric.buildActivity(MainActivity.class).create();
		// The start intent from the menu's onCreate is reused to build the service and later to
		// start the main theme.
		Intent fromMenu = shadowOf(GameTests.app()).getNextStartedService();
		service = Robolectric.buildService(MediaPlayerService.class, fromMenu).create();
		// A null intent and states 2 to 5, sent before any theme plays, create no player.
		service.get().onStartCommand(null, 0, 1);
		for (int state : new int[] {2, 3, 4, 5}) {
			send(state);
		}
		assertEquals("", playing());
		service.withIntent(fromMenu).startCommand(0, 1);
		assertEquals("main looping STARTED; ", playing());
		// State 3 pauses the main theme; 5 followed by 4 ends it and starts palying on a loop.
		send(3);
		assertEquals("main looping PAUSED; ", playing());
		send(5);
		send(4);
		assertEquals("main looping END; palying looping STARTED; ", playing());
		// State 6 ends palying and starts a third player with the main theme, which state 2 then
		// ends.
		send(6);
		assertEquals("main looping END; palying looping END; main looping STARTED; ", playing());
		send(2);
		assertEquals(State.END, shadowOf(players.get(2)).getState());
	}

	private static SoundPool soundPool() throws Exception {
		Field pool = SoundPoolPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// The field is static, so it is read with a null owner.
		return (SoundPool) pool.get(null);
	}

	private static long vibrated() {
		return shadowOf((Vibrator) GameTests.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	@Test
	public void soundEffectsAndVibrationFollowTheSettings() throws Exception {
		GameActivity game = GameTests.play(51);
		// The move sound plays at the touch, while the 100 ms vibration shows only after the 1200
		// ms idle.
		GameTests.touch(game, 12 + 33 * 3 + 16, 11 + 33 * 2 + 16, true);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.move_right));
		assertEquals(0, vibrated());
		GameTests.idle(1200);
		assertEquals(100, vibrated());
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.pass));
		tapTile(game, 5, 6);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.pass));
	}

	@Test
	public void soundAndVibrationOff() throws Exception {
		// With both settings off, the same solving taps play no sound and vibrate nothing.
		GameTests.grades().edit().putBoolean("video", false).putBoolean("vibration", false).commit();
		GameActivity game = GameTests.play(51);
		tapTile(game, 3, 2);
		tapTile(game, 5, 6);
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.move_right));
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.pass));
		assertEquals(0, vibrated());

		// Drains earlier service starts, so the read below holds only what the level screen sends.
		GameTests.musicStates();
		// A press at 58, 68 on the level screen sends no music state while sound is off.
		GameTests.touch(Robolectric.buildActivity(SelectGradeActivity.class).setup().get(), 58, 68, false);
		assertEquals("", GameTests.musicStates());
	}
}
