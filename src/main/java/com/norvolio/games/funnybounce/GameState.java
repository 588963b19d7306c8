/*
 * Holds the process-wide game state as a singleton created by init. It keeps an integer state,
 * where negative values count as over and 5 means paused, and the music setting read from
 * preferences. It also drives a list of Updatable listeners through tick, pause and resume. pause
 * stores the current state so that resume can restore it.
 */
package com.norvolio.games.funnybounce;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class GameState {
	public static GameState instance = null;
	public int state;
	private int previousState;
	public List listeners = new ArrayList();
	public boolean musicOn;

	private GameState(SharedPreferences settings) {
		if (settings.getBoolean("musicStatus", true)) {
			musicOn = true;
		} else {
			musicOn = false;
		}
	}

	public static void init(SharedPreferences settings) {
		if (instance == null) {
			instance = new GameState(settings);
		}
	}

	public final void resume(long timeStamp) {
		state = previousState; // previous state
		// Listeners are copied to an array first, so one added during the loop is not called until
		// the next pass; resume calls only update, while tick also calls postUpdate.
		Updatable[] update = (Updatable[]) listeners
				.toArray(new Updatable[0]);
		for (int i = 0; i < update.length; i++) {
			update[i].update(timeStamp);
		}
	}

	public final void addListener(Updatable listener) {
		listeners.add(listener);
	}

	public final boolean isOver() {
		return state < 0;
	}

	public final void tick(long timeStamp) {
		Updatable[] update = (Updatable[]) listeners
				.toArray(new Updatable[0]);
		for (int i = 0; i < update.length; i++) {
			update[i].update(timeStamp);
			update[i].postUpdate();
		}
	}

	public final void saveAndExit(SharedPreferences settings) {
		settings.edit().putBoolean("musicStatus", musicOn).commit();
		System.exit(0);
	}

	public final boolean isPaused() {
		return state == GameState.PAUSED;
	}

	public final void pause() {
		Updatable[] update = (Updatable[]) listeners
				.toArray(new Updatable[0]);
		for (int i = 0; i < update.length; i++) {
			update[i].pause();
		}
		previousState = state; // save previous state
		state = GameState.PAUSED;
	}

	public static final int	PAUSED			= 5;

}
