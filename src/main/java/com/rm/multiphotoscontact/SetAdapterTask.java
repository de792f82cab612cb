/*
 * Runnable that puts a new ContactListAdapter on the activity's grid; it changes views, so it must
 * run on the UI thread.
 */
package com.rm.multiphotoscontact;

class SetAdapterTask implements Runnable {
    final ContactAction activity;

    SetAdapterTask(ContactAction parent) {
        super();
        this.activity = parent;
    }

    @Override
    public void run() {
        activity.gridView.setAdapter(new ContactListAdapter(activity));
    }
}
