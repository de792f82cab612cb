/*
 * A sticky background service that rotates contact photos from per-key image folders on external
 * storage, and keeps its alarms, call-state listener and wake lock in step with the stored
 * settings. Every start, whether from onCreate, onStart or onStartCommand, goes through
 * handleIntent. It holds a partial wake lock, loads the ContactSettings singleton and its aliases,
 * acts on whichever extras the intent carries, then reconciles the listener and six repeating
 * alarms before releasing the lock. Timed and PHOTOCHG_ extras end in savePhotoToContact, which
 * picks an image by the key's mode, writes it to the raw contact and stores its name as the label
 * read back next time, while Dropbox alarms hand each entry to DropboxDownloaderService. The
 * service stops itself when a stop was requested or no setting is ticked; otherwise onDestroy and
 * onTaskRemoved schedule restarts.
 */
package com.rm.multiphotoscontact;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import com.rm.multiphotoscontact.inventory.NetworkChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class MultiPhotosContactService extends Service {
	/**
	 * Settings singleton, assigned at the start of every handleIntent; savePhotoToContact relies
	 * on it having been set there.
	 */
	ContactSettings store;
	/**
	 * True while the call-state listener has been started by handleIntent; onTaskRemoved only
	 * schedules a restart when it is set.
	 */
	private boolean listening;
	/**
	 * Set once startPhoneListener runs and cleared by stopPhoneListener; the null check keeps
	 * repeated starts from creating a second listener.
	 */
	private PhoneStateListener phoneListener;
	/**
	 * Once true, handleIntent calls stopSelf and onDestroy skips its restart alarm. It is set by
	 * an installService extra of false or when no setting is ticked, and nothing in this class
	 * sets it back to false.
	 */
	private boolean stopRequested;
	String lastPhone=null;
	
	private static final String wakeLockTag = MultiPhotosContactService.class.getSimpleName();
	/**
	 * releaseWakeLock resets this to null on every path, even when release throws, so the next
	 * handleIntent creates a fresh lock.
	 */
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate(){
		super.onCreate();

		// The intent carries only an ONCREATE extra, which no branch of handleIntent checks, so
		// this first pass just loads settings, reconciles the listener and alarms, and may stop
		// the service.
		Intent intent = new Intent(this, MultiPhotosContactService.class);
		intent.putExtra("ONCREATE", "ONCREATE");
		onStart(intent, 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * If the telephony service is unavailable, the listener object is kept but never registered.
	 */
	private void startPhoneListener() {
		if(phoneListener == null){
			phoneListener = new CallStateListener(this);
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
			if(telephonyManager != null) telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	/**
	 * Listening with LISTEN_NONE unregisters the listener; dropping the reference lets a later
	 * start register a new one.
	 */
	private void stopPhoneListener() {
		if(phoneListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener=null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId){
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// may deliver a null intent, which handleIntent ignores, while the onCreate pass still
		// runs.
		return START_STICKY;
	}
	
	/**
	 * A partial wake lock keeps the CPU on while handleIntent works; it is created only when none
	 * is present, and any failure is swallowed so the work goes on without it.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			try{
				PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
				if (!wakeLock.isHeld())
					wakeLock.acquire();
			}catch(Exception e) {
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null) {
			try {
				wakeLock.release();
				wakeLock = null;
			} catch (Exception e) {
				e.printStackTrace();
				wakeLock = null;
			} finally {
				wakeLock = null;
			}
		}
	}
	
	/**
	 * The wake lock is taken only after the null check, so a null intent leaves nothing to
	 * release; every later return must release it, as the two early returns below do. The extra
	 * checks are independent, so one intent may trigger several of them in order.
	 */
	public void handleIntent(Intent intent){
		if(intent==null) return;

		acquireWakeLock();

		// The singleton and its aliases are loaded before any extra is read, since every branch
		// below looks keys up through it.
		store = ContactSettings.getInstance(getApplicationContext());
		store.loadAliases();
		
		if(intent.getExtras() != null)
			if(intent.getExtras().containsKey("installService")) {
				// getBooleanExtra falls back to true when the value is not a boolean, so only an
				// explicit false disables the service.
				boolean enableService = intent.getBooleanExtra("installService", true);
				setAlarmsEnabled(enableService);
				if(!enableService)
					stopRequested = true;
				store.init(getApplicationContext());
			}
		if(intent.getExtras() != null)
			if(intent.getExtras().containsKey("PHOTOCHGDAY")) {
				// Each stored key whose source is SOURCE_FIRST gets a new photo; the raw contact
				// id is looked up per key with the stored country code, and an id of 0 makes
				// savePhotoToContact do nothing.
				ArrayList<String> photos = store.getSettingKeysWithValue(ContactSettings.SOURCE_FIRST);
				if(photos != null)
					for(String phone : photos)
						savePhotoToContact(phone, store.findRawContactIdByPhone(getApplicationContext(), phone, store.getCountryCode()), store.getSettingMode(phone), store.getSettingLabel(phone));
			}
		if(intent.getExtras() != null)
			if(intent.getExtras().containsKey("PHOTOCHGTWICEDAY")) {
				// Same as the day case, for keys set to SOURCE_SECOND, which the half-day alarm
				// triggers.
				ArrayList<String> photos = store.getSettingKeysWithValue(ContactSettings.SOURCE_SECOND);
				if(photos != null)
					for(String phone : photos)
						savePhotoToContact(phone, store.findRawContactIdByPhone(getApplicationContext(), phone, store.getCountryCode()), store.getSettingMode(phone), store.getSettingLabel(phone));
			}
		if(intent.getExtras() != null)
			if(intent.getExtras().containsKey("PHOTOCHGWEEK")) {
				// Same again for SOURCE_THIRD, which the weekly alarm triggers.
				ArrayList<String> photos = store.getSettingKeysWithValue(ContactSettings.SOURCE_THIRD);
				if(photos != null)
					for(String phone : photos)
						savePhotoToContact(phone, store.findRawContactIdByPhone(getApplicationContext(), phone, store.getCountryCode()), store.getSettingMode(phone), store.getSettingLabel(phone));
			}
		if(intent.getExtras() != null)
			if(intent.getExtras().containsKey("DB_DAY") ||
			   intent.getExtras().containsKey("DB_TDAY") ||
			   intent.getExtras().containsKey("DB_WEEK")) {
				// Any of the three Dropbox alarms leads here, and the loop covers every Dropbox
				// entry, whichever alarm fired.
				ArrayList<String> photos = store.getDropboxKeys();
				if(photos != null)
					for(String phone : photos) {
						try {
							// If an entry is Wi-Fi only and Wi-Fi is not connected, a one-shot DB_DAY
							// retry is set for one hour (INTERVAL_HOUR) from now. The
							// method then returns at once, so the remaining entries, the extras
							// and the alarm reconciliation below are not processed on this call.
							if(store.getDropboxField(phone, ContactSettings.KIND_PHOTO).equals("true") && ! NetworkChecker.isWifiConnected(getApplicationContext())) {
								// This intent has the same component, action and request code 3 as
								// the daily DB_DAY alarm built below, so the system matches them
								// as one PendingIntent.
								Intent retryIntent = new Intent(this, MultiPhotosContactService.class);
								retryIntent.putExtra("DB_DAY", "DB_DAY");
								retryIntent.setAction("DB_DAY");
								PendingIntent retryPendingIntent = PendingIntent.getService(getApplicationContext(), 3, retryIntent, PendingIntent.FLAG_ONE_SHOT);
								if(retryPendingIntent != null) {
									AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
									alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, retryPendingIntent); 								
								}
								releaseWakeLock();
								return;
							}
							// Each entry goes to DropboxDownloaderService with its key in the
							// phone extra; the download runs there, not in this call.
							Intent downloadIntent = new Intent(this, DropboxDownloaderService.class);
							downloadIntent.putExtra("phone", phone);
							startService(downloadIntent);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
			}
		if(intent.getExtras() != null)
			if(intent.getExtras().containsKey("DROPBOX")) {
				// A DROPBOX extra names one key to refresh at once; a null value ends the request
				// before the listener and alarm reconciliation.
				String phone=intent.getExtras().getString("DROPBOX");
				if(phone==null) {
					releaseWakeLock();
					return;
				}
				savePhotoToContact(phone, store.findRawContactIdByPhone(getApplicationContext(), phone, store.getCountryCode()), store.getSettingMode(phone), store.getSettingLabel(phone));
			}
		if(intent.getExtras() != null)
			// pour chaque numéro reçu, retrouver le contact par son alias et changer son image
			for (String key : intent.getExtras().keySet()) {
				// The underscore keeps the PHOTOCHGDAY, PHOTOCHGTWICEDAY and PHOTOCHGWEEK keys out
				// of this loop; each PHOTOCHG_ extra holds a number as received.
				if(key.startsWith("PHOTOCHG_")) {
				    try {
				    	String strphone=intent.getStringExtra(key);
				    	// The received number is mapped to its stored key through the aliases.
				    	// Unknown numbers, and contacts whose after-call box is not ticked, are skipped.
				    	String phone=store.getAlias(strphone);
				    	if(phone!=null) {
				    		if(store.isSettingChecked(phone))
				    			savePhotoToContact(phone, store.findRawContactIdByPhone(getApplicationContext(), phone, store.getCountryCode()), store.getSettingMode(phone), store.getSettingLabel(phone));
				    	}
				    	intent.removeExtra(key);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		store.init(getApplicationContext());

		// The listener runs only while at least one setting is ticked; listening records that
		// choice for onTaskRemoved.
		if(store.hasCheckedSetting()) {
			listening=true;
			startPhoneListener();
		}else {
			listening=false;
			stopPhoneListener();
		}

		// ALARM DAY
		Intent dayAlarmIntent = new Intent(this, MultiPhotosContactService.class);
		dayAlarmIntent.putExtra("PHOTOCHGDAY", "PHOTOCHGDAY");
		dayAlarmIntent.setAction("PHOTOCHGDAY");
		// FLAG_NO_CREATE returns null instead of creating a PendingIntent, which makes this an
		// existence test. All six alarms share request code 3 and the same component, so only the
		// action set above tells them apart; extras are ignored in that match.
		boolean alarmRunning=(PendingIntent.getService(getApplicationContext(), 3, dayAlarmIntent, PendingIntent.FLAG_NO_CREATE)!=null);		

		// The alarm is scheduled only when none exists yet, so a repeated intent does not push the
		// next run back. The first run fires one minute later and then
		// repeats daily. The alarm is cancelled once no setting uses this source.
		if(store.hasSettingWithValue(ContactSettings.SOURCE_FIRST) && !alarmRunning) {				
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dayAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The first run comes 60,000 ms from now, then every 86,400,000 ms.
				// ELAPSED_REALTIME does not wake a sleeping device, so a run may wait until it
				// wakes.
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS, AlarmManager.INTERVAL_DAY, pendingIntent); 
			}
		}else if(!store.hasSettingWithValue(ContactSettings.SOURCE_FIRST) && alarmRunning) {
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dayAlarmIntent, PendingIntent.FLAG_NO_CREATE);
			if(pendingIntent != null) {
				AlarmManager am=(AlarmManager)getSystemService(Service.ALARM_SERVICE);
				am.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}
		
		// ALARM TWICE DAY
		Intent twiceDayAlarmIntent = new Intent(getApplicationContext(), MultiPhotosContactService.class);
		twiceDayAlarmIntent.putExtra("PHOTOCHGTWICEDAY", "PHOTOCHGTWICEDAY");
		twiceDayAlarmIntent.setAction("PHOTOCHGTWICEDAY");
		alarmRunning=(PendingIntent.getService(getApplicationContext(), 3, twiceDayAlarmIntent, PendingIntent.FLAG_NO_CREATE)!=null);
		
		// Same pattern as the daily block, with a period of 43,200,000 ms.
		if(store.hasSettingWithValue(ContactSettings.SOURCE_SECOND) && !alarmRunning) {				
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, twiceDayAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS, AlarmManager.INTERVAL_HALF_DAY, pendingIntent); 
			}
		}else if(!store.hasSettingWithValue(ContactSettings.SOURCE_SECOND) && alarmRunning) {
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, twiceDayAlarmIntent, PendingIntent.FLAG_NO_CREATE);
			if(pendingIntent != null) {
				AlarmManager am=(AlarmManager)getSystemService(Service.ALARM_SERVICE);
				am.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}	
		
		// ALARM WEEK
		Intent weekAlarmIntent = new Intent(this, MultiPhotosContactService.class);
		weekAlarmIntent.putExtra("PHOTOCHGWEEK", "PHOTOCHGWEEK");
		weekAlarmIntent.setAction("PHOTOCHGWEEK");
		alarmRunning=(PendingIntent.getService(getApplicationContext(), 3, weekAlarmIntent, PendingIntent.FLAG_NO_CREATE)!=null);		

		// The weekly period is INTERVAL_DAY*7, that is 604,800,000 ms.
		if(store.hasSettingWithValue(ContactSettings.SOURCE_THIRD) && !alarmRunning) {				
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, weekAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS, AlarmManager.INTERVAL_DAY*7, pendingIntent); 
			}
		}else if(!store.hasSettingWithValue(ContactSettings.SOURCE_THIRD) && alarmRunning) {
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, weekAlarmIntent, PendingIntent.FLAG_NO_CREATE);
			if(pendingIntent != null) {
				AlarmManager am=(AlarmManager)getSystemService(Service.ALARM_SERVICE);
				am.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}
		
		// ALARM DB DAY
		Intent dropboxDayAlarmIntent = new Intent(this, MultiPhotosContactService.class);
		dropboxDayAlarmIntent.putExtra("DB_DAY", "DB_DAY");
		dropboxDayAlarmIntent.setAction("DB_DAY");
		alarmRunning=(PendingIntent.getService(getApplicationContext(), 3, dropboxDayAlarmIntent, PendingIntent.FLAG_NO_CREATE)!=null);		

		// Dropbox alarms need at least one Dropbox entry and one entry with the matching source;
		// if either is missing, an existing alarm is cancelled. A pending one-hour Wi-Fi retry
		// with action DB_DAY also counts as running here.
		if(store.hasDropboxEntries() && store.hasDropboxEntryWithValue(ContactSettings.SOURCE_FIRST) && !alarmRunning) {				
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dropboxDayAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS, AlarmManager.INTERVAL_DAY, pendingIntent); 
			}
		}else if((!store.hasDropboxEntries() || !store.hasDropboxEntryWithValue(ContactSettings.SOURCE_FIRST)) && alarmRunning) {
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dropboxDayAlarmIntent, PendingIntent.FLAG_NO_CREATE);
			if(pendingIntent != null) {
				AlarmManager am=(AlarmManager)getSystemService(Service.ALARM_SERVICE);
				am.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}
		
		// ALARM DB TWICE DAY
		Intent dropboxTwiceDayAlarmIntent = new Intent(this, MultiPhotosContactService.class);
		dropboxTwiceDayAlarmIntent.putExtra("DB_TDAY", "DB_TDAY");
		dropboxTwiceDayAlarmIntent.setAction("DB_TDAY");
		alarmRunning=(PendingIntent.getService(getApplicationContext(), 3, dropboxTwiceDayAlarmIntent, PendingIntent.FLAG_NO_CREATE)!=null);		

		// Same as the Dropbox day block, with the half-day period.
		if(store.hasDropboxEntries() && store.hasDropboxEntryWithValue(ContactSettings.SOURCE_SECOND) && !alarmRunning) {				
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dropboxTwiceDayAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS, AlarmManager.INTERVAL_HALF_DAY, pendingIntent); 
			}
		}else if((!store.hasDropboxEntries() || !store.hasDropboxEntryWithValue(ContactSettings.SOURCE_SECOND)) && alarmRunning) {
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dropboxTwiceDayAlarmIntent, PendingIntent.FLAG_NO_CREATE);
			if(pendingIntent != null) {
				AlarmManager am=(AlarmManager)getSystemService(Service.ALARM_SERVICE);
				am.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}

		// ALARM DB WEEK
		Intent dropboxWeekAlarmIntent = new Intent(this, MultiPhotosContactService.class);
		dropboxWeekAlarmIntent.putExtra("DB_WEEK", "DB_WEEK");
		dropboxWeekAlarmIntent.setAction("DB_WEEK");
		alarmRunning=(PendingIntent.getService(getApplicationContext(), 3, dropboxWeekAlarmIntent, PendingIntent.FLAG_NO_CREATE)!=null);		

		// Same as the Dropbox day block, with the weekly period.
		if(store.hasDropboxEntries() && store.hasDropboxEntryWithValue(ContactSettings.SOURCE_THIRD) && !alarmRunning) {				
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dropboxWeekAlarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + DateUtils.MINUTE_IN_MILLIS, AlarmManager.INTERVAL_DAY*7, pendingIntent); 
			}
		}else if((!store.hasDropboxEntries() || !store.hasDropboxEntryWithValue(ContactSettings.SOURCE_THIRD)) && alarmRunning) {
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 3, dropboxWeekAlarmIntent, PendingIntent.FLAG_NO_CREATE);
			if(pendingIntent != null) {
				AlarmManager am=(AlarmManager)getSystemService(Service.ALARM_SERVICE);
				am.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}
		
		// The lock is released before stopSelf, so the service never stops while holding it.
		releaseWakeLock();
		
		// With no ticked setting the stop is marked as requested, so onDestroy schedules no
		// restart.
		if(stopRequested || !store.hasCheckedSetting()) {
			stopRequested=true;
			stopSelf();
		}
	}

	/**
	 * contactId is a raw contact id, and 0 means none was found, so nothing happens. mode selects
	 * the image; lastPhoto is the stored label naming the image used last time.
	 */
	private void savePhotoToContact(String phone, int contactId, int mode, String lastPhoto){
		if(contactId!=0) {
			InputStream in = null;
			AssetFileDescriptor fd = null;
			OutputStream os=null;
			try {
				int currentPhoto=-1;				
				// on parcourt les photos du dossier correspondant à phone
				File dirPhoto=new File(Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact/"+phone);
				if(!dirPhoto.exists()) return;
				
				ArrayList<File> findFile=new ArrayList<File>();
				// ori/ori.jpg, when present, is always the first candidate, so index 0 means that
				// image.
				File oriFile=new File(Environment.getExternalStorageDirectory().toString() + "/MultiPhotosContact/"+phone+"/ori/ori.jpg");
				if(oriFile.exists()) 
					findFile.add(oriFile);
				File[]files=dirPhoto.listFiles();
				// The sort with ServiceFileComparator fixes the candidate order that the
				// index-based modes below depend on.
				Arrays.sort(files, new ServiceFileComparator(this));
				int i=0;
				for(File file : files) {
					if(file.getAbsolutePath().endsWith(".jpg"))
						 if(mode!=ContactSettings.ORDER_ASC || (mode==ContactSettings.ORDER_ASC && !file.getName().equals(lastPhoto))) {
							 if(!file.getAbsolutePath().equals(oriFile.getAbsolutePath()))
								 findFile.add(file);
						 }
				}

				// ORDER_DESC picks the first dropbox.jpg. With [ori, a, dropbox] the index is 2.
				// If there is no dropbox.jpg, dropboxIndex equals the size and wraps to 0.
				if(mode==ContactSettings.ORDER_DESC) {
					int dropboxIndex=0;
					for(i=0;i<findFile.size();i++) {
						if(!findFile.get(i).getPath().endsWith("dropbox.jpg"))
							dropboxIndex++;
						else
							break;
					}
					currentPhoto=dropboxIndex;
					if(currentPhoto>findFile.size()-1) currentPhoto=0;
				}else if(findFile.size()==1) {
					// une seule photo : rien à changer
					return;
				}else {
					if(mode==ContactSettings.ORDER_ASC) {
						// Example: with four candidates and nextInt returning 10, 10 % 4 gives
						// index 2.
						currentPhoto=Math.abs( new Random(System.currentTimeMillis()).nextInt())%findFile.size();
						if(currentPhoto>findFile.size()) currentPhoto=0;
					}else if(mode==ContactSettings.ORDER_NONE) {
						// photo suivant la dernière utilisée
						currentPhoto=1;
						// The index becomes one past the entry ending with lastPhoto. Example with
						// [ori.jpg, a.jpg, b.jpg]: lastPhoto a.jpg gives 2 (b.jpg), and b.jpg
						// gives 3, which wraps to 0. An unmatched name gives 1 plus the size,
						// which also wraps to 0, and an empty label keeps 1.
						if(lastPhoto!=null && !lastPhoto.equals(""))
							for(i=0;i<findFile.size();i++) {
								if(!findFile.get(i).getAbsolutePath().endsWith(lastPhoto))
									currentPhoto++;
								else
									break;
							}
						if(currentPhoto>findFile.size()-1) currentPhoto=0;
					}else {
						// Any other mode always shows the first candidate.
						currentPhoto=0;
					}
				}
					
				byte[] byteArray=null;
				File f=null;
				Uri photo=null;
				
				// With no candidates nothing is written.
				if(findFile!=null && findFile.size()>0) {
					f=findFile.get(currentPhoto);
					if(f!=null && f.exists() && f.canRead()){
						// The length is taken before reading so that a short or changed read can
						// be detected below.
						long fileSize=f.length();
				        in = new FileInputStream(f);
				        ByteArrayOutputStream bo = new ByteArrayOutputStream();
				        byte[] buf = new byte[4096];
				        int len;
				        // read returns -1 at end of file; the whole file is buffered because the
				        // provider takes the photo as one byte array.
				        while((len = in.read(buf)) >= 0){
				            bo.write(buf, 0, len);
				        }
				        in.close();
				        byteArray = bo.toByteArray();
				        bo.close();

				        // A size mismatch throws, the outer catch logs it, and the contact keeps
				        // its old photo.
				        if(fileSize!=byteArray.length)
				        	throw new Exception("read error");
				        try{
	                        // Selects the raw contact's existing photo data row, if there is one.
	                        String selectPhoto = ContactsContract.Data.RAW_CONTACT_ID + " = " + contactId
	                                + " AND " + ContactsContract.Data.MIMETYPE + "='"
	                                +  ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
	                        Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selectPhoto, null, null);
	                        
	                        int idColumn = c.getColumnIndexOrThrow(ContactsContract.Data._ID);
	                        int photoRowId=-1;
	                        // photoRowId stays -1 when the raw contact has no photo row, which leads
	                        // to an insert instead of an update.
	                        if (c.moveToFirst()) {
	                             photoRowId = c.getInt(idColumn);
	                        }
	                        c.close();

                            //update or insert
                        	ContentValues args = new ContentValues();
                            args.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
                            // IS_SUPER_PRIMARY set to 1 marks this photo as the default for the
                            // aggregated contact.
                            args.put(ContactsContract.Contacts.Photo.IS_SUPER_PRIMARY, 1);
                            args.put(ContactsContract.CommonDataKinds.Photo.PHOTO, byteArray);
                            args.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

                            // Row ids are positive, so the -1 left by an empty query selects the
                            // insert.
                            if(photoRowId > 0){
                                 getContentResolver().update(ContactsContract.Data.CONTENT_URI, args, ContactsContract.Data._ID + " = " + photoRowId, null);
                            }else {
                                 getContentResolver().insert(ContactsContract.Data.CONTENT_URI, args);
                            }
                            
                            // The chosen file name becomes the label that callers pass back as
                            // lastPhoto, which drives the next ORDER_NONE step and the ORDER_ASC
                            // exclusion.
                            store.updateSettingLabel(phone, findFile.get(currentPhoto).getName());
				        }catch(Exception e) {
				        	// a failed provider write skips the display photo below
				        	throw e;
				        }
	
	                    // From API 14 the full-size display photo is written too, through a
	                    // read-write descriptor on the raw contact's DisplayPhoto directory, using
	                    // the same bytes as the data row.
	                    if (android.os.Build.VERSION.SDK_INT >= 14) {
	                            Uri person = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactId);
	                            photo = Uri.withAppendedPath(person, ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
	                            fd = getContentResolver().openAssetFileDescriptor(photo, "rw");
	                            os = fd.createOutputStream();
                                os.write(byteArray, 0, byteArray.length);
                                os.flush();
                                // fermer avant de notifier les observateurs
                                try {
                                    os.close();
                                    // Nulling the references keeps the finally block from closing
                                    // them twice.
                                    os=null;
                                    fd.close();
                                    fd=null;
                                } catch(Exception e) {}
		                      
                                // Observers of the display photo URI are told it changed so they
                                // can reload it.
                                getContentResolver().notifyChange(photo, null);
	                    }
					}
				}
			}catch(Exception e) {
				// Failures end here and are only logged; a failure during the display-photo write
				// comes after the data row and label were already updated.
				e.printStackTrace();
			} finally {
				// Each close has its own try so that one failure does not skip the others.
				try{
					if(os!=null) os.close();
				} catch(Exception e){}
				try{
					if(fd!=null) fd.close();
				} catch(Exception e){}
				try{
					if(in!=null) in.close();
				} catch(Exception e){}
			}
		}
	}

	/**
	 * Enables or disables the broadcast receiver without killing the app. It also sets or cancels
	 * the daily CHECK_ALIVE alarm, whose first run fires 15 minutes
	 * later.
	 */
	private void setAlarmsEnabled(boolean enabled){
		// The component state set here persists with the package; failures are ignored.
		try{
			int status = enabled
					? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			ComponentName component = new ComponentName(this, IntentBroadcastReceiver.class);
			getPackageManager().setComponentEnabledSetting(component, status, PackageManager.DONT_KILL_APP);
		}catch(Exception e){}
		
		if(enabled) {
			Intent checkAliveIntent = new Intent(this, MultiPhotosContactService.class);
			checkAliveIntent.putExtra("CHECK_ALIVE", "CHECK_ALIVE");
			PendingIntent pendingIntent ;
            if(android.os.Build.VERSION.SDK_INT >= 16){
            	checkAliveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // FLAG_UPDATE_CURRENT reuses any existing PendingIntent, and setRepeating with it
            // replaces the earlier alarm, so each enable restarts the 900,000 ms delay.
            // handleIntent checks no CHECK_ALIVE key, so each run only reloads settings and
            // reconciles.
            pendingIntent = PendingIntent.getService(this, 3, checkAliveIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_DAY, pendingIntent); 
		}else {
			// Delete Alarm
			try {
				// The intent is rebuilt like the one in the enabling branch so that FLAG_NO_CREATE
				// finds the same PendingIntent; null means there is no alarm to cancel.
				Intent checkAliveIntent = new Intent(this, MultiPhotosContactService.class);
				checkAliveIntent.putExtra("CHECK_ALIVE", "CHECK_ALIVE");
				if(android.os.Build.VERSION.SDK_INT >= 16){
	            	checkAliveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            }
				PendingIntent pendingIntent = PendingIntent.getService(this, 3, checkAliveIntent, PendingIntent.FLAG_NO_CREATE);
				if(pendingIntent != null) {
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(pendingIntent);
					pendingIntent.cancel();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// s'il n'y a pas eu stopRequested
		if(! stopRequested) {
			// Unless a stop was requested, a restart is set 300,000 ms later; the plain intent
			// carries no extras, so that start only reloads settings and reconciles.
			try {
				Intent restartIntent = new Intent(this, MultiPhotosContactService.class);
				// Code 2: under code 3 this intent would match CHECK_ALIVE's and replace its daily alarm.
				PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 2, restartIntent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (1000 * 60 * 5), pendingIntent); 
			}catch(Exception e) {
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Only while the listener is active is a one-shot restart set 1,000 ms after the task is
		// removed, under request code 1, apart from the codes used by the other alarms.
		if(listening) {
			try {
			    Intent restartService = new Intent(getApplicationContext(),
			            this.getClass());
			    restartService.setPackage(getPackageName());
			    PendingIntent restartServicePI = PendingIntent.getService(
			    getApplicationContext(), 1, restartService,
			    PendingIntent.FLAG_ONE_SHOT);
			    AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			    alarmService.set(
			    AlarmManager.ELAPSED_REALTIME,
			    SystemClock.elapsedRealtime() + DateUtils.SECOND_IN_MILLIS,
			    restartServicePI);
			} catch (Exception e) {
			}
			super.onTaskRemoved(rootIntent);
		}
	}
}
