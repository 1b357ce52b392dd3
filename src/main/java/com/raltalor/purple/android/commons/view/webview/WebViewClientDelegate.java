package com.raltalor.purple.android.commons.view.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client a {@link PurpleWebView} installs: it hands each call on to the client set on the web
 * view, and injects the app script into each page that has finished loading.
 */
public class WebViewClientDelegate extends WebViewClient {

    private final PurpleWebView webView;

    private WebViewClient client = new WebViewClient();

    /**
     * @param loader the loader of the app script, which the web view's {@link PurpleWebView#injectAppScript} uses
     */
    public WebViewClientDelegate(final PurpleWebView webView, final AppJsResourceLoader loader) {
        this.webView = webView;
    }

    public void setClient(final WebViewClient client) {
        this.client = client != null ? client : new WebViewClient();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return client.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return client.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        webView.injectAppScript(view, url);
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        client.onReceivedError(view, request, error);
    }
}
