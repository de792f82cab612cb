/*
 * Button listener for MainActivity dialogs that does nothing; the alert closes on the click by
 * itself.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener{
	
	final MainActivity activity;
	
	DismissClickListener(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
	    	
    }
}
