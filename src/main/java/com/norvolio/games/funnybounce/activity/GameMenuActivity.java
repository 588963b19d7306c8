/*
 * Main menu screen: it opens the gameplay, help, high score and more-games screens, and flips the
 * musicOn flag shared through GameState, keeping music 0 in step with that flag on create, resume
 * and pause. Touch handlers record when Play is pressed and released and swap in pressed images;
 * onClick then uses those two times to choose the game mode. When opened with the "played" extra,
 * the menu acts as a sub-screen of a running game. In that case Play and Back only finish it, with
 * CANCELED or OK, and the caller acts on that result.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvolio.games.funnybounce.R;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameEvents;

public class GameMenuActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private ImageButton bPlay;
	private ImageButton bHighScore;
	private ImageButton bHelp;
	private ImageButton bMoreGames;
	private ImageButton recommendGame;
	private ImageButton bMusic;

	/**
	 * Set by onTouch on ACTION_DOWN and ACTION_UP of bPlay; onClick subtracts them, so both must
	 * come from the same press.
	 */
	private long tPlayDown;
	private long tPlayUp;

	@Override
	public void onClick(View targetView) {
		if (targetView == bPlay) {
			// Opened from a running game: the menu finishes with CANCELED and starts nothing, and
			// the caller restarts its own game.
			if (this.getIntent().getBooleanExtra("played", false)) {
				this.setResult(RESULT_CANCELED);
			} else {
				// holding Play for more than three seconds starts the game in "notDead" mode
				if (tPlayUp - tPlayDown > 3000L) {
					// Example: a press at 1000 ms and a release at 4500 ms give 3500 > 3000, so
					// the extra is set; a hold of exactly 3000 ms starts a normal game.
					Intent i = new Intent(GameMenuActivity.this, GamePlayActivity.class);
					i.putExtra("notDead", 1);
					startActivity(i);
				} else {
					startActivity(new Intent(GameMenuActivity.this, GamePlayActivity.class));
				}
			}
			// Every Play path finishes the menu so it is not left under the game; the other
			// buttons keep it open.
			finish();
		} else if (targetView == bHelp) {
			startActivity(new Intent(GameMenuActivity.this, GameHelpActivity.class));
		} else if (targetView == bHighScore) {
			startActivity(new Intent(GameMenuActivity.this, GameHighScoreActivity.class));
		} else if (targetView == bMoreGames) {
			startActivity(new Intent(GameMenuActivity.this, GameMoreGamesActivity.class));
		} else if (targetView == recommendGame) {
			String url = GameConfig.recommendedGame.getUrl();
			// Only a non-empty URL opens the more-games screen, which then stores the id as
			// opened.
			if (url != null && !"".equals(url)) {
				Intent i = new Intent(GameMenuActivity.this, GameMoreGamesActivity.class);
				i.putExtra("url", GameConfig.recommendedGame.getUrl());
				i.putExtra("id", GameConfig.recommendedGame.getId());
				startActivity(i);
			}
		} else if (targetView == bMusic) {
			// The flag is shared through GameState.instance, so the pause and gameplay screens
			// show the same setting on their own icons.
			GameState.instance.musicOn = !GameState.instance.musicOn;
			if (GameState.instance.musicOn) {
				bMusic.setImageResource(R.drawable.btn_music);
				GameEvents.startMusic(0);
			} else {
				bMusic.setImageResource(R.drawable.btn_music_off);
				GameEvents.stopMusic(0);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamemenu);
		setupAdView(findViewById(R.id.adView));
		GameEvents.stopMusic(1);
		GameEvents.stopMusic(2);

		// bMusic is looked up before the music check below, because that check sets its image.
		bMusic = (ImageButton) findViewById(R.id.bMusic2);
		bMusic.setBackgroundColor(Color.TRANSPARENT);
		bMusic.setOnClickListener(this);

		// init must run before GameState.instance is read below, and later in onClick, onResume
		// and onKeyDown.
		GameState.init(getSharedPreferences("funnybounce", MODE_PRIVATE));
		if (GameState.instance.musicOn) {
			bMusic.setImageResource(R.drawable.btn_music);
			GameEvents.startMusic(0);
		} else {
			bMusic.setImageResource(R.drawable.btn_music_off);
			GameEvents.stopMusic(0);
		}

		bMoreGames = (ImageButton) findViewById(R.id.bMoreGames);
		bMoreGames.setBackgroundColor(Color.TRANSPARENT);
		bMoreGames.setOnClickListener(this);

		recommendGame = (ImageButton) findViewById(R.id.recommandGame);
		recommendGame.setBackgroundColor(Color.TRANSPARENT);
		recommendGame.setOnClickListener(this);

		bHelp = (ImageButton) findViewById(R.id.bHelp);
		bHelp.setBackgroundColor(Color.TRANSPARENT);
		bHelp.setOnClickListener(this);
		// Only Help, Play and High Score get touch listeners, so only they show pressed images and
		// play the click sound.
		bHelp.setOnTouchListener(this);

		bPlay = (ImageButton) findViewById(R.id.bPlay);
		bPlay.setBackgroundColor(Color.TRANSPARENT);
		bPlay.setOnClickListener(this);
		bPlay.setOnTouchListener(this);
		bPlay.requestFocus();

		bHighScore = (ImageButton) findViewById(R.id.bHighScore);
		bHighScore.setBackgroundColor(Color.TRANSPARENT);
		bHighScore.setOnClickListener(this);
		bHighScore.setOnTouchListener(this);

		GameConfig.recommendedGame.bindButton(recommendGame, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With "played", Back returns OK, which the game screen takes as a request to stop;
			// without it, state is saved through saveAndExit.
			if (getIntent().getBooleanExtra("played", false)) {
				setResult(RESULT_OK);
				finish();
			} else
				GameState.instance.saveAndExit(getSharedPreferences("funnybounce", MODE_PRIVATE));
			// Back is consumed on both paths, so the default Back handling never runs here.
			done = true;
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	@Override
	public void onPause() {
		// Menu music is stopped on every pause and restarted in onResume only while musicOn is
		// set.
		GameEvents.stopMusic(0);
		super.onPause();
	}

	@Override
	public void onResume() {
		if (GameState.instance.musicOn) {
			bMusic.setImageResource(R.drawable.btn_music);
			GameEvents.startMusic(0);
		} else {
			bMusic.setImageResource(R.drawable.btn_music_off);
			GameEvents.stopMusic(0);
		}
		super.onResume();
	}

	@Override
	public boolean onTouch(View targetView, MotionEvent event) {
		// The false returned below leaves the event to the button, so its click still fires after
		// ACTION_UP, by which time tPlayUp has been set.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (targetView == bHighScore) {
				bHighScore.setImageResource(R.drawable.btn_highscore_on);
				GameEvents.playSound(0);
			} else if (targetView == bPlay) {
				tPlayDown = System.currentTimeMillis();
				bPlay.setImageResource(R.drawable.btn_play_on);
				GameEvents.playSound(0);
			} else if (targetView == bHelp) {
				bHelp.setImageResource(R.drawable.btn_help_on);
				GameEvents.playSound(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (targetView == bHighScore) {
				bHighScore.setImageResource(R.drawable.btn_highscore);
			} else if (targetView == bPlay) {
				bPlay.setImageResource(R.drawable.btn_play);
				tPlayUp = System.currentTimeMillis();
			} else if (targetView == bHelp) {
				bHelp.setImageResource(R.drawable.btn_help);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);

	}

}
