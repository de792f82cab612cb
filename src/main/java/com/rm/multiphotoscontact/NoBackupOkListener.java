/*
 * When the user acknowledges that no Drive backup was found, opens the activity's local backup
 * dialog as the next step.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class NoBackupOkListener implements DialogInterface.OnClickListener{
	
	final ShowNoBackupDialog dialogRunnable;
	
	NoBackupOkListener(ShowNoBackupDialog dialogRunnable){
		this.dialogRunnable=dialogRunnable;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
    	dialogRunnable.restoreTask.callbacks.activity.showLocalBackupDialog();
    }
}
