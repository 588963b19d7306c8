package com.norvolio.core;

import android.util.Log;

import com.google.ads.AdView;
import com.google.ads.b;
import com.google.ads.c;
import com.google.ads.d;
import com.google.ads.e;

public final class AdBannerListener implements e {
	private AdView adView;

	@Override
	public final void a() {
		int adHeight = adView.getHeight();
		Log.e("$$$$", adHeight + "");
	}

	/**
	 * Keeps the view for a(); when it is non-null, passes it a new d, then this object.
	 */
	public final void attachTo(AdView adView) {
		this.adView = adView;
		if (this.adView != null) {
			d request = new d();
			this.adView.a(request);
			adView.a(this);
		}
	}

	@Override
	public final void a(b ad, c error) {
		Log.e("$$$$", ad.toString());
		Log.e("$$$$", error + "");
	}

}
