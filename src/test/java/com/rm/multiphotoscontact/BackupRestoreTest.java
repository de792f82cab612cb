/*
 * Robolectric tests that drive MainActivity's backup and restore menus end to end. Setup seeds
 * external storage with photo folders for two numbers and one matching contact. Most tests then
 * open the activity, click a menu item and answer dialogs by their message, polling with waitFor
 * while background work runs and the main looper is idled. Results are read from the local zip,
 * from the Drive app-folder copy under the files directory, and from the restored photo files.
 */
package com.rm.multiphotoscontact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.rm.multiphotoscontact.inventory.ZipHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/** Backup to external storage and the Drive app folder; restore from Drive or from the local zip. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	private Context app;
	private File photos;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestContacts.register();
		// Only +14155550100 has a contact at first; +14155550111 gets one in the restore test.
		TestContacts.addContact(app.getContentResolver(), "Ann", "+14155550100");
		photos = new File(Environment.getExternalStorageDirectory(), "MultiPhotosContact");
		write(new File(photos, "+14155550100/a.jpg"), "photo a");
		write(new File(photos, "+14155550100/b.jpg"), "photo b");
		write(new File(photos, "+14155550111/c.jpg"), "photo c");
	}

	@Test
	public void backupZipsEveryPhotoFolderAndUploadsIt() throws Exception {
		startOnWifi(true);
		backUp();
		File zip = new File(Environment.getExternalStorageDirectory(), MainActivity.BACKUP_FILE_NAME);
		try (ZipFile entries = new ZipFile(zip)) {
			// Entry names start with the MultiPhotosContact folder itself, not just its contents.
			assertNotNull(entries.getEntry("MultiPhotosContact/+14155550100/b.jpg"));
			assertNotNull(entries.getEntry("MultiPhotosContact/+14155550111/c.jpg"));
		}
		// The Drive copy must hold exactly the bytes of the local zip.
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(driveCopy().toPath()));
	}

	@Test
	public void failedDriveCommitIsReportedAsAnError() throws Exception {
		// a folder holding a file stands where the Drive copy goes, so the commit can't replace it
		write(new File(driveCopy(), "other"), "other");
		startOnWifi(true);
		shadowOf(activity).clickMenuItem(R.id.menu_backup);
		// Matched by prefix, since the error dialog's text continues after the error string.
		waitFor(() -> shown(app.getString(R.string.error), true) != null);
		// The success dialog must not appear alongside the error.
		assertNull(shown(R.string.backup_gd_success));
	}

	@Test
	public void zippingClosesEveryFileItReads() throws Exception {
		for (int i = 0; i < 50; i++) {
			write(new File(photos, "+14155550122/" + i + ".jpg"), "photo");
		}
		// On Linux, /proc/self/fd lists this process's open descriptors; zipping more than 50
		// files may leave fewer than 10 more open.
		int before = new File("/proc/self/fd").list().length;
		new ZipHelper().zip(photos.getPath(), new File(app.getCacheDir(), "backup.zip").getPath(), null);
		assertTrue(new File("/proc/self/fd").list().length < before + 10);
	}

	@Test
	public void restoreFromDriveBringsBackDeletedPhotoAndReloads() throws Exception {
		startOnWifi(true);
		backUp();
		assertTrue(new File(photos, "+14155550100/b.jpg").delete());
		// The local zip is deleted too, so the restored photo can only come from the Drive copy.
		assertTrue(new File(Environment.getExternalStorageDirectory(), MainActivity.BACKUP_FILE_NAME).delete());
		// A second contact whose folder already exists, which lets the reload show two.
		TestContacts.addContact(app.getContentResolver(), "Bob", "+14155550111");

		shadowOf(activity).clickMenuItem(R.id.menu_restore);
		waitFor(() -> shown(R.string.restore_success) != null);
		assertEquals("photo b", new String(Files.readAllBytes(new File(photos, "+14155550100/b.jpg").toPath())));
		// the hour-old list cache was dropped, so the reload shows the contact added since
		waitFor(() -> activity.contactList.getAdapter().getCount() == 2);
	}

	@Test
	public void withoutDriveBackupTheLocalZipIsRestored() throws Exception {
		startOnWifi(false);
		shadowOf(activity).clickMenuItem(R.id.menu_backup);
		// not on Wi-Fi: answering "no" keeps the backup on external storage only
		answer(R.string.no_wifi, AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> shown(R.string.backup_sd_success) != null);
		assertFalse(driveCopy().exists());
		assertTrue(new File(photos, "+14155550100/b.jpg").delete());

		shadowOf(activity).clickMenuItem(R.id.menu_restore);
		// Restore then asks in turn about Wi-Fi, the missing Drive backup and the local zip, and
		// each prompt is accepted.
		answer(R.string.no_wifi, AlertDialog.BUTTON_POSITIVE);
		answer(R.string.no_backup_found, AlertDialog.BUTTON_POSITIVE);
		answer(R.string.restore_local_confirm, AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(R.string.restore_success) != null);
		assertTrue(new File(photos, "+14155550100/b.jpg").exists());
	}

	private void startOnWifi(boolean wifi) {
		if (wifi) {
			ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A connected Wi-Fi network, so NetworkChecker.isWifiConnected answers true.
			shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the contact list has loaded Ann, the single seeded contact.
		waitFor(() -> activity.contactList.getAdapter() != null && activity.contactList.getAdapter().getCount() == 1);
	}

	private void backUp() {
		long start = System.currentTimeMillis();
		shadowOf(activity).clickMenuItem(R.id.menu_backup);
		// Drive connects and the 2 s wait before reconnecting runs off the main thread
		shadowOf(Looper.getMainLooper()).idle();
		// The click and the queued main-thread work must finish in under 2 s, showing the wait did
		// not block them.
		assertTrue(System.currentTimeMillis() - start < 2000);
		answer(R.string.backup_gd_success, AlertDialog.BUTTON_POSITIVE);
	}

	private File driveCopy() {
		// Where the Drive app folder's copy of the backup is kept, inside the app's files
		// directory.
		return new File(app.getFilesDir(), "drive-appfolder/" + MainActivity.BACKUP_FILE_NAME);
	}

	private void answer(int message, int button) {
		waitFor(() -> shown(message) != null);
		shown(message).getButton(button).performClick();
		// Idles so the work the click posted runs before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on screen with the given message, if any. */
	private AlertDialog shown(int message) {
		return shown(app.getString(message), false);
	}

	/** The dialog on screen whose message is the text, or starts with it. */
	private AlertDialog shown(String text, boolean start) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only alert dialogs have a message to compare; others get an empty message.
			String message = dialog instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : "";
			// The shown-dialogs list keeps dismissed dialogs, so isShowing filters out earlier
			// ones with the same message.
			if (dialog.isShowing() && (start ? message.startsWith(text) : message.equals(text))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round idles the main looper so results posted by background threads are
			// delivered, then checks the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails after 15 s; between rounds it sleeps 20 ms to let worker threads progress.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}
}
