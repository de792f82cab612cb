package com.rm.multiphotoscontact;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * Second step of creating a Drive backup file: once fresh contents exist, the file is created in
 * the app folder and resultCallback receives the result.
 */
class CreateFileCallback implements ResultCallback {
    final DriveBackupTask task;
    final ResultCallback resultCallback;

    CreateFileCallback(DriveBackupTask task, ResultCallback resultCallback) {
        this.task = task;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResult(Result result) {
        handleContentsResult((DriveApi.DriveContentsResult) result);
    }

    public void handleContentsResult(DriveApi.DriveContentsResult result) {
        // On failure the progress dialog is closed here, because the chain ends and no later
        // callback would close it.
        if (!result.getStatus().isSuccess()) {
            this.task.progressDialog.cancel();
            task.activity.showMessage("Error while trying to create new file contents");
            return;
        }
        DriveFolder appFolder = Drive.DriveApi.getAppFolder(this.task.activity.driveClient);
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(MainActivity.BACKUP_FILE_NAME)
                .setMimeType("application/zip").build();
        // The created file goes to resultCallback; this class never writes the contents itself.
        appFolder.createFile(this.task.activity.driveClient,
                changeSet,
                result.getDriveContents()).setResultCallback(this.resultCallback);
    }
}
