package com.rm.multiphotoscontact;

/**
 * Reports failure to the listener as onLoaded(null), so listeners must accept a null array.
 */
class PhotoSaveThread extends Thread {
    final ContactPhotoCache cache;
    final PhotoLoadListener listener;
    final int contactId;
    final int rawContactId;
    final int count;
    final String folderName;

    PhotoSaveThread(ContactPhotoCache cache, PhotoLoadListener listener, int contactId, int rawContactId, int count, String folderName) {
        this.cache = cache;
        this.listener = listener;
        this.contactId = contactId;
        this.rawContactId = rawContactId;
        this.count = count;
        this.folderName = folderName;
        
    }
    
    @Override
	public void run() {
		if(!cache.savePhoto(listener, contactId, rawContactId, count, folderName)){
			listener.onLoaded(null);		
	}
	}
}
