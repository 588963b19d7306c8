package com.norvolio.games.funnybounce.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdView;
import com.norvolio.core.AdBannerListener;
import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameEvents;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.ThemeAssets;

/**
 * Base of every screen: full screen without a title bar. The first screen of the process sets up
 * ScreenMetrics, GameConfig, ThemeAssets and GameEvents, in that order, before its layout is built.
 */
public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the window features must be set before the subclass calls setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// ThemeAssets.instance is set by the first screen only
		if (ThemeAssets.instance == null) {
			ScreenMetrics.init(this);
			GameConfig.init();
			ThemeAssets.init(this);
			GameEvents.init(this);
		}
		// a no-op once GameState.instance exists
		GameState.init(getSharedPreferences("funnybounce", MODE_PRIVATE));
	}

	/**
	 * Requests an ad for the layout's AdView through a new AdBannerListener.
	 */
	protected final void setupAdView(View view) {
		new AdBannerListener().attachTo((AdView) view);
	}
}
