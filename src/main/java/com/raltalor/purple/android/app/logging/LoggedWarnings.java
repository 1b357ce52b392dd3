package com.raltalor.purple.android.app.logging;

import java.util.ArrayList;
import java.util.List;

/**
 * The warnings the app logged in this process (see AppLogger), for crash reports.
 */
public final class LoggedWarnings {

    private static final int MAX = 50;

    private static final List<String> warnings = new ArrayList<>();

    private LoggedWarnings() {
    }

    public static synchronized void add(final String warning) {
        if (warnings.size() == MAX) {
            warnings.remove(0);
        }
        warnings.add(warning);
    }

    public static synchronized Iterable<String> getAll() {
        return new ArrayList<>(warnings);
    }
}
