package com.norvolio.games.funnybounce;

/**
 * A timed part of the game that GameState ticks, pauses and resumes.
 */
public interface Updatable {
	void update(long time);

	void postUpdate();

	void pause();
}
