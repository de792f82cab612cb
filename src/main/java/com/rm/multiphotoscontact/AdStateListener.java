/*
 * Listens for ad events for MainActivity and sets its interstitialEnabled flag once an ad has
 * loaded; closing an ad changes nothing.
 */
package com.rm.multiphotoscontact;

import com.google.android.gms.ads.AdListener;

class AdStateListener extends AdListener{
	
	final MainActivity activity;
	
	AdStateListener(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onAdLoaded() {
    	super.onAdLoaded();
    	activity.interstitialEnabled=true;
    }
	@Override
    public void onAdClosed() {
    	super.onAdClosed();
    	
    }

}
