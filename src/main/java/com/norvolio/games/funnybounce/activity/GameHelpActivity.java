package com.norvolio.games.funnybounce.activity;

import android.os.Bundle;

import com.norvolio.games.funnybounce.R;

/**
 * Shows how to play, from the string help_text.
 */
public class GameHelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamehelp);
	}
}
