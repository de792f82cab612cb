// Stand-in for Google Play services' com.google.android.gms.drive.DriveApi over the local app folder (see Drive).
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveApi {

	public static class DriveContentsResult implements Result {
		private final Status status;
		private final DriveContents contents;

		DriveContentsResult(Status status, DriveContents contents) {
			this.status = status;
			this.contents = contents;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public DriveContents getDriveContents() {
			return contents;
		}
	}

	public static class MetadataBufferResult implements Result {
		private final Status status;
		private final MetadataBuffer buffer;

		MetadataBufferResult(Status status, MetadataBuffer buffer) {
			this.status = status;
			this.buffer = buffer;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public MetadataBuffer getMetadataBuffer() {
			return buffer;
		}
	}

	DriveApi() {
	}

	public DriveFolder getAppFolder(GoogleApiClient client) {
		// The folder is made only by the first save, so until then queries find no files, as if
		// the real app folder were empty.
		return new DriveFolder(new File(client.getContext().getFilesDir(), "drive-appfolder"));
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(id.file);
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(id.file);
	}

	// New, empty contents to write and then hand to DriveFolder.createFile.
	public PendingResult newDriveContents(GoogleApiClient client) {
		return new PendingResult(openContents(client, null, DriveFile.MODE_WRITE_ONLY));
	}

	// Read-only contents read the file itself; write-only contents are written to a scratch file that commit
	// puts in place of the file (target), so the file changes only when committed.
	static DriveContentsResult openContents(GoogleApiClient client, File target, int mode) {
		try {
			if (mode == DriveFile.MODE_READ_ONLY) {
				return new DriveContentsResult(Status.RESULT_SUCCESS,
						new DriveContents(ParcelFileDescriptor.open(target, mode), null, null));
			}
			final File scratch = File.createTempFile("drive", null, client.getContext().getCacheDir());
			return new DriveContentsResult(Status.RESULT_SUCCESS, new DriveContents(
					ParcelFileDescriptor.open(scratch, mode | ParcelFileDescriptor.MODE_TRUNCATE), scratch, target));
		} catch (IOException e) {
			return new DriveContentsResult(Status.RESULT_INTERNAL_ERROR, null);
		}
	}
}
