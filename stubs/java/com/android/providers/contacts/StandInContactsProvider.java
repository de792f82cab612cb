// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks: a small SQLite store answering the queries, inserts, updates and photo streams the app makes.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One contact per raw contact (contact_id = raw contact id), all in the visible group. The
 * contact's display_name is its first structured-name row, its photo_id its super-primary (else
 * first) photo row; the data view joins both to every data row as the real provider's does.
 * Display photos are files named by contact id in the files dir; a photo row written with
 * bytes makes those bytes the display photo, and so does a write to the raw contact's
 * display_photo stream.
 */
public class StandInContactsProvider extends ContentProvider {
	static final String AUTHORITY = "com.android.contacts";
	static final String PHONE = "vnd.android.cursor.item/phone_v2";
	static final String NAME = "vnd.android.cursor.item/name";
	static final String PHOTO = "vnd.android.cursor.item/photo";

	private static final int RAW_CONTACTS = 1;
	private static final int RAW_DISPLAY_PHOTO = 2;
	private static final int DATA = 3;
	private static final int DATA_ID = 4;
	private static final int PHONES = 5;
	private static final int CONTACT_PHOTO = 6;
	private static final int CONTACT_DISPLAY_PHOTO = 7;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(AUTHORITY, "raw_contacts/#/display_photo", RAW_DISPLAY_PHOTO);
		MATCHER.addURI(AUTHORITY, "data", DATA);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
		MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(AUTHORITY, "contacts/#/display_photo", CONTACT_DISPLAY_PHOTO);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "standin_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
				StringBuilder columns = new StringBuilder();
				for (int i = 1; i <= 15; i++) {
					columns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
				}
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0"
						+ columns + ")");
				db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id,"
						+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + NAME
						+ "' ORDER BY _id LIMIT 1) AS display_name,"
						+ " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHOTO
						+ "' ORDER BY is_super_primary DESC, _id LIMIT 1) AS photo_id,"
						+ " 1 AS in_visible_group FROM raw_contacts r");
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, c._id AS contact_id, c.display_name AS display_name,"
						+ " c.photo_id AS photo_id, c.in_visible_group AS in_visible_group"
						+ " FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where;
		String[] args;
		switch (MATCHER.match(uri)) {
		case DATA:
			where = null;
			args = new String[0];
			break;
		case PHONES:
			where = "mimetype = ?";
			args = new String[] { PHONE };
			break;
		case DATA_ID:
			where = "_id = ?";
			args = new String[] { uri.getLastPathSegment() };
			break;
		case CONTACT_PHOTO:
			where = "_id = (SELECT photo_id FROM view_contacts WHERE _id = ?)";
			args = new String[] { uri.getPathSegments().get(1) };
			break;
		default:
			// Only data, data/phones, data/# and contacts/#/photo can be queried. Any other URI,
			// raw_contacts among them, throws here, while the real provider answers those queries.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (selection != null) {
			where = where == null ? selection : where + " AND (" + selection + ")";
			args = concat(args, selectionArgs);
		}
		Cursor cursor = helper.getReadableDatabase().query("view_data", projection, where, args, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Uri result;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			result = ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", "_id", values));
			break;
		case DATA:
			long id = db.insertOrThrow("data", null, values);
			storeDisplayPhotos("_id = ?", new String[] { String.valueOf(id) });
			result = ContentUris.withAppendedId(uri, id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only the data URI can be updated; the real provider also updates raw contacts and
		// contacts.
		if (MATCHER.match(uri) != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = helper.getWritableDatabase().update("data", values, selection, selectionArgs);
		if (values.containsKey("data15")) {
			storeDisplayPhotos(selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != DATA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// a deleted photo row takes its contact's display photo with it
		Cursor c = db.query("data", new String[] { "raw_contact_id" }, "mimetype = '" + PHOTO + "' AND (" + selection + ")",
				selectionArgs, null, null, null);
		while (c.moveToNext()) {
			displayPhoto(c.getString(0)).delete();
		}
		c.close();
		int count = db.delete("data", selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, unlike the real provider, which returns the MIME type of the
		// contact, raw contact or data row.
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file;
		switch (MATCHER.match(uri)) {
		case CONTACT_DISPLAY_PHOTO:
		case RAW_DISPLAY_PHOTO:
			// a raw contact's contact has the same id
			file = displayPhoto(uri.getPathSegments().get(1));
			break;
		default:
			throw new FileNotFoundException("No file at " + uri);
		}
		int fileMode = ParcelFileDescriptor.parseMode(mode);
		if (fileMode != ParcelFileDescriptor.MODE_READ_ONLY) {
			// what is written replaces the display photo
			file.getParentFile().mkdirs();
			file.delete();
			fileMode |= ParcelFileDescriptor.MODE_CREATE;
		}
		return ParcelFileDescriptor.open(file, fileMode);
	}

	private File displayPhoto(String contactId) {
		return new File(new File(getContext().getFilesDir(), "display_photos"), contactId + ".jpg");
	}

	/** Photo rows among those selected hand their bytes on as their contact's display photo. */
	private void storeDisplayPhotos(String selection, String[] selectionArgs) {
		String where = "mimetype = '" + PHOTO + "'" + (selection == null ? "" : " AND (" + selection + ")");
		Cursor c = helper.getReadableDatabase().query("data", new String[] { "raw_contact_id", "data15" },
				where, selectionArgs, null, null, null);
		try {
			while (c.moveToNext()) {
				// The written bytes go into the file unchanged, while the real provider rescales a
				// photo into thumbnail and display sizes.
				File file = displayPhoto(c.getString(0));
				if (c.isNull(1)) {
					file.delete();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(c.getBlob(1));
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
	}

	private static String[] concat(String[] first, String[] second) {
		if (second == null) {
			return first;
		}
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}
}
