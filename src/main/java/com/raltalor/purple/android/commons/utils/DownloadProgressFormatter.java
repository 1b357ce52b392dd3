package com.raltalor.purple.android.commons.utils;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Formats the progress of downloads: sizes and speeds, and the share of a download's progress bar.
 * The bar shows the download and then its post-processing; the download takes the first
 * {@link #DOWNLOAD_SHARE} percent.
 */
public final class DownloadProgressFormatter {

    static final int DOWNLOAD_SHARE = 80;

    private static Context context;

    private DownloadProgressFormatter() {
    }

    /**
     * Sets the context whose locale and units the sizes are written in.
     */
    public static void init(final Context context) {
        DownloadProgressFormatter.context = context.getApplicationContext();
    }

    /**
     * @return Whether the app bar may scroll away with the content (R.bool.toolbar_scroll_enabled).
     */
    public static boolean isToolbarScrollEnabled(final Context context) {
        return context.getResources().getBoolean(com.raltalor.purple.android.commons.R.bool.toolbar_scroll_enabled);
    }

    /**
     * @return The size, such as "1.2 MB".
     */
    public static String formatBytes(final long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * @return The speed, such as "1.2 MB/s".
     */
    public static String formatSpeed(final long bytesPerSecond) {
        return formatBytes(bytesPerSecond) + "/s";
    }

    /**
     * @param progress    the percentage of the download or of its post-processing
     * @param downloading true for the download, false for the post-processing
     * @return The percentage of the whole bar.
     */
    public static int calculateProgress(final int progress, final boolean downloading) {
        final int clamped = Math.max(0, Math.min(100, progress));
        return downloading
                ? clamped * DOWNLOAD_SHARE / 100
                : DOWNLOAD_SHARE + clamped * (100 - DOWNLOAD_SHARE) / 100;
    }
}
