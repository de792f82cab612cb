/*
 * Cancel handler for the restore no-WiFi dialog; dismissing it does nothing, so no restore starts.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class NoWifiCancelListener implements DialogInterface.OnCancelListener{
	
	final NoWifiDialog parent;
	
	NoWifiCancelListener(NoWifiDialog parent){
		this.parent=parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

}
