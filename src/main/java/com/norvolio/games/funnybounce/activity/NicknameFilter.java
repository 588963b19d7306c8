package com.norvolio.games.funnybounce.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops commas from typed nicknames, since the stored nickname list is joined with commas;
 * e.g. "a,b" becomes "ab".
 */
public final class NicknameFilter implements InputFilter {

	public NicknameFilter(Context ctx) {
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		CharSequence part = source.subSequence(start, end);
		// null keeps the input as typed
		if (part.toString().indexOf(',') < 0) {
			return null;
		}
		return part.toString().replace(",", "");
	}
}
