package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;

/**
 * Adapter which provides empty default implementations for all methods of ContentManagerListener.
 *
 * @see ContentManagerListener
 */
public abstract class ContentManagerListenerAdapter implements ContentManagerListener {
    /**
     * Subclasses override only the callbacks they need; each method here intentionally does
     * nothing, so unhandled events are dropped.
     */
    @Override
    public void onDownloadProgress(@NonNull final ContentPackage contentPackage,
                                   final int progress,
                                   final long bytesPerSecond,
                                   final long remainingSeconds) {
        // default implementation ignored
    }

    @Override
    public void onPostProcessingProgress(@NonNull ContentPackage contentPackage, int progress, long currentProcessedBytes, long totalSizeToProcess) {
        // default implementation ignored
    }

    @Override
    public void onContentPackageStateChanged(@NonNull ContentPackage contentPackage, @NonNull ContentPackageState oldState, @NonNull ContentPackageState newState, @NonNull Object object) {
        // default implementation ignored
    }
}
