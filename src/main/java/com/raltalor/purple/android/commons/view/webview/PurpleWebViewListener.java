package com.raltalor.purple.android.commons.view.webview;

/**
 * Told by a {@link PurpleWebView} when its page asks to close the view.
 */
public interface PurpleWebViewListener {

    void onPageStateChanged();
}
