package com.raltalor.purple.android.commons.view.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client a {@link PurpleWebView} installs: it hands each call on to the client set on the
 * web view; a page that closes its window asks the view to close.
 */
public class WebChromeClientDelegate extends WebChromeClient {

    private final PurpleWebView webView;

    private WebChromeClient client = new WebChromeClient();

    public WebChromeClientDelegate(final PurpleWebView webView) {
        this.webView = webView;
    }

    public void setClient(final WebChromeClient client) {
        this.client = client != null ? client : new WebChromeClient();
    }

    @Override
    public void onProgressChanged(final WebView view, final int newProgress) {
        client.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        client.onReceivedTitle(view, title);
    }

    @Override
    public void onCloseWindow(final WebView window) {
        webView.onPageStateChanged();
        client.onCloseWindow(window);
    }
}
