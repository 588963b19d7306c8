package com.scoreloop.client.android.ui;

// Stand-in for the online leaderboard's result overlay; plain replacement, not the real SDK.

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows the last submitted score as "Score submitted: N" in a layout built in code. */
public final class ShowResultOverlayActivity extends Activity {
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView scoreView = new TextView(this);
		scoreView.setTextSize(20);
		scoreView.setGravity(Gravity.CENTER);
		scoreView.setText(getText());
		layout.addView(scoreView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
	}

	// "Score submitted: N", N without decimals when whole
	private static String getText() {
		Double score = ScoreloopManagerSingleton.get().getLastSubmittedScore();
		if (score == null) {
			return "No score submitted";
		}
		double value = score.doubleValue();
		String n = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
		return "Score submitted: " + n;
	}
}
