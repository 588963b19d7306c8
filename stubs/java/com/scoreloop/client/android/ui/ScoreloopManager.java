package com.scoreloop.client.android.ui;

// Stand-in for the online leaderboard's manager; plain replacement, not the real SDK.

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the last submitted score on this machine and answers the observer on the main thread with
 * STATUS_SUCCESS_SCORE.
 */
public final class ScoreloopManager {
	public static final int STATUS_SUCCESS_SCORE = 1;

	private OnScoreSubmitObserver observer;
	private Double lastSubmittedScore;

	ScoreloopManager() {
	}

	public final synchronized void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	/** Keeps the score and answers the observer, if any, on the main thread. */
	public final void onGamePlayEnded(Double score, Integer mode) {
		final OnScoreSubmitObserver target;
		synchronized (this) {
			lastSubmittedScore = score;
			target = observer;
		}
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onScoreSubmit(STATUS_SUCCESS_SCORE, null);
			}
		});
	}

	/** The last submitted score, or null when none was submitted. */
	public final synchronized Double getLastSubmittedScore() {
		return lastSubmittedScore;
	}
}
