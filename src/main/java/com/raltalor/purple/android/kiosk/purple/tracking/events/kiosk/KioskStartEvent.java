package com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk;

/**
 * The kiosk was shown.
 */
public class KioskStartEvent {
}
