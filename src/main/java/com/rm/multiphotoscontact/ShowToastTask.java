/*
 * Runnable that reuses the activity's single toast, replacing its text with msg before showing it.
 */
package com.rm.multiphotoscontact;

class ShowToastTask implements Runnable {
    final ContactAction activity;
    final String msg;

    ShowToastTask(ContactAction parent,String msg) {
        super();
        this.activity = parent;
        this.msg=msg;
    }

    @Override
    public void run() {
        activity.toast.setText(msg);
        activity.toast.show();
    }
}
