/*
 * Called when the user presses Yes in the upgrade dialog.
 */
package com.rm.multiphotoscontact;

public interface PurchaseCallback {
    public  void onConfirm();
}
