package com.google.android.gms.ads;

/**
 * Stand-in for Play services' ad listener: the two events the app overrides.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
