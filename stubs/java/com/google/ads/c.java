package com.google.ads;

// Stand-in for the ad SDK's error code; plain replacement, not the real SDK.

/** Why no ad came, as named by e.a(b, c). */
public enum c {
	NO_FILL("No ad to show"),
	NETWORK_ERROR("A network error occurred"),
	INTERNAL_ERROR("An internal error occurred");

	private final String description;

	c(String description) {
		this.description = description;
	}

	@Override
	public final String toString() {
		return description;
	}
}
