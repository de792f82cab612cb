/*
 * Purchase confirmation callback that starts the activity's purchase flow when the user confirms.
 */
package com.rm.multiphotoscontact;

class HomeRefreshCallback implements PurchaseCallback{
	
	final MainActivity activity;
	
	HomeRefreshCallback(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onConfirm() {
		activity.startPurchase();
	}
}
