/*
 * Draws the game screen in a loop on its own thread until setRunning(false), pacing frames to at
 * most 100 per second. Each frame locks the full-screen area, lets GamePlayScreen draw, posts the
 * canvas, and sleeps for the rest of the frame time.
 */
package com.norvolio.games.funnybounce;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.screens.GamePlayScreen;

public final class RenderThread extends Thread {
	private volatile boolean running;
	private int fps = 100;
	private int frameDelay = 1000 / fps; // delay per frame
	/**
	 * Sized from ScreenMetrics when the thread object is created, so the metrics must be set by
	 * then.
	 */
	private Rect frameRect = new Rect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
	private SurfaceHolder holder;
	private GamePlayScreen screen;

	//constructor
	public RenderThread(final SurfaceHolder h, final GamePlayScreen gs) {
		holder = h;
		screen = gs;
	}

	public final void setFps(final int fps) {
		this.fps = (fps <= 100) ? fps : 100;
		frameDelay = 1000 / this.fps; // delay for fps
	}

	public final void setRunning(final boolean run) {
		running = run;
	}

	@Override
	public final void run() {
		Canvas canvas = null;

		if (GameState.instance.state == -3) {
			return;
		}

		while (running) {
			try {
				long renderStart = System.currentTimeMillis();
				canvas = holder.lockCanvas(frameRect);
				if (canvas != null) {
					synchronized (holder) {
						screen.draw(canvas);
						long renderDuration = System.currentTimeMillis()
								- renderStart;
						holder.unlockCanvasAndPost(canvas);
						canvas = null;
						// At 60 fps the delay is 1000/60 = 16 ms, so a 5 ms draw sleeps 11 ms; a
						// draw that takes longer than the delay does not sleep.
						int sleepRenderTime = (int) (frameDelay - renderDuration);
						if (sleepRenderTime > 0) {
							try {
								Thread.sleep(sleepRenderTime);
							} catch (InterruptedException e) {
								// do nothing
							}
						}
					}
				}
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
