/*
 * Starts picking a photo from the gallery by calling takeFromGallery on the host when clicked.
 */
package com.rm.multiphotoscontact;

import android.view.View;

class GalleryClickListener implements View.OnClickListener {
	final ContactActionFragment fragment;

	GalleryClickListener(ContactActionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		fragment.listener.takeFromGallery();

	}
}
