package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

/**
 * A {@link JavascriptInterface} which is exposed to JavaScript code.
 * <br>
 * The interface is available in the global JavaScript scope under "_appBrowser": how the page is shown
 * (see {@link PurpleWebView#applyDisplayMode(DisplayMode, boolean, boolean)}).
 */
public class AppBrowserJavaScriptInterface {

    private volatile DisplayMode displayMode = DisplayMode.EMBEDDED;

    private volatile boolean navigable;

    private volatile boolean closeable;

    public void setDisplayMode(final DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setNavigable(final boolean navigable) {
        this.navigable = navigable;
    }

    public void setCloseable(final boolean closeable) {
        this.closeable = closeable;
    }

    @JavascriptInterface
    public String getDisplayMode() {
        return displayMode.name();
    }

    @JavascriptInterface
    public boolean isNavigable() {
        return navigable;
    }

    @JavascriptInterface
    public boolean isCloseable() {
        return closeable;
    }
}
