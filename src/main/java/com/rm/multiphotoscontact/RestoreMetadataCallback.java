/*
 * Decides how a restore goes on from the Drive query. A failed query cancels the progress dialog
 * and shows an error; an empty result posts the no-backup dialog; a hit opens the first matching
 * file.
 */
package com.rm.multiphotoscontact;

import android.app.ProgressDialog;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.MetadataBuffer;

/**
 * Handles the search for the Drive backup: with none, the no-backup dialog follows; otherwise the
 * first match is opened read-only and DriveRestoreCallback restores it.
 */
class RestoreMetadataCallback implements ResultCallback{
	
	final RestoreConnectionCallbacks callbacks;
	final ProgressDialog dialog;
	
	RestoreMetadataCallback(RestoreConnectionCallbacks callbacks, ProgressDialog dialog){
		this.callbacks=callbacks;
		this.dialog=dialog;
	}
	
	@Override
	public void onResult(Result result) {
		// ResultCallback is used raw, so the result arrives as Result and is cast to the metadata
		// result the query produces.
		onMetadata((DriveApi.MetadataBufferResult) result);
	}
	
	public void onMetadata(DriveApi.MetadataBufferResult result) {
		if(!result.getStatus().isSuccess()){
			dialog.cancel();
			callbacks.activity.showMessage(callbacks.activity.getString(R.string.error)+" Problem accessing to the backup folder");
			return;
		}
		final MetadataBuffer buffer=result.getMetadataBuffer();
		if(buffer.getCount()==0){
			// The buffer is released here only when it is empty. On a hit it passes, unreleased,
			// to DriveRestoreCallback with the open request, and the progress dialog stays up.
			buffer.release();
			dialog.cancel();
			callbacks.activity.handler.post(new ShowNoBackupDialog(this));
		}else{
			final DriveFile file=Drive.DriveApi.getFile(callbacks.activity.driveClient, buffer.get(0).getDriveId());
			file.open(callbacks.activity.driveClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(new DriveRestoreCallback(this,buffer));
		}
	}
}
