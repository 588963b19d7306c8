package com.google.ads;

// Stand-in for the ad SDK's ad listener; plain replacement, not the real SDK.

/** Told by AdView whether a requested ad came. */
public interface e {
	/** An ad was received. */
	void a();

	/** No ad came, for the given error. */
	void a(b ad, c error);
}
