/*
 * Forwards each check-state change of the after-call checkbox to the fragment's
 * ContactActionListener through onAfterCallChanged.
 */
package com.rm.multiphotoscontact;

import android.widget.CompoundButton;

class AfterCallListener implements CompoundButton.OnCheckedChangeListener {
	final ContactActionFragment fragment;

	AfterCallListener(ContactActionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.listener.onAfterCallChanged(isChecked);
	}
}
