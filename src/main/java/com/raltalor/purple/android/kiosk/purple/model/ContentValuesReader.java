package com.raltalor.purple.android.kiosk.purple.model;

import android.content.ContentValues;

/**
 * Provides static methods to read values from a {@link ContentValues} instances.
 */
public final class ContentValuesReader {

    /**
     * Utility class should not be instantiated. Closed by private constructor.
     */
    private ContentValuesReader() {
    }

    /**
     * Returns the integer value or the given default if the value is missing.
     *
     * @param cv       The content values.
     * @param key      The field key.
     * @param fallback The default value.
     * @return The parsed value.
     */
    public static int getInt(ContentValues cv, String key, int fallback) {
        // getAsInteger yields null when the key is absent or holds a null value, and that selects
        // the fallback.
        Integer integer = cv.getAsInteger(key);
        return integer != null ? integer : fallback;
    }

    /**
     * Returns the long value or the given default if the value is missing.
     *
     * @param cv       The content values.
     * @param key      The field key.
     * @param fallback The default value.
     * @return The parsed value.
     */
    public static long getLong(ContentValues cv, String key, long fallback) {
        Long value = cv.getAsLong(key);
        return value != null ? value : fallback;
    }

    /**
     * Returns the boolean value or the given default if the value is missing or isn't a boolean.
     * * a integral value of 1 is interpreted as true
     * * strings are parsed
     *
     * @param cv       The content values.
     * @param key      The field key.
     * @param fallback The default value.
     * @return The parsed value.
     */
    public static boolean getBoolean(ContentValues cv, String key, boolean fallback) {
        boolean parsed;
        // A missing key and a stored null both reach the fallback. A Long, even 1, matches no
        // branch and also returns the fallback.
        Object value = cv.get(key);
        if (value instanceof Boolean) {
            parsed = (Boolean) value;
        } else if (value instanceof String) {
            String asString = (String) value;
            try {
                // Numeric strings are checked first, so "1" is true while "0" or "2" is false.
                // Other strings go to Boolean.valueOf, where only "true" in any case gives true.
                int asInt = Integer.valueOf(asString);
                parsed = asInt == 1;
            } catch (NumberFormatException e) {
                parsed = Boolean.valueOf(asString);
            }
        } else if (value instanceof Integer) {
            Integer asInt = (Integer) value;
            parsed = asInt == 1;
        } else {
            return fallback;
        }
        return parsed;
    }
}
