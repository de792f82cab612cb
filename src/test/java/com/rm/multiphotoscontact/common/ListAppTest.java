package com.rm.multiphotoscontact.common;

import android.content.Intent;

import com.rm.multiphotoscontact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import catalog.CatalogServer;

import static com.rm.multiphotoscontact.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListAppTest {

    @Test
    public void rowsComeFromTheCatalogAndATapOpensTheAppsUrl() throws Exception {
        CatalogServer server = CatalogServer.start(new File("stubs/catalog"));
        // This sets JVM-wide proxy system properties, so every plain-HTTP request in the run goes
        // to this server.
        server.useAsProxy();
        try {
            ListApp activity = Robolectric.buildActivity(ListApp.class).setup().get();
            final ListAppFragment fragment = (ListAppFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.list_app_fragment);
            // The adapter is set only after the listing has loaded, so polling it is how the test
            // knows the download has finished.
            waitFor(() -> fragment.getListAdapter() != null);
            assertEquals("More apps from the same maker", fragment.headerView.getText().toString());
            assertEquals(3, fragment.getListAdapter().getCount());
            assertEquals("Sky Weather", ((AppInfo) fragment.getListAdapter().getItem(1)).name);

            // Position 1 is the same row whose name was checked just above, so the expected URL
            // names that app's id.
            fragment.getListView().performItemClick(null, 1, 0);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.example.skyweather", intent.getDataString());
        } finally {
            // Stopping in finally frees the port even when an assert fails.
            server.stop();
        }
    }
}
