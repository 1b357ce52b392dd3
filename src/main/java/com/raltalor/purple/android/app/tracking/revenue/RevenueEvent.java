/*
 * Revenue event contract. AdjustTrackingService sends one only when both getRevenue and
 * getCurrency are set.
 */
package com.raltalor.purple.android.app.tracking.revenue;

import com.raltalor.purple.android.app.tracking.TrackingEvent;

public interface RevenueEvent extends TrackingEvent {

    Double getRevenue();

    String getCurrency();
}
