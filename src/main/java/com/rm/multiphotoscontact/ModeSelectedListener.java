/*
 * Reports the chosen item in the change-mode spinner to the fragment's ContactActionListener,
 * passing only its position.
 */
package com.rm.multiphotoscontact;

import android.view.View;
import android.widget.AdapterView;

class ModeSelectedListener implements AdapterView.OnItemSelectedListener {
	final ContactActionFragment fragment;

	ModeSelectedListener(ContactActionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {

		// pos is the zero-based index into the change_mode array resource.
		fragment.listener.onModeSelected(pos);

	}

	/**
	 * Clearing the selection sends nothing to the host.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
