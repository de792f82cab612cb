/*
 * Starts taking a camera picture by calling takePicture on the host when clicked.
 */
package com.rm.multiphotoscontact;

import android.view.View;

class PictureClickListener implements View.OnClickListener {
	final ContactActionFragment fragment;

	PictureClickListener(ContactActionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		fragment.listener.takePicture();
	}
}
