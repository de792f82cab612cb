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
	public void onResult(Result arg0) {
		onCommitted((Status) arg0);
	}
	
	/**
	 * Reports success without checking the status, so a failed commit still shows the success
	 * message.
	 */
	public void onCommitted(Status status) {
		parent.task.progressDialog.cancel();
		parent.task.activity.showMessage(parent.task.activity.getString(R.string.backup_gd_success));
	}
}
