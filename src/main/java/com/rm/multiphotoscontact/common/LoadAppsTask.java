/*
 * Fetches the catalog of other apps over HTTP off the main thread and hands the parsed list to
 * ListAppFragment. onPreExecute shows a progress dialog on the UI thread, doInBackground downloads
 * and parses pipe-separated lines, and onPostExecute closes the dialog and installs an
 * AppListAdapter. The fragment's appTitle field is written on the background thread and read on
 * the UI thread in showApps.
 */
package com.rm.multiphotoscontact.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.rm.multiphotoscontact.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class LoadAppsTask extends AsyncTask<Void, Integer, List<AppInfo>> {

	final ListAppFragment fragment;
	private ProgressDialog progressDialog;

	LoadAppsTask(ListAppFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(fragment.getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(fragment.getResources().getString(R.string.wait));
		// The dialog cannot be cancelled by the user, so it stays until showApps or onCancelled
		// closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		onProgressValues(values);
	}

	/**
	 * Receives the values forwarded from onProgressUpdate; it does nothing here, so a subclass can
	 * override it.
	 */
	protected void onProgressValues(Integer... values) {

	}

	@Override
	protected List<AppInfo> doInBackground(Void... params) {

		ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
		URL url;
		HttpURLConnection urlConnection = null;
		StringBuffer sb = new StringBuffer();
		// The lang parameter is the first two letters of the locale string in lower case, e.g.
		// "en_US" gives "en"; a shorter locale string throws inside the try, so an empty list
		// comes back.
		try {
			// inside the try: a fragment detached meanwhile makes these calls throw
			String urlStr = "http://apps-catalog.example/listappfromexo?lang="
					+ fragment.getResources().getConfiguration().locale.toString()
							.toLowerCase().substring(0, 2)
					+ "&src=" + fragment.getActivity().getPackageName();

			url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			// Connecting and reading each wait at most 10 seconds; a timeout throws, is caught
			// below, and the entries parsed so far are still returned.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			urlConnection.setRequestProperty("User-Agent", "gzip");
			// Any response other than 200 skips parsing and yields an empty list.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream(), "utf-8"));
				String line = "";
				int lineNumber = 0;
				while ((line = reader.readLine()) != null) {
					// split takes a regex, so the pipe is escaped; split drops trailing empty
					// fields, so a line ending in empty fields can fall below six.
					String[] items = line.split("\\|");
					// Lines need six fields, since items[5] is read below
					if (items.length < 6) {
						lineNumber++;
						continue;
					}
					// Only the sixth field of the second line is kept, as the header title.
					if (lineNumber == 1) {
						fragment.appTitle = items[5];
					} else if (lineNumber > 1) {
						AppInfo appInfo = new AppInfo();
						// An entry whose first field equals this id is left out of the list.
						if (!items[0].equals("chexovoidweather")) {
							appInfo.id = items[0];
							appInfo.packageName = items[1];
							appInfo.iconUrl = items[2];
							appInfo.url = items[3];
							appInfo.name = items[4];
							appInfo.description = items[5];
							appInfos.add(appInfo);
						}

					}
					lineNumber++;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();
				} catch (Exception e) {
				}
			}
		}

		// The list is never null, only empty on failure, so the null check in showApps passes when
		// it is called from onPostExecute.
		return appInfos;
	}

	@Override
	protected void onPostExecute(List<AppInfo> result) {
		showApps(result);
	}

	@Override
	protected void onCancelled() {
		try {
			progressDialog.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the UI thread. The dialog cancel and the list update are wrapped separately, so a
	 * failed cancel does not stop the list from being shown, and a detached fragment makes the
	 * update fail silently.
	 */
	protected void showApps(List<AppInfo> result) {
		try {
			progressDialog.cancel();
		} catch (Exception e) {
		}
		try {
			// appTitle is still null here when no second line with six fields was read.
			fragment.headerView.setText(fragment.appTitle);
			fragment.apps = result;
			if (result != null)
				fragment.setListAdapter(new AppListAdapter(fragment, fragment
						.getActivity(), R.layout.moreapps_item, fragment.apps));
		} catch (Exception e) {
		}
	}
}
