/*
 * Tells the user that no Drive backup was found; its OK button leads to the local backup dialog.
 * It builds a dialog, so it must run on the UI thread.
 */
package com.rm.multiphotoscontact;

import android.support.v7.app.AlertDialog;

class ShowNoBackupDialog implements Runnable{
	
	final RestoreMetadataCallback restoreTask;
	
	ShowNoBackupDialog(RestoreMetadataCallback restoreTask){
		this.restoreTask=restoreTask;
	}
	
	@Override
	public void run(){
		AlertDialog.Builder builder = new AlertDialog.Builder(restoreTask.callbacks.activity);
		builder.setMessage(R.string.no_backup_found);
		builder.setPositiveButton(R.string.ok, new NoBackupOkListener(this));
		builder.create().show();
	}
	
}
