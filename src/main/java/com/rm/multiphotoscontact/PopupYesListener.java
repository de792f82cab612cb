/*
 * Handler for the upgrade dialog's Yes button; it passes the choice to the PurchaseCallback given
 * to showUpgradePopup.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class PopupYesListener implements DialogInterface.OnClickListener {
    final ProPopupHelper helper;
    final PurchaseCallback callback;

    PopupYesListener(ProPopupHelper helper, PurchaseCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
        // With a null callback, Yes only closes the dialog.
        if(callback != null){
            callback.onConfirm();
        }
	}
}
