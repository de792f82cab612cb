/*
 * Registers the shared preferences file named below with Android's backup framework under the key
 * "prefs", so those settings are backed up and restored.
 */
package com.rm.multiphotoscontact.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class MyPrefsBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        addHelper("prefs", new SharedPreferencesBackupHelper(
                this, "com.rm.multiphotoscontact_preferences"));
    }
}
