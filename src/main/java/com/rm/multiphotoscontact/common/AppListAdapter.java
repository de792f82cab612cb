/*
 * Binds the parsed app list to rows of the more-apps list, showing each entry's name, description
 * and remote icon. Rows are recycled: a new row is inflated only when the list offers no view to
 * reuse, and its child views are cached in a ViewHolder stored as the view's tag.
 */
package com.rm.multiphotoscontact.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.rm.multiphotoscontact.R;

import java.util.List;

class AppListAdapter extends ArrayAdapter<AppInfo> {

	final ListAppFragment fragment;
	private LayoutInflater inflater;

	public AppListAdapter(ListAppFragment fragment, Context context,
			int resource, List<AppInfo> objects) {
		super(context, resource, objects);
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.moreapps_item, null);

			viewHolder = new ViewHolder(this);
			viewHolder.icon = (NetworkImageView) convertView
					.findViewById(R.id.ico);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.descriptionView = (TextView) convertView
					.findViewById(R.id.description);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AppInfo item = getItem(position);

		viewHolder.nameView.setText(item.name);
		viewHolder.descriptionView.setText(item.description);
		// The icon loads asynchronously through the shared image loader, and setting a new URL on
		// a reused row replaces the request for the item that row showed before.
		viewHolder.icon.setImageUrl(item.iconUrl, ImageLoaderHolder.getInstance(
				fragment.getActivity()).getImageLoader());

		return convertView;
	}
}
