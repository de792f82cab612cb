/*
 * Handles dismissal of the no-WiFi backup dialog by turning off the Drive upload and clearing
 * waitingForWifi, which ends the backup task's polling loop.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class BackupWifiCancelListener implements DialogInterface.OnCancelListener{
	
	final BackupWifiDialog parent;
	
	BackupWifiCancelListener(BackupWifiDialog parent){
		this.parent=parent;
	}

	// on cancel, skip the Drive upload
	@Override
	public void onCancel(DialogInterface dialog) {
		parent.task.uploadToDrive=false;
		parent.task.waitingForWifi=false;
	}

}
