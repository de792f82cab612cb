/*
 * Handles the Yes button of the no-WiFi backup dialog: uploadToDrive is set before the volatile
 * waitingForWifi is cleared, so the released background loop sees the upload enabled.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class BackupWifiYesListener implements DialogInterface.OnClickListener{
	
	final BackupWifiDialog parent;
	
	BackupWifiYesListener(BackupWifiDialog parent){
		this.parent=parent;
	}

	// upload to Drive anyway
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.task.uploadToDrive=true;
		parent.task.waitingForWifi=false;
	}

}
