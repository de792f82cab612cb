package com.rm.multiphotoscontact;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Once Drive is connected, starts the backup task.
 */
class BackupConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks{

	final MainActivity activity;
	
	BackupConnectionCallbacks(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		activity.backupTask=new DriveBackupTask(activity);
		activity.backupTask.execute();
	}
}
