/*
 * Shortens a string one character at a time until its painted width fits maxWidth, then appends
 * ".." if anything was removed, so "Bouncing" may become "Bounci..".
 */
package com.norvolio.core;

import android.graphics.Paint;

public final class TextEllipsizer {
	public static String ellipsize(String str, Paint titlePaint, float maxWidth) {
		String titleDisplay = str;
		boolean trimmed = false;
		float textWidth = titlePaint.measureText(titleDisplay);
		while (textWidth > maxWidth) {
			trimmed = true;
			titleDisplay = titleDisplay.substring(0, titleDisplay.length() - 1);
			textWidth = titlePaint.measureText(titleDisplay);
		}
		titleDisplay += (trimmed ? ".." : "");
		return titleDisplay;
	}
}
