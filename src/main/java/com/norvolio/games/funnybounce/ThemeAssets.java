/*
 * Loads theme bitmaps from the assets folder themes/common/<densityDir>/ through a singleton
 * created by init, which keeps the AssetManager in a static field. loadBitmap picks one of two
 * scaling rules by asset type.
 */
package com.norvolio.games.funnybounce;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norvolio.core.ScreenMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThemeAssets {

	public static ThemeAssets instance = null;
	private int version = 1;
	/**
	 * Built when the instance is created, so ScreenMetrics.densityDir must already be set before
	 * init.
	 */
	private String themePath = "themes/common/"
			+ ScreenMetrics.densityDir + "/";
	private static AssetManager assets;

	public static void init(Context ctx) {
		if (instance == null || instance.version != 1) {
			assets = ctx.getAssets();
			instance = new ThemeAssets();
		}
	}

	//private constructor
	private ThemeAssets() {
	}
	
	public final Bitmap loadBitmap(final String assetName,
			final int assetType) {
		Bitmap b = null;
		try {
			// Type 1 uses ScreenMetrics.scaleBitmap, and type 2 scales both sides by
			// ScreenMetrics.scale, so 100x50 at 1.5 gives 150x75. Any other type returns null, as
			// does an IOException on opening, which is logged.
			if (assetType == 1) {
				InputStream in = assets.open(themePath + assetName, AssetManager.ACCESS_STREAMING);
				b = BitmapFactory.decodeStream(in);
				in.close();
				b = ScreenMetrics.scaleBitmap(b);
			} else if (assetType == 2) {
				InputStream in = assets.open(themePath + assetName, AssetManager.ACCESS_STREAMING);
				Bitmap tmp = BitmapFactory.decodeStream(in);
				in.close();
				b = Bitmap.createScaledBitmap(tmp,
						(int) (tmp.getWidth() * ScreenMetrics.scale),
						(int) (tmp.getHeight() * ScreenMetrics.scale), false);
			} else {
				return b;
			}
		} catch (IOException e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			Log.w("GameAssets $$$$$$$$$$$$$", sw.toString());
		}
		return b;
	}


}
