/*
 * Gives page scripts a way to close the hosting view and a source of fresh random ids for their
 * callbacks.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View communication bridge. Any useful WebView-related functionality goes here.
 */
public class ViewJsBridge {

    private static final Logger logger = LoggerFactory.getLogger(ViewJsBridge.class);
    @NonNull
    private final PurpleWebView webView;

    public ViewJsBridge(@NonNull final PurpleWebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * Closes the view containing the Javascript currently being executed.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void closeView() {
        // Script interface calls arrive on a background thread rather than the main thread, so the
        // close task is posted to the main thread instead of being run here.
        AndroidSchedulers.mainThread().scheduleDirect(ViewCloseTask.create(webView));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    @NonNull
    public String generateCallbackId() {
        // Each call returns a new random UUID string, so ids from repeated calls do not collide in
        // practice.
        return UUID.randomUUID().toString();
    }
}
