/*
 * Runs ContactPhotoCache.savePhoto off the calling thread and turns a false result into
 * onLoaded(null), so the listener hears back even when no photo was saved.
 */
package com.rm.multiphotoscontact;

class PhotoSaveThread extends Thread {
    final ContactPhotoCache cache;
    final PhotoLoadListener listener;
    final int contactId;
    final int rawContactId;
    final int mode;
    final String folderName;

    PhotoSaveThread(ContactPhotoCache cache, PhotoLoadListener listener, int contactId, int rawContactId, int mode, String folderName) {
        this.cache = cache;
        this.listener = listener;
        this.contactId = contactId;
        this.rawContactId = rawContactId;
        this.mode = mode;
        this.folderName = folderName;
        
    }
    
    @Override
	public void run() {
		// A true result sends nothing here, because savePhoto either already called onLoaded
		// through loadPhotos or found an existing original.
		if(!cache.savePhoto(listener, contactId, rawContactId, mode, folderName)){
			listener.onLoaded(null);		
	}
	}
}
