/*
 * Handles a failed Drive connection: if Play services offers a resolution, it launches that
 * resolution for result with request code 99; otherwise it shows the Play services error dialog.
 */
package com.rm.multiphotoscontact;

import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

class DriveConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener{
	
	final MainActivity activity;
	
	DriveConnectionFailedListener(MainActivity activity){
		this.activity=activity;
	}

	@Override
	public void onConnectionFailed(ConnectionResult cr) {
		if (cr.hasResolution()) {
			try {
				cr.startResolutionForResult(activity, 99);
			} catch (IntentSender.SendIntentException ex) {
				// Reached when the resolution intent cannot be sent, so the user gets an error
				// message instead.
				this.activity.showMessage(activity.getString(R.string.error)+" can't connect to Google Drive");
			}
		} else {
			GooglePlayServicesUtil.getErrorDialog(cr.getErrorCode(), activity, 0).show();
		}
	}

}
