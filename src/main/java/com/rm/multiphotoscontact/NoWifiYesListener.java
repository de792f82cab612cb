package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class NoWifiYesListener implements DialogInterface.OnClickListener{
	
	final NoWifiDialog parent;
	
	NoWifiYesListener(NoWifiDialog parent){
		this.parent=parent;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		// Starts the Drive restore over the current connection anyway.
		parent.activity.restoreFromDrive(parent.callbacks);
	}

}
