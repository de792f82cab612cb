/*
 * Switches the contact action on or off: reports the new state to the host, then enables or
 * disables the mode spinner, frequency spinner and after-call checkbox to match.
 */
package com.rm.multiphotoscontact;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

class EnabledListener implements CompoundButton.OnCheckedChangeListener {
	final ContactActionFragment fragment;
	final Spinner modeSpinner;
	final Spinner freqSpinner;
	final CheckBox afterCallBox;

	EnabledListener(ContactActionFragment fragment, Spinner modeSpinner,
			Spinner freqSpinner, CheckBox afterCallBox) {
		this.fragment = fragment;
		this.modeSpinner = modeSpinner;
		this.freqSpinner = freqSpinner;
		this.afterCallBox = afterCallBox;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The host is told first, and the dependent controls are updated afterwards.
		fragment.listener.onEnabledChanged(isChecked);
		modeSpinner.setEnabled(isChecked);
		freqSpinner.setEnabled(isChecked);
		afterCallBox.setEnabled(isChecked);
	}
}
