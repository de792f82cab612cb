package com.rm.multiphotoscontact;

import android.content.DialogInterface;

/**
 * OK button of the Dropbox screen's alerts; it only lets the dialog dismiss.
 */
class DropBoxClickListener implements DialogInterface.OnClickListener {

	final DropBoxActivity activity;

	DropBoxClickListener(DropBoxActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {

	}
}
