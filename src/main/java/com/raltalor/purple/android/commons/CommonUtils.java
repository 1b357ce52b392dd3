package com.raltalor.purple.android.commons;

import android.content.Context;
import android.webkit.WebView;

import java.io.File;

/**
 * Helpers the code reaches under one name.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Scripts run in the page of a web view.
     */
    public static final class WebViewScripts {

        private WebViewScripts() {
        }

        /**
         * Evaluates the script in the page of the web view, on the web view's thread.
         */
        public static void evaluate(final WebView webView, final String script) {
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * @return The file, a relative path taken in the app's files folder; null if there is no such file.
     */
    public static File resolveFile(final Context context, final File file) {
        if (file == null) {
            return null;
        }
        final File resolved = file.isAbsolute() ? file : new File(context.getFilesDir(), file.getPath());
        return resolved.isFile() ? resolved : null;
    }
}
