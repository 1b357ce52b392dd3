package com.raltalor.purple.android.commons.view.webview;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;

/**
 * A {@link JavascriptInterface} which is exposed to JavaScript code.
 * <br>
 * The interface is available in the global JavaScript scope under "_print": prints the page.
 */
public class PrintJavaScriptInterface {

    private final PurpleWebView webView;

    public PrintJavaScriptInterface(final PurpleWebView webView) {
        this.webView = webView;
    }

    /**
     * Hands the page to the system's print service, as a job named after the page's title.
     */
    @JavascriptInterface
    public void print() {
        webView.post(() -> {
            final PrintManager printManager = (PrintManager) webView.getContext().getSystemService(Context.PRINT_SERVICE);
            final String jobName = webView.getTitle() != null ? webView.getTitle() : String.valueOf(webView.getUrl());
            printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
        });
    }
}
