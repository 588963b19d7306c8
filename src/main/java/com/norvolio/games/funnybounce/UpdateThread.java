/*
 * Calls GamePlayScreen.update in a loop on its own thread until setRunning(false), sleeping after
 * each call so updates run at most about 100 times per second; it exits at once if the game state
 * is -3.
 */
package com.norvolio.games.funnybounce;

import com.norvolio.games.funnybounce.screens.GamePlayScreen;

public final class UpdateThread extends Thread {
	private volatile boolean running;
	private int fps = 100;
	private int logicDelay = 1000 / fps; // delay per update
	private GamePlayScreen screen;

	//constructor
	public UpdateThread(final GamePlayScreen gs) {
		screen = gs;
	}

	public final void setFps(final int fps) {
		this.fps = (fps <= 100) ? fps : 100;
		logicDelay = 1000 / this.fps; // delay for fps
	}

	public final void setRunning(final boolean run) {
		running = run;
	}

	@Override
	public final void run() {

		if (GameState.instance.state == -3) {
			return;
		}
		while (running) {
			long updateStart = System.currentTimeMillis();

			screen.update(updateStart);
			// The update time is subtracted, so a 4 ms update at 100 fps sleeps 6 ms.
			int sleepLogicTime = (int) (logicDelay - (System
					.currentTimeMillis() - updateStart));

			// try to keep the fps constant
			if (sleepLogicTime > 0) {
				try {
					Thread.sleep(sleepLogicTime);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		}
	}
}
