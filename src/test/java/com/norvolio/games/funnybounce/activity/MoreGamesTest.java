/*
 * Checks the web page screen and the recommended-game button against the values in the app's own
 * properties file. Before each test, GameState and GameConfig.recommendedGame are reset, so the
 * recommendation starts without a URL and must be loaded again. The recommendation test serves the
 * app list on the port from JSON_URL, waits for the menu to swap in the downloaded icon, then
 * follows the button to the page screen.
 */
package com.norvolio.games.funnybounce.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.norvolio.core.AdState;
import com.norvolio.core.ScreenMetrics;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.R;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import applist.AppListServer;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	private final Properties config = new Properties();

	@Before
	public void reset() throws Exception {
		GameState.instance = null;
		GameConfig.recommendedGame = new AdState();
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		InputStream in = new FileInputStream("src/main/assets/norvolio.properties");
		config.load(in);
		in.close();
	}

	@Test
	public void moreGamesOpensConfiguredPage() {
		Activity activity = Robolectric.buildActivity(GameMoreGamesActivity.class).setup().get();
		// With no extras the page screen loads MoreGamesURL.
		assertEquals(config.getProperty("MoreGamesURL"), loadedUrl(activity));
	}

	@Test
	public void recommendedGameShowsIconAndOpensItsPage() throws Exception {
		HttpServer server = null;
		try {
			// The server listens on the configured JSON_URL port, so the app's own request reaches
			// it.
			server = AppListServer.start(new URL(config.getProperty("JSON_URL")).getPort());
		} catch (BindException e) {
			// the stand-in already runs on that port
		}
		ActivityController<GameMenuActivity> controller = Robolectric.buildActivity(GameMenuActivity.class);
		try {
			Activity menu = controller.setup().get();
			ImageButton button = (ImageButton) menu.findViewById(R.id.recommandGame);
			// Polls up to 200 times, about 10 s, until a URL is known and the button no longer
			// shows its layout drawable.
			for (int i = 0; i < 200 && (GameConfig.recommendedGame.getUrl() == null || fromLayout(button)); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(GameConfig.recommendedGame.getUrl());
			assertFalse(fromLayout(button));
			// The icon is 48 pixels scaled by scaleX and truncated by the int cast; a scale of 1.5
			// gives 72.
			assertEquals((int) (48 * ScreenMetrics.scaleX), ((BitmapDrawable) button.getDrawable()).getBitmap().getWidth());
			String id = GameConfig.recommendedGame.getId();
			// The recommended game is never this app itself.
			assertNotEquals(menu.getPackageName(), id);

			button.performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(GameMoreGamesActivity.class.getName(), next.getComponent().getClassName());
			// The click passes the recommendation's URL and id to the page screen as extras.
			assertEquals(GameConfig.recommendedGame.getUrl(), next.getStringExtra("url"));
			assertEquals(id, next.getStringExtra("id"));
			Activity page = Robolectric.buildActivity(GameMoreGamesActivity.class, next).setup().get();
			// Opening the page records the id in prefs under "gameId_" plus the id, with value 1.
			assertEquals(1, page.getSharedPreferences("funnybounce", Context.MODE_PRIVATE).getInt("gameId_" + id, 0));
			assertEquals(next.getStringExtra("url"), loadedUrl(page));
		} finally {
			// pausing stops the menu music, which is kept in static state
			controller.pause();
			// The server is stopped only when this test started it.
			if (server != null)
				server.stop(0);
		}
	}

	private static boolean fromLayout(ImageButton button) {
		// True while the button still shows the drawable from its layout.
		return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.btn_recommend;
	}

	private static String loadedUrl(Activity activity) {
		// The URL the web view last loaded, as recorded by its shadow.
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
