package com.raltalor.purple.android.kiosk.purple;

/**
 * Whether a kiosk app must ask the user for a category before it shows the kiosk.
 */
public enum CategorySelectionStatus {
    NEEDED,
    NOT_NEEDED,
    /** The user chose a category in this session. */
    DONE
}
