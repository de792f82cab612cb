package com.rm.multiphotoscontact;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Shows the contact's stored dropbox.jpg, or the Dropbox placeholder when there is none.
 */
class DropBoxLoadTask extends AsyncTask<Void, Void, Bitmap> {

	final DropBoxActivity activity;

	DropBoxLoadTask(DropBoxActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			ContactPhotoCache cache = ContactPhotoCache.getInstance();
			if (cache.getDropboxFile(activity.mobile).exists()) {
				byte[] data = cache.readDropboxBytes(activity.mobile);
				if (data != null) {
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			activity.imageView.setImageBitmap(bitmap);
		} else {
			activity.imageView.setImageResource(R.drawable.dropbox_contact);
		}
	}
}
