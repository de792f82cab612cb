/*
 * Robolectric tests of the photo-rotation service's background work. Before each test, one contact
 * is seeded with a photo folder on external storage. Rotation tests write settings through
 * ContactSettings and start MultiPhotosContactService with the installService extra. They then
 * find the alarm it scheduled, deliver that alarm's intent back to the same service, and read the
 * contact's photo from the contacts provider to see which file was set. Further tests cover the
 * after-call listener, the boot and package-update receiver, and the temporary photo provider.
 */
package com.rm.multiphotoscontact;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.android.providers.contacts.StandInContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alarm rotation, after-call change, restart after boot or update, temp photo provider. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	/**
	 * Alice's number; her photo folder is named after it.
	 */
	static final String MOBILE = "+33612345678";
	private Application app;
	private long rawId;
	private File dir;
	private byte[] ori, a, b, c;

	@Before
	public void seed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Drops the settings singleton so values saved by an earlier test are not reused.
		ContactSettings.releaseInstance();
		ContactPhotoCache.init(app);
		TestContacts.register();
		rawId = TestContacts.addContact(app.getContentResolver(), "Alice Martin", MOBILE);
		dir = new File(Environment.getExternalStorageDirectory(), "MultiPhotosContact/" + MOBILE);
		// Modification times rise from ori through a, b and c, which sets the order in which the
		// rotation walks the folder.
		ori = write("ori/ori.jpg", "ori", 1000);
		a = write("a.jpg", "photo a", 2000);
		b = write("b.jpg", "photo b.", 3000);
		c = write("c.jpg", "photo c..", 4000);
	}

	private byte[] write(String name, String content, long modified) throws Exception {
		return write(new File(dir, name), content.getBytes(), modified);
	}

	static byte[] write(File file, byte[] data, long modified) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		// Setting the time explicitly keeps the oldest-first order independent of how fast the
		// files were written.
		file.setLastModified(modified);
		return data;
	}

	static void setting(Context ctx, long rawId, boolean afterCall, int mode, int frequency) {
		ContactSettings store = ContactSettings.getInstance(ctx);
		// The third argument turns rotation on. The current label is passed back, so changing the
		// other fields does not reset which photo was last set.
		store.putSetting(MOBILE, (int) rawId, true, afterCall, mode, frequency, store.getSettingLabel(MOBILE));
		// Persisted before the service starts and reads the settings.
		store.saveSettings();
	}

	/** Starts the service as ContactAction does after a setting changes. */
	static ServiceController<MultiPhotosContactService> startService(Context ctx) {
		Intent intent = new Intent(ctx, MultiPhotosContactService.class).putExtra("installService", true);
		// Start id 1; later alarm deliveries use other ids on the same controller.
		return Robolectric.buildService(MultiPhotosContactService.class, intent).create().startCommand(0, 1);
	}

	/** The saved intent of the scheduled alarm with this action, or null. */
	static Intent alarm(Context ctx, String action) {
		// Walks every alarm the service has scheduled and compares actions, since alarms are told
		// apart here only by their intent action.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** The contact's photo row bytes, after checking that the display photo holds the same. */
	static byte[] photo(ContentResolver resolver, long rawId) throws Exception {
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"data15"},
				ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[] {String.valueOf(rawId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE}, null);
		// Without a photo row the value is null, and the comparison with the display photo below
		// fails.
		byte[] row = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		// Closed before the stream is opened; the cursor-closing test counts on this for the
		// helper's own cursor.
		cursor.close();
		Uri display = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, rawId), "display_photo");
		try (InputStream in = resolver.openInputStream(display)) {
			assertArrayEquals(row, in.readAllBytes());
		}
		return row;
	}

	private byte[] fire(ServiceController<MultiPhotosContactService> service, Intent alarm) throws Exception {
		// Delivers the alarm's saved intent as a new start command to the service that was already
		// created.
		service.withIntent(alarm).startCommand(0, 2);
		return photo(app.getContentResolver(), rawId);
	}

	@Test
	public void dayAlarmRotatesPhotosInTheChosenModeAndIsCancelledWhenUnused() throws Exception {
		setting(app, rawId, false, ContactSettings.ORDER_NONE, ContactSettings.SOURCE_FIRST);
		ServiceController<MultiPhotosContactService> service = startService(app);
		Intent day = alarm(app, "PHOTOCHGDAY");
		assertNotNull(day);
		// next photo: ori first, then the folder oldest first, wrapping round
		assertArrayEquals(a, fire(service, day));
		assertEquals("a.jpg", ContactSettings.getInstance(app).getSettingLabel(MOBILE));
		assertArrayEquals(b, fire(service, day));
		assertArrayEquals(c, fire(service, day));
		assertArrayEquals(ori, fire(service, day));
		// The label records the file name of the photo that was set: ori.jpg, without its ori
		// folder.
		assertEquals("ori.jpg", ContactSettings.getInstance(app).getSettingLabel(MOBILE));

		// random never takes the folder photo set last
		setting(app, rawId, false, ContactSettings.ORDER_ASC, ContactSettings.SOURCE_FIRST);
		for (int i = 0; i < 5; i++) {
			// The label is reset to b.jpg before each of the five draws, so every draw must avoid
			// b.
			ContactSettings.getInstance(app).updateSettingLabel(MOBILE, "b.jpg");
			byte[] set = fire(service, day);
			String label = ContactSettings.getInstance(app).getSettingLabel(MOBILE);
			assertFalse(label.equals("b.jpg"));
			// The label ori.jpg maps back to ori/ori.jpg; any other label is a file directly in
			// the folder.
			assertArrayEquals(Files.readAllBytes(new File(dir, label.equals("ori.jpg") ? "ori/ori.jpg" : label).toPath()), set);
		}

		// Dropbox mode takes dropbox.jpg
		byte[] dropbox = write("dropbox.jpg", "from dropbox", 1500);
		setting(app, rawId, false, ContactSettings.ORDER_DESC, ContactSettings.SOURCE_FIRST);
		assertArrayEquals(dropbox, fire(service, day));

		setting(app, rawId, false, ContactSettings.ORDER_NONE, ContactSettings.SOURCE_THIRD);
		// Restarting with SOURCE_THIRD reschedules: the day alarm is gone and a week alarm takes
		// its place.
		startService(app);
		assertNull(alarm(app, "PHOTOCHGDAY"));
		assertNotNull(alarm(app, "PHOTOCHGWEEK"));
	}

	/** The contacts provider, keeping the cursors it hands out. */
	public static class CursorKeepingProvider extends StandInContactsProvider {
		/**
		 * Static, so the list outlives each test; the test clears it after registering the
		 * provider.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor cursor = super.query(uri, projection, selection, args, order);
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void repeatedRotationsCloseEveryProviderCursor() throws Exception {
		// Replaces the contacts provider, so every query the service makes goes through the query
		// override below.
		Robolectric.setupContentProvider(CursorKeepingProvider.class, ContactsContract.AUTHORITY);
		CursorKeepingProvider.cursors.clear();
		setting(app, rawId, false, ContactSettings.ORDER_NONE, ContactSettings.SOURCE_FIRST);
		ServiceController<MultiPhotosContactService> service = startService(app);
		Intent day = alarm(app, "PHOTOCHGDAY");
		fire(service, day);
		fire(service, day);
		// Covers cursors from both the service and the photo helper; any one left open fails the
		// test.
		for (Cursor cursor : CursorKeepingProvider.cursors) {
			assertTrue(cursor.isClosed());
		}
	}

	@Test
	public void callFromAnAliasOfASetUpNumberChangesItsPhotoAfterTheCall() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("CountryCode", "FR").putString("mobile_alias", "+33698765432," + MOBILE).commit();
		// Bob: rotation on, after-call unticked
		String other = "+33611111111";
		// Bob's folder sits beside Alice's under the same root.
		write(new File(dir.getParentFile(), other + "/a.jpg"), a, 2000);
		write(new File(dir.getParentFile(), other + "/b.jpg"), b, 3000);
		ContactSettings.getInstance(app).putSetting(other, (int) TestContacts.addContact(app.getContentResolver(), "Bob", other),
				true, false, ContactSettings.ORDER_NONE, ContactSettings.SOURCE_SECOND, "");
		setting(app, rawId, true, ContactSettings.ORDER_NONE, ContactSettings.SOURCE_SECOND);
		ServiceController<MultiPhotosContactService> service = startService(app);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing call in national format followed by idle forms the end of a call that the
		// listener reacts to.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "06 98 76 54 32");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// The after-call alarm is keyed by the hashCode of the caller's number in international
		// form, not Alice's number.
		Intent change = alarm(app, "PHOTOCHG_" + "+33698765432".hashCode());
		assertNotNull(change);
		assertArrayEquals(a, fire(service, change));

		// a call from Bob leaves his photo alone
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "06 11 11 11 11");
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Whatever alarm Bob's number has is delivered; his label staying empty shows that no
		// photo was set.
		service.withIntent(alarm(app, "PHOTOCHG_" + other.hashCode())).startCommand(0, 3);
		assertEquals("", ContactSettings.getInstance(app).getSettingLabel(other));
	}

	@Test
	public void afterCallOffRegistersNoCallListener() {
		setting(app, rawId, false, ContactSettings.ORDER_NONE, ContactSettings.SOURCE_FIRST);
		startService(app);
		// No listener on the telephony shadow means the service never asked for call-state
		// updates.
		assertNull(shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener());
	}

	@Test
	public void bootStartsTheServiceAndOtherPackagesUpdatesAreIgnored() {
		// Robolectric registers manifest receivers by action only, so an intent with data is handed over directly
		new IntentBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
		assertNull(shadowOf(app).getNextStartedService());
		new IntentBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.rm.multiphotoscontact")));
		// getNextStartedService removes what it returns, so the boot check below sees only the
		// start caused by the boot.
		assertNotNull(shadowOf(app).getNextStartedService());

		setting(app, rawId, false, ContactSettings.ORDER_NONE, ContactSettings.SOURCE_FIRST);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the receiver that sendBroadcast queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MultiPhotosContactService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm later = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The receiver also schedules an alarm that starts the service again with installService
		// set.
		assertEquals(true, shadowOf(later.operation).getSavedIntent().getBooleanExtra("installService", false));
	}

	@Test
	public void tempPhotoProviderServesTheFileWithItsType() throws Exception {
		Robolectric.setupContentProvider(InternalStorageContentProvider.class, "com.rm.multiphotoscontact.crop");
		// The provider serves files from the app's files directory by name.
		Files.write(new File(app.getFilesDir(), "temp_mpc_photo.jpg").toPath(), a);
		Uri uri = Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, "temp_mpc_photo.jpg");
		assertEquals("image/jpeg", app.getContentResolver().getType(uri));
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(a, in.readAllBytes());
		}
	}
}
