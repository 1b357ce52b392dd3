package com.raltalor.purple.android.content;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * Interface to provide callbacks during download and post-processing progress events.
 */
@Keep
public interface ContentManagerListener {

    /**
     * Callback during download progress event.
     *
     * @param contentPackage     the {@link ContentPackage} which is currently downloaded.
     * @param progress           the progress.
     * @param bytesPerSecond     the average download speed so far.
     * @param remainingSeconds   the estimated time left, -1 while the speed is not known yet.
     */
    void onDownloadProgress(@NonNull ContentPackage contentPackage, int progress, long bytesPerSecond, long remainingSeconds);

    /**
     * Callback during post-processing progress event.
     *
     * @param contentPackage        the {@link ContentPackage} which is currently downloaded.
     * @param progress              the progress.
     * @param currentProcessedBytes the amount of bytes which are currently post-processed.
     * @param totalSizeToProcess    the overall amount of bytes which need to be post-processed.
     */
    void onPostProcessingProgress(@NonNull final ContentPackage contentPackage, final int progress, final long currentProcessedBytes, final long totalSizeToProcess);

    /**
     * Callback which is triggered when the state of a downloaded {@link ContentPackage} changes.
     *
     * @param contentPackage the {@link ContentPackage} of which the state has changed.
     * @param oldState       the old {@link ContentPackageState} of the downloaded {@link ContentPackage}.
     * @param newState       the new {@link ContentPackageState} of the downloaded {@link ContentPackage}.
     * @param object         an object related to the state change.
     */
    void onContentPackageStateChanged(@NonNull ContentPackage contentPackage, @NonNull ContentPackageState oldState, @NonNull ContentPackageState newState, @NonNull Object object);
}
