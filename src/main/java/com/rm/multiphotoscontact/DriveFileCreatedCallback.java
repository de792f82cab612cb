package com.rm.multiphotoscontact;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveFolder;

/**
 * After the Drive file is created, starts the upload; on failure it closes the progress dialog and
 * reports the error.
 */
class DriveFileCreatedCallback implements ResultCallback{
	
	final DriveBackupTask task;
	
	DriveFileCreatedCallback(DriveBackupTask task){
		this.task=task;
	}
	
	@Override
	public void onResult(Result result) {
	    // handle result of createFile request
	    onFileCreated((DriveFolder.DriveFileResult) result);
	}
	
	public void onFileCreated(DriveFolder.DriveFileResult result) {
		// check if the result is ok
		if(!result.getStatus().isSuccess()){
			// error while creating the file
			task.progressDialog.cancel();
			task.activity.showMessage("Error while trying to create the file");
		}else{
			// let's start uploading
			task.uploadFile(result.getDriveFile());
		}
	}
}
