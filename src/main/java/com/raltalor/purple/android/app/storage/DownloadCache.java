package com.raltalor.purple.android.app.storage;

/**
 * Caches data of downloaded issues.
 */
public interface DownloadCache {

    /**
     * Drops what is cached of the issue.
     */
    void evict(String issueId);
}
