package com.rm.multiphotoscontact;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;

import com.android.providers.contacts.StandInContactsProvider;
import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import catalog.CatalogServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric, its host here: registers the stand-ins (contacts provider seeded from a
 * CSV of name,phone rows, billing store, apps catalog server behind the JVM proxy setting), launches
 * MainActivity, prints the title and the rows the list shows, and writes a PNG of the window.
 * Not a test: run it with `mvn -q test-compile exec:exec -Dcontacts=FILE.csv`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) throws Exception {
        // args[0] is required; running without it throws before any test runs. A system property
        // is visible to the test because it is JVM-wide.
        System.setProperty("start.contacts", new File(args[0]).getAbsolutePath());
        Result result = JUnitCore.runClasses(StartApp.class);
        if (!result.wasSuccessful()) {
            // Only the first failure's trace is printed.
            System.err.println(result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "com.android.contacts" is the same authority as ContactsContract.AUTHORITY.
        Robolectric.setupContentProvider(StandInContactsProvider.class, "com.android.contacts");
        ContentResolver resolver = app.getContentResolver();
        BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("start.contacts")));
        String line;
        while ((line = reader.readLine()) != null) {
            // Every comma splits, and only lines with exactly two fields are used. "Alice Martin,
            // +33612345678" adds Alice with both parts trimmed. "Martin, Alice, +336…" gives three
            // fields and is skipped without notice, as is a blank line, which gives one field.
            String[] fields = line.split(",");
            if (fields.length == 2) {
                addContact(resolver, fields[0].trim(), fields[1].trim());
            }
        }
        reader.close();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()),
                Robolectric.setupService(StandInBillingService.class).onBind(bind));
        // The server is never stopped here; System.exit in main ends it along with the JVM.
        CatalogServer.start(new File("stubs/catalog")).useAsProxy();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls at most 200 times with 50 ms sleeps, about ten seconds. Each idle delivers results
        // that background work posted to the main looper. If the adapter is still null after that,
        // the run goes on and prints no rows.
        for (int i = 0; i < 200 && activity.contactList.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle flushes anything posted after the adapter was set, such as title or row
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + activity.getActionBar().getTitle());
        ListAdapter adapter = activity.contactList.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ContactItem item = (ContactItem) adapter.getItem(i);
            System.out.println("Row: " + item.displayName + " | " + item.phoneNumber + " | photos " + item.photoCount
                    + (item.favorite ? " | favourite" : ""));
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this needs the decor view to have been
        // laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The system property start.png overrides the output path. The default's folder must
        // already exist, or FileOutputStream throws.
        File png = new File(System.getProperty("start.png", "target/main-window.png"));
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window: " + png.getAbsolutePath());
    }

    /**
     * Writes the same rows as TestContacts.addContact: an empty raw contact for the id, then a
     * name row and a mobile phone row tied to it.
     */
    private static void addContact(ContentResolver resolver, String name, String phone) {
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long rawId = ContentUris.parseId(raw);
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }
}
