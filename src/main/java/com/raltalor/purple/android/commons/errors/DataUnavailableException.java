package com.raltalor.purple.android.commons.errors;

/**
 * Data could not be had: the app is offline and holds no copy.
 */
public class DataUnavailableException extends Exception {

    public DataUnavailableException() {
        super("Data unavailable while offline");
    }
}
