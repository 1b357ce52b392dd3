package com.raltalor.purple.android.kiosk;

/**
 * The download state of an issue, as the kiosk shows it.
 */
public enum IssueState {
    /** Nothing of the issue is stored. */
    UNAVAILABLE,
    DOWNLOAD_QUEUED,
    DOWNLOADING,
    POST_PROCESSING,
    /** The issue's own version is stored. */
    CURRENT,
    /** Only another version of the issue is stored. */
    OUTDATED,
    DOWNLOAD_FAILED,
    DOWNLOAD_CANCELLED
}
