package com.raltalor.purple.android.content;

import java.util.Locale;

/**
 * Thrown when a storage path has less free space than a download needs.
 */
public class InsufficientSpaceException extends Exception {

    public InsufficientSpaceException(final long requiredSpace, final long availableSpace) {
        super(String.format(Locale.ENGLISH, "Insufficient space: %d bytes required, %d bytes available", requiredSpace, availableSpace));
    }
}
