/*
 * Tests DropBoxActivity, which downloads a photo from an HTTPS link into a contact's folder, and
 * the alarm-driven Dropbox refresh done by MultiPhotosContactService together with
 * DropboxDownloaderService. setUp creates or reuses a self-signed localhost keystore and starts an
 * HttpsServer on a free port, whose shared-link path redirects to a path that returns the bytes
 * held in served. It then seeds one contact whose folder is meant to receive dropbox.jpg. Screen
 * tests type the link and poll until the image and the file appear; service tests save a Dropbox
 * entry, send a DB_DAY alarm intent and run the downloader by hand.
 */
package com.rm.multiphotoscontact;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static com.rm.multiphotoscontact.BackgroundJobsTest.MOBILE;
import static com.rm.multiphotoscontact.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dropbox link screen; the Dropbox refresh by alarm. Served by a local HTTPS server. */
@RunWith(RobolectricTestRunner.class)
public class DropBoxTest {
	/**
	 * Password of both the generated PKCS12 store and its key.
	 */
	private static final String PASS = "changeit";
	private Application app;
	private long rawId;
	/**
	 * The contact's photo folder, and the dropbox.jpg file that downloads are expected to land in.
	 */
	private File dir, stored;
	private HttpsServer server;
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile; it is
	 * the body of every /raw/photo.jpg response.
	 */
	private volatile byte[] served;
	/**
	 * The HTTPS shared link the tests enter, built once the server's port is known.
	 */
	private String link;

	/** A self-signed localhost certificate, trusted through the JVM trust-store setting. */
	private static synchronized String keystore() throws Exception {
		// Once the trust-store property has been set here, later calls reuse the same file, so
		// keytool runs only on the first call in a JVM.
		String path = System.getProperty("javax.net.ssl.trustStore");
		if (path == null) {
			File file = File.createTempFile("localhost", ".p12");
			// Only the unique temp name is kept; the empty file is removed so that keytool creates
			// the store at that path.
			file.delete();
			// Runs the JDK's keytool to make an RSA key pair for CN and SAN localhost, valid for
			// two days, with its output going to the test's console.
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
			assertEquals(0, keytool.waitFor());
			path = file.getPath();
			// The same file serves as the server's key store and, through these properties, as the
			// JVM's default trust store, so HTTPS clients accept the certificate.
			System.setProperty("javax.net.ssl.trustStore", path);
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
		}
		return path;
	}

