package com.rm.multiphotoscontact;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.rm.multiphotoscontact.inventory.NetworkChecker;
import com.rm.multiphotoscontact.inventory.ZipHelper;

import java.io.File;

/**
 * Three phases: zip the photo folder to external storage, wait for the user's WiFi choice if
 * needed, then query Drive for the backup file to upload.
 */
class DriveBackupTask extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Backup process
	 * Zips the photo folder to the SD card, then uploads it to Drive
	 * (optionally, depending on connectivity)
	 * If task not finished, progress dialog stays on
	 */
	final MainActivity activity;
	/*
	 * Error message to report, null if task successful
	 */
	private String errorMessage;
	// flag when the backup finishes locally
	private boolean backupDone=false;
	// flag when the backup is to be uploaded to Drive
	boolean uploadToDrive=false;
	// progress dialog during process 
	ProgressDialog progressDialog;
	/**
	 * Written from the UI thread by the WiFi dialog listeners and polled by doInBackground until
	 * it is cleared; volatile, so the background thread sees the change.
	 */
	volatile boolean waitingForWifi;
	AlertDialog wifiDialog;
	
	DriveBackupTask(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(activity.getResources().getString(R.string.wait));
		// Not cancelable, so only the task's own completion or error paths dismiss it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try{
			// Zip to SD
			final File sdDir = new File(Environment.getExternalStorageDirectory().toString()+"/MultiPhotosContact/");
			final File targetName=new File(Environment.getExternalStorageDirectory().toString()+"/"+MainActivity.BACKUP_FILE_NAME);			
			new ZipHelper().zip(sdDir.getAbsolutePath(), targetName.getAbsolutePath(), new BackupProgressListener(this));
			// Set only after the zip returns without throwing; finishBackup reports an error when
			// it is unset or when a later step threw.
			backupDone=true;
			// check if connected to WiFi
			if(backupDone){
				if(!NetworkChecker.isWifiConnected(activity.getApplicationContext())){
					waitingForWifi=true;
					activity.handler.post(new BackupWifiDialog(this));
				}else{
					uploadToDrive=true;
				}
			}
			// Polls every 200 ms; the dialog's yes, no and cancel all clear the flag, otherwise
			// this loop never ends.
			while(waitingForWifi){
				Thread.sleep(200);
			}
			// dump to Drive
			if(uploadToDrive){
				final DriveFileCreatedCallback fileCreatedCallback=new DriveFileCreatedCallback(this);
				final CreateFileCallback createFileCallback=new CreateFileCallback(this,fileCreatedCallback);			
				final DriveFolder appFolder=Drive.DriveApi.getFolder(activity.driveClient,Drive.DriveApi.getAppFolder(activity.driveClient).getDriveId());
				final Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, MainActivity.BACKUP_FILE_NAME)).build();
				
				FindBackupCallback findBackupCallback = new FindBackupCallback(this,createFileCallback);
				// The Drive work carries on through callbacks after doInBackground returns, so
				// onPostExecute runs before the upload ends.
				appFolder.queryChildren(activity.driveClient,query).setResultCallback(findBackupCallback);
				
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
			// Some exceptions carry no message, so "Error" is used instead of null.
			errorMessage=ex.getMessage()==null?"Error":ex.getMessage();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		finishBackup(result);
   }
	
	/*
	 * When SD phase is finished 
	 */
	protected void finishBackup(Void result){
		if(progressDialog!=null){
			progressDialog.cancel();
		}
		if(wifiDialog!=null){
			wifiDialog.cancel();
		}
		if(!backupDone||errorMessage!=null){
			activity.showMessage(activity.getString(R.string.error)+" "+errorMessage);
		}else{
			// The SD success message is shown only when no Drive upload follows.
			if(backupDone&&!uploadToDrive){
				activity.showMessage(activity.getString(R.string.backup_sd_success));
			}			
			activity.backupTask=null;
		}
	}
	
	/**
	 * Opens the Drive file write-only; the result callback then copies the zip into it.
	 */
	void uploadFile(DriveFile file){
		final DriveCreateFileCallback callback = new DriveCreateFileCallback(this);
		final DriveFile.DownloadProgressListener listener = new DriveDownloadProgressListener(this);                    
		file.open(activity.driveClient, DriveFile.MODE_WRITE_ONLY, listener).setResultCallback(callback);
	}
}
