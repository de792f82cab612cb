// Stand-in for Google Play services' com.google.android.gms.drive.DriveFile: a file of the local app folder (see
// Drive). Its modes are ParcelFileDescriptor's, as in the real API.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;

public class DriveFile {

	public static final int MODE_READ_ONLY = ParcelFileDescriptor.MODE_READ_ONLY;
	public static final int MODE_WRITE_ONLY = ParcelFileDescriptor.MODE_WRITE_ONLY;

	public interface DownloadProgressListener {
		void onProgress(long bytesDownloaded, long bytesExpected);
	}

	final File file;

	DriveFile(File file) {
		this.file = file;
	}

	// The file is already on the device, so nothing is downloaded and the listener gets no progress.
	public PendingResult open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
		return new PendingResult(DriveApi.openContents(client, file, mode));
	}
}
