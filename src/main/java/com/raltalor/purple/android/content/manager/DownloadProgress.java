package com.raltalor.purple.android.content.manager;

import android.text.format.DateUtils;

/**
 * Recorder for download progress.
 */
public class DownloadProgress {

    private final long startTime;

    private final long totalBytes;

    private long transferredBytes;

    /**
     * Bytes already present before this transfer. They count toward percent and remaining time but
     * not toward speed.
     */
    private long cachedBytes;

    private long lastUpdateTime;

    public DownloadProgress(final long totalBytes) {
        this(0, totalBytes);
    }

    public DownloadProgress(final long initialBytes, final long totalBytes) {
        cachedBytes = initialBytes;
        startTime = System.currentTimeMillis();
        lastUpdateTime = startTime;
        this.totalBytes = totalBytes;
    }

    /**
     * The value is added as a delta per read. Counts of zero or less only refresh the timestamp.
     */
    public void recordTransfer(final long bytes) {
        if (bytes > 0) {
            this.transferredBytes += bytes;
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    public void recordCached(final long bytes) {
        this.cachedBytes += bytes;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getSpeed() {
        long elapsed = System.currentTimeMillis() - startTime;
        // This is the average over the whole run. For example, 6,000 bytes in 2,000 ms gives 6,000
        // times 1,000 = 6,000,000, divided by 2,000 = 3,000 bytes per second.
        return elapsed > 0 ? transferredBytes * DateUtils.SECOND_IN_MILLIS / elapsed : 0;
    }

    public long getRemainingSeconds() {
        long remainingBytes = totalBytes - transferredBytes - cachedBytes;
        long speed = getSpeed();
        // Returns -1 while speed is still 0. For example, 9,000 remaining bytes at 3,000 bytes per
        // second gives 3.
        return speed > 0 ? remainingBytes / speed : -1;
    }

    public int getPercent() {
        // Cached bytes are included. For example, 40 transferred plus 10 cached out of 200 gives
        // 25. A total of 0 (all sizes unknown) gives 0.
        return totalBytes == 0 ? 0 : (int) ((transferredBytes + cachedBytes) * 100 / totalBytes);
    }

}
