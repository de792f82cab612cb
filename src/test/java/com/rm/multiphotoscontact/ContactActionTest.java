/*
 * Robolectric tests for the per-contact photo screen ContactAction, run against fake contacts
 * registered by TestContacts. Each test seeds a contact with a fixed mobile number and may also
 * give it a photo row or put files in its external-storage folder. It then opens the activity with
 * extras built from the contact's raw id and drives clicks, dialogs and activity results. Outcomes
 * are read back from that folder, the grid adapter, the contact's photo row, the result intent,
 * the saved ContactSettings and the services and alarms that were started. The grid fills
 * asynchronously, so every grid check goes through waitForGrid, which polls with the shared
 * waitFor helper.
 */
package com.rm.multiphotoscontact;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static com.rm.multiphotoscontact.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactActionTest {
	/**
	 * The mobile number names the contact's photo folder and is the key of its saved settings.
	 */
	private static final String MOBILE = "+33612345678";
	private Application app;
	private ContentResolver resolver;
	/**
	 * Raw contact id returned by TestContacts.addContact; open() passes it both as the contact id
	 * and as the raw contact id.
	 */
	private long rawId;
	/**
	 * A 40 by 30 JPEG that serves as the contact's original photo in most tests.
	 */
	private byte[] photo;

	@Before
	public void seed() throws Exception {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		// Drops the shared settings instance so each test starts from a fresh one.
		ContactSettings.releaseInstance();
		ContactPhotoCache.init(app);
		TestContacts.register();
		rawId = TestContacts.addContact(resolver, "Alice Martin", MOBILE);
		photo = jpeg(Bitmap.Config.ARGB_8888);
	}

	/**
	 * Encodes a blank 40 by 30 bitmap of the given config as a quality-90 JPEG and returns its
	 * bytes.
	 */
	static byte[] jpeg(Bitmap.Config config) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, config).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * The ids are narrowed to int extras, and the call returns only once the grid shows the
	 * expected number of photos; photoId 0 is passed for a contact with no photo.
	 */
	private ContactAction open(long photoId, int photos) throws Exception {
		Intent intent = new Intent(app, ContactAction.class);
		intent.putExtra("contactId", (int) rawId);
		intent.putExtra("rawContactId", (int) rawId);
		intent.putExtra("rawPhotoId", (int) photoId);
		intent.putExtra("name", "Alice Martin");
		intent.putExtra("mobile", MOBILE);
		// setup() runs create, start and resume, so the activity is on screen before the wait
		// starts.
		final ContactAction activity = Robolectric.buildActivity(ContactAction.class, intent).setup().get();
		waitForGrid(activity, photos);
		return activity;
	}

	private static void waitForGrid(final ContactAction activity, final int photos) throws Exception {
		// Passes only when the file adapter is in place with exactly the expected count, so an
		// adapter of another type or an outdated count keeps the wait going.
		waitFor(() -> activity.gridView.getAdapter() instanceof FileListAdapter
				&& activity.gridView.getAdapter().getCount() == photos);
	}

	private static File folder() {
		// The contact's photo folder: the original photo lives in its ori subfolder and the other
		// photos sit directly inside.
		return new File(Environment.getExternalStorageDirectory(), "MultiPhotosContact/" + MOBILE);
	}

	@Test
	public void openingAContactKeepsItsPhotoAsTheOriginal() throws Exception {
		// The photo row id returned by setPhoto is passed as rawPhotoId; one grid item is
		// expected, the copied original.
		ContactAction activity = open(TestContacts.setPhoto(resolver, rawId, photo), 1);
		File ori = new File(folder(), "ori/ori.jpg");
		assertArrayEquals(photo, Files.readAllBytes(ori.toPath()));
		assertEquals(ori, activity.gridView.getAdapter().getItem(0));
		assertEquals("Alice Martin", activity.getActionBar().getTitle().toString());
	}

	@Test
	public void settingsAreSavedAndTheServiceSetsTheAlarm() throws Exception {
		ContactAction activity = open(TestContacts.setPhoto(resolver, rawId, photo), 1);
		// Turns the contact on and picks spinner position 1; idling the main looper runs the
		// listeners and the save they trigger.
		activity.findViewById(R.id.enabled).performClick();
		((Spinner) activity.findViewById(R.id.change_freq)).setSelection(1, false);
		shadowOf(Looper.getMainLooper()).idle();

		// Releasing and re-fetching the store makes the assertions read what was saved rather than
		// the old in-memory instance.
		ContactSettings.releaseInstance();
		ContactSettings store = ContactSettings.getInstance(app);
		assertTrue(store.isSettingEnabled(MOBILE));
		// Spinner position 1 is expected to map to SOURCE_SECOND.
		assertEquals(ContactSettings.SOURCE_SECOND, store.getSettingCount(MOBILE));

		Intent started = null;
		// Drains the queue of started services and keeps only the last one, which must be the
		// install request.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
			started = next;
		}
		assertTrue(started.getBooleanExtra("installService", false));
		// Runs that intent through the service by hand so that it schedules its alarms, with flags
		// 0 and start id 1.
		Robolectric.buildService(MultiPhotosContactService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		boolean twiceADay = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Looks for an alarm whose pending intent has the twice-a-day action and whose
			// interval is half a day.
			twiceADay |= "PHOTOCHGTWICEDAY".equals(shadowOf(alarm.operation).getSavedIntent().getAction())
					&& alarm.getIntervalMs() == AlarmManager.INTERVAL_HALF_DAY;
		}
		assertTrue(twiceADay);
	}

	@Test
	public void enablingPastTheFreeLimitHandsTheUpgradeToMainActivity() throws Exception {
		ContactSettings store = ContactSettings.getInstance(app);
		// Fills every free slot with enabled settings for other numbers, so turning this contact
		// on goes one past the limit.
		for (int i = 0; i < ProPopupHelper.freeLimit; i++) {
			store.putSetting("+3361111110" + i, 100 + i, true, false, 0, 0, "");
		}
		ContactAction activity = open(TestContacts.setPhoto(resolver, rawId, photo), 1);
		activity.findViewById(R.id.enabled).performClick();
		// Instead of saving, the activity finishes itself with RESULT_LIMIT_REACHED, leaving the
		// upgrade to its caller.
		assertTrue(activity.isFinishing());
		assertEquals(ContactAction.RESULT_LIMIT_REACHED, shadowOf(activity).getResultCode());
		assertFalse(store.hasSetting(MOBILE));
	}

	@Test
	public void galleryPickAndCameraCaptureLandInTheFolder() throws Exception {
		ContactAction activity = open(TestContacts.setPhoto(resolver, rawId, photo), 1);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] pickedBytes = jpeg(Bitmap.Config.RGB_565);
		// The shadow resolver serves these bytes when the activity opens the picked Uri.
		shadowOf(resolver).registerInputStream(picked, new ByteArrayInputStream(pickedBytes));
		activity.findViewById(R.id.take_gallery).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("image/*", gallery.getType());
		// Returning RESULT_OK with the picked Uri as data makes the activity copy its bytes into
		// the folder, which adds a second grid item at position 1.
		shadowOf(activity).receiveResult(gallery, ContactAction.RESULT_OK, new Intent().setData(picked));
		waitForGrid(activity, 2);
		assertArrayEquals(pickedBytes, Files.readAllBytes(((File) activity.gridView.getAdapter().getItem(1)).toPath()));

		activity.findViewById(R.id.take_picture).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is asked to write to EXTRA_OUTPUT; the test writes the shot there itself
		// through the resolver, then returns RESULT_OK with no data intent.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] shot = jpeg(Bitmap.Config.ARGB_4444);
		OutputStream out = resolver.openOutputStream(output);
		out.write(shot);
		out.close();
		shadowOf(activity).receiveResult(camera, ContactAction.RESULT_OK, null);
		waitForGrid(activity, 3);
		boolean listed = false;
		// The order of the two added photos is not asserted, so positions 1 and 2 are both checked
		// for the shot.
		for (int i = 1; i < 3; i++) {
			listed |= Arrays.equals(shot, Files.readAllBytes(((File) activity.gridView.getAdapter().getItem(i)).toPath()));
		}
		assertTrue(listed);
	}

	@Test
	public void photoActionsAssignDeleteAndPreview() throws Exception {
		long photoId = TestContacts.setPhoto(resolver, rawId, photo);
		byte[] other = jpeg(Bitmap.Config.RGB_565);
		// 1000.jpg is placed in the folder before opening, so the grid lists the original plus
		// this file.
		folder().mkdirs();
		File otherFile = new File(folder(), "1000.jpg");
		Files.write(otherFile.toPath(), other);
		ContactAction activity = open(photoId, 2);

		// Tapping item 1 opens a dialog whose positive button assigns that photo to the contact.
		activity.gridView.performItemClick(null, 1, 1);
		click(AlertDialog.BUTTON_POSITIVE);
		// The contact's existing photo row now holds the other bytes, and the result intent
		// reports the mobile number and that row id.
		assertArrayEquals(other, contactPhoto(photoId));
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(MOBILE, result.getStringExtra("mobile"));
		assertEquals((int) photoId, result.getIntExtra("photoId", 0));

		activity.gridView.performItemClick(null, 1, 1);
		// The neutral button on the same item deletes the file, and the grid shrinks back to the
		// original.
		click(AlertDialog.BUTTON_NEUTRAL);
		waitForGrid(activity, 1);
		assertFalse(otherFile.exists());

		// Switching the action view turns item taps into previews, which open
		// ImageFullScreenActivity with the file's absolute path in the img extra.
		activity.findViewById(R.id.switchActionView).performClick();
		activity.gridView.performItemClick(null, 0, 0);
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageFullScreenActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(new File(folder(), "ori/ori.jpg").getAbsolutePath(), preview.getStringExtra("img"));
	}

	@Test
	public void deletingTheOnlyPhotoOfAContactWithoutPhotoBringsBackTheDropboxTile() throws Exception {
		folder().mkdirs();
		Files.write(new File(folder(), "1000.jpg").toPath(), photo);
		// With photoId 0 the only grid item is 1000.jpg; after it is deleted, the grid is expected
		// to switch to a ContactListAdapter rather than an empty file list.
		final ContactAction activity = open(0, 1);
		activity.gridView.performItemClick(null, 0, 0);
		click(AlertDialog.BUTTON_NEUTRAL);
		waitFor(() -> activity.gridView.getAdapter() instanceof ContactListAdapter);
	}

	@Test
	public void aContactPhotoWithoutAPhotoRowIsKeptAsTheOriginal() throws Exception {
		// Writes the photo through the raw contact's display-photo directory, so the contact has a
		// picture while the test never creates a photo data row for it.
		Uri display = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId),
				ContactsContract.RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
		OutputStream out = resolver.openOutputStream(display);
		out.write(photo);
		out.close();
		// rawPhotoId 1 is passed although the test created no row with that id; the original must
		// still be copied and no toast shown.
		open(1, 1);
		assertArrayEquals(photo, Files.readAllBytes(new File(folder(), "ori/ori.jpg").toPath()));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void deletingAnotherFileNamedOriJpgDeletesOnlyThatFile() throws Exception {
		long photoId = TestContacts.setPhoto(resolver, rawId, photo);
		folder().mkdirs();
		File other = new File(folder(), "1000.jpg");
		Files.write(other.toPath(), photo);
		// Sets 1000.jpg's time to 1000 ms after the epoch; a second ori.jpg sits directly in the
		// folder, apart from ori/ori.jpg, which gives three grid items.
		other.setLastModified(1000);
		Files.write(new File(folder(), "ori.jpg").toPath(), photo);
		ContactAction activity = open(photoId, 3);
		// Position 2 is expected to be the root-level ori.jpg, and deleting it must remove only
		// that file, so 1000.jpg still exists afterwards.
		activity.gridView.performItemClick(null, 2, 2);
		click(AlertDialog.BUTTON_NEUTRAL);
		waitForGrid(activity, 2);
		assertTrue(other.exists());
	}

	@Test
	public void replacingTheOriginalMakesThePickTheContactPhoto() throws Exception {
		long photoId = TestContacts.setPhoto(resolver, rawId, photo);
		ContactAction activity = open(photoId, 1);
		Uri picked = Uri.parse("content://media/external/images/media/8");
		byte[] pickedBytes = jpeg(Bitmap.Config.RGB_565);
		shadowOf(resolver).registerInputStream(picked, new ByteArrayInputStream(pickedBytes));
		// Tapping the original and confirming starts a gallery pick instead of an assignment; the
		// picked image then overwrites ori/ori.jpg and the contact's photo row, and the result is
		// RESULT_OK.
		activity.gridView.performItemClick(null, 0, 0);
		click(AlertDialog.BUTTON_POSITIVE);
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(gallery, ContactAction.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(pickedBytes, Files.readAllBytes(new File(folder(), "ori/ori.jpg").toPath()));
		assertArrayEquals(pickedBytes, contactPhoto(photoId));
		assertEquals(ContactAction.RESULT_OK, shadowOf(activity).getResultCode());
	}

	/** The bytes of the contact's photo row, which must be the row given. */
	private byte[] contactPhoto(long photoId) {
		// Reads the raw contact's photo data row, whose image blob is in data15, the column behind
		// Photo.PHOTO.
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "_id", "data15" },
				"raw_contact_id = ? AND mimetype = ?",
				new String[] { String.valueOf(rawId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
		// moveToFirst fails the test when the contact has no photo row at all.
		assertTrue(c.moveToFirst());
		assertEquals(photoId, c.getLong(0));
		byte[] bytes = c.getBlob(1);
		c.close();
		return bytes;
	}

	/**
	 * Presses a button of the most recent AlertDialog, then idles the main looper so the work that
	 * button posts runs before the caller asserts.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
