/*
 * Dialog button listener whose onClick is empty, so pressing its button has only the dialog's own
 * effect.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PhotoItemClickListener holder;
    CancelClickListener(PhotoItemClickListener holder) {
        super();
        this.holder=holder;
    }
    @Override
    public void onClick(DialogInterface dialog, int buttonId) {

    }
}
