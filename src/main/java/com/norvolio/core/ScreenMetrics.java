package com.norvolio.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Screen size and the scale of the theme art. The art of themes/common/<densityDir>/ is made for a
 * 320 x 480 dp screen at the density of its folder (mdpi 1.0, hdpi 1.5); scaleX, scaleY and scale
 * fit it to this screen, e.g. a 480 px wide hdpi screen gives 480 / (320 * 1.5) = 1.0.
 */
public final class ScreenMetrics {
	public static int width;
	public static int height;
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static String densityDir;
	public static float scaleX;
	public static float scaleY;
	public static float scale;

	/**
	 * Must run before ThemeAssets.init, which reads densityDir.
	 */
	public static void init(Context ctx) {
		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		width = screenWidth;
		height = screenHeight;
		density = metrics.density;
		float artDensity = density < 1.5f ? 1.0f : 1.5f;
		densityDir = density < 1.5f ? "mdpi" : "hdpi";
		scaleX = screenWidth / (320f * artDensity);
		scaleY = screenHeight / (480f * artDensity);
		scale = scaleX;
	}

	/**
	 * Scales a bitmap by scaleX and scaleY; a 40 x 20 image at 1.5 gives 60 x 30.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap) {
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleX),
				(int) (bitmap.getHeight() * scaleY), false);
	}
}
