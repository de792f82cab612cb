/*
 * Lazily created singleton holding an unlock flag and the free limit shown in the upgrade dialog.
 * showUpgradePopup builds an AlertDialog whose message has $NB replaced by freeLimit and whose Yes
 * button calls the given PurchaseCallback.
 */
package com.rm.multiphotoscontact;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

public final class ProPopupHelper {

	private static ProPopupHelper instance;
	/**
	 * Static and kept only in memory, so it starts as false again in each new process.
	 */
	private static boolean unlocked = false;
	public static int freeLimit = 10;

	public static ProPopupHelper getInstance() {
		if (instance == null) {
			instance = new ProPopupHelper();
		}
		return instance;
	}
	
    private ProPopupHelper() {

    }

    public void unlock(){
		unlocked = true;
	}
	
	public boolean isUnlocked(){
        return unlocked;
	}
	
	public void showUpgradePopup(final Activity context, final PurchaseCallback callback) {
        final AlertDialog.Builder alert = new AlertDialog.Builder( context);
        alert.setTitle(R.string.pro_popup_title);
        // replaceAll takes a regex, hence the escaped $; with freeLimit 10, each $NB becomes 10.
        alert.setMessage( context.getString(R.string.pro_popup_txt).replaceAll( "\\$NB", String.valueOf( freeLimit)));
        alert.setPositiveButton(R.string.yes,
                new PopupYesListener( this, callback));
        alert.setNegativeButton(R.string.cancel,
                new PopupCancelListener( this));
        alert.create().show();

    }
	
}