	@Before
	public void setUp() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore())) {
			keys.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASS.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// With null trust managers and a null random source, TLS uses the defaults; only the key
		// managers matter on the server side.
		tls.init(kmf.getKeyManagers(), null, null);
		// Port 0 binds a free port, which is read back when the link is built.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		// a shared link redirects to the file, as Dropbox's do
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only two paths answer: the shared link redirects with a 302 and no body (length -1),
			// and the raw path returns the current served bytes; anything else gets a 404. Query
			// strings such as dl=1 are not part of getPath.
			if (path.equals("/s/photo.jpg")) {
				exchange.getResponseHeaders().add("Location", "/raw/photo.jpg");
				exchange.sendResponseHeaders(302, -1);
			} else if (path.equals("/raw/photo.jpg")) {
				byte[] body = served;
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		link = "https://localhost:" + server.getAddress().getPort() + "/s/photo.jpg?dl=1";

		app = RuntimeEnvironment.getApplication();
		ContactSettings.releaseInstance();
		ContactPhotoCache.init(app);
		TestContacts.register();
		rawId = TestContacts.addContact(app.getContentResolver(), "Alice Martin", MOBILE);
		dir = new File(Environment.getExternalStorageDirectory(), "MultiPhotosContact/" + MOBILE);
		dir.mkdirs();
		stored = new File(dir, "dropbox.jpg");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Builds a black JPEG of the given size with ImageIO; shownWidth later recognizes the image by
	 * its width.
	 */
	private static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	private ActivityController<DropBoxActivity> open() throws Exception {
		Intent intent = new Intent(app, DropBoxActivity.class).putExtra("person", "Alice Martin")
				.putExtra("mobile", MOBILE).putExtra("rawcontactid", (int) rawId);
		final ActivityController<DropBoxActivity> controller = Robolectric.buildActivity(DropBoxActivity.class, intent).setup();
		// The screen shows a drawable even before any download, so opening only waits for that.
		waitFor(() -> controller.get().imageView.getDrawable() != null);
		return controller;
	}

	private static int shownWidth(DropBoxActivity activity) {
		Drawable drawable = activity.imageView.getDrawable();
		// Returns -1 when the drawable is not a bitmap, so it never matches a real width.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	private static void close(ActivityController<DropBoxActivity> controller) {
		// Finishes the activity before the lifecycle calls, then drops the settings instance so
		// that the next getInstance reads what was saved.
		controller.get().finish();
		controller.pause().stop().destroy();
		ContactSettings.releaseInstance();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void httpsLinkDownloadsShowsIsStoredOnFinishAndRemoveClearsIt() throws Exception {
		served = jpeg(37, 21);
		ActivityController<DropBoxActivity> controller = open();
		final DropBoxActivity activity = controller.get();
		activity.urlField.setText(link);
		activity.findViewById(R.id.dropbox_download).performClick();
		// The download does not complete within the click, so the wait ends only once the 37-pixel
		// image is shown and the file has the full length.
		waitFor(() -> shownWidth(activity) == 37 && stored.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(stored.toPath()));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		close(controller);
		ContactSettings store = ContactSettings.getInstance(app);
		// The link is saved under KIND_OTHER, and the byte count, as a decimal string, under
		// DROPBOX_SENT_INDEX.
		assertEquals(link, store.getDropboxField(MOBILE, ContactSettings.KIND_OTHER));
		assertEquals(String.valueOf(served.length), store.getDropboxField(MOBILE, ContactSettings.DROPBOX_SENT_INDEX));

		controller = open();
		assertEquals(37, shownWidth(controller.get()));
		// After reopening, the stored image is shown again; delete removes the file at once, and
		// the saved link is gone once the screen closes.
		controller.get().findViewById(R.id.dropbox_delete).performClick();
		assertFalse(stored.exists());
		close(controller);
		assertNull(ContactSettings.getInstance(app).getDropboxField(MOBILE, ContactSettings.KIND_OTHER));
	}

	@Test
	public void httpLinkOrFailedDownloadGivesAnAlert() throws Exception {
		DropBoxActivity activity = open().get();
		// A plain http URL is rejected without waiting, so the alert is checked right after the
		// click.
		activity.urlField.setText("http://localhost:" + server.getAddress().getPort() + "/raw/photo.jpg");
		activity.findViewById(R.id.dropbox_download).performClick();
		assertEquals(app.getString(R.string.dropbox_url_not_valid), alert());
		// The missing path makes the server answer 404, which leads to the failure alert and
		// leaves no stored file.
		activity.urlField.setText(link.replace("/s/", "/missing/"));
		activity.findViewById(R.id.dropbox_download).performClick();
		waitFor(() -> alert().equals(app.getString(R.string.dropbox_download_failed)));
		assertFalse(stored.exists());
	}

	private ServiceController<MultiPhotosContactService> dropboxContact(boolean wifiOnly) {
		// Saves a contact setting and a Dropbox entry with the link and the given wifiOnly flag,
		// then starts the main service with them.
		BackgroundJobsTest.setting(app, rawId, false, ContactSettings.ORDER_DESC, ContactSettings.SOURCE_FIRST);
		ContactSettings store = ContactSettings.getInstance(app);
		store.putDropboxEntry(MOBILE, (int) rawId, true, wifiOnly, true, link, 0);
		store.saveDropboxSettings();
		return BackgroundJobsTest.startService(app);
	}

	/** Runs the downloader service the main service started, as its worker thread would. */
	private void download() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(DropboxDownloaderService.class.getName(), intent.getComponent().getClassName());
		// Checks that the next started service is the downloader, then calls its onHandleIntent
		// directly on the test thread.
		Robolectric.buildService(DropboxDownloaderService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void dbDayAlarmStoresTheLinkKeepsTheOldOneAndSetsItForDropboxModeContacts() throws Exception {
		// The older dropbox.jpg gets modification time 1000; after the refresh it must remain as
		// the only other file in the folder.
		byte[] old = BackgroundJobsTest.write(stored, "an older dropbox photo".getBytes(), 1000);
		final byte[] first = served = jpeg(30, 30);
		ServiceController<MultiPhotosContactService> service = dropboxContact(false);
		Intent dbDay = BackgroundJobsTest.alarm(app, "DB_DAY");
		service.withIntent(dbDay).startCommand(0, 2);
		download();
		waitFor(() -> stored.length() == first.length);
		assertArrayEquals(first, Files.readAllBytes(stored.toPath()));
		File[] copies = dir.listFiles((folder, name) -> !name.equals("dropbox.jpg"));
		assertEquals(1, copies.length);
		assertArrayEquals(old, Files.readAllBytes(copies[0].toPath()));
		// The downloader then starts the main service again; passing that intent through it sets
		// the new file as the contact's photo.
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		assertArrayEquals(first, BackgroundJobsTest.photo(app.getContentResolver(), rawId));

		// same size, other bytes: taken as unchanged
		byte[] same = first.clone();
		// Flipping the lowest bit of the middle byte keeps the length the same.
		same[same.length / 2] ^= 1;
		served = same;
		service.withIntent(dbDay).startCommand(0, 4);
		download();
		// A non-change gives no condition to poll for, so a short sleep lets late work happen
		// before the checks that no service started and the folder still holds two files.
		Thread.sleep(200);
		assertNull(shadowOf(app).getNextStartedService());
		assertArrayEquals(first, Files.readAllBytes(stored.toPath()));
		assertEquals(2, dir.list().length);
	}

	@Test
	public void wifiOnlyLinkOnMobileDataRetriesInAnHour() {
		ServiceController<MultiPhotosContactService> service = dropboxContact(true);
		// Makes the active network a connected mobile one, not Wi-Fi.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		service.withIntent(BackgroundJobsTest.alarm(app, "DB_DAY")).startCommand(0, 2);
		assertNull(shadowOf(app).getNextStartedService());
		boolean retry = false;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Looks for a one-shot alarm (interval 0) for DB_DAY, one hour (3600000 ms) from now;
			// the exact comparison relies on Robolectric's clock not moving between scheduling and
			// this check.
			retry |= alarm.interval == 0 && alarm.triggerAtTime == SystemClock.elapsedRealtime() + 3600000
					&& "DB_DAY".equals(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		assertTrue(retry);
	}
}
