package com.rm.multiphotoscontact;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

/**
 * Refreshes one contact's Dropbox image, named by the "phone" extra, on the IntentService worker
 * thread. Without that extra nothing happens.
 */
public class DropboxDownloaderService extends IntentService {
	private static final String TAG = DropboxDownloaderService.class.getSimpleName();
	public DropboxDownloaderService() {
		super("DropboxDownloaderService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		String phone = intent.getStringExtra("phone");
		int rawContactId = 0;
		WakeLock wakeLock = null;
		if (phone != null) {					
			// A partial wake lock keeps the CPU running through the download. If acquiring it
			// fails, the download still goes ahead.
			try {
				PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				wakeLock.acquire();
			} catch (Exception e) {
			}
			try {
					ContactSettings settings = ContactSettings.getInstance(getApplicationContext());
					settings.init(getApplicationContext());
					// A missing or non-numeric field throws here. The catch then abandons this
					// run, and the finally still releases the lock.
					rawContactId = Integer.parseInt(settings.getDropboxField(phone,ContactSettings.KIND_NONE));
					String url = settings.getDropboxField(phone,ContactSettings.KIND_OTHER);
					boolean wifiOnly = settings.getDropboxField(phone,ContactSettings.KIND_PHOTO).equals("true");
					boolean append = settings.getDropboxField(phone,ContactSettings.KIND_VIDEO).equals("true");
					int lastSentIndex = Integer.parseInt(settings.getDropboxField(phone,ContactSettings.DROPBOX_SENT_INDEX));
					byte[] dropboxPicBytes = HttpDownloader.downloadBytes(url, lastSentIndex);
					
					// A null download leaves the stored entry unchanged.
					if (dropboxPicBytes != null) {
						ContactPhotoCache.init(getApplicationContext());
						ContactPhotoCache.getInstance().writeDropboxAsync(dropboxPicBytes, phone, settings.getDropboxField(phone,ContactSettings.KIND_VIDEO).equals("true"));
						// The entry is rewritten as valid, recording the new byte length.
						ContactSettings.getInstance(getApplicationContext()).putDropboxEntry(phone, rawContactId,true,wifiOnly,append,url,dropboxPicBytes.length);
						ContactSettings.getInstance(getApplicationContext()).saveDropboxSettings();
						
						// Only ORDER_DESC contacts get the main service notified.
						if (settings.getSettingMode(phone) == ContactSettings.ORDER_DESC) {
							Intent dropboxIntent= new Intent(this, MultiPhotosContactService.class);
							dropboxIntent.putExtra("DROPBOX", phone);
							startService(dropboxIntent);
						}
					} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wakeLock != null) {
					try {
						wakeLock.release();
					} catch (Exception e2) {

					}
				}
			}
		}
	}
}
