// Stand-in for Google Play services' com.google.android.gms.drive.DriveFolder: a folder of the local Drive (see
// Drive), one file per title.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;

public class DriveFolder {

	public static class DriveFileResult implements Result {
		private final Status status;
		private final DriveFile file;

		DriveFileResult(Status status, DriveFile file) {
			this.status = status;
			this.file = file;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public DriveFile getDriveFile() {
			return file;
		}
	}

	private final File folder;

	DriveFolder(File folder) {
		this.folder = folder;
	}

	public DriveId getDriveId() {
		return new DriveId(folder);
	}

	public PendingResult queryChildren(GoogleApiClient client, Query query) {
		final MetadataBuffer buffer = new MetadataBuffer();
		final File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (query.matches(child.getName())) {
					buffer.add(new Metadata(new DriveId(child)));
				}
			}
		}
		return new PendingResult(new DriveApi.MetadataBufferResult(Status.RESULT_SUCCESS, buffer));
	}

	// The file takes the change set's title, replacing a file of that title, and holds the contents given.
	public PendingResult createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
		// The real Drive lets titles repeat, but here a file with an existing title overwrites
		// that file.
		final File file = new File(folder, changeSet.title);
		final Status status = contents.saveTo(file);
		return new PendingResult(new DriveFileResult(status, status.isSuccess() ? new DriveFile(file) : null));
	}
}
