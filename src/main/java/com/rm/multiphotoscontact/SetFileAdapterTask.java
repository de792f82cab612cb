/*
 * Runnable that puts a FileListAdapter over the given files on the activity's grid; it changes
 * views, so it must run on the UI thread.
 */
package com.rm.multiphotoscontact;

import java.io.File;

class SetFileAdapterTask implements Runnable {
    final ContactAction activity;
    final File[] files;

    SetFileAdapterTask(ContactAction parent,File[] files) {
        super();
        this.activity = parent;
        this.files=files;
    }

    @Override
    public void run() {
        activity.gridView.setAdapter(new FileListAdapter(activity,files));
    }
}
