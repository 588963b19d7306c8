package com.google.ads;

// Stand-in for the ad SDK's ad listener; plain replacement, not the real SDK.

/** Told by AdView whether a requested ad came. */
public interface e {
	/** An ad was received. */
	void a();

	/** No ad came: x is the ad, y the error. */
	void a(b x, c y);
}
