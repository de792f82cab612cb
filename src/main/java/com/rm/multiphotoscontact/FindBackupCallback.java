/*
 * Handles the search for an existing backup in Drive. If the search fails, it cancels the progress
 * dialog and shows a message. If nothing matched, it asks Drive for new contents and passes its
 * resultCallback along to take the next step. Otherwise it uploads into the first matching file
 * through the backup task's uploadFile.
 */
package com.rm.multiphotoscontact;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveId;

class FindBackupCallback implements ResultCallback {
    final DriveBackupTask driveHelper;
    final ResultCallback resultCallback;

    FindBackupCallback(DriveBackupTask driveHelper, ResultCallback resultCallback) {
        this.driveHelper = driveHelper;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onResult(Result result) {
        // The cast requires this callback to be registered only on a metadata query.
        handleMetadataResult((DriveApi.MetadataBufferResult) result);
    }

    public void handleMetadataResult(DriveApi.MetadataBufferResult result) {
        if (!result.getStatus().isSuccess()) {
            this.driveHelper.progressDialog.cancel();
            this.driveHelper.activity.showMessage("Problem accessing to the backup folder");
        } else {
            if (result.getMetadataBuffer().getCount() == 0) {
                // crear archivo
                Drive.DriveApi.newDriveContents(this.driveHelper.activity.driveClient)
                        .setResultCallback(this.resultCallback);
            } else {
                // actualizar archivo
                DriveId driveId = result.getMetadataBuffer().get(0).getDriveId();
                // Only the first match is used when more than one file matches.
                this.driveHelper.uploadFile(Drive.DriveApi.getFile(this.driveHelper.activity.driveClient, driveId));
            }
            // The metadata buffer is released only on the success path, after its DriveId has been
            // read.
            result.getMetadataBuffer().release();
        }
    }
}
