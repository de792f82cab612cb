/*
 * No button of the restore no-WiFi dialog; the dialog just closes and the Drive restore is
 * skipped.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class NoWifiNoListener implements DialogInterface.OnClickListener{
	
	final NoWifiDialog parent;
	
	NoWifiNoListener(NoWifiDialog parent){
		this.parent=parent;
	}

	//Do nothing
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
