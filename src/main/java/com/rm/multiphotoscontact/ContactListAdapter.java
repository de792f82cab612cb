package com.rm.multiphotoscontact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid content for a contact without photos: a single Dropbox tile, tapped to open the Dropbox
 * screen.
 */
class ContactListAdapter extends BaseAdapter {
	final ContactAction activity;

	ContactListAdapter(ContactAction activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			int size = (int) (100 * activity.getResources().getDisplayMetrics().density);
			imageView = new ImageView(activity);
			imageView.setLayoutParams(new GridView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			imageView = (ImageView) convertView;
		}
		imageView.setImageResource(R.drawable.dropbox_contact);
		return imageView;
	}
}
