/*
 * Runs on its own thread to choose an app to promote. It reads JSON_URL from the
 * norvolio.properties asset, POSTs to it, and picks a random entry from the returned "apps" array.
 * It stores the choice, its icon and the loaded properties in the shared AdState, and messages the
 * handler only when a suitable app was found.
 */
package com.norvolio.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RemoteAdLoader extends Thread {
	private AdState controller;
	private Activity activity;

	RemoteAdLoader(AdState controller, Activity activity) {
		super();
		this.controller = controller;
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			String jsonUrl = "";
			try {
				controller.properties = new Properties();
				InputStream in = activity.getAssets().open("norvolio.properties");
				controller.properties.load(in);
				in.close();
				// If the asset is missing, jsonUrl stays empty, postRequest fails on the malformed
				// URL and returns "", and nothing else happens.
				jsonUrl = controller.properties.getProperty("JSON_URL", "");
			} catch (IOException e) {
			} catch (Exception e1) {
			}

			String jsonData = HttpUtil.postRequest(jsonUrl,
					new HashMap<String, Object>());
			if (!jsonData.equals("")) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray apps = jsonObject.getJSONArray("apps");
				if (apps.length() > 0) {
					int attempts = 0;
					Random random = new Random();
					boolean found;
					// pick random apps until one is neither this app nor already installed, at most 20 tries
					while (true) {
						controller.app = apps.getJSONObject(random.nextInt(apps.length()));
						controller.appId = controller.app.getString("id");
						controller.appUrl = controller.app.getString("url");
						// The counter rises after each pick, so up to 20 candidates are checked; a
						// 21st pick stays in the controller with found false.
						if (++attempts > 20) {
							found = false;
							break;
						}
						if (!controller.appId.equals(controller.currentAppId)
								&& controller.prefs.getInt(
										"gameId_" + controller.appId, 0) <= 0) {
							found = true;
							break;
						}
					}

					// The icon is fetched and scaled by the screen factors even when no suitable
					// app was found.
					Bitmap bitmap = HttpUtil.downloadBitmap(controller.app
							.getString("icon"));
					if (bitmap != null) {
						controller.icon = new BitmapDrawable(
								activity.getResources(),
								Bitmap.createScaledBitmap(
										bitmap,
										(int) (bitmap.getWidth() * ScreenMetrics.scaleX),
										(int) (bitmap.getHeight() * ScreenMetrics.scaleY),
										false));
					}
					if (found) {
						controller.handler.sendMessage(new Message());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
