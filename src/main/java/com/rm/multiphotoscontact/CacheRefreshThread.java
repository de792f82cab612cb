/*
 * Runs the photo cache's loadPhotos for the activity's mobile number on its own thread once
 * start() is called.
 */
package com.rm.multiphotoscontact;

class CacheRefreshThread extends Thread {
	final ContactAction activity;
	CacheRefreshThread(ContactAction activity) {
		super();
		this.activity=activity;
	}
	@Override
	public void run() {
		ContactPhotoCache.getInstance().loadPhotos(activity, activity.mobile);
	}
	
}
