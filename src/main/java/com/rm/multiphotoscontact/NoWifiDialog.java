/*
 * Asks whether to restore from Drive without WiFi. Yes passes the stored connection callbacks to
 * restoreFromDrive, while No and cancel do nothing. It builds a dialog, so it has to run on the UI
 * thread.
 */
package com.rm.multiphotoscontact;

import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.api.GoogleApiClient;

class NoWifiDialog implements Runnable{
	
	final MainActivity activity;
	final GoogleApiClient.ConnectionCallbacks callbacks;
	
	NoWifiDialog(MainActivity activity,GoogleApiClient.ConnectionCallbacks callbacks){
		this.activity=activity;
		this.callbacks=callbacks;
	}
	
	@Override
	public void run(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getString(R.string.no_wifi));
		builder.setPositiveButton(R.string.yes, new NoWifiYesListener(this));
		builder.setNegativeButton(R.string.no, new NoWifiNoListener(this));
		builder.setOnCancelListener(new NoWifiCancelListener(this));
		
		builder.create().show();
	}
	
}
