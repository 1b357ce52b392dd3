package com.raltalor.purple.android.kiosk.purple.model;

import org.simpleframework.xml.transform.Transform;

/**
 * Reads and writes a {@link SubscriptionPeriod} as its ISO 8601 code, e.g.
 * {@code subscriptionPeriod="P1M"}. A code the app does not know reads as no period.
 */
public class SubscriptionPeriodConverter implements Transform<SubscriptionPeriod> {

    @Override
    public SubscriptionPeriod read(final String value) {
        for (SubscriptionPeriod period : SubscriptionPeriod.values()) {
            if (period.getCode().equals(value)) {
                return period;
            }
        }
        return null;
    }

    @Override
    public String write(final SubscriptionPeriod value) {
        return value.getCode();
    }
}
