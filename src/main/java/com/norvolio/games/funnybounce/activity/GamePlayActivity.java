/*
 * Gameplay screen that hosts a GamePlayScreen view, pauses and resumes the shared GameState, and
 * handles the results of the screens it opens. Back opens the quit confirmation as request 5. OK
 * there opens the menu with "played" as request 4: the menu's CANCELED restarts the game, and its
 * OK stops the game and saves through saveAndExit. The pause button opens the pause screen as
 * request 1. Losing window focus pauses the game and marks that pause, so regaining focus resumes
 * only a pause made this way.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.R;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameEvents;
import com.norvolio.games.funnybounce.screens.GamePlayScreen;
import com.google.ads.AdView;
import com.google.ads.d;
import com.google.ads.e;

public class GamePlayActivity extends BaseActivity implements View.OnClickListener, e {
	private GamePlayScreen gameScreen;
	private ImageButton bPause;
	private ImageButton bMusic;
	/**
	 * True only while the current pause came from focus loss, so onWindowFocusChanged never
	 * resumes pauses made by the pause button or by Back.
	 */
	private boolean pausedByFocus = false;
	private AdView adView;

	/**
	 * Decodes and scales a new bitmap on every call, which happens on each music toggle and on
	 * each focus gain.
	 */
	private void updateMusicIcon() {
		if (GameState.instance.musicOn) {
			bMusic.setImageDrawable(new BitmapDrawable(getResources(), ScreenMetrics.scaleBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.button_music))));
			
		} else {
			bMusic.setImageDrawable(new BitmapDrawable(getResources(), ScreenMetrics.scaleBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.button_music_off))));
 
		}
	}

	// an ad was received: leave room for it below the game view
	@Override
	public final void a() {
		// Shrinks the game view by GameConfig.adHeight; the two-argument callback restores the
		// full screen height.
		this.gameScreen.setViewHeight(ScreenMetrics.screenHeight - GameConfig.adHeight);
		this.adView.setBackgroundColor(Color.BLACK);
	}

	@Override
	public final void a(com.google.ads.b ad, com.google.ads.c error) {
		this.gameScreen.setViewHeight(ScreenMetrics.screenHeight);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				GameState.instance.resume(System.currentTimeMillis());
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				gameScreen.restart(this);
			} else if (resultCode == RESULT_CANCELED) {
				Intent i = new Intent(this, GameMenuActivity.class);
				i.putExtra("played", true);
				this.startActivityForResult(i, 4);
			}
		} else if (requestCode == 4) {
			// The menu returns CANCELED from Play and OK from Back.
			if (resultCode == RESULT_CANCELED) {
				gameScreen.restart(this);
			} else if (resultCode == RESULT_OK) {
				gameScreen.stop();
				GameState.instance.saveAndExit(getSharedPreferences("funnybounce", MODE_PRIVATE));
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				Intent i = new Intent(this, GameMenuActivity.class);
				i.putExtra("played", true);
				this.startActivityForResult(i, 4);
				GameState.instance.state = -1;
			} else if (resultCode == RESULT_CANCELED) {
				GameState.instance.resume(System.currentTimeMillis());
			}
		}

	}

	@Override
	public void onClick(View targetView) {
		if (targetView == bMusic) {
			GameState.instance.musicOn = !GameState.instance.musicOn;
			// Turning music off stops tracks 1 and 2 at once; turning it on only changes the flag
			// and the icon here.
			if (!GameState.instance.musicOn) {
				GameEvents.stopMusic(1);
				GameEvents.stopMusic(2);
			}
			updateMusicIcon();
		} else if (targetView == bPause) {
			// Ignored in state 1, and also while already paused, so a second tap cannot open
			// another pause screen before the first one returns.
			if (GameState.instance.state == 1) {
				return;
			}
			if (GameState.instance.isPaused()) {
				return;
			}
			// The game is paused before the pause screen opens; request 1 resumes it only on OK.
			GameState.instance.pause();
			Intent i = new Intent(GamePlayActivity.this, GamePauseActivity.class);
			startActivityForResult(i, 1);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameplayscreen);
		adView = (AdView) findViewById(R.id.adView);
		if (adView != null) {
			d request = new d();
			adView.a(request);
			adView.a(this);
		}

		gameScreen = (GamePlayScreen) findViewById(R.id.gameplaysurfaceview);
		// Set by the menu after Play is held for more than three seconds.
		if (getIntent().getIntExtra("notDead", 0) == 1) {
			gameScreen.notDead = true;
		}
		GameEvents.stopMusic(0);

		TextView txtHighestScore = (TextView) findViewById(R.id.txtHighestScore);
		txtHighestScore.setTextColor(Color.WHITE);
		ImageView ivGloden = (ImageView) findViewById(R.id.ivGloden);
		gameScreen.setScoreViews(txtHighestScore, ivGloden);
		bMusic = (ImageButton) findViewById(R.id.bMusic);
		bMusic.setOnClickListener(this);
		bPause = (ImageButton) findViewById(R.id.bPause);
		bPause.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Only state 2 is paused here; a CANCELED result from the confirmation resumes the
			// game through request 5.
			if (GameState.instance.state == 2) {
				GameState.instance.pause();
			}
			Intent i = new Intent(this, GameQuitConfirmationActivity.class);
			startActivityForResult(i, 5);
			// Consuming Back keeps the default handler from finishing this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (GameState.instance.isPaused() && pausedByFocus) {
				pausedByFocus = false;
				GameState.instance.resume(System.currentTimeMillis());
			}
			updateMusicIcon();
		} else {
			// A game that is over or already paused is left alone, and pausedByFocus stays false.
			// Example: after the pause button, focus moves to the pause screen and back, and the
			// game stays paused until request 1 returns OK.
			if (GameState.instance.isOver() || GameState.instance.isPaused())
				return;
			pausedByFocus = true;
			GameState.instance.pause();
		}
	}

}
