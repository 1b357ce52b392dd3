/*
 * Backs the settings with plain preferences and tells every registered listener the key after each
 * write. Writes by resource id resolve the id to its string first and go through the string-key
 * writes, so listeners always receive the string key.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.app.Application;

import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.commons.preferences.PlainPreferences;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's settings store, kept in plain preferences; listeners hear of each key written.
 */
public class SettingsManager implements PreferenceStore {

    private final Application application;
    private final PlainPreferences preferences;
    /**
     * Copy-on-write: notification iterates a snapshot, so a listener may add another during a
     * callback, and adding the same listener twice keeps one entry.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    public SettingsManager(final Application application, final PlainPreferences preferences) {
        this.application = application;
        this.preferences = preferences;
    }

    @Override
    public String getString(final String key, final String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public String getString(final int resourceId, final String defValue) {
        return preferences.getString(resourceId, defValue);
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        return preferences.loadBoolean(key, defValue);
    }

    @Override
    public boolean getBoolean(final int resourceId, final boolean defValue) {
        return preferences.getBoolean(resourceId, defValue);
    }

    @Override
    public void putString(final String key, final String value) {
        preferences.putString(key, value);
        // Listeners are told after the write, so reading the key in the callback gives the new
        // value; they are told even when the value did not change.
        notifyKeyChanged(key);
    }

    @Override
    public void putString(final int resourceId, final String value) {
        // The resource's text is the stored key: a resource whose text is "wifi_only" writes and
        // notifies "wifi_only".
        putString(application.getString(resourceId), value);
    }

    @Override
    public void putBoolean(final String key, final boolean value) {
        preferences.storeBoolean(key, value);
        notifyKeyChanged(key);
    }

    @Override
    public void putBoolean(final int resourceId, final boolean value) {
        putBoolean(application.getString(resourceId), value);
    }

    @Override
    public void addListener(final Listener listener) {
        listeners.add(listener);
    }

    @Override
    public Boolean hasKey(final String key) {
        return preferences.contains(key);
    }

    private void notifyKeyChanged(final String key) {
        for (final Listener listener : listeners) {
            listener.onKeyChanged(key);
        }
    }
}
