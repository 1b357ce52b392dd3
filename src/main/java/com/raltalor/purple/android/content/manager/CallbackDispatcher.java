/*
 * Implements every DownloadListener callback by posting a runnable to a Handler on the main
 * looper, and that runnable calls the same method on the shared CompositeDownloadListener. The
 * caller returns at once, even when it is itself on the main thread, and the registry's listeners
 * run later on the main thread. Each lambda captures the arguments as they were when the callback
 * was made.
 */
package com.raltalor.purple.android.content.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.raltalor.purple.android.content.CompositeDownloadListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.DownloadListener;

/**
 * Hands the download service's callbacks, which come from its download and post-processing
 * threads as well as the main thread, to the listener registry on the main thread, in the order
 * they were made.
 */
class CallbackDispatcher implements DownloadListener {

    /**
     * The registry that receives every forwarded call; it is only called from the handler's
     * runnables, so always on the main thread.
     */
    private final CompositeDownloadListener listeners;

    /**
     * Bound to the main looper when the dispatcher is created, so it posts to the main thread from
     * any thread, and all posts go through one message queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    CallbackDispatcher(final CompositeDownloadListener listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onStarted(@NonNull final ContentPackage contentPackage) {
        // Each callback posts rather than calls directly, so a callback made on the main thread is
        // still handled after the messages already queued.
        handler.post(() -> listeners.onStarted(contentPackage));
    }

    @Override
    public void onInterrupted(@NonNull final ContentPackage contentPackage, final int percentDownloaded) {
        handler.post(() -> listeners.onInterrupted(contentPackage, percentDownloaded));
    }

    @Override
    public void onDownloadProgress(@NonNull final ContentPackage contentPackage, final int progress,
                                   final long bytesPerSecond, final long remainingSeconds) {
        handler.post(() -> listeners.onDownloadProgress(contentPackage, progress, bytesPerSecond, remainingSeconds));
    }

    @Override
    public void onError(@NonNull final ContentPackage contentPackage, @NonNull final Exception e) {
        handler.post(() -> listeners.onError(contentPackage, e));
    }

    @Override
    public void onPaused(@NonNull final ContentPackage contentPackage) {
        handler.post(() -> listeners.onPaused(contentPackage));
    }

    @Override
    public void onPostProcessingProgress(@NonNull final ContentPackage contentPackage, final int progress,
                                         final long currentTotalBytes, final long totalExpectedBytes) {
        handler.post(() -> listeners.onPostProcessingProgress(contentPackage, progress, currentTotalBytes, totalExpectedBytes));
    }

    @Override
    public void onCompleted(@NonNull final ContentPackage contentPackage) {
        handler.post(() -> listeners.onCompleted(contentPackage));
    }

    @Override
    public void onCancelled(@NonNull final ContentPackage contentPackage) {
        handler.post(() -> listeners.onCancelled(contentPackage));
    }

    @Override
    public void onRemoved(@NonNull final ContentPackage contentPackage) {
        handler.post(() -> listeners.onRemoved(contentPackage));
    }
}
