/*
 * Cancel listener for MainActivity dialogs that takes no action, leaving dismissal to the dialog
 * itself.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class DismissCancelListener implements DialogInterface.OnCancelListener{
	
	final MainActivity activity;
	
	DismissCancelListener(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
