/*
 * Holds a row's icon, name and description views, so AppListAdapter looks them up only once per
 * inflated row.
 */
package com.rm.multiphotoscontact.common;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

class ViewHolder {
	final AppListAdapter adapter;
	NetworkImageView icon;
	TextView nameView;
	TextView descriptionView;

	ViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
}
