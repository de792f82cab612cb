/*
 * Builds LoadContactsTask's indeterminate, non-cancelable wait dialog and stores it in
 * task.progressDialog. updateProgress later adds a percentage to its message, and showContacts or
 * onCancelled dismisses it.
 */
package com.rm.multiphotoscontact;

import android.app.ProgressDialog;

class ShowProgressRunnable implements Runnable {
    final LoadContactsTask task;

    ShowProgressRunnable(LoadContactsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.progressDialog = new ProgressDialog(task.activity);
        task.progressDialog.setIndeterminate(true);
        task.progressDialog.setMessage(task.activity.getResources().getString(R.string.wait));
        task.progressDialog.setCancelable(false);
        task.progressDialog.show();
    }
}
