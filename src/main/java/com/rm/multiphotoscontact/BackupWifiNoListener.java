/*
 * Handles the No button of the no-WiFi backup dialog; clearing waitingForWifi lets the background
 * loop continue and skip the Drive step.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class BackupWifiNoListener implements DialogInterface.OnClickListener{
	
	final BackupWifiDialog parent;
	
	BackupWifiNoListener(BackupWifiDialog parent){
		this.parent=parent;
	}

	// skip the Drive upload
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.task.uploadToDrive=false;
		parent.task.waitingForWifi=false;
	}

}
