/*
 * End-of-game screen: it records the score from the "score" extra and compares it with the stored
 * best to pick a smiling or a crying face. It also lets the player edit a nickname, with
 * suggestions drawn from earlier entries. onCreate inserts the score into ScoreStore and keeps the
 * returned row id; every button click later saves the typed nickname with that id and finishes the
 * screen. Replay finishes with OK and Menu with CANCELED for the caller to act on. Submit sends
 * the best score to Scoreloop, whose observer callback then opens the result overlay.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolio.core.ScoreStore;
import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.R;
import com.norvolio.games.funnybounce.GameEvents;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

public class GameOverActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
		TextView.OnEditorActionListener, OnScoreSubmitObserver {

	private ImageButton bReplay;
	private ImageButton bMenu;
	private ImageButton bSubmit;
	private ImageView ivCryFace;
	private AutoCompleteTextView etName;
	private int score;
	private int highScore;
	/**
	 * Row id returned by insertScore in onCreate; onClick passes it to saveNickname along with the
	 * typed name.
	 */
	private long recordId;
	/**
	 * Opened and closed around each use rather than kept open for the life of the activity.
	 */
	private ScoreStore dbAdapter;

	@Override
	public void onClick(View targetView) {
		if (targetView == bReplay) {
			setResult(RESULT_OK);
		} else if (targetView == bMenu) {
			setResult(RESULT_CANCELED);
		} else if (targetView == bSubmit) {
			// Submits highScore, the larger of the stored best and this round's score, not this
			// round's score alone.
			ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(highScore), null);
			
			startActivity(new Intent(GameOverActivity.this, GameHighScoreActivity.class));
		}
		// Runs for every button, so the nickname is saved whichever one was pressed; finish then
		// returns whatever result was set above.
		dbAdapter.open();
		dbAdapter.saveNickname(getSharedPreferences("funnybounce", MODE_PRIVATE), etName.getText().toString(), recordId);
		dbAdapter.close();
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameover);
		setupAdView(findViewById(R.id.adView));
		GameEvents.stopMusic(1);
		GameEvents.stopMusic(2);
		// A missing extra gives a score of 0, which is still stored and inserted below.
		score = getIntent().getIntExtra("score", 0);
		SharedPreferences prefs = getSharedPreferences("funnybounce", MODE_PRIVATE);
		prefs.edit().putInt("score", score).commit();
		ContentValues initialValues = new ContentValues();
		initialValues.put("nickname", ScoreStore.getNickname(getSharedPreferences("funnybounce", MODE_PRIVATE)));
		initialValues.put("score", score);
		dbAdapter = new ScoreStore(this, "funnybounce");
		dbAdapter.open();
		// The row is inserted with the nickname held in preferences, before the player has had any
		// chance to edit the field.
		recordId = dbAdapter.insertScore(initialValues);
		
		
		String nickNameInfo = dbAdapter.getNicknames();
		dbAdapter.close();
		
		// Read before the write below, so storedHighScore keeps the previous best for choosing the
		// face and highScore.
		int storedHighScore = prefs.getInt("highScore", 0);
		if (storedHighScore < score)
			prefs.edit().putInt("highScore", score).commit();
		ivCryFace = (ImageView) findViewById(R.id.ivCryFace);
		// Example: a stored best of 120 and a score of 150 give 150 and the smiling face; a score
		// of 120 ties, keeps 120 and shows the crying face.
		if (score <= storedHighScore) {
			highScore = storedHighScore;
			ivCryFace.setImageResource(R.drawable.cry_face);
		} else {
			highScore = score;
			ivCryFace.setImageResource(R.drawable.smile_face);
		}
		bReplay = (ImageButton) findViewById(R.id.bReplay);
		bReplay.setBackgroundColor(Color.TRANSPARENT);
		bReplay.setOnClickListener(this);
		bReplay.setOnTouchListener(this);

		bMenu = (ImageButton) findViewById(R.id.bMenu);
		bMenu.setBackgroundColor(Color.TRANSPARENT);
		bMenu.setOnClickListener(this);
		bMenu.setOnTouchListener(this);

		bSubmit = (ImageButton) findViewById(R.id.bSubmit);
		bSubmit.setBackgroundColor(Color.TRANSPARENT);
		bSubmit.setOnClickListener(this);
		bSubmit.setOnTouchListener(this);

		TextView txtHighScore = (TextView) findViewById(R.id.txtHighScore);
		txtHighScore.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
		txtHighScore.setText(String.valueOf(highScore));
		txtHighScore.getPaint().setFakeBoldText(true);
		txtHighScore.setTextColor(Color.rgb(58, 64, 104));
		// Text grows by half of the screen's extra scale: scale 2.0 gives (1.0 / 2 + 1) × 18 = 27,
		// and scale 1.0 gives 18; the product is truncated to an int.
		txtHighScore.setTextSize((int) (((ScreenMetrics.scale - 1.0f) / 2.0f + 1.0f) * 18.0f));

		TextView txtCurrentScore = (TextView) findViewById(R.id.txtCurrentScore);
		txtCurrentScore.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
		txtCurrentScore.setText(String.valueOf(score));
		txtCurrentScore.getPaint().setFakeBoldText(true);
		txtCurrentScore.setTextColor(Color.rgb(58, 64, 104));

		txtCurrentScore.setTextSize((int) (((ScreenMetrics.scale - 1.0f) / 2.0f + 1.0f) * 18.0f));

		// Removes only the first comma, so a list shaped ",ann,bob" splits into ann and bob with
		// no empty first entry; an empty list splits into one empty item.
		if (nickNameInfo.length() > 0)
			nickNameInfo = nickNameInfo.replaceFirst(",", "");
		String[] items = nickNameInfo.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, items);

		etName = (AutoCompleteTextView) findViewById(R.id.txtName);

		etName.setAdapter(adapter);

		etName.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
		etName.setTextSize((int) (((ScreenMetrics.scale - 1.0f) / 2.0f + 1.0f) * 18.0f));
		etName.setTextColor(Color.rgb(58, 64, 104));
		etName.getPaint().setFakeBoldText(true);
		etName.setText(ScoreStore.getNickname(getSharedPreferences("funnybounce", MODE_PRIVATE)));
		etName.setSelected(false);
		etName.clearFocus();
		// Registers this activity so that onScoreSubmit runs once the score from the Submit button
		// has been sent.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);

		// Names are capped at 8 characters and also pass through NicknameFilter.
		InputFilter[] filters = new InputFilter[2];
		filters[0] = new InputFilter.LengthFilter(8);
		filters[1] = new NicknameFilter(this);
		etName.setFilters(filters);

		etName.setOnFocusChangeListener(this);
		etName.setOnEditorActionListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView targetView, int actionId, KeyEvent event) {
		// On Done, a blank name is replaced with the stored nickname and the action is consumed;
		// any other case returns false so the editor handles it as usual.
		if (actionId == EditorInfo.IME_ACTION_DONE && etName.getText().toString().trim().length() == 0) {
			etName.setText(ScoreStore.getNickname(getSharedPreferences("funnybounce", MODE_PRIVATE)));
			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View targetView, boolean focused) {
		// Leaving the field while it is blank or only spaces puts the stored nickname back.
		if (targetView == etName && !focused && etName.getText().toString().trim().length() == 0) {
			etName.setText(ScoreStore.getNickname(getSharedPreferences("funnybounce", MODE_PRIVATE)));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back leaves the same way Menu does, but it skips the nickname save that onClick
			// performs.
			setResult(RESULT_CANCELED);
			finish();
			done = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Home returns OK, the same code that Replay returns.
			setResult(RESULT_OK);
			finish();
			done = true;
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {
		// Opens the overlay whatever the status and error report.
		startActivity(new Intent(this, ShowResultOverlayActivity.class));

	}

	@Override
	public boolean onTouch(View targetView, MotionEvent event) {
		// Shows pressed images and plays the click sound on ACTION_DOWN, and restores the normal
		// images on ACTION_UP; returning false lets onClick still run.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (targetView == bReplay) {
				bReplay.setImageResource(R.drawable.button_replay_on);
				GameEvents.playSound(0);
			} else if (targetView == bMenu) {
				bMenu.setImageResource(R.drawable.gameover_menuon);
				GameEvents.playSound(0);
			} else if (targetView == bSubmit) {
				bSubmit.setImageResource(R.drawable.gameover_submit_on);
				GameEvents.playSound(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (targetView == bReplay) {
				bReplay.setImageResource(R.drawable.gameover_replay);
			} else if (targetView == bMenu) {
				bMenu.setImageResource(R.drawable.gameover_menu);
			} else if (targetView == bSubmit) {
				bSubmit.setImageResource(R.drawable.gameover_submit);
			}
		}
		return false;
	}

}
