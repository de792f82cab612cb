// Stand-in for Google Play services' com.google.android.gms.drive.DriveId: names a file or folder of the local
// Drive (see Drive) by its path.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

	final File file;

	DriveId(File file) {
		this.file = file;
	}
}
