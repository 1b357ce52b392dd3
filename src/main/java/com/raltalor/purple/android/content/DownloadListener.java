package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;

/**
 * Interface to provide callbacks during download and post-processing progress events.
 */
public interface DownloadListener {

    /**
     * Callback when the download has started.
     *
     * @param contentPackage the {@link ContentPackage} which is being downloaded.
     */
    void onStarted(@NonNull ContentPackage contentPackage);

    /**
     * Callback when the download was interrupted.
     *
     * @param contentPackage        the {@link ContentPackage} which is being downloaded.
     * @param percentDownloaded     the percentage of the package downloaded so far.
     */
    void onInterrupted(@NonNull final ContentPackage contentPackage, final int percentDownloaded);

    /**
     * Callback during download progress event.
     *
     * @param contentPackage         the {@link ContentPackage} which is currently downloaded.
     * @param progress               the progress.
     * @param bytesPerSecond         the average download speed so far.
     * @param remainingSeconds       the estimated time left, -1 while the speed is not known yet.
     */
    void onDownloadProgress(@NonNull ContentPackage contentPackage, int progress, long bytesPerSecond, long remainingSeconds);

    /**
     * Callback when the download throws an error.
     *
     * @param contentPackage the {@link ContentPackage} which is being downloaded.
     * @param e              the occurred exception.
     */
    void onError(@NonNull ContentPackage contentPackage, @NonNull Exception e);

    /**
     * Callback when the download was paused.
     *
     * @param contentPackage the {@link ContentPackage} which is being downloaded.
     */
    void onPaused(@NonNull ContentPackage contentPackage);

    /**
     * Callback during post-processing progress event.
     *
     * @param contentPackage         the {@link ContentPackage} which is currently downloaded.
     * @param progress               the progress.
     * @param currentTotalBytes      the amount of bytes which are currently post-processed.
     * @param totalExpectedBytes     the overall amount of bytes which need to be post-processed.
     */
    void onPostProcessingProgress(@NonNull final ContentPackage contentPackage, final int progress, final long currentTotalBytes, final long totalExpectedBytes);

    /**
     * Callback when the download has successfully completed.
     *
     * @param contentPackage the {@link ContentPackage} which is being downloaded.
     */
    void onCompleted(@NonNull ContentPackage contentPackage);

    /**
     * Callback when the download was cancelled.
     *
     * @param contentPackage the {@link ContentPackage} which is being downloaded.
     */
    void onCancelled(@NonNull ContentPackage contentPackage);

    /**
     * Callback when the download was removed.
     *
     * @param contentPackage the {@link ContentPackage} which is being downloaded.
     */
    void onRemoved(@NonNull ContentPackage contentPackage);
}
