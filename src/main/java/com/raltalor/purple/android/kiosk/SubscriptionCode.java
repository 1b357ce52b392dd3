package com.raltalor.purple.android.kiosk;

/**
 * A code that unlocks a subscription, e.g. of a print subscriber.
 */
public class SubscriptionCode {

    private final String code;

    public SubscriptionCode(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof SubscriptionCode && code.equals(((SubscriptionCode) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
