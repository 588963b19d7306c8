package com.norvolio.games.funnybounce.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norvolio.core.ScoreStore;
import com.norvolio.games.funnybounce.R;

/**
 * Lists the 8 best stored scores, one line each, e.g. "1. Anna  120"; unused rows stay blank.
 */
public class GameHighScoreActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamehighscore);

		ScoreStore store = new ScoreStore(this, "funnybounce");
		store.open();
		String[][] top = store.getTopScores();
		store.close();

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < top.length; i++) {
			if (top[i][0] != null) {
				text.append(i + 1).append(". ").append(top[i][0]).append("  ").append(top[i][1]);
			}
			// a blank line for an empty row
			text.append('\n');
		}
		((TextView) findViewById(R.id.txtScores)).setText(text.toString());
	}
}
