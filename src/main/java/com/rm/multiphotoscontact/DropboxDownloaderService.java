/*
 * Downloads the Dropbox image for the contact named by the "phone" extra on the IntentService
 * worker thread and stores it in ContactPhotoCache. It reads the entry DropBoxActivity saved in
 * ContactSettings and fetches bytes with HttpDownloader, passing the stored sent index. It then
 * rewrites the entry with the new byte count and saves it. For contacts in ORDER_DESC mode it asks
 * MultiPhotosContactService to refresh through the "DROPBOX" extra. A partial wake lock keeps the
 * CPU running during the download and is released in finally.
 */
package com.rm.multiphotoscontact;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class DropboxDownloaderService extends IntentService {
	private static final String TAG = DropboxDownloaderService.class.getSimpleName();
	public DropboxDownloaderService() {
		super("DropboxDownloaderService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		String mobile = intent.getStringExtra("phone");
		int rawContactid = 0;
		WakeLock wl = null;
		// An intent without a phone extra is ignored. If the wake lock cannot be obtained, the
		// failure is swallowed and the download still runs.
		if (mobile != null) {					
			try {
				PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wl = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				wl.acquire();
			} catch (Exception e) {
			}
			try {
					ContactSettings cs = ContactSettings.getInstance(getApplicationContext());
					cs.init(getApplicationContext());
					// A missing field makes parseInt or equals throw, and the catch below then
					// skips the download and the entry update.
					rawContactid = Integer.parseInt(cs.getDropboxField(mobile,ContactSettings.KIND_NONE));
					String url = cs.getDropboxField(mobile,ContactSettings.KIND_OTHER);
					boolean wifiOnly = cs.getDropboxField(mobile,ContactSettings.KIND_PHOTO).equals("true");
					boolean append = cs.getDropboxField(mobile,ContactSettings.KIND_VIDEO).equals("true");
					int lastSentIndex = Integer.parseInt(cs.getDropboxField(mobile,ContactSettings.DROPBOX_SENT_INDEX));
					byte[] dropboxPicBytes = HttpDownloader.downloadBytes(url, lastSentIndex);
					
					if (dropboxPicBytes != null) {
						ContactPhotoCache.init(getApplicationContext());
						ContactPhotoCache.getInstance().writeDropboxAsync(dropboxPicBytes, mobile, cs.getDropboxField(mobile,ContactSettings.KIND_VIDEO).equals("true"));
						ContactSettings.getInstance(getApplicationContext()).putDropboxEntry(mobile, rawContactid,true,wifiOnly,append,url,dropboxPicBytes.length);
						ContactSettings.getInstance(getApplicationContext()).saveDropboxSettings();
						
						if (cs.getSettingMode(mobile) == ContactSettings.ORDER_DESC) {
							Intent i= new Intent(this, MultiPhotosContactService.class);
							i.putExtra("DROPBOX", mobile);
							startService(i);
						}
					} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wl != null) {
					try {
						wl.release();
					} catch (Exception e2) {

					}
				}
			}
		}
	}
}
