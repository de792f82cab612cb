// Stand-in for Google Play services' com.google.android.gms.drive.Drive. The Drive service is gone, so this is a
// working local replacement: the app folder is the folder drive-appfolder in the app's files folder, holding one
// file per title; files are found by title, created, opened, written, committed and read back for real, and every
// result reaches its callback on the main thread.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {

	public static final Api API = new Api();
	public static final Scope SCOPE_APPFOLDER = new Scope("drive.appdata");
	public static final DriveApi DriveApi = new DriveApi();

	private Drive() {
	}
}
