/*
 * Hosts the settings screen and binds it to the injected app settings store instead of the default
 * shared preferences. The activity adds the fragment once; when the fragment builds its
 * preferences, it wraps the activity's store in a data store that forwards boolean and string
 * reads and writes.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDataStore;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;

/**
 * The app's settings (res/xml/settings.xml), read from and written to the app's settings store, so
 * that a changed setting is kept and its listeners hear of it.
 */
public class SettingsActivity extends PurpleBaseActivity {

    /**
     * Filled by setComponent; the fragment reads it, so it must be set before the fragment builds
     * its preferences.
     */
    public PreferenceStore preferenceStore;

    public static Intent newIntent(final Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setActionBarTitle(getString(R.string.appmenu_settings));
        // After a recreation the fragment manager restores the earlier fragment into the
        // container, so adding another would stack a second settings screen.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment()).commit();
        }
    }

    /**
     * The settings' screen.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
            // The data store must be set before the XML is inflated, so each preference reads its
            // initial value from it; the cast ties this fragment to SettingsActivity.
            getPreferenceManager().setPreferenceDataStore(new SettingsStore(((SettingsActivity) getActivity()).preferenceStore));
            setPreferencesFromResource(R.xml.settings, rootKey);
        }
    }

    /**
     * The settings' values in the app's settings store.
     */
    static class SettingsStore extends PreferenceDataStore {

        /**
         * Only booleans and strings are forwarded; PreferenceDataStore's other getters and setters
         * throw UnsupportedOperationException, so the settings XML may use only those two kinds.
         */
        private final PreferenceStore store;

        SettingsStore(final PreferenceStore store) {
            this.store = store;
        }

        @Override
        public boolean getBoolean(final String key, final boolean defValue) {
            return store.getBoolean(key, defValue);
        }

        @Override
        public void putBoolean(final String key, final boolean value) {
            store.putBoolean(key, value);
        }

        @Override
        public String getString(final String key, final String defValue) {
            return store.getString(key, defValue);
        }

        @Override
        public void putString(final String key, final String value) {
            store.putString(key, value);
        }
    }
}
