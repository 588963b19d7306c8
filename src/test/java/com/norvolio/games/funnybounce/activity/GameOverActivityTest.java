/*
 * Drives GameOverActivity with a score extra and checks the face, the best score kept in the
 * "funnybounce" prefs, the result codes of its buttons, and the rows saved to the ScoreStore of
 * the same name. It also checks the nickname field's suggestions, input filters and restore on
 * focus loss, and that submit sends the stored best score and starts two screens. Each test clears
 * the static GameState, but prefs and score rows written in a test stay visible to later steps of
 * the same test.
 */
package com.norvolio.games.funnybounce.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvolio.core.ScoreStore;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.R;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOverActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("funnybounce", Context.MODE_PRIVATE);

	@Before
	public void reset() {
		GameState.instance = null;
	}

	@Test
	public void gameOverKeepsBestScoreFaceAndResults() {
		// A best score of 120 is seeded so that 150 beats it and 100 does not.
		prefs.edit().putInt("highScore", 120).commit();
		GameOverActivity won = over(150);
		assertEquals(R.drawable.smile_face, face(won));
		// Beating the best score stores the new value in prefs and shows it in both fields.
		assertEquals(150, prefs.getInt("highScore", 0));
		assertEquals("150", text(won, R.id.txtHighScore));
		assertEquals("150", text(won, R.id.txtCurrentScore));
		won.findViewById(R.id.bReplay).performClick();
		// Replay returns RESULT_OK and finishes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(won).getResultCode());
		assertTrue(won.isFinishing());

		GameOverActivity lost = over(100);
		// 100 is below the stored 150, so the cry face shows and the best stays 150.
		assertEquals(R.drawable.cry_face, face(lost));
		assertEquals("150", text(lost, R.id.txtHighScore));
		assertEquals("100", text(lost, R.id.txtCurrentScore));
		lost.findViewById(R.id.bMenu).performClick();
		// Menu returns RESULT_CANCELED instead.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lost).getResultCode());
		assertTrue(lost.isFinishing());
		// Both game-over screens saved their score, and the ranking lists 150 before 100.
		ScoreStore store = new ScoreStore(ctx, "funnybounce");
		store.open();
		String[][] top = store.getTopScores();
		assertEquals(Arrays.asList("150", "100"), Arrays.asList(top[0][1], top[1][1]));
	}

	@Test
	public void nicknameFieldSuggestsFiltersAndRestores() throws Exception {
		ScoreStore store = new ScoreStore(ctx, "funnybounce");
		store.open();
		ContentValues cv = new ContentValues();
		cv.put("nickname", "Bob");
		cv.put("score", 10);
		store.insertScore(cv);
		// Closed so the activity reads "Bob" through its own connection.
		store.close();
		// The saved nickname prefills the field when the screen opens.
		prefs.edit().putString("nickname", "Anna").commit();
		GameOverActivity activity = over(50);
		AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.txtName);
		assertEquals("Anna", name.getText().toString());
		ListAdapter adapter = name.getAdapter();
		name.setText("Bo");
		// Filtering runs off the main thread. The loop polls up to 100 times, about 5 s, idling
		// the main looper until "Bob" is the only suggestion.
		for (int i = 0; i < 100 && !"Bob".equals(adapter.getCount() == 1 ? adapter.getItem(0) : null); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, adapter.getCount());
		assertEquals("Bob", adapter.getItem(0));
		name.setText("abcdefghijk");
		// Input is cut to eight characters: 11 typed, "abcdefgh" kept.
		assertEquals("abcdefgh", name.getText().toString());
		name.setText("a,b,c");
		// Commas are removed; getNicknames joins names with commas.
		assertEquals("abc", name.getText().toString());
		name.setText("  ");
		// Leaving a blank field puts the saved nickname back.
		activity.onFocusChange(name, false);
		assertEquals("Anna", name.getText().toString());
	}

	@Test
	public void submitSendsBestScoreAndOpensResultAndHighScores() {
		prefs.edit().putInt("highScore", 777).commit();
		GameOverActivity activity = over(5);
		// Submit sends the stored best score, 777, not this game's 5.
		activity.findViewById(R.id.bSubmit).performClick();
		assertEquals(777.0, ScoreloopManagerSingleton.get().getLastSubmittedScore(), 0);
		// Idling the main looper lets the screens started after submitting be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<String>();
		// The order of the two started screens is not fixed, so both are collected and checked
		// with contains.
		for (int i = 0; i < 2; i++)
			started.add(shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(started.contains(ShowResultOverlayActivity.class.getName()));
		assertTrue(started.contains(GameHighScoreActivity.class.getName()));
	}

	@Test
	public void highScoresListBestFirst() {
		ScoreStore store = new ScoreStore(ctx, "funnybounce");
		store.open();
		for (Object[] row : new Object[][] { { "Bob", 20 }, { "Anna", 300 } }) {
			ContentValues cv = new ContentValues();
			cv.put("nickname", (String) row[0]);
			cv.put("score", (Integer) row[1]);
			store.insertScore(cv);
		}
		store.close();
		Activity activity = Robolectric.buildActivity(GameHighScoreActivity.class).setup().get();
		// Each line reads "rank. name  score" with two spaces, best score first.
		assertTrue(text(activity, R.id.txtScores).startsWith("1. Anna  300\n2. Bob  20\n"));
	}

	private static GameOverActivity over(int score) {
		// The game-over screen reads its score from the "score" extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameOverActivity.class).putExtra("score", score);
		return Robolectric.buildActivity(GameOverActivity.class, intent).setup().get();
	}

	private static int face(Activity activity) {
		// The same ImageView shows either face. Its drawable's resource id tells which one.
		return shadowOf(((ImageView) activity.findViewById(R.id.ivCryFace)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
