/*
 * Restores a backup zip on a worker thread behind a non-cancelable progress dialog. restoreBackup
 * unzips the given path into the external storage root. It then resets the photo count cache,
 * empties the contacts cache string and resets photo settings in the repository. onRestoreFinished
 * closes the dialog and shows either the error or a success message followed by reloadContacts.
 */
package com.rm.multiphotoscontact;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import com.rm.multiphotoscontact.inventory.ZipHelper;

class RestoreBackupTask extends AsyncTask {
    private String errorMessage;
    final MainActivity activity;
    private boolean success = false;
    private ProgressDialog progressDialog;

    RestoreBackupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The first execute argument must be the path of the backup zip.
        return restoreBackup((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRestoreFinished((Void) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(activity.getResources().getString(R.string.restore_backup));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    protected Void restoreBackup(String... backupPaths) {
        try {
            String backupPath = backupPaths[0];
            new ZipHelper().unzip(backupPath, Environment.getExternalStorageDirectory().toString());
            // success is set right after the unzip, before the reset calls below.
            this.success = true;
            ContactPhotoCache.getInstance().reset();
            // An empty cache string makes the next contact load read from the provider.
            this.activity.prefs.edit().putString("contacts_cache", "").apply();
            this.activity.contactRepository.resetPhotoSettings();
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a fixed text when the exception has no message.
            errorMessage = (e.getMessage() == null ? "Error decompressing the backup" : e.getMessage());
        }
        return null;
    }

    protected void onRestoreFinished(Void result) {
        // onPreExecute created the dialog, so it is not null here.
        this.progressDialog.cancel();
        this.progressDialog = null;
        if (!this.success) {
            activity.showMessage(activity.getString(R.string.error) + " " + this.errorMessage);
        } else {
            activity.showMessage(activity.getString(R.string.restore_success));
            // The list is reloaded only after a successful restore.
            activity.reloadContacts();
        }
    }
}
