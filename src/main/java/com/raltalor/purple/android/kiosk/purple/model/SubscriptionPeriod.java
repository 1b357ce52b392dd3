package com.raltalor.purple.android.kiosk.purple.model;

/**
 * The billing period of a subscription. The feed writes it as an ISO 8601 period (see
 * {@link SubscriptionPeriodConverter}).
 */
public enum SubscriptionPeriod {
    ONE_WEEK("P1W"),
    ONE_MONTH("P1M"),
    THREE_MONTHS("P3M"),
    SIX_MONTHS("P6M"),
    ONE_YEAR("P1Y");

    private final String code;

    SubscriptionPeriod(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
