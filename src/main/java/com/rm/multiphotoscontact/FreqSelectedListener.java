/*
 * Reports the chosen item in the frequency spinner to the fragment's ContactActionListener,
 * passing only its position.
 */
package com.rm.multiphotoscontact;

import android.view.View;
import android.widget.AdapterView;

class FreqSelectedListener implements AdapterView.OnItemSelectedListener {
	final ContactActionFragment fragment;

	FreqSelectedListener(ContactActionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

		// pos is the zero-based index into the change_frequence array resource.
		fragment.listener.onFrequencySelected(pos);

	}

	/**
	 * Clearing the selection sends nothing to the host.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
