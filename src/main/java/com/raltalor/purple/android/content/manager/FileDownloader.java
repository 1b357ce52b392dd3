package com.raltalor.purple.android.content.manager;

import android.support.v4.os.CancellationSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the files of a package into their target files, counting them all on one
 * {@link DownloadProgress}. A file already partly present with a known expected size is resumed
 * with a Range request; its present bytes count as cached.
 */
public class FileDownloader {

    private final OkHttpClient httpClient;

    private final DownloadProgress progress;

    private final ProgressInputStream.ProgressListener progressListener;

    public FileDownloader(final OkHttpClient httpClient, final DownloadProgress progress,
                          final ProgressInputStream.ProgressListener progressListener) {
        this.httpClient = httpClient;
        this.progress = progress;
        this.progressListener = progressListener;
    }

    /**
     * Downloads the url into the output file.
     *
     * @param expectedSize the size of the complete file, -1 if unknown.
     * @return the result; an HTTP error is a result that is not successful.
     * @throws IOException when the transfer fails other than by cancellation.
     */
    public DownloadResult download(final HttpUrl url, final File output, final long expectedSize,
                                   final CancellationSignal cancellationSignal) throws IOException {
        final long presentBytes = output.isFile() ? output.length() : 0;
        if (expectedSize != -1 && presentBytes == expectedSize) {
            progress.recordCached(presentBytes);
            return new DownloadResult(0, HttpURLConnection.HTTP_OK, "Already downloaded", false);
        }
        final boolean resume = expectedSize != -1 && presentBytes > 0 && presentBytes < expectedSize;
        final Request.Builder request = new Request.Builder().url(url);
        if (resume) {
            request.header("Range", "bytes=" + presentBytes + "-");
        }
        final Call call = httpClient.newCall(request.build());
        cancellationSignal.setOnCancelListener(call::cancel);
        long downloadedBytes = 0;
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                return new DownloadResult(0, response.code(), response.message(), false);
            }
            // a server that ignores the range sends the whole file again
            final boolean append = resume && response.code() == HttpURLConnection.HTTP_PARTIAL;
            if (append) {
                progress.recordCached(presentBytes);
            }
            try (InputStream input = new ProgressInputStream(response.body().byteStream(), progress, progressListener);
                 OutputStream outputStream = new FileOutputStream(output, append)) {
                final byte[] buffer = new byte[8192];
                int read;
                while (!cancellationSignal.isCanceled() && (read = input.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    downloadedBytes += read;
                }
            }
            return new DownloadResult(downloadedBytes, response.code(), response.message(), cancellationSignal.isCanceled());
        } catch (IOException e) {
            if (cancellationSignal.isCanceled()) {
                return new DownloadResult(downloadedBytes, 0, e.getMessage(), true);
            }
            throw e;
        } finally {
            cancellationSignal.setOnCancelListener(null);
        }
    }

    /**
     * The outcome of one file's download.
     */
    public static class DownloadResult {

        private final long downloadedBytes;

        private final int responseCode;

        private final String message;

        private final boolean cancelled;

        DownloadResult(final long downloadedBytes, final int responseCode, final String message, final boolean cancelled) {
            this.downloadedBytes = downloadedBytes;
            this.responseCode = responseCode;
            this.message = message;
            this.cancelled = cancelled;
        }

        public long getDownloadedBytes() {
            return downloadedBytes;
        }

        public boolean isSuccessful() {
            return !cancelled && responseCode >= 200 && responseCode < 300;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "DownloadResult{downloadedBytes=%d, responseCode=%d, message='%s', cancelled=%b}",
                    downloadedBytes, responseCode, message, cancelled);
        }
    }
}
