// Stand-in for Google Play services' com.google.android.gms.drive.Metadata: one file found by a query.
package com.google.android.gms.drive;

public class Metadata {

	private final DriveId driveId;

	Metadata(DriveId driveId) {
		this.driveId = driveId;
	}

	public DriveId getDriveId() {
		return driveId;
	}
}
