/*
 * Web view screen that loads the URL from the "url" extra. When no URL is given, it loads the
 * MoreGamesURL entry read from the norvolio.properties asset, or a built-in default.
 */
package com.norvolio.games.funnybounce.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.norvolio.games.funnybounce.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GameMoreGamesActivity extends BaseActivity {

	private Properties config;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamemoregames);

		WebView webview = (WebView) findViewById(R.id.webview);

		webview.getSettings().setJavaScriptEnabled(true);
		String adURL = getIntent().getStringExtra("url");
		// A null extra and an empty extra both fall back to the asset file.
		if (adURL == null || "".equals(adURL)) {
			try {
				config = new Properties();
				InputStream in = getAssets().open("norvolio.properties");
				config.load(in);
				in.close();
				adURL = config.getProperty("MoreGamesURL", "http://www.games-portal.example/moregames/");
			} catch (IOException e) {

			} catch (Exception e) {

			}
			webview.loadUrl(adURL);
		} else {
			String id = getIntent().getStringExtra("id");
			// Stores 1 under "gameId_" plus the id to mark the recommended game as opened, before
			// the page is loaded.
			getSharedPreferences("funnybounce", MODE_PRIVATE).edit().putInt("gameId_" + id, 1).commit();
			webview.loadUrl(adURL);
		}
	}
}
