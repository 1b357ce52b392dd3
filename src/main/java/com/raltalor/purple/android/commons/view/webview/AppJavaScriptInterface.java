/*
 * Forwards connectivity changes from a ConnectivityMonitor to the loaded page as JSON calls to
 * window.purple.app._notifyConnectionStateChanged, and lets the page open a URL through
 * ActivityUtils. The page opts in through hasConnectionStateListeners, which registers this object
 * with the monitor and pushes the current state at once. Later monitor callbacks pass through
 * sendConnectionState, which drops them while listening is off. setConnectivityMonitor must run
 * before the page toggles listening or unregister is called, since both use the monitor without a
 * null check.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.raltalor.purple.android.commons.CommonUtils;
import com.raltalor.purple.android.commons.ConnectivityListener;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.NetworkType;
import com.raltalor.purple.android.commons.extensions.ContextExtKt;
import com.raltalor.purple.android.commons.utils.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link JavascriptInterface} which is exposed to JavaScript code.
 * <br>
 * The interface is available in the global JavaScript scope under "_app".
 */
public class AppJavaScriptInterface implements ConnectivityListener {

    private static final Logger log = LoggerFactory.getLogger(AppJavaScriptInterface.class);

    private final WebView webView;

    /**
     * True while this object is registered with the monitor; it prevents a double add or remove
     * and gates every outgoing notification.
     */
    private boolean listening;

    // injected

    private ConnectivityMonitor connectivityMonitor;

    public AppJavaScriptInterface(final WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onNetworkChanged(final NetworkType type) {
        // Mobile is reported as TYPE_3G and Wi-Fi as TYPE_WLAN; any other NetworkType sends
        // nothing.
        if (type == NetworkType.TYPE_MOBILE) {
            sendConnectionState("ONLINE", "TYPE_3G");
        } else if (type == NetworkType.TYPE_WIFI) {
            sendConnectionState("ONLINE", "TYPE_WLAN");
        }
    }

    @Override
    public void onOffline() {
        sendConnectionState("OFFLINE", null);
    }

    @JavascriptInterface
    public void hasConnectionStateListeners(final boolean enabled) {
        log.debug("AppJavaScriptInterface.hasConnectionStateListeners: {} -> {}", listening, enabled);
        // Only a change of value registers or unregisters, so calling true twice adds the listener
        // once.
        if (!listening && enabled) {
            connectivityMonitor.addListener(this);
        } else if (listening && !enabled) {
            connectivityMonitor.removeListener(this);
        }
        // The flag is set before sendCurrentState because sendConnectionState discards messages
        // while listening is false.
        listening = enabled;
        if (listening) {
            sendCurrentState();
        }
    }

    @JavascriptInterface
    public void openExternally(final String url) {
        log.debug("openExternally[url={}]", url);
        ActivityUtils.openUrl(ContextExtKt.getActivity(webView.getContext()), url);
    }

    public void setConnectivityMonitor(ConnectivityMonitor connectivityMonitor) {
        this.connectivityMonitor = connectivityMonitor;
    }

    /**
     * Removes the listener whatever the flag says, then clears the flag so later callbacks are
     * dropped.
     */
    public void unregister() {
        connectivityMonitor.removeListener(this);
        listening = false;
    }

    private void sendCurrentState() {
        // Metered is checked first, so a metered connection is sent as TYPE_3G; a connected
        // unmetered one becomes TYPE_WLAN, and anything else is OFFLINE.
        if (connectivityMonitor.isMetered()) {
            sendConnectionState("ONLINE", "TYPE_3G");
        } else if (connectivityMonitor.isConnected()) {
            sendConnectionState("ONLINE", "TYPE_WLAN");
        } else {
            sendConnectionState("OFFLINE", null);
        }
    }

    private void sendConnectionState(final String state, final String type) {
        if (listening) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("state", state);
                // With org.json, putting a null type removes the key, so the offline payload is
                // just {"state":"OFFLINE"}.
                jsonObject.put("type", type);
                // Posting to the view's queue runs the script on the UI thread, whatever thread
                // the monitor callback arrived on.
                webView.post(
                    () -> CommonUtils.WebViewScripts.evaluate(webView, String.format("window.purple.app._notifyConnectionStateChanged(%s);",
                        jsonObject)));
            } catch (final JSONException e) {
                log.warn("Error sending issue state state:{} type:{}", state, type, e.getMessage());
            }
        }
    }

}
