/*
 * Wraps the outcome of a resources update in one nullable exception: success stores null, failure
 * stores the given exception, and isSuccess is true exactly when none is stored.
 */
package com.raltalor.purple.android.app.purple.status;

/**
 * The outcome of a resources update.
 */
public class ResourceResult {

    private final Exception error;

    private ResourceResult(final Exception error) {
        this.error = error;
    }

    public static ResourceResult success() {
        return new ResourceResult(null);
    }

    public static ResourceResult failure(final Exception error) {
        return new ResourceResult(error);
    }

    public boolean isSuccess() {
        // failure(null) therefore gives a result that reports success.
        return error == null;
    }

    public Exception getError() {
        return error;
    }
}
