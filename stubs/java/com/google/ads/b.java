package com.google.ads;

// Stand-in for the ad SDK's ad; plain replacement, not the real SDK.

/** An ad, as named by e.a(b, c). */
public interface b {
}
