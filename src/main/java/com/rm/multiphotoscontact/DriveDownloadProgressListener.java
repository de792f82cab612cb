/*
 * Turns Drive transfer byte counts into a percentage for the backup progress dialog; e.g. 3000 of
 * 12000 bytes gives (100*3000)/12000 = 25%.
 */
package com.rm.multiphotoscontact;

import com.google.android.gms.drive.DriveFile;

class DriveDownloadProgressListener implements DriveFile.DownloadProgressListener{
	
	final DriveBackupTask task;
	
	DriveDownloadProgressListener(DriveBackupTask task){
		this.task=task;
	}
	
	@Override
	public void onProgress(long downloaded, long total) {
		int progress=(int)((100*downloaded)/total);
		task.progressDialog.setMessage(task.activity.getResources().getString(R.string.menu_backup)+" to Google Drive "+progress+"%");
	}
}
