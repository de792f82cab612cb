/*
 * Background thread that waits two seconds, then builds a new Drive client limited to the app
 * folder scope, stores it on the activity and starts connecting.
 */
package com.rm.multiphotoscontact;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

class DriveConnectThread extends Thread{
	
	final DriveConnectionCallbacks parent;
	
	DriveConnectThread(DriveConnectionCallbacks parent){
		this.parent=parent;
	}
	
	@Override
	public void run(){
		try {
			//Wait 2 secs before creating client object
			Thread.sleep(2000);
			parent.activity.driveClient = new GoogleApiClient.Builder(parent.activity.getApplicationContext())
			.addApi(Drive.API)
			.addScope(Drive.SCOPE_APPFOLDER)
			.addConnectionCallbacks(parent.activity.driveCallbacks)
			.build();
			// connect() returns at once; the activity's driveCallbacks receive onConnected later.
			parent.activity.driveClient.connect();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
