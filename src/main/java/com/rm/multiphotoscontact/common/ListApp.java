/*
 * Hosts the more-apps screen. It inflates the screen's layout, installs the toolbar as the action
 * bar with a title and an up arrow, and treats a tap on that arrow as a back press.
 */
package com.rm.multiphotoscontact.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.rm.multiphotoscontact.R;

public class ListApp extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_list_app);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);

        // getSupportActionBar can return null, so any failure while setting the title or the up
        // arrow is swallowed instead of crashing the activity.
        try {
            getSupportActionBar().setTitle(R.string.menu_others_app);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {

        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The toolbar's up arrow arrives as android.R.id.home; every other item falls through to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
