package com.rm.multiphotoscontact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Downloads the link now, stores it as the contact's dropbox.jpg and shows it. The size is kept
 * in downloadedSize so the entry saved when the screen finishes records it.
 */
class DropBoxDownloadTask extends AsyncTask<String, Void, Bitmap> {

	final DropBoxActivity activity;
	private byte[] data;

	DropBoxDownloadTask(DropBoxActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// lastSize 0: a download asked for by the user is always taken.
		data = HttpDownloader.downloadBytes(urls[0], 0);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Bytes that are not an image (a web page, for instance) count as a failed download.
		if (data == null || bitmap == null) {
			activity.showAlert(activity.getString(R.string.menu_caction_dropbox), activity.getString(R.string.dropbox_download_failed));
			return;
		}
		ContactPhotoCache.getInstance().writeDropboxAsync(data, activity.mobile, activity.appendGalleryCheckBox.isChecked());
		activity.downloadedSize = data.length;
		activity.imageView.setImageBitmap(bitmap);
		activity.setResult(Activity.RESULT_OK);
	}
}
