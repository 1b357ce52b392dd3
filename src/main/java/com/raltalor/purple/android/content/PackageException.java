/*
 * A checked package error, created either bare or wrapping an underlying cause.
 */
package com.raltalor.purple.android.content;

public class PackageException extends Exception {

    public PackageException() {
    }

    public PackageException(final Throwable cause) {
        super(cause);
    }
}
