/*
 * On confirmation, restores the chosen local backup file by running a new RestoreBackupTask with
 * its absolute path; a new task is needed because an AsyncTask can run only once.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

import java.io.File;

class RestoreConfirmListener implements DialogInterface.OnClickListener{

	final MainActivity activity;
	/*
	 * Selected file to restore
	 */
	final File file;
	
	RestoreConfirmListener(MainActivity activity, File file){
		this.activity=activity;
		this.file=file;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new RestoreBackupTask(activity).execute(file.getAbsolutePath());
	}

}
