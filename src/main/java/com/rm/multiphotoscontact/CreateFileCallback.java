/*
 * Receives the new-contents result of the Drive backup flow and creates the backup file from it.
 * On success it creates a file named BACKUP_FILE_NAME with a zip MIME type in the app folder of
 * activity.driveClient, and hands the creation result to the callback it was built with. On
 * failure it cancels the backup task's progress dialog and shows a message, and no file is
 * created.
 */
package com.rm.multiphotoscontact;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;

class CreateFileCallback implements ResultCallback {
    final DriveBackupTask driveHelper;
    final ResultCallback resultCallback;

    CreateFileCallback(DriveBackupTask driveHelper, ResultCallback resultCallback) {
        this.driveHelper = driveHelper;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResult(Result result) {
        // The Drive API passes a generic Result, so this callback must only be registered on a
        // DriveContents request.
        handleContentsResult((DriveApi.DriveContentsResult) result);
    }

    public void handleContentsResult(DriveApi.DriveContentsResult result) {
        if (!result.getStatus().isSuccess()) {
            this.driveHelper.progressDialog.cancel();
            driveHelper.activity.showMessage("Error while trying to create new file contents");
            return;
        }
        // The file goes into the app folder tied to the activity's connected driveClient.
        DriveFolder appFolder = Drive.DriveApi.getAppFolder(this.driveHelper.activity.driveClient);
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(MainActivity.BACKUP_FILE_NAME)
                .setMimeType("application/zip").build();
        appFolder.createFile(this.driveHelper.activity.driveClient,
                changeSet,
                result.getDriveContents()).setResultCallback(this.resultCallback);
    }
}
