/*
 * Background writer started by ContactPhotoCache.writeDropboxAsync. Errors are only printed, and
 * no listener is told whether the write happened.
 */
package com.rm.multiphotoscontact;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes dropbox.jpg only into an existing folder. With append, a differing older file is kept
 * first as a timestamped copy.
 */
class DropboxWriteThread extends Thread {

    final ContactPhotoCache cache;
    final String folderName;
    final boolean append;
    final byte[] data;

    DropboxWriteThread(ContactPhotoCache cache, String folderName, boolean append, byte[] data) {
        this.cache = cache;
        this.folderName = folderName;
        this.append = append;
        this.data = data;
    }

    @Override
	public void run() {
		try {

			final File dir = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/MultiPhotosContact/" + folderName);
			if (dir.exists()) {

				if (append) {
					// The length of the new data decides whether backupDropbox copies the old
					// file. This must run before the write below, which truncates that file.
					cache.backupDropbox(folderName, data.length);
				}

				final File out = new File(
						Environment.getExternalStorageDirectory().toString()
								+ "/MultiPhotosContact/" + folderName
								+ "/dropbox.jpg");

				final FileOutputStream fos = new FileOutputStream(out);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
