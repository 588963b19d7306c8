/*
 * Pause overlay: on create it stops music tracks 1 and 2 and remembers which of them stopMusic
 * reported. Resume restarts only those tracks and finishes with OK, so the game screen resumes
 * play. The music button only flips the shared musicOn flag and swaps between two scaled icons
 * built once in onCreate. It does not start or stop any music itself.
 */
package com.norvolio.games.funnybounce.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.R;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.GameEvents;

public class GamePauseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageButton bResume;
	private ImageButton bMusic;
	private BitmapDrawable musicOnDrawable;
	private BitmapDrawable musicOffDrawable;

	/**
	 * Return values of stopMusic from onCreate, read by onClick when Resume is pressed.
	 */
	private boolean track1Active = false;
	private boolean track2Active = false;

	@Override
	public void onClick(View targetView) {
		if (targetView == bResume) {
			if (track1Active) {
				GameEvents.startMusic(1);
			}
			if (track2Active) {
				GameEvents.startMusic(2);
			}
			// GamePlayActivity resumes the game on request 1 only when the result is OK.
			setResult(RESULT_OK);
			finish();
		} else if (targetView == bMusic) {
			GameState.instance.musicOn = !GameState.instance.musicOn;
			if (GameState.instance.musicOn) {
				bMusic.setImageDrawable(musicOnDrawable);
			} else {
				bMusic.setImageDrawable(musicOffDrawable);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause);

		// Both icons are decoded and scaled once here, so a toggle only swaps drawables.
		musicOnDrawable = new BitmapDrawable(ScreenMetrics.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_music)));
		musicOffDrawable = new BitmapDrawable(ScreenMetrics.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_music_off)));

		bResume = (ImageButton) findViewById(R.id.bResume);
		bResume.setOnClickListener(this);
		bResume.setOnTouchListener(this);
		bResume.setBackgroundColor(Color.TRANSPARENT);

		bMusic = (ImageButton) findViewById(R.id.bMusic);
		bMusic.setBackgroundColor(Color.TRANSPARENT);
		bMusic.setOnClickListener(this);
		if (GameState.instance.musicOn) {
			bMusic.setImageDrawable(musicOnDrawable);
		} else {
			bMusic.setImageDrawable(musicOffDrawable);
		}

		// Tracks are stopped as the screen opens, and what stopMusic returns is kept for Resume.
		track1Active = GameEvents.stopMusic(1);
		track2Active = GameEvents.stopMusic(2);
	}

	@Override
	public boolean onTouch(View targetView, MotionEvent event) {
		// Only bResume has a touch listener, so it alone shows a pressed image and plays the click
		// sound.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (targetView == bResume) {
				bResume.setImageResource(R.drawable.button_resume_on);
				GameEvents.playSound(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (targetView == bResume) {
				bResume.setImageResource(R.drawable.button_resume);
			}
		}
		return false;
	}
}
