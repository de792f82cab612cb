/*
 * Runs on the activity's handler and rewrites the backup progress dialog message as the wait text,
 * a space, then the percentage, e.g. 40%.
 */
package com.rm.multiphotoscontact;

class BackupProgressRunnable implements Runnable{
	
	final BackupProgressListener listener;
	final int progress;
	
	BackupProgressRunnable(BackupProgressListener listener, int progress){
		this.listener=listener;
		this.progress=progress;
	}
	
	@Override
	public void run(){
		listener.task.progressDialog.setMessage(listener.task.activity.getResources().getString(R.string.wait)+" "+progress+"%");
	}
}
