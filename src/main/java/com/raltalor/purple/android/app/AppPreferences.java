package com.raltalor.purple.android.app;

/**
 * A preference object that allows components to be notified of changes to the preferences
 */
public interface AppPreferences {

    /**
     * An interface to listen for changes in the preferences
     */
    public interface Listener {

        /**
         * Will be called when a preference with the given key has changed
         *
         * @param key the key of the preference that has changed
         */
        void onKeyChanged(String key);

    }

    /**
     * Returns the value associated with the given key, or defValue if no value with the given key
     * exists.
     *
     * @param key      the key to lookup the value for
     * @param defValue the default value
     * @return the value or defValue if there is no entry for given key
     */
    String getString(String key, String defValue);

    /**
     * Same lookup as getString(String, String), but the key is named by a string resource id such
     * as those in R.Strings.
     */
    String getString(int resourceId, String defValue);

    /**
     * Returns the value associated with the given key, or defValue if no value with the given key
     * exists.
     *
     * @param key      the key to lookup the value for
     * @param defValue the default value
     * @return the value or defValue if there is no entry for given key
     */
    boolean getBoolean(String key, boolean defValue);

    /**
     * Same lookup as getBoolean(String, boolean), with the key given by a string resource id.
     */
    boolean getBoolean(int resourceId, boolean defValue);

    /**
     * Associates a String value with the given key. Subsequent calls to getString()
     * with the given key will return the new value.
     *
     * @param key   entry key
     * @param value to associate with the given key
     */
    void putString(String key, String value);

    /**
     * Same as putString(String, String), with the key given by a string resource id.
     */
    void putString(int resourceId, String value);

    /**
     * Associates a boolean value with the given key. Subsequent calls to getBoolean()
     * with the given key will return the new value.
     *
     * @param key   entry key
     * @param value to associate with the given key
     */
    void putBoolean(String key, boolean value);

    /**
     * Same as putBoolean(String, boolean), with the key given by a string resource id.
     */
    void putBoolean(int resourceId, boolean value);

    /**
     * Registers a listener for the preferences
     *
     * @param listener the listener to add
     */
    void addListener(Listener listener);

    /**
     * @param key key to lookup value
     * @return whether a preference for the given key exists or not
     */
    Boolean hasKey(String key);
}
