/*
 * Shows a plain message in an alert with a single OK button; it builds and shows a dialog, so it
 * has to run on the UI thread.
 */
package com.rm.multiphotoscontact;

import android.support.v7.app.AlertDialog;

class MessageDialogRunnable implements Runnable{
	
	final MainActivity activity;
	final String message;
	
	MessageDialogRunnable(MainActivity activity, String message){
		this.activity=activity;
		this.message=message;
	}
	
	@Override
	public void run(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new MessageOkListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
