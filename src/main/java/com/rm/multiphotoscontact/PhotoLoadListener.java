/*
 * Receives photo results from the thread doing the work; onLoaded gets null when a save fails.
 */
package com.rm.multiphotoscontact;

import java.io.File;

public interface PhotoLoadListener {
	
	public void onError(String msg);
	
	public void onLoaded(final File[] photos);
}
