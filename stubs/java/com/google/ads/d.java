package com.google.ads;

// Stand-in for the ad SDK's ad request; plain replacement, not the real SDK.

/** An ad request, passed to AdView.a(d). */
public final class d {
	public d() {
	}
}
