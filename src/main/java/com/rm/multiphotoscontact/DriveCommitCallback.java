/*
 * Final step of the Drive upload: receives the status of committing the written contents, closes
 * the backup progress dialog, and tells the user whether the save succeeded.
 */
package com.rm.multiphotoscontact;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class DriveCommitCallback implements ResultCallback{
	
	final DriveCreateFileCallback parent;
	
	DriveCommitCallback(DriveCreateFileCallback parent){
		this.parent=parent;
	}
	
	@Override
	public void onResult(Result result) {
		// The result is expected to be a Status; any other Result type would throw
		// ClassCastException.
		onCommitted((Status) result);
	}
	
	/**
	 * Reports success only when the commit saved the contents, else an error.
	 */
	public void onCommitted(Status status) {
		parent.task.progressDialog.cancel();
		if(!status.isSuccess()){
			parent.task.activity.showMessage(parent.task.activity.getString(R.string.error)+" Error saving the file");
		}else{
			parent.task.activity.showMessage(parent.task.activity.getString(R.string.backup_gd_success));
		}
	}
}
