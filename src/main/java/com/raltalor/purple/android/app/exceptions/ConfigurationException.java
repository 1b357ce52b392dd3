package com.raltalor.purple.android.app.exceptions;

/**
 * A part of the app is not configured as it must be.
 */
public class ConfigurationException extends Exception {

    public ConfigurationException(final String message) {
        super(message);
    }
}
