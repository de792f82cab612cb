/*
 * Copies a chosen file into a phone folder as <current millis>.jpg, then reloads the folder
 * through loadPhotos, so onLoaded lists the new photo last as the newest. importFileAsync starts
 * it on its own thread.
 */
package com.rm.multiphotoscontact;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

class PhotoImportThread extends Thread {
    final ContactPhotoCache cache;
    final String folderName;
    final File sourceFile;
    final PhotoLoadListener listener;

    PhotoImportThread(ContactPhotoCache cache, String folderName, File sourceFile, PhotoLoadListener listener) {
        this.cache = cache;
        this.folderName = folderName;
        this.sourceFile = sourceFile;
        this.listener = listener;
    }

    @Override
	public void run() {
		try {
			final File dir = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/MultiPhotosContact/" + folderName);
			// If the folder does not exist, nothing is copied and the listener is not called.
			if (dir.exists()) {
				final String name = String.valueOf(System
						.currentTimeMillis());
				final File dst = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/MultiPhotosContact/" + folderName
						+ "/" + name + ".jpg");
				ContactPhotoCache.copyFile(sourceFile, dst);
				cache.loadPhotos(listener, folderName);
			}
		} catch (final IOException e) {
			// Copy failures reach the listener only as this fixed message.
			listener.onError("Writing file failed");
			e.printStackTrace();
		}
	}
}
