/*
 * OK-button listener for the hint dialog that ShowDropboxHintTask builds; its onClick is empty, so
 * the button adds no action.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class DropboxHintOkListener implements DialogInterface.OnClickListener {
    final ShowDropboxHintTask parent;

    DropboxHintOkListener(ShowDropboxHintTask parent) {
        this.parent=parent;
    }
    @Override
    public void onClick(DialogInterface dialog, int buttonId) {

    }
}
