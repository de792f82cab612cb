package com.rm.multiphotoscontact;

import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataBuffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Copies a Drive backup file to external storage, then restores it from there.
 */
class DriveRestoreCallback implements ResultCallback{
	
	final RestoreMetadataCallback restoreTask;
	final MetadataBuffer metadataBuffer;
	
	DriveRestoreCallback(RestoreMetadataCallback restoreTask, MetadataBuffer metadataBuffer){
		this.restoreTask=restoreTask;
		this.metadataBuffer=metadataBuffer;
	}
	
	@Override
	public void onResult(Result result) {
	    // handle result of read request
	    readDriveContents((DriveApi.DriveContentsResult) result);
	}
	
	public void readDriveContents(DriveApi.DriveContentsResult result) {
		
		// On failure the progress dialog must be cancelled first, or it would stay on screen over
		// the error message.
		if(!result.getStatus().isSuccess()){
			//Error while trying to open the file
			restoreTask.dialog.cancel();
			restoreTask.callbacks.activity.showMessage(restoreTask.callbacks.activity.getString(R.string.error)+" Error opening file");
			metadataBuffer.release();
		}else{
			//File opened ok; now read data from input stream
			DriveContents contents = result.getDriveContents();
			ParcelFileDescriptor pfd=contents.getParcelFileDescriptor();
			DataInputStream din=null;
			DataOutputStream dout=null;
			
			try{
				//Opening InputStream + Output...
				din= new DataInputStream(new FileInputStream( pfd.getFileDescriptor() ));
				// Writes to the same path the backup task zips to, so a previous local backup is
				// overwritten.
				File targetName=new File(Environment.getExternalStorageDirectory()+"/"+MainActivity.BACKUP_FILE_NAME);			
				dout=new DataOutputStream(new FileOutputStream(targetName));
						
				// Copies in 16 KB chunks until read returns -1 (end of stream); an empty file
				// gives an empty target.
				byte[] buffer = new byte[16384];
				int len=0;           
				while((len=din.read( buffer,0, buffer.length))!=-1){ 
					dout.write(buffer,0,len);
				}
				
				din.close();
				dout.flush();
				dout.close();
			
				//Finally we can try to restore this file from SD
				restoreTask.dialog.cancel();
				new RestoreBackupTask(restoreTask.callbacks.activity).execute(targetName.getAbsolutePath());
			}catch(Exception e){
				e.printStackTrace();
				restoreTask.dialog.cancel();
				restoreTask.callbacks.activity.showMessage("Error while restoring the backup "+e.getMessage());
			}finally{
				// The streams are closed and the metadata buffer released on success and on
				// exception; the failed open above releases it too.
				if(din!=null){
					try{din.close();}catch(Exception e){}
				}
				if(dout!=null){
					try{dout.close();}catch(Exception e){}
				}
				metadataBuffer.release();
			}
			
		}
	}

			
}
