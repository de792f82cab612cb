/*
 * Callback for integer progress; ZipHelper passes the share of top-level entries done, out of 100.
 */
package com.rm.multiphotoscontact.inventory;

public interface ProgressListener {

	public void onProgress(int progress);
}
