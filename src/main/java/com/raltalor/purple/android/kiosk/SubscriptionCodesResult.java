package com.raltalor.purple.android.kiosk;

/**
 * The outcome of a change of the subscription codes.
 */
public class SubscriptionCodesResult {

    private final Throwable error;

    public SubscriptionCodesResult(final Throwable error) {
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public Throwable getError() {
        return error;
    }
}
