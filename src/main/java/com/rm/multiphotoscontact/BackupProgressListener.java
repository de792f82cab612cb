/*
 * Receives zip progress from the backup task and posts each value, through the activity's handler,
 * to a BackupProgressRunnable that shows it.
 */
package com.rm.multiphotoscontact;

import com.rm.multiphotoscontact.inventory.ProgressListener;

class BackupProgressListener implements ProgressListener{
	
	final DriveBackupTask task;
	
	BackupProgressListener(DriveBackupTask task){
		this.task=task;
	}

	@Override
	public void onProgress(int progress) {
		task.activity.handler.post(new BackupProgressRunnable(this,progress));
	}
}
