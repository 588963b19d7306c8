/*
 * Quit confirmation dialog opened by the gameplay screen: on create it stops music tracks 1 and 2.
 * OK finishes with RESULT_OK and leaves the music stopped. Cancel or Back restarts whichever
 * tracks were playing and finishes with RESULT_CANCELED.
 */
package com.norvolio.games.funnybounce.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvolio.games.funnybounce.R;
import com.norvolio.games.funnybounce.GameEvents;

public class GameQuitConfirmationActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private ImageButton bOK;
	private ImageButton bCancel;
	/**
	 * Which gameplay tracks stopMusic reported as playing on open; Cancel and Back restart only those.
	 */
	private boolean track1Active = false;
	private boolean track2Active = false;

	@Override
	public void onClick(View targetView) {
		if (targetView == bOK) {
			// Music stays off, because on this result the gameplay screen goes on to open the
			// menu.
			setResult(RESULT_OK);
			finish();
		} else if (targetView == bCancel) {
			if (track1Active) {
				GameEvents.startMusic(1);
			}
			if (track2Active) {
				GameEvents.startMusic(2);
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quitconfirmation);

		bOK = (ImageButton) findViewById(R.id.bOK);
		bOK.setOnClickListener(this);
		bOK.setOnTouchListener(this);
		bOK.setBackgroundColor(Color.TRANSPARENT);

		bCancel = (ImageButton) findViewById(R.id.bCancel);
		bCancel.setOnClickListener(this);
		bCancel.setOnTouchListener(this);
		bCancel.setBackgroundColor(Color.TRANSPARENT);
		// Tracks are stopped as the dialog opens; onClick reads these values to choose which
		// tracks to restart.
		track1Active = GameEvents.stopMusic(1);
		track2Active = GameEvents.stopMusic(2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cancels like the Cancel button.
			onClick(bCancel);
			done = true;
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	@Override
	public boolean onTouch(View targetView, MotionEvent event) {
		// Shows pressed images and plays the click sound on ACTION_DOWN, and restores the normal
		// images on ACTION_UP; returning false keeps the buttons' clicks working.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (targetView == bOK) {
				bOK.setImageResource(R.drawable.button_ok_on);
				GameEvents.playSound(0);

			} else if (targetView == bCancel) {
				bCancel.setImageResource(R.drawable.button_cancel_on);
				GameEvents.playSound(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (targetView == bOK) {
				bOK.setImageResource(R.drawable.button_ok);
			} else if (targetView == bCancel) {
				bCancel.setImageResource(R.drawable.button_cancel);
			}
		}
		return false;
	}

}
