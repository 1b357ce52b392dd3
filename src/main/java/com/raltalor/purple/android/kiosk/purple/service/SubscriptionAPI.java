package com.raltalor.purple.android.kiosk.purple.service;

/**
 * The subscription server. No call of it is made yet.
 */
public interface SubscriptionAPI {
}
