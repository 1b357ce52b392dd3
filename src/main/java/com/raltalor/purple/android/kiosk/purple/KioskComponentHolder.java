package com.raltalor.purple.android.kiosk.purple;

/**
 * Holds the kiosk's component, from which the kiosk's fragments get theirs.
 */
public interface KioskComponentHolder {

    KioskComponent getKioskComponent();
}
