package com.raltalor.purple.android.commons.view.webview;

import android.support.annotation.NonNull;

/**
 * A task that is posted to the main thread to close the given view.
 */
final class ViewCloseTask implements Runnable {
    /**
     * Holds the view from creation until run, so the view stays reachable until the task executes.
     */
    @NonNull
    private final PurpleWebView view;

    private ViewCloseTask(@NonNull final PurpleWebView view) {
        super();
        this.view = view;
    }

    /**
     * Only way to build the task; the constructor is private.
     */
    @NonNull
    static Runnable create(@NonNull final PurpleWebView view) {
        return new ViewCloseTask(view);
    }

    @Override
    public void run() {
        view.onPageStateChanged();
    }

}
