/*
 * Robolectric tests for MainActivity's contact list: ordering, photo counts, filters, search,
 * favorites, the contact cache kept in prefs, sharing an image into a contact, the review panel
 * and the interstitial flag. seed resets the settings and registers three contacts in the fake
 * provider, one of them with a photo row. waitFor, launch, select and names are static so other
 * test classes reuse them. They poll the main looper because the list loads asynchronously, and a
 * reload from a menu item installs a new adapter.
 */
package com.rm.multiphotoscontact;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ContentResolver resolver;

    @Before
    public void seed() {
        // Drops the shared settings instance so each test starts from a fresh one.
        ContactSettings.releaseInstance();
        TestContacts.register();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long alice = TestContacts.addContact(resolver, "Alice Martin", "+33612345678");
        // The lowercase name shows that ordering ignores case: the expected order is Alice, bob,
        // Chloe, although C comes before b by character code.
        TestContacts.addContact(resolver, "bob Durand", "+33698765432");
        TestContacts.addContact(resolver, "Chloe Petit", "+33611223344");
        // Only Alice gets a photo row, which the photo filters rely on.
        TestContacts.setPhoto(resolver, alice, new byte[] {1, 2, 3});
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about five seconds, idling the main looper each
     * round so posted results are delivered; a last idle and check then fail with "timed out" if
     * the condition still does not hold.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static MainActivity launch() throws InterruptedException {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.contactList.getAdapter() != null);
        return activity;
    }

    /** Clicks a menu item and waits for the list it reloads. */
    static List<String> select(final MainActivity activity, int itemId) throws InterruptedException {
        // The current adapter is kept because each reload installs a new one; a different instance
        // means the reload has finished.
        final ListAdapter before = activity.contactList.getAdapter();
        shadowOf(activity).clickMenuItem(itemId);
        waitFor(() -> activity.contactList.getAdapter() != before);
        return names(activity);
    }

    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = activity.contactList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items are ContactItem objects, and only displayName is compared.
            names.add(((ContactItem) adapter.getItem(i)).displayName);
        }
        return names;
    }

    @Test
    public void listShowsContactsFiltersThemAndReusesTheCache() throws Exception {
        // Two files in Bob's photo folder should appear on his row as a visible count of "2 ".
        File bobPhotos = new File(Environment.getExternalStorageDirectory(), "MultiPhotosContact/+33698765432");
        bobPhotos.mkdirs();
        Files.write(new File(bobPhotos, "1.jpg").toPath(), new byte[] {1});
        Files.write(new File(bobPhotos, "2.jpg").toPath(), new byte[] {2});
        MainActivity activity = launch();
        assertEquals(List.of("Alice Martin", "bob Durand", "Chloe Petit"), names(activity));
        assertEquals("3 contacts", activity.getActionBar().getTitle().toString());
        // Row 1 is Bob because the list is sorted by name.
        View row = activity.contactList.getAdapter().getView(1, null, activity.contactList);
        assertEquals("bob Durand", ((TextView) row.findViewById(R.id.name)).getText().toString());
        TextView count = (TextView) row.findViewById(R.id.nbPhotosDisabled);
        assertEquals("2 ", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        assertEquals(List.of("Alice Martin"), select(activity, R.id.filter_photo));
        assertEquals(List.of("bob Durand", "Chloe Petit"), select(activity, R.id.filter_no_photo));
        assertEquals(List.of(), select(activity, R.id.filter_favorites));
        assertTrue(activity.emptyView.getVisibility() == View.VISIBLE);

        // within the hour the cache of the same filter is reused, so a new contact shows only once it expires
        select(activity, R.id.filter_all);
        TestContacts.addContact(resolver, "Dan Roux", "+33655555555");
        assertEquals(3, select(activity, R.id.filter_all).size());
        assertEquals("3 contacts", activity.getActionBar().getTitle().toString());
        String cache = activity.prefs.getString("contacts_cache", "");
        // The cache string is split into three #-separated parts, the middle one being the save
        // time; the limit of 3 keeps any # inside the last part intact.
        String[] parts = cache.split("#", 3);
        // One millisecond past an hour makes the cache count as expired, so the next select
        // reloads and finds Dan.
        long hourAgo = System.currentTimeMillis() - 3600001L;
        activity.prefs.edit().putString("contacts_cache", parts[0] + "#" + hourAgo + "#" + parts[2]).apply();
        assertEquals(4, select(activity, R.id.filter_all).size());
    }

    @Test
    public void aCacheThatFailsPartwayIsReloadedWithoutDuplicates() throws Exception {
        // a name with the cache's field separator makes its record fail to parse
        TestContacts.addContact(resolver, "Dan § Roux", "+33655555555");
        // The first launch writes the cache and the second reads it back; it must still show all
        // four contacts exactly once.
        launch();
        assertEquals(4, names(launch()).size());
    }

    @Test
    public void searchNarrowsAndWidens() throws Exception {
        final MainActivity activity = launch();
        // "CH" matches only Chloe Petit, so the search ignores case; clearing the query brings
        // back all three.
        activity.searchView.setQuery("CH", false);
        waitFor(() -> activity.contactList.getAdapter().getCount() == 1);
        assertEquals(List.of("Chloe Petit"), names(activity));
        activity.searchView.setQuery("", false);
        waitFor(() -> activity.contactList.getAdapter().getCount() == 3);
    }

    @Test
    public void favoriteSurvivesRestartAndShowsUnderFavoritesFilter() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> activity.contactList.getAdapter() != null);
        View row = activity.contactList.getAdapter().getView(1, null, activity.contactList);
        // Row 1 is Bob; tapping its fav view adds him to favorites and shows the activity's own
        // toast with a custom view.
        row.findViewById(R.id.fav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity.toast, ShadowToast.getLatestToast());
        assertEquals(activity.getString(R.string.favorites_added),
                ((TextView) activity.toastView.findViewById(R.id.text)).getText().toString());
        // Destroying the activity and launching a new one shows that the favorite was persisted,
        // not just held in memory.
        controller.pause().stop().destroy();

        MainActivity restarted = launch();
        assertEquals(List.of("bob Durand"), select(restarted, R.id.filter_favorites));
    }

    @Test
    public void sharedImageGoesToTheFirstContactOpened() throws Exception {
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        Files.write(shared.toPath(), new byte[] {9, 8, 7, 6, 5});
        // An ACTION_SEND of a 5-byte file, sent to the activity as a shared image.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        waitFor(() -> activity.contactList.getAdapter() != null);
        activity.contactList.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Only the first contact opened receives the image: the second click's intent has no
        // received_image extra.
        activity.contactList.performItemClick(null, 1, 0);
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("received_image"));

        // Opening ContactAction with the first intent must copy the 5-byte image into Alice's
        // folder.
        Robolectric.buildActivity(ContactAction.class, open).setup();
        final File dir = new File(Environment.getExternalStorageDirectory(), "MultiPhotosContact/+33612345678");
        waitFor(() -> dir.listFiles() != null && Arrays.stream(dir.listFiles()).anyMatch(f -> f.isFile() && f.length() == 5));
    }

    @Test
    public void reviewPanelShowsStoreName() throws Exception {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_review);
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) activity.findViewById(R.id.leaveReviewOnMarket)).getText().toString();
        // The panel text must name the store and must not contain the literal "#1".
        assertTrue(text, text.contains("Google Play") && !text.contains("#1"));
    }

    @Test
    public void loadedInterstitialIsShownOnceWhenComingBackFromAContact() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.interstitialEnabled);
        // Returning from a contact (request 1, cancelled) must turn the interstitial flag off, so
        // it is shown only once.
        activity.onActivityResult(1, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(activity.interstitialEnabled);
    }
}
