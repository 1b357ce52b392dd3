/*
 * Buffers a stream and, on each array read, records the bytes in a shared DownloadProgress. It
 * reports percent, speed and remaining time to a listener at most about once per second, plus a
 * final report at end of stream.
 */
package com.raltalor.purple.android.content.manager;

import android.text.format.DateUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@link InputStream} that sends updates to a listener.
 */
public class ProgressInputStream extends BufferedInputStream {

    private final ProgressListener listener;

    private final DownloadProgress progress;

    /**
     * Time of the last report sent to the listener; starts at construction, so the first report
     * comes about one second after the first read.
     */
    private long lastUpdateTime;

    public ProgressInputStream(final InputStream in, final DownloadProgress progress, final ProgressListener listener) {
        super(in);
        lastUpdateTime = System.currentTimeMillis();
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public synchronized int read(final byte[] buffer, final int offset, final int length) throws IOException {
        int read = super.read(buffer, offset, length);
        // Runs on every array read, including the one that returns -1 at end of stream.
        notifyProgress(read);
        return read;
    }

    /**
     * bytesRead is the byte count from one read, or -1 at end of stream.
     */
    private void notifyProgress(final int bytesRead) {
        boolean isEnd = bytesRead == -1;
        if (!isEnd) {
            progress.recordTransfer(bytesRead);
        }
        // Throttles reports: a read more than 1,000 ms after the last report notifies. Reads 400
        // ms and 900 ms later do not, one 1,200 ms later does, and end of stream always does.
        if (progress.getLastUpdateTime() - lastUpdateTime > DateUtils.SECOND_IN_MILLIS || isEnd) {
            lastUpdateTime = progress.getLastUpdateTime();
            listener.onProgress(progress.getPercent(), progress.getSpeed(), progress.getRemainingSeconds());
        }
    }

    public interface ProgressListener {

        void onProgress(int percent, long bytesPerSec, long remainingSecs);

    }

}
