package com.norvolio.games.funnybounce;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

/**
 * Music and sounds of the game. Music tracks are 0 menu, 1 game and 2 tornado; a track plays
 * only while GameState.instance.musicOn is set, e.g. startMusic(1) with music off does nothing
 * and a later stopMusic(1) answers false.
 */
public final class GameEvents {
	private static final int[] TRACKS = { R.raw.music_menu, R.raw.music_game, R.raw.music_tornado };
	private static final MediaPlayer[] players = new MediaPlayer[TRACKS.length];
	private static final boolean[] playing = new boolean[TRACKS.length];

	// sounds in the pool, by index: click, hit, spawn, stomp, turn, bounce, bonus
	private static final int[] SOUNDS = { R.raw.click, R.raw.hit, R.raw.spawn, R.raw.stomp,
			R.raw.turn, R.raw.bounce, R.raw.bonus };
	private static final int[] soundIds = new int[SOUNDS.length];
	private static SoundPool pool;
	private static Context context;

	private GameEvents() {
	}

	/**
	 * Keeps the application context for the music; the sounds are loaded by the first call only.
	 */
	public static synchronized void init(Context ctx) {
		context = ctx.getApplicationContext();
		if (pool != null) {
			return;
		}
		pool = new SoundPool.Builder().setMaxStreams(4).build();
		for (int i = 0; i < SOUNDS.length; i++) {
			soundIds[i] = pool.load(context, SOUNDS[i], 1);
		}
	}

	/**
	 * Starts a looping track when music is on. The track counts as playing even if its player
	 * could not be made, so stopMusic still answers true for it.
	 */
	public static synchronized void startMusic(int track) {
		if (GameState.instance == null || !GameState.instance.musicOn || playing[track]) {
			return;
		}
		playing[track] = true;
		if (players[track] == null) {
			try {
				players[track] = MediaPlayer.create(context, TRACKS[track]);
			} catch (RuntimeException e) {
				// no player: the track plays silently
			}
			if (players[track] == null) {
				return;
			}
			players[track].setLooping(true);
		}
		players[track].start();
	}

	/**
	 * Pauses a track and answers whether it was playing, e.g. true right after startMusic(1)
	 * with music on, false on a second call.
	 */
	public static synchronized boolean stopMusic(int track) {
		boolean wasPlaying = playing[track];
		playing[track] = false;
		if (wasPlaying && players[track] != null) {
			players[track].pause();
		}
		return wasPlaying;
	}

	/**
	 * Button sounds; 0 is the click, and so is every other id.
	 */
	public static void playSound(int id) {
		play(0);
	}

	/**
	 * Game sounds: 8 hit, 18 an obstacle appears, 19 stomp, 24 a rock turns; other ids bounce.
	 */
	public static void triggerEffect(int id) {
		switch (id) {
		case 8:
			play(1);
			break;
		case 18:
			play(2);
			break;
		case 19:
			play(3);
			break;
		case 24:
			play(4);
			break;
		default:
			play(5);
		}
	}

	/**
	 * 2 is a tornado appearing, which starts track 2; other ids play the bonus sound.
	 */
	public static void triggerBonus(int id) {
		if (id == 2) {
			startMusic(2);
		} else {
			play(6);
		}
	}

	/**
	 * 2 is the tornado leaving the screen, which stops track 2; other ids play like triggerEffect.
	 */
	public static void triggerWarning(int id) {
		if (id == 2) {
			stopMusic(2);
		} else {
			triggerEffect(id);
		}
	}

	private static void play(int index) {
		// sounds are skipped before init
		if (pool != null) {
			pool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
		}
	}
}
