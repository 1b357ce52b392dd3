/*
 * Forwards every download event to the listeners added at runtime, and to a single optional
 * delegate only while no listeners are added. Each callback walks a snapshot copy of the set, so a
 * listener may add or remove listeners from inside a callback. When the delegate also implements
 * IdleObserver, it is told when the set goes from empty to non-empty and back.
 */
package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of a composite download listener which provides a set of all added {@link DownloadListener} instances.
 * <p>All callback events will be forwarded to all {@link DownloadListener} instances added to this listener,
 * or to the delegate if none are added.</p>
 */
public class CompositeDownloadListener implements DownloadListener {

    /**
     * Being a HashSet, adding the same listener twice keeps one entry, so that listener gets each
     * event once; the order of delivery among listeners is not defined.
     */
    private final Set<DownloadListener> listeners;
    /**
     * Receives events only while the listener set is empty; once one or more listeners are added
     * it gets none.
     */
    @Nullable
    private final DownloadListener delegate;

    /**
     * With no delegate, events that arrive while no listeners are added are dropped.
     */
    public CompositeDownloadListener() {
        this(null);
    }

    public CompositeDownloadListener(@Nullable final DownloadListener delegate) {
        this.delegate = delegate;
        listeners = new HashSet<>();
    }

    @Override
    public void onStarted(@NonNull final ContentPackage contentPackage) {
        // The copy is needed because a listener that calls addListener or removeListener during
        // the callback would otherwise change the set mid-iteration and trigger a
        // ConcurrentModificationException.
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                // A HashSet accepts null, so a null passed to addListener despite its annotation
                // is skipped here rather than called.
                if (listener != null) {
                    listener.onStarted(contentPackage);
                }
            }
        } else if (delegate != null) {
            // Example: with no listeners and a delegate, the delegate alone gets onStarted; after
            // one addListener, only that listener does.
            delegate.onStarted(contentPackage);
        }

    }

    @Override
    public void onPaused(@NonNull final ContentPackage contentPackage) {
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onPaused(contentPackage);
                }
            }
        } else if (delegate != null) {
            delegate.onPaused(contentPackage);
        }
    }

    @Override
    public void onDownloadProgress(@NonNull final ContentPackage contentPackage,
                                   final int progress,
                                   final long bytesPerSecond,
                                   final long remainingSeconds) {
        // Progress values are passed through unchanged, using the same snapshot-then-fallback
        // routing as onStarted.
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onDownloadProgress(contentPackage, progress, bytesPerSecond, remainingSeconds);
                }
            }
        } else if (delegate != null) {
            delegate.onDownloadProgress(contentPackage, progress, bytesPerSecond, remainingSeconds);
        }
    }

    @Override
    public void onCompleted(@NonNull final ContentPackage contentPackage) {
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onCompleted(contentPackage);
                }
            }
        } else if (delegate != null) {
            delegate.onCompleted(contentPackage);
        }
    }

    @Override
    public void onPostProcessingProgress(@NonNull final ContentPackage contentPackage,
                                         final int progress,
                                         final long currentTotalProcessedBytes,
                                         final long totalExpectedBytes) {
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onPostProcessingProgress(contentPackage, progress, currentTotalProcessedBytes, totalExpectedBytes);
                }
            }
        } else if (delegate != null) {
            delegate.onPostProcessingProgress(contentPackage, progress, currentTotalProcessedBytes, totalExpectedBytes);
        }
    }

    @Override
    public void onCancelled(@NonNull final ContentPackage contentPackage) {
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onCancelled(contentPackage);
                }
            }
        } else if (delegate != null) {
            delegate.onCancelled(contentPackage);
        }
    }

    @Override
    public void onError(@NonNull final ContentPackage contentPackage,
                        @NonNull final Exception e) {
        // With listeners present, the delegate never sees the exception, even though it is the
        // only receiver when the set is empty.
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onError(contentPackage, e);
                }
            }
        } else if (delegate != null) {
            delegate.onError(contentPackage, e);
        }
    }

    @Override
    public void onRemoved(@NonNull ContentPackage contentPackage) {
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onRemoved(contentPackage);
                }
            }
        } else if (delegate != null) {
            delegate.onRemoved(contentPackage);
        }
    }

    @Override
    public void onInterrupted(@NonNull final ContentPackage contentPackage, final int percentDownloaded) {
        final Set<DownloadListener> listeners = new HashSet<>(this.listeners);
        if (!listeners.isEmpty()) {
            for (final DownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onInterrupted(contentPackage, percentDownloaded);
                }
            }
        } else if (delegate != null) {
            delegate.onInterrupted(contentPackage, percentDownloaded);
        }
    }

    /**
     * Adds a {@link DownloadListener} instance.
     *
     * @param downloadListener the instance to add.
     */
    public void addListener(@NonNull final DownloadListener downloadListener) {
        // The size is read before adding, so only the step from empty to one listener signals the
        // delegate.
        final int oldCount = listeners.size();
        listeners.add(downloadListener);
        // Example: with the set empty, addListener(a) sees oldCount 0 and the delegate gets
        // onIdleChanged(false); a following addListener(b) sees oldCount 1 and sends nothing.
        if (delegate instanceof IdleObserver && oldCount == 0) {
            ((IdleObserver) delegate).onIdleChanged(false);
        }
    }

    /**
     * Removes a {@link DownloadListener} instance.
     *
     * @param downloadListener the instance to remove.
     */
    public void removeListener(@NonNull final DownloadListener downloadListener) {
        final int oldCount = listeners.size();
        listeners.remove(downloadListener);
        final int newCount = listeners.size();
        // The event fires only when a removal really happened and left the set empty. Example:
        // with {a}, removeListener(a) goes from 1 to 0 and reports idle true; calling
        // removeListener(a) again stays at 0 and sends nothing.
        if (oldCount != newCount && newCount == 0 && delegate instanceof IdleObserver) {
            ((IdleObserver) delegate).onIdleChanged(true);
        }
    }

    /**
     * A delegate implements this to learn whether other listeners are attached; isIdle is true
     * once the set has become empty.
     */
    public interface IdleObserver {
        void onIdleChanged(boolean isIdle);
    }
}
