/*
 * Runnable that builds and shows an alert with the dropbox_use_menu message and an OK button
 * handled by DropboxHintOkListener; showing a dialog needs the UI thread.
 */
package com.rm.multiphotoscontact;

import android.support.v7.app.AlertDialog;

class ShowDropboxHintTask implements Runnable {
    final ContactAction activity;

    ShowDropboxHintTask(ContactAction parent) {
        super();
        this.activity = parent;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.dropbox_use_menu);
        builder.setPositiveButton(R.string.ok, new DropboxHintOkListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
