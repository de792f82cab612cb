/*
 * Confirms replacing the original photo: flags a pending crop on the ContactAction, then opens the
 * gallery picker.
 */
package com.rm.multiphotoscontact;

import android.content.DialogInterface;

class OverwriteConfirmListener implements DialogInterface.OnClickListener{
	
	final PhotoItemClickListener parent;
	
	OverwriteConfirmListener(PhotoItemClickListener parent){
		this.parent=parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int id) {
		parent.action.cropPending=true;
		parent.action.takeFromGallery();
    }
}
