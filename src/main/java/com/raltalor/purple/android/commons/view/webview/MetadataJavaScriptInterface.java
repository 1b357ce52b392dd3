package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

import com.raltalor.purple.android.app.settings.SettingsProvider;

import org.json.JSONObject;

/**
 * A {@link JavascriptInterface} which is exposed to JavaScript code.
 * <br>
 * The interface is available in the global JavaScript scope under "_metadata": the app's settings.
 */
public class MetadataJavaScriptInterface {

    private SettingsProvider metadataManager;

    public void setMetadataManager(final SettingsProvider metadataManager) {
        this.metadataManager = metadataManager;
    }

    /**
     * @return The value of the setting, or null.
     */
    @JavascriptInterface
    public String getValue(final String name) {
        return metadataManager == null ? null : metadataManager.getValue(name);
    }

    /**
     * @return All settings, as a JSON object.
     */
    @JavascriptInterface
    public String getAllValues() {
        return metadataManager == null ? "{}" : new JSONObject(metadataManager.getAllValues()).toString();
    }
}
