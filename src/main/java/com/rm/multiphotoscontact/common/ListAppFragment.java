/*
 * Shows the list of other apps. Each time its view is created it starts a LoadAppsTask, which
 * later fills headerView, appTitle and apps and sets the list adapter. Tapping a row opens that
 * entry's url with a browsable view intent.
 */
package com.rm.multiphotoscontact.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rm.multiphotoscontact.R;

import java.util.List;

public class ListAppFragment extends ListFragment {
	private static final String TAG = ListAppFragment.class.getSimpleName();
	private View rootView;
	TextView headerView;
	String appTitle;
	List<AppInfo> apps;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.list_apps_fragment, container,
				false);

		headerView = (TextView) rootView.findViewById(R.id.moreAppsHeader);
		// The task runs asynchronously and writes its results back into this fragment's fields
		// after this view has been returned.
		new LoadAppsTask(this).execute();
		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// apps is null until the task finishes, the url may fail to parse, or no activity may
		// handle it; any such exception is swallowed.
		try {
			AppInfo item = apps.get(position);

			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			i.setData(Uri.parse(item.url));
			i.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(i);
		} catch (Exception e) {
		}

	}
}
