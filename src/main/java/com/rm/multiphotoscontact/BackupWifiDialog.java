/*
 * Posted by the backup task when WiFi is absent, it asks whether to upload anyway; each of its
 * three outcomes clears the task's waitingForWifi flag.
 */
package com.rm.multiphotoscontact;

import android.support.v7.app.AlertDialog;

class BackupWifiDialog implements Runnable{
	
	final DriveBackupTask task;
	
	BackupWifiDialog(DriveBackupTask task){
		this.task=task;
	}
	
	@Override
	public void run(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(task.activity);
		builder.setMessage(task.activity.getString(R.string.no_wifi));
		builder.setPositiveButton(R.string.yes, new BackupWifiYesListener(this));
		builder.setNegativeButton(R.string.no, new BackupWifiNoListener(this));
		builder.setOnCancelListener(new BackupWifiCancelListener(this));
		// Kept on the task so finishBackup can cancel it if it is still open.
		task.wifiDialog = builder.create();
		task.wifiDialog.show();
	}
	
}
