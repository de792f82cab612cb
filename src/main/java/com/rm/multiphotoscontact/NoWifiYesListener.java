/*
 * Yes button of the restore no-WiFi dialog: goes on with the Drive restore, using the callbacks
 * the dialog was built with.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class NoWifiYesListener implements DialogInterface.OnClickListener{
	
	final NoWifiDialog parent;
	
	NoWifiYesListener(NoWifiDialog parent){
		this.parent=parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.restoreFromDrive(parent.callbacks);
	}

}
