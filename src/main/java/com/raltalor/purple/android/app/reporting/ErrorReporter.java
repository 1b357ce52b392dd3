package com.raltalor.purple.android.app.reporting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports faults of the app that do not stop it.
 */
public final class ErrorReporter {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorReporter.class);

    private ErrorReporter() {
    }

    public static void report(final String message) {
        LOG.error("Reported: {}", message);
    }
}
