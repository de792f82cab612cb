/*
 * Receives the opened write-only contents of the Drive backup file and copies the local zip from
 * external storage into them in 16 KB chunks. It then commits the contents with a
 * DriveCommitCallback, which reports the outcome. On a failed open or any copy error, it closes
 * the progress dialog and shows an error without committing.
 */
package com.rm.multiphotoscontact;

import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class DriveCreateFileCallback implements ResultCallback{
	
	final DriveBackupTask task;
	
	DriveCreateFileCallback(DriveBackupTask task){
		this.task=task;
	}
	
	@Override
	public void onResult(Result result) {
	    // handle result of open request
	    writeToDrive((DriveApi.DriveContentsResult) result);
	}
	
	public void writeToDrive(DriveApi.DriveContentsResult result) {
		// check if the result is ok
		if(!result.getStatus().isSuccess()){
			// error while creating the file
			task.progressDialog.cancel();
			task.activity.showMessage("Error while trying to create the file");
		}else{
			DriveContents contents = result.getDriveContents();
			ParcelFileDescriptor pfd=contents.getParcelFileDescriptor();
			DataInputStream din=null;
			DataOutputStream dout=null;
			// writing data
			try{
				final File targetName=new File(Environment.getExternalStorageDirectory()+"/"+MainActivity.BACKUP_FILE_NAME);
				din= new DataInputStream(new FileInputStream(targetName));
				dout=new DataOutputStream(new FileOutputStream( pfd.getFileDescriptor() ));
				final byte[] buffer = new byte[16384];
				long progress=0;
				int len=0;           
				while((len=din.read( buffer,0, buffer.length))!=-1){ 
					dout.write(buffer,0,len);
					progress+=len;
				}
				// The streams are closed here so every byte reaches the descriptor before commit;
				// the close calls in finally matter only on the exception path.
				din.close();
				dout.flush();
				dout.close();
				
				// Reached only after the whole file has been copied; passing null applies no
				// metadata changes.
				contents.commit(task.activity.driveClient, null).setResultCallback(new DriveCommitCallback(this));
			}catch(Exception e){
				e.printStackTrace();
				task.progressDialog.cancel();
				task.activity.showMessage("Error while trying to create the file:"+e.getMessage());
			}finally{
				// closed on success and on exception
				if(din!=null){
					try{din.close();}catch(Exception e){}
				}
				if(dout!=null){
					try{dout.close();}catch(Exception e){}
				}
			}
					
		}
	}
				
}
