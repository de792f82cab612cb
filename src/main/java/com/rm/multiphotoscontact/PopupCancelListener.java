/*
 * Handler for the upgrade dialog's Cancel button; it does nothing, and the dialog closes on its
 * own.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class PopupCancelListener implements DialogInterface.OnClickListener{
    final ProPopupHelper helper;
    PopupCancelListener(ProPopupHelper helper) {
        this.helper = helper;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
