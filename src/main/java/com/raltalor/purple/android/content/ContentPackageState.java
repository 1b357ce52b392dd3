package com.raltalor.purple.android.content;

/**
 * The state of one version of a content package on a storage path.
 */
public enum ContentPackageState {
    UNAVAILABLE,
    DOWNLOAD_QUEUED,
    DOWNLOAD_IN_PROGRESS,
    DOWNLOAD_POST_PROCESSING,
    DOWNLOAD_COMPLETE,
    DOWNLOAD_FAILED,
    DOWNLOAD_CANCELLED,
    INCOMPLETE
}
