package com.scoreloop.client.android.ui;

// Stand-in for the online leaderboard's score-submit observer; plain replacement, not the real SDK.

/** Told when a score submitted through ScoreloopManager.onGamePlayEnded got its answer. */
public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
