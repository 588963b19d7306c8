/*
 * Checks the shared core helpers against real local resources: HttpUtil against an AppListServer
 * on a free port, TextEllipsizer against measured Paint widths, and ScoreStore against its
 * database and the "funnybounce" SharedPreferences. All tests share the Robolectric application
 * context and that preferences file, which the nickname and clearing test reads and writes. Rows
 * are inserted through the insert helper, whose returned row ids are then matched against the id
 * column of getTopScores.
 */
package com.norvolio.core;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import applist.AppListServer;

@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = ctx.getSharedPreferences("funnybounce", Context.MODE_PRIVATE);

	@Test
	public void httpUtilPostsAndDownloadsFromLocalServer() throws Exception {
		HttpServer server = AppListServer.start(0);
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HashMap<String, Object> form = new HashMap<String, Object>();
			form.put("a", 1);
			String json = HttpUtil.postRequest(base + "/apps.json", form);
			// The test expects postRequest to return the body with its line breaks removed.
			assertFalse(json.contains("\n"));
			// The second entry of the "apps" array supplies the icon URL that is downloaded below.
			String icon = new JSONObject(json).getJSONArray("apps").getJSONObject(1).getString("icon");
			// A path the server does not serve yields an empty string, not an exception.
			assertEquals("", HttpUtil.postRequest(base + "/missing", form));
			Bitmap bitmap = HttpUtil.downloadBitmap(icon);
			assertEquals(48, bitmap.getWidth());
			assertEquals(48, bitmap.getHeight());
			// A missing image yields null instead of a bitmap.
			assertNull(HttpUtil.downloadBitmap(base + "/icons/none.png"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void ellipsizeKeepsFittingTextAndTrimsLongText() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		String text = "Sample Jumper Deluxe";
		float full = paint.measureText(text);
		// When the limit equals the full measured width, the text comes back unchanged.
		assertEquals(text, TextEllipsizer.ellipsize(text, paint, full));
		// The limit is the width of "Sample", so only a prefix of the title can fit.
		float max = paint.measureText("Sample");
		String cut = TextEllipsizer.ellipsize(text, paint, max);
		assertTrue(cut.endsWith(".."));
		String kept = cut.substring(0, cut.length() - 2);
		assertTrue(text.startsWith(kept) && kept.length() < text.length());
		assertTrue(paint.measureText(kept) <= max);
		assertTrue(paint.measureText(text.substring(0, kept.length() + 1)) > max);
	}

	@Test
	public void scoreStoreOrdersLimitsAndListsNames() {
		// The store works on a database named "scores" and must be opened before any insert or
		// query.
		ScoreStore store = new ScoreStore(ctx, "scores");
		store.open();
		long first = insert(store, "b", 50);
		long second = insert(store, "a", 50);
		// insertScore returns the new row id, and the ids grow with each insert.
		assertTrue(first > 0 && second > first);
		insert(store, "c", 90);
		// Each row holds nickname, score and row id, in that order. Equal scores keep insert
		// order, so b (the first 50) ranks above a. Rows past the stored entries hold nulls.
		String[][] top = store.getTopScores();
		assertArrayEquals(new String[] { "c", "90" }, new String[] { top[0][0], top[0][1] });
		assertEquals(String.valueOf(first), top[1][2]);
		assertEquals(String.valueOf(second), top[2][2]);
		assertNull(top[3][0]);
		// The names come comma-prefixed, in ranking order, each only once.
		assertEquals(",c,b,a", store.getNicknames());
		// With seven more b rows there are ten scores. The ranking is c 90, b 50, a 50, then b 6
		// down to b 2, so the eight returned rows end at score 2.
		for (int i = 0; i < 7; i++)
			insert(store, "b", i);
		top = store.getTopScores();
		assertEquals(8, top.length);
		assertEquals("2", top[7][1]);
		assertEquals(",c,b,a", store.getNicknames());
		store.close();
	}

	@Test
	public void scoreStoreSavesNicknamesAndClears() {
		ScoreStore store = new ScoreStore(ctx, "scores");
		store.open();
		// With no saved nickname the default "Player 1" is returned.
		assertEquals("Player 1", ScoreStore.getNickname(prefs));
		long id = insert(store, "x", 10);
		// The name is trimmed, stored in prefs and written to the row with this id.
		store.saveNickname(prefs, "  Anna ", id);
		assertEquals("Anna", ScoreStore.getNickname(prefs));
		assertEquals("Anna", store.getTopScores()[0][0]);
		long other = insert(store, "y", 5);
		// Saving the name that is already stored leaves row "y" unrenamed.
		store.saveNickname(prefs, "Anna", other);
		assertEquals("y", store.getTopScores()[1][0]);
		// A blank name resets both the stored nickname and the row to "Player 1".
		store.saveNickname(prefs, "   ", other);
		assertEquals("Player 1", ScoreStore.getNickname(prefs));
		assertEquals("Player 1", store.getTopScores()[1][0]);
		prefs.edit().putInt("highScore", 10).putInt("score", 5).commit();
		// clearScores removes the two score keys from prefs and empties the table, so the nickname
		// list becomes "".
		store.clearScores(prefs);
		assertFalse(prefs.contains("highScore") || prefs.contains("score"));
		assertNull(store.getTopScores()[0][0]);
		assertEquals("", store.getNicknames());
		store.close();
	}

	/**
	 * Builds the nickname and score columns and returns the row id from insertScore.
	 */
	private static long insert(ScoreStore store, String name, int score) {
		ContentValues cv = new ContentValues();
		cv.put("nickname", name);
		cv.put("score", score);
		return store.insertScore(cv);
	}
}
