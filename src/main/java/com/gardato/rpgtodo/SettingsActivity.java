/*
 * Points the preference screen at the shared "taskhammer.pref" file before loading the settings
 * XML, so values written here land where the rest of the app reads them, and turns taps on the
 * Backup and Restore entries into runs of BackupTask and RestoreTask.
 */
package com.gardato.rpgtodo;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import unnamed.BackupTask;
import unnamed.RestoreTask;

/**
 * Sound, reminder sound and vibration settings, kept in "taskhammer.pref" where RequestService
 * reads them, and the Backup and Restore entries.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede addPreferencesFromResource, or the entries would bind to the default
        // preference file.
        getPreferenceManager().setSharedPreferencesName("taskhammer.pref");
        addPreferencesFromResource(R.xml.settings);
        findPreference("Backup").setOnPreferenceClickListener(this);
        findPreference("Restore").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only the Backup and Restore entries get this listener, so any other key here means
        // Restore.
        if ("Backup".equals(preference.getKey())) {
            new BackupTask(this).execute();
        } else {
            new RestoreTask(this).execute();
        }
        return true;
    }
}
