/*
 * Purchase confirmation callback that, like HomeRefreshCallback, starts the activity's purchase
 * flow on confirm.
 */
package com.rm.multiphotoscontact;

class HomeReloadCallback implements PurchaseCallback{
	
	final MainActivity activity;
	
	HomeReloadCallback(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onConfirm() {
		activity.startPurchase();
	}

}
