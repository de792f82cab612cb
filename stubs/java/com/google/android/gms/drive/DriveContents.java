// Stand-in for Google Play services' com.google.android.gms.drive.DriveContents: an open file of the local app
// folder (see Drive); written contents reach the file when committed.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DriveContents {

	private final ParcelFileDescriptor pfd;
	// where written contents are, and the file they replace on commit; both null when opened read-only
	private final File scratch;
	private final File target;

	DriveContents(ParcelFileDescriptor pfd, File scratch, File target) {
		this.pfd = pfd;
		this.scratch = scratch;
		this.target = target;
	}

	public ParcelFileDescriptor getParcelFileDescriptor() {
		return pfd;
	}

	// The change set would rename or retype the file; a null one keeps it as it is, the only use here.
	public PendingResult commit(GoogleApiClient client, MetadataChangeSet changeSet) {
		return new PendingResult(saveTo(target));
	}

	Status saveTo(File file) {
		if (scratch == null || file == null) {
			return Status.RESULT_INTERNAL_ERROR;
		}
		try {
			pfd.close();
			file.getParentFile().mkdirs();
			Files.move(scratch.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return Status.RESULT_SUCCESS;
		} catch (IOException e) {
			return Status.RESULT_INTERNAL_ERROR;
		}
	}
}
