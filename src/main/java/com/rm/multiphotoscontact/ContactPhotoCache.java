/*
 * Keeps per-contact photo files on external storage under a MultiPhotosContact folder, with one
 * folder per phone number or raw contact id. Each folder holds timestamped .jpg files, a
 * dropbox.jpg and the contact's own photo in ori/ori.jpg. A static singleton made by init holds
 * the Context used for contacts queries, so init must run before getInstance returns non-null or
 * contacts can be read. The counts map is filled lazily by loadCounts and updated by loadPhotos.
 * Save, import and dropbox writes run on their own threads, which call back into this class and
 * report to a PhotoLoadListener from those threads.
 */
package com.rm.multiphotoscontact;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContactPhotoCache {

	private static final String TAG = ContactPhotoCache.class.getSimpleName();

	/**
	 * Maps a folder name to its number of entries or photos; names with no entry read as 0 through
	 * getCount.
	 */
	private HashMap<String, Integer> counts = new HashMap<String, Integer>();
	/**
	 * Replaced on every init, which also drops any counts gathered before.
	 */
	private static ContactPhotoCache instance;

	/**
	 * Public and static; cleared by release while the instance stays, so anything reaching the
	 * content resolver needs init again.
	 */
	public static Context context;
	/**
	 * Makes loadCounts list the base folder only once until reset clears it.
	 */
	private boolean scanned = false;

	private ContactPhotoCache() {

	}

	/**
	 * Creates the base folder and a .nomedia file inside it, which keeps the Android media scanner
	 * from indexing these photos. createNewFile throws IOException if the folder could not be
	 * made, and that error reaches the caller before the singleton is set.
	 */
	public static void init(final Context ctx) throws IOException {
		final File cache = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact");
		if (!cache.exists()) {
			cache.mkdirs();
		}

		final File nomedia = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact/.nomedia");
		if (!nomedia.exists()) {
			nomedia.createNewFile();
		}

		context = ctx;
		instance = new ContactPhotoCache();
	}

	public static void release() {
		context = null;
	}

	/**
	 * Returns 0 for unknown names, including folders loadCounts skipped because they held no
	 * files.
	 */
	public int getCount(final String phone) {
		if (counts == null || !counts.containsKey(phone)) {
			return 0;
		}
		return counts.get(phone);
	}

	public static ContactPhotoCache getInstance() {
		return instance;
	}

	/**
	 * Forces a rescan. Entries for folders still present are overwritten, but entries for removed
	 * folders stay in counts.
	 */
	public void reset(){
		scanned = false;
		loadCounts();
	}

	/**
	 * Only names starting with '+' are counted, as numbers in international form, so folders named
	 * by raw contact id are left out.
	 */
	public void loadCounts() {
		if (!scanned) {
			try {
				final File base = new File(
						Environment.getExternalStorageDirectory().toString()
								+ "/MultiPhotosContact");
				if (base.exists()) {
					// If list() returns null, the loop throws and the catch below ends the scan.
					for ( final String name: base.list()) {
						// its a index aka its a phone number
						if (name.startsWith("+")) {
							int count = countFiles(name);
							if (count > 0) {
								this.counts.put(name, count);
							}
						}
					}

				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				// Set even when the scan throws, so a failed scan is not retried until reset.
				scanned = true;
			}
		}
	}

	/**
	 * Returns at once; saving and every listener callback happen on the new PhotoSaveThread.
	 */
	public void savePhotoAsync(PhotoLoadListener listener, int contactId,
			int rawContactId, int mode, String phone) {
		PhotoSaveThread req = new PhotoSaveThread( this, listener, contactId, rawContactId, mode, phone);
		req.start();
	}

	/**
	 * Counts every entry in the folder, including dropbox.jpg and the ori subfolder itself, so the
	 * result can exceed the .jpg count loadPhotos stores. A missing folder or a listing error
	 * gives 0.
	 */
	public int countFiles(String phone) {
		try {
			final File src = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/MultiPhotosContact/" + phone);
			if (src.exists()) {
				return src.listFiles().length;
			}
		} catch (final Exception e) {
		}
		return 0;
	}

	/**
	 * Returns at once; the copy, the reload and the listener callbacks run on a PhotoImportThread.
	 */
	public void importFileAsync(final PhotoLoadListener listener,
			final File file, final String phone) {
		final PhotoImportThread t = new PhotoImportThread( this, phone, file, listener);
		t.start();
	}

	public void backupDropbox(String phone, int size) {
		final File src = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact/" + phone + "/dropbox.jpg");
		if (src.exists()) {
			try {
				// A copy is made only when the existing file's byte length differs from size, the
				// length of the data about to replace it; equal lengths count as the same photo.
				// For example, an existing 48000-byte file and 51000 bytes of new data give a copy
				// named by the current millisecond time.
				if (src.length() != size) {
					final File dst = new File( Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact/" + phone + "/" + System.currentTimeMillis() + ".jpg");
					ContactPhotoCache.copyFile(src, dst);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * forceCount becomes the thread's append flag, which decides whether the old dropbox.jpg is
	 * first backed up.
	 */
	public void writeDropboxAsync(final byte[] data, String phone,
			boolean forceCount) {
		final DropboxWriteThread t = new DropboxWriteThread( this, phone, forceCount, data);
		t.start();
	}

	public void deleteDropbox(String phone) {
		try {
			final File src = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/MultiPhotosContact/" + phone + "/dropbox.jpg");
			if (src.exists()) {
				src.delete();
			}
		}
		catch (final Exception e) {
		}
	}

	/**
	 * Builds the path only; the file may not exist.
	 */
	public File getDropboxFile(String phone) {
		return new File(Environment.getExternalStorageDirectory().toString()
				+ "/MultiPhotosContact/" + phone + "/dropbox.jpg");
	}

	public void deleteOriginal(String phone) {
		final File cache = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact/" + phone);
		// with more than 1 photo, the original is kept
		if (!cache.exists() || cache.listFiles().length <= 1) {
			// listFiles counts the ori folder as one entry. A folder holding only ori/ has length
			// 1, so its ori.jpg is deleted; ori/ plus one photo gives 2, so it is kept.
			try {
				final File src = new File(
						Environment.getExternalStorageDirectory()
								.toString()
								+ "/MultiPhotosContact/"
								+ phone
								+ "/ori/ori.jpg");
				src.delete();
			} catch (final Exception e) {
			}
		}

	}

	/**
	 * Returns the whole dropbox.jpg as bytes, or null when the folder or file is missing. A read
	 * error midway also gives null, never partial data, because res is set only after the loop
	 * completes.
	 */
	public byte[] readDropboxBytes(String phone) {
		byte[] res = null;
		try {
			final File base = new File( Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact/" + phone);
			if (base.exists()) {
				final File src = new File(
						Environment.getExternalStorageDirectory().toString()
								+ "/MultiPhotosContact/" + phone
								+ "/dropbox.jpg");
				if (src.exists()) {

					BufferedInputStream is = new BufferedInputStream(
							new FileInputStream(src));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					try {
						// Create a buffer for reading the file
						byte[] buf = new byte[16384];
						int len;

						// Start reading data blocks
						while ((len = is.read(buf, 0, buf.length)) != -1) {
							baos.write(buf, 0, len);
						}
						baos.flush();
						res = baos.toByteArray();

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
							}
						}
						if (baos != null) {
							try {
								baos.close();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return res;

	}

	/**
	 * Creates ori/ if needed and overwrites ori.jpg with a copy of src. Errors are only printed,
	 * so the caller gets no sign of failure.
	 */
	public void saveOriginal(final File src, final String phone) {
		try {
			final File base = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/MultiPhotosContact/" + phone + "/ori");
			if (!base.exists()) {
				base.mkdirs();
			}
			// backup file
			final File dst = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/MultiPhotosContact/" + phone + "/ori/ori.jpg");
			copyFile(src, dst);
		} catch (final Exception e) {
			e.printStackTrace();
		}

	}

	public File getOriginalFile(final String phone) {
		return new File(Environment.getExternalStorageDirectory().toString()
				+ "/MultiPhotosContact/" + phone + "/ori/ori.jpg");
	}

	/**
	 * Builds the list passed to the listener: ori.jpg first when present, then each .jpg directly
	 * in the folder from oldest to newest, with dropbox.jpg included like any other photo. counts
	 * is updated only when the folder has entries, and onLoaded is called only for a non-empty
	 * list. It runs on the caller's thread, which for the async methods is a worker thread.
	 */
	public void loadPhotos(final PhotoLoadListener listener, String phone) {
		final File base = new File(Environment.getExternalStorageDirectory()
				.toString() + "/MultiPhotosContact/" + phone);
		if (base.exists()) {
			final File[] files = base.listFiles();
			if (files != null && files.length != 0) {
				Arrays.sort(files, new CacheFileComparator(this));

				// load files
				final List<File> tmp = new ArrayList<File>();

				final File ori = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact/" + phone + "/ori/ori.jpg");
				if (ori.exists()) {
					tmp.add(ori);
				}

				if (files != null && files.length > 0) {
					for (final File file : files) {
						if (file.getAbsolutePath().endsWith(".jpg")
								&& !file.getAbsolutePath().equals(
										ori.getAbsolutePath())) {
							if (file.exists()) {
								tmp.add(file);
							}
						}
					}
				}

				// Counts only the listed photos, including ori.jpg, unlike countFiles, which
				// counts every raw entry.
				counts.put(phone, tmp.size());

				if (tmp.size() != 0) {
					File[] photos = new File[tmp.size()];
					tmp.toArray(photos);
					listener.onLoaded(photos);
				}
			}
		}
	}

	/**
	 * Makes sure the phone folder exists, then, when mode is above 0, makes sure ori/ori.jpg holds
	 * the contact's photo. Returns true if ori.jpg already existed or was just written; a fresh
	 * write also calls loadPhotos, which sends onLoaded from here. Returns false for mode <= 0,
	 * for a contact without a photo and on errors, and PhotoSaveThread turns that into
	 * onLoaded(null).
	 */
	final boolean savePhoto(final PhotoLoadListener listener, int contactId,
			int rawContactId, int mode, String phone) {

		boolean res = false;

		final File rawContactDir = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/MultiPhotosContact/" + rawContactId);
		final File phoneDir = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact/" + phone);

		try {
			// A folder named by raw contact id is renamed to the phone only when no phone folder
			// exists yet; otherwise both are left as they are.
			if (rawContactDir.exists()) {
				if (!phoneDir.exists()) {
					// rename to phone
					rawContactDir.renameTo(phoneDir);
				}
			}

			if (!phoneDir.exists()) {
				phoneDir.mkdirs();
			}

			// The folders are still made for mode <= 0, but ori is not touched and the result is
			// false.
			if (mode <= 0) {
				return res;
			}

		} catch (Exception e) {
			listener.onError(e.getMessage() == null ? "null" : e
					.getMessage());
			e.printStackTrace();
			return res;
		}

		final File oriDir = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/MultiPhotosContact/" + phone + "/ori");
		try {
			if (!oriDir.exists()) {
				oriDir.mkdirs();
			}
		} catch (Exception e) {
			listener.onError(e.getMessage() == null ? "null" : e
					.getMessage());
			return res;
		}

		final File ori = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/MultiPhotosContact/" + phone + "/ori/ori.jpg");

		boolean writeOri = true;

		// An existing original is never replaced by the contact's current photo.
		if (ori.exists()) {
			res = true;
		} else {

			try {
				final byte[] data = loadContactPhoto(contactId,
						rawContactId);
				if (data != null) {
					// save original updated
					OutputStream outputStream = null;
					ByteArrayOutputStream byteArrayOutputStream = null;

					try {
						final File outFile = new File(Environment
								.getExternalStorageDirectory()
								.toString()
								+ "/MultiPhotosContact/"
								+ phone
								+ "/ori/ori.jpg");

						outputStream = new FileOutputStream(outFile);

						byteArrayOutputStream = new ByteArrayOutputStream();
						byteArrayOutputStream.write(data);
						byteArrayOutputStream.writeTo(outputStream);

					} catch (IOException e) {
						// the write error is reported and the partial file removed, so the save
						// fails and a later one writes the original again
						e.printStackTrace();
						listener.onError("can't write file "
								+ ori.getAbsolutePath());
						writeOri = false;
						ori.delete();
					} finally {
						if (byteArrayOutputStream != null) {
							try {
								byteArrayOutputStream.close();
							} catch (Exception e) {
							}
						}

						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (Exception e) {
							}
						}

					}
				} else {
					// No photo bytes means nothing is written and the result is false.
					writeOri = false;
				}
				// Reloading only after a successful write keeps the listener from getting a list
				// for a failed save.
				if (writeOri) {
					loadPhotos(listener, phone);
				}
			} catch (Exception e) {
				listener.onError(e.getMessage() == null ? "null" : e
						.getMessage());
				e.printStackTrace();
				writeOri = false;
			}
			res = writeOri;
		}

		return res;
	}

	/**
	 * The contactId argument is overwritten when rawId has a photo row, so the id found from rawId
	 * takes priority.
	 */
	private byte[] loadContactPhoto(int contactId, int rawId) {
		byte[] res = null;
		InputStream is = null;

		{
			// get contact id
			final String select = ContactsContract.Data.RAW_CONTACT_ID
					+ " = " + rawId + " AND " + Data.MIMETYPE + "='"
					+ CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
			final Cursor cursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data.RAW_CONTACT_ID,
							ContactsContract.Data.CONTACT_ID }, select, null,
					null);
			if (cursor != null) {
				// With no photo row the given contactId is kept.
				if (cursor.moveToFirst()) {
					contactId = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				}
				cursor.close();
			}
		}
		final ByteArrayOutputStream os = new ByteArrayOutputStream();

		final Uri person = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		AssetFileDescriptor afd = null;
		// Tries the full-size display photo first. If opening it throws,
		// openContactPhotoInputStream gives the contact's thumbnail stream instead.
		Uri uri = Uri.withAppendedPath(person,
					Contacts.Photo.DISPLAY_PHOTO);
			try {
				afd = context.getContentResolver().openAssetFileDescriptor(
						uri, "r");
				is = new BufferedInputStream(afd.createInputStream());
			} catch (Exception e) {
				// fall back to the contact's photo stream
				try {
					final InputStream is2 = ContactsContract.Contacts
							.openContactPhotoInputStream(
									context.getContentResolver(),
									ContentUris.withAppendedId(
											ContactsContract.Contacts.CONTENT_URI,
											contactId));
					is = new BufferedInputStream(is2);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		try {
			// Reads in 64 KiB chunks. If no stream could be opened, the read throws and the catch
			// below leaves the result null.
			final int bufferSize = 64 * 1024;
			byte[] array = new byte[bufferSize];
			int count;
			while (true) {

				count = is.read(array);
				if (count < 0) {
					break;
				}
				os.write(array, 0, count);
			}

			if (afd != null) {
				afd.close();
			}
			is.close();
			os.close();
			// An empty stream gives null rather than an empty array, which savePhoto treats as no
			// photo.
			if (os.size() != 0) {
				res = os.toByteArray();
			}
		} catch (final Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
		return res;
	}

	/**
	 * Overwrites dst with what the content resolver reads from src (a gallery pick, a shared image).
	 */
	static void copyUri(Context ctx, Uri src, File dst) throws IOException {
		InputStream in = ctx.getContentResolver().openInputStream(src);
		OutputStream out = null;
		// Opening dst sits inside the try, so a failure there still closes the input stream.
		try {
			out = new FileOutputStream(dst);
			byte[] buf = new byte[16384];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Copies the whole source with one FileChannel.transferFrom from position 0; FileOutputStream
	 * truncates dst first, so no old bytes remain after the copy. createNewFile does not make
	 * parent folders, so a missing folder throws IOException to the caller.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (!dst.exists()) {
			dst.createNewFile();
		}
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}
		}
	}
}
