/*
 * A checked error for a package that failed to load, built only with both a message and a cause.
 */
package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;

public class PackageLoadException extends Exception {

    public PackageLoadException(@NonNull final String message, @NonNull final Throwable cause) {
        super(message, cause);
    }
}
