/*
 * Adapts a PurpleWebView into an RxJava Consumer, used as the subscriber of getSubscriptions, that
 * hands each emitted script string to evaluateScript; instances come only from create.
 */
package com.raltalor.purple.android.commons.view.webview;

import io.reactivex.functions.Consumer;

/**
 * Evaluate the given script
 */
final class SubscriptionsScriptEvaluator implements Consumer<String> {

    private final PurpleWebView webView;

    private SubscriptionsScriptEvaluator(final PurpleWebView webView) {
        this.webView = webView;
    }

    static Consumer<String> create(final PurpleWebView webView) {
        return new SubscriptionsScriptEvaluator(webView);
    }

    @Override
    public void accept(final String script) {
        webView.evaluateScript(script);
    }
}
