package com.raltalor.purple.android.kiosk.purple;

import java.util.Locale;

/**
 * The kind of kiosk app, named by the app_type setting.
 */
public enum AppType {
    /** A kiosk of publications and their issues. */
    KIOSK,
    /** An app that holds a single issue. */
    SINGLE_ISSUE;

    /**
     * @throws IllegalArgumentException for an unknown name
     */
    public static AppType fromString(final String name) {
        return valueOf(name.trim().toUpperCase(Locale.US));
    }
}
