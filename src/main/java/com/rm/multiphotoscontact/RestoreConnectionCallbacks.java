/*
 * Starts a restore once the Drive client connects. It shows a blocking progress dialog, queries
 * the app folder for files titled with the backup name, and hands the result and the dialog to
 * RestoreMetadataCallback.
 */
package com.rm.multiphotoscontact;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

/**
 * Once Drive is connected, looks for the backup file in the app folder; RestoreMetadataCallback
 * goes on with what is found.
 */
class RestoreConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks{

	final MainActivity activity;
	
	RestoreConnectionCallbacks(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		final ProgressDialog dialog=new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setMessage(activity.getString(R.string.restore_backup));
		// Not cancelable, so the dialog stays up until a later step of the restore cancels it.
		dialog.setCancelable(false);
		dialog.show();
		// The match is on the exact title, so every file with that name in the app folder comes
		// back.
		final Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, MainActivity.BACKUP_FILE_NAME)).build();
		Drive.DriveApi.getAppFolder(activity.driveClient).queryChildren(activity.driveClient,query).setResultCallback(new RestoreMetadataCallback(this,dialog));
	}
}
