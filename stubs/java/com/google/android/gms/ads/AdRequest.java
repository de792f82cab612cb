package com.google.android.gms.ads;

/**
 * Stand-in for Play services' ad request: carries nothing, as there is no ad network here.
 */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
