package com.raltalor.purple.android.commons.view.webview;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Display mode for the webview
 */
public enum DisplayMode {
    /**
     * Embedded mode
     */
    EMBEDDED,

    /**
     * Modal mode
     */
    MODAL;

    /**
     * Parse a {@link DisplayMode} value from a {@link String} value.
     *
     * @param name the name of the display mode, case is ignored
     * @return {@link #EMBEDDED} if the given {@link String} is <code>null</code> or empty, otherwise the corresponding
     * enum value of the String
     * @throws IllegalArgumentException if no corresponding value can be found
     */
    public static DisplayMode parse(String name) {
        return TextUtils.isEmpty(name) ? EMBEDDED : valueOf(name.toUpperCase(Locale.ENGLISH));
    }

}
