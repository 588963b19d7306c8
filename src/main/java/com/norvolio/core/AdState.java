package com.norvolio.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;

import java.util.Properties;

import org.json.JSONObject;

/**
 * The recommended game: what RemoteAdLoader picked from the remote list, and the button that shows
 * its icon.
 */
public final class AdState {
	Properties properties;
	JSONObject app;
	String appId;
	String appUrl;
	String currentAppId;
	SharedPreferences prefs;
	Drawable icon;
	// made in bindButton, so this object can be built before any looper exists
	Handler handler;
	private ImageButton button;

	/** The picked game's url, or null before one was picked. */
	public final String getUrl() {
		return appUrl;
	}

	/** The picked game's id, or null before one was picked. */
	public final String getId() {
		return appId;
	}

	/**
	 * Keeps the button, reads the "funnybounce" preferences and this app's package name, and starts
	 * RemoteAdLoader; when it signals, the handler puts the icon on the button on the main thread.
	 */
	public final void bindButton(ImageButton button, Activity activity) {
		this.button = button;
		prefs = activity.getSharedPreferences("funnybounce", Context.MODE_PRIVATE);
		currentAppId = activity.getPackageName();
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					showIcon();
				}
			};
		}
		new RemoteAdLoader(this, activity).start();
	}

	// puts the icon, if any, on the kept button
	private void showIcon() {
		if (button != null && icon != null) {
			button.setImageDrawable(icon);
		}
	}
}
