/*
 * Serves a single file, temp_mpc_photo.jpg in the app's internal files directory, through a
 * content URI. onCreate makes sure the file exists, openFile hands out a read-write descriptor,
 * and getType picks a MIME type by suffix. The query, insert, update and delete operations change
 * nothing.
 */
package com.rm.multiphotoscontact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.rm.multiphotoscontact.crop/");
	private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		MIME_TYPES .put(".jpg", "image/jpeg");
		MIME_TYPES .put(".jpeg", "image/jpeg");
	}

	@Override
	public boolean onCreate() {
		boolean ret = true;
		try {
			File f = new File(getContext().getFilesDir(), "temp_mpc_photo.jpg");
			if (!f.exists()) {
				f.createNewFile();
				getContext().getContentResolver().notifyChange(CONTENT_URI, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Returning false reports a failed start when the file could not be created.
			ret = false;
		}
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		String path = uri.toString();
		String type = null;
		// The match is on the end of the whole URI string: ".../x.jpg" and ".../x.jpeg" give
		// image/jpeg, and any other suffix gives null.
		for (String e : MIME_TYPES.keySet()) {
			if (path.endsWith(e)) {
				type = MIME_TYPES.get(e);
				break;
			}
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File f;
		// The URI path and the requested mode are ignored, so every URI opens this same file
		// read-write.
		f = new File(getContext().getFilesDir(), "temp_mpc_photo.jpg");
		if (!f.exists()) {
			throw new FileNotFoundException(uri.getPath());
		}
		return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
