/*
 * Logs content package events through SLF4J. Download and post-processing progress go at debug
 * level, and state transitions go at info level. Each line carries the package id and version.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.annotation.NonNull;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the progress and state changes of the content packages.
 */
public class ContentManagerLogger implements ContentManagerListener {

    /**
     * One logger for the class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ContentManagerLogger.class);

    @Override
    public void onDownloadProgress(@NonNull final ContentPackage contentPackage, final int progress, final long downloadedBytes, final long totalSizeToProcess) {
        // Logs, for example, "download <id> v3: 40%". The byte counts are not logged.
        LOG.debug("download {} v{}: {}%", contentPackage.getId(), contentPackage.getVersion(), progress);
    }

    @Override
    public void onPostProcessingProgress(@NonNull final ContentPackage contentPackage, final int progress, final long currentProcessedBytes, final long totalSizeToProcess) {
        LOG.debug("post-processing {} v{}: {}%", contentPackage.getId(), contentPackage.getVersion(), progress);
    }

    @Override
    public void onContentPackageStateChanged(@NonNull final ContentPackage contentPackage, @NonNull final ContentPackageState oldState, @NonNull final ContentPackageState newState, @NonNull final Object object) {
        // Logs old and new state as "<id> v<version>: OLD -> NEW". The extra object argument is
        // not logged.
        LOG.info("{} v{}: {} -> {}", contentPackage.getId(), contentPackage.getVersion(), oldState, newState);
    }
}
