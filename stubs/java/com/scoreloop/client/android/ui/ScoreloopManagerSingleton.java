package com.scoreloop.client.android.ui;

// Stand-in for the online leaderboard's manager singleton; plain replacement, not the real SDK.

/** Holds the one ScoreloopManager. */
public final class ScoreloopManagerSingleton {
	private static ScoreloopManager manager;

	private ScoreloopManagerSingleton() {
	}

	/** Returns the one manager, made on first use. */
	public static synchronized ScoreloopManager get() {
		if (manager == null) {
			manager = new ScoreloopManager();
		}
		return manager;
	}
}
