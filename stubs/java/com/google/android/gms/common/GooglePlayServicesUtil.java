// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the dialog that tells
// the user a Play services error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	// requestCode would start Play services' repair screen, which does not exist here: the dialog only tells.
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
