/*
 * Copies a compound button's checked state into the activity's contactSelected flag each time that
 * state changes.
 */
package com.rm.multiphotoscontact;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ContactAction activity;
	
	CheckChangeListener(ContactAction parent) {
		super();
		this.activity=parent;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		activity.contactSelected=checked;
	}
}
