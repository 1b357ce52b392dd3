/*
 * An exception that carries the billing listener's FailureReason next to its message, so a caller
 * can act on the store's reason without parsing text.
 */
package com.raltalor.purple.android.commons.view.webview;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy.BillingListener.FailureReason;

/**
 * A purchase that failed, with the store's reason.
 */
public class PurchaseException extends Exception {

    private final FailureReason failureReason;

    public PurchaseException(final String message, final FailureReason failureReason) {
        super(message);
        this.failureReason = failureReason;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }
}
