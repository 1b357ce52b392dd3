/*
 * Keeps settings in an EncryptedStore and keeps only that store's salt in a separate delegate
 * Preferences. init must run before any other access. It reads the salt under key "salt" from the
 * delegate, or creates one and saves it there, and then opens the named store with the password
 * and salt. Every accessor passes through ensureInitialized and throws IllegalStateException until
 * then. Ints and longs are stored as decimal strings and parsed back on read.
 */
package com.raltalor.purple.android.commons.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.common.io.BaseEncoding;
import com.secure.preferences.store.EncryptedStore;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurePreferences implements Preferences {
    private static final Logger log = LoggerFactory.getLogger(SecurePreferences.class);
    protected final Context context;
    private final Preferences delegate;
    private final Resources resources;
    /**
     * Stays null until init or createStore runs; ensureInitialized relies on that null.
     */
    protected EncryptedStore securePrefs;

    public SecurePreferences(Context context, Preferences delegate) {
        this.context = context;
        this.delegate = delegate;
        this.resources = context.getResources();
    }

    /**
     * Uses the store name "default".
     */
    public void init(String password) {
        init("default", password);
    }

    public void init(String storeName, String password) {
        String salt = generateSalt();
        createStore(storeName, password, salt);
    }

    /**
     * Opens the store with a salt the caller supplies and skips the lookup of the salt kept in the
     * delegate.
     */
    public void createStore(String storeName, String password, String salt) {
        this.securePrefs = new EncryptedStore(this.context, storeName, password, salt, true);
    }

    @Override
    public boolean contains(String key) {
        ensureInitialized();
        return this.securePrefs.containsKey(key);
    }

    @Override
    public void putString(int key, String value) {
        ensureInitialized();
        putString(resourceString(key), value);
    }

    @Override
    public void putString(String key, String value) {
        ensureInitialized();
        this.securePrefs.putString(key, value);
    }

    @Override
    public void putBoolean(int key, boolean value) {
        storeBoolean(resourceString(key), value);
    }

    public void storeBoolean(String key, boolean value) {
        ensureInitialized();
        this.securePrefs.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        ensureInitialized();
        // Stored as text, so getInt must parse it back; getString on the same key returns the
        // digits, e.g. "42".
        this.securePrefs.putString(key, String.valueOf(value));
    }

    @Override
    public void putLong(int key, long value) {
        putLong(resourceString(key), value);
    }

    @Override
    public void putLong(String key, long value) {
        ensureInitialized();
        this.securePrefs.putString(key, String.valueOf(value));
    }

    @Override
    public String getString(int key, String defaultValue) {
        return getString(resourceString(key), defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        ensureInitialized();
        // A null key reads as null, and so does a missing value. Both, like a stored empty string,
        // give defaultValue, so an empty string can never be read back.
        String string = key != null ? this.securePrefs.getString(key) : null;
        if (TextUtils.isEmpty(string)) {
            string = defaultValue;
        }
        return string;
    }

    public boolean loadBoolean(String key, boolean defaultValue) {
        ensureInitialized();
        return this.securePrefs.getBoolean(key, defaultValue);
    }

    @Override
    public boolean getBoolean(int key, boolean defaultValue) {
        return loadBoolean(resourceString(key), defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        ensureInitialized();
        String string = this.securePrefs.getString(key);
        // Integer.parseInt throws NumberFormatException if the key holds non-numeric text, for
        // example a value written with putString.
        return TextUtils.isEmpty(string) ? defaultValue : Integer.parseInt(string);
    }

    @Override
    public long getLong(int key, long defaultValue) {
        return getLong(resourceString(key), defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        ensureInitialized();
        String string = this.securePrefs.getString(key);
        // A value written with putInt under the same key parses fine here, because its decimal
        // text is also a valid long.
        return TextUtils.isEmpty(string) ? defaultValue : Long.parseLong(string);
    }

    @Override
    public void remove(String key) {
        ensureInitialized();
        this.securePrefs.removeKey(key);
    }

    @Override
    public void remove(int key) {
        ensureInitialized();
        this.securePrefs.removeKey(resourceString(key));
    }

    private void ensureInitialized() {
        if (this.securePrefs == null) {
            throw new IllegalStateException("SecurePreferences are not initialized. You must call init() before.");
        }
    }

    // Reuses the stored salt or creates and stores a new random one
    private String generateSalt() {
        // The salt sits in the delegate so that later init calls with the same delegate open the
        // store with the same salt.
        String salt = this.delegate.getString("salt", "");
        if (TextUtils.isEmpty(salt)) {
            SecureRandom random = new SecureRandom();
            // 32 random bytes encode to 44 base64 characters.
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            salt = BaseEncoding.base64().encode(bytes);
            this.delegate.putString("salt", salt);
        }
        return salt;
    }

    private String resourceString(int resource) {
        return this.resources.getString(resource);
    }
}
