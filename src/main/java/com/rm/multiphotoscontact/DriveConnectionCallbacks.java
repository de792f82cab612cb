/*
 * Connection callbacks for the Drive client: on each successful connection it looks up the app
 * folder, then starts a DriveConnectThread that replaces activity.driveClient with a newly built
 * client and connects it.
 */
package com.rm.multiphotoscontact;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

class DriveConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks{

	final MainActivity activity;
	
	DriveConnectionCallbacks(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Drive.DriveApi.getFolder(activity.driveClient,Drive.DriveApi.getAppFolder(activity.driveClient).getDriveId()); 
		
		// The thread waits 2 seconds before reconnecting, off the calling thread.
		new DriveConnectThread(this).start();
	}
}
