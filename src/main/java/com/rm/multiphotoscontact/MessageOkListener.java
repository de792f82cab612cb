/*
 * OK handler for MessageDialogRunnable alerts that adds no action; the alert closes on the click.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class MessageOkListener implements DialogInterface.OnClickListener{
	
	final MessageDialogRunnable parent;
	
	MessageOkListener(MessageDialogRunnable parent){
		this.parent=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) { 	
    }
}
