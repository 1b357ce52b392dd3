package com.raltalor.purple.android.commons.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.CommonUtils;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.LoggingObserver;
import com.raltalor.purple.android.commons.R;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPersister;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link WebView} which exposes the Purple JavaScript interfaces to the loaded page.
 * The Purple app script is loaded using {@link #injectAppScript(WebView, String)}.
 *
 * @see WebView
 */
public class PurpleWebView extends WebView implements PurpleWebViewListener {

    private static final Logger log = LoggerFactory.getLogger(PurpleWebView.class);

    private final MetadataJavaScriptInterface metadataInterface = new MetadataJavaScriptInterface();

    private final ViewJsBridge purpleInterface = new ViewJsBridge(this);

    private final StorefrontJavaScriptInterface storefrontInterface = new StorefrontJavaScriptInterface(this);

    private final StoreJsBridge storeInterface = new StoreJsBridge(this);

    private final AppJavaScriptInterface appInterface = new AppJavaScriptInterface(this);

    private final StateJsBridge stateInterface = new StateJsBridge(getContext());

    private final AppBrowserJavaScriptInterface appBrowserInterface = new AppBrowserJavaScriptInterface();

    private final PrintJavaScriptInterface printInterface = new PrintJavaScriptInterface(this);

    private final AppJsResourceLoader appJsResourceLoader = new AppJsResourceLoader(getContext());

    private final WebViewClientDelegate webViewClientDelegate = new WebViewClientDelegate(this, appJsResourceLoader);

    private final WebChromeClientDelegate webChromeClientDelegate = new WebChromeClientDelegate(this);

    private ActionUrlManager actionUrlManager;

    private SettingsProvider metadataManager;

    private ConnectivityMonitor connectivityMonitor;

    private KioskPersister purchaseManager;

    private KioskManager kioskManager;

    private KioskContext kioskContext;

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Listeners which are notified by {@link #onPageStateChanged()}.
     */
    private final Set<PurpleWebViewListener> pageStateListeners = new CopyOnWriteArraySet<>();

    /**
     * Constructor for invocation in java
     *
     * @param context app context
     */
    public PurpleWebView(final Context context) {
        super(context);
    }

    /**
     * Constructor for inflating the WebView via layouts. Context and {@link AttributeSet} are used to construct a
     * parent webview.
     *
     * @param context app context
     * @param attrs   {@link AttributeSet}
     */
    public PurpleWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for inflating the WebView via layouts. Context, {@link AttributeSet} and style {@code int} are
     * used to construct a parent webview.
     *
     * @param context      app context
     * @param attrs        {@link AttributeSet}
     * @param defStyleAttr theme style attributes
     */
    public PurpleWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addJavascriptInterface(metadataInterface, "_metadata");
        addJavascriptInterface(purpleInterface, "_purple");
        addJavascriptInterface(storefrontInterface, "_storefront");
        addJavascriptInterface(storeInterface, "_store");
        addJavascriptInterface(appInterface, "_app");
        addJavascriptInterface(stateInterface, "_state");
        addJavascriptInterface(appBrowserInterface, "_appBrowser");
        addJavascriptInterface(printInterface, "_print");
    }

    @Override
    protected void onDetachedFromWindow() {
        disposables.dispose();
        removeJavascriptInterface("_purple");
        removeJavascriptInterface("_metadata");
        removeJavascriptInterface("_storefront");
        removeJavascriptInterface("_store");
        removeJavascriptInterface("_app");
        removeJavascriptInterface("_state");
        removeJavascriptInterface("_appBrowser");
        removeJavascriptInterface("_print");
        storefrontInterface.unregisterListeners();
        appInterface.unregister();
        super.onDetachedFromWindow();
    }

    @Override
    public void setWebViewClient(final WebViewClient client) {
        webViewClientDelegate.setClient(client);
    }

    @Override
    public void setWebChromeClient(final WebChromeClient client) {
        webChromeClientDelegate.setClient(client);
    }

    @Override
    public void onPageStateChanged() {
        final Set<PurpleWebViewListener> listeners = new HashSet<>(pageStateListeners);
        for (final PurpleWebViewListener listener : listeners) {
            listener.onPageStateChanged();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        super.setWebViewClient(webViewClientDelegate);
        super.setWebChromeClient(webChromeClientDelegate);

        final WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
    }

    protected void injectAppScript(WebView webView, final String url) {
        appJsResourceLoader.load(R.raw.purple_app_js_interface)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new LoggingObserver<String>() {
                @Override
                public void onNext(final String script) {
                    evaluateScript(script);
                }
            });
    }

    /**
     * Pass the given script to {@link CommonUtils.WebViewScripts#evaluate(WebView, String)} to be evaluated.
     *
     * @param script The script to be evaluated
     */
    public void evaluateScript(final String script) {
        CommonUtils.WebViewScripts.evaluate(this, script);
    }

    public void setKioskContext(final KioskContext kioskContext) {
        this.kioskContext = kioskContext;
        this.actionUrlManager = kioskContext.getActionUrlManager();
        storefrontInterface.setDownloadManager(kioskContext.getIssueManager());
        purchaseManager = kioskContext.getPurchaseManager();
        storefrontInterface.setEntitlements(purchaseManager);
        storeInterface.setPurchaseManager(purchaseManager);
        this.kioskManager = kioskContext.getKioskManager();
        storefrontInterface.setKioskManager(kioskManager);
    }

    public ActionUrlManager getActionUrlManager() {
        return this.actionUrlManager;
    }

    public void setActionUrlManager(final ActionUrlManager actionUrlManager) {
        this.actionUrlManager = actionUrlManager;
    }

    public void setMetadataManager(final SettingsProvider metadataManager) {
        this.metadataManager = metadataManager;
        this.metadataInterface.setMetadataManager(metadataManager);
    }

    public void setConnectivityService(final ConnectivityMonitor connectivityMonitor) {
        this.connectivityMonitor = connectivityMonitor;
        this.appInterface.setConnectivityMonitor(connectivityMonitor);
    }

    /**
     * Register a {@link PurpleWebViewListener} which is notified by {@link #onPageStateChanged()}.
     *
     * @param listener The listener
     * @see #removeListener(PurpleWebViewListener)
     */
    public void addListener(final PurpleWebViewListener listener) {
        pageStateListeners.add(listener);
    }

    /**
     * Unregister a {@link PurpleWebViewListener}
     *
     * @param listener The listener
     * @see #addListener(PurpleWebViewListener)
     */
    public void removeListener(final PurpleWebViewListener listener) {
        pageStateListeners.remove(listener);
    }

    /**
     * Apply the display mode of the web view, and possible options, to the app browser interface:
     * <ul>
     * <li>the display mode: Define if the web view is shown in embedded or modal mode.</li>
     * <li>navigable: Define if the web view can navigate back and forward in its history
     * in case the navigation history is not empty.</li>
     * <li>closeable: Define if the web view can be closed or not when
     * receiving a "close" signal from the web interface.</li>
     * </ul>
     *
     * @param displayMode the {@link DisplayMode} to apply.
     * @param navigable   {@code true} if history navigation (back and forward) should be enabled for the web view,
     *                    {@code false} otherwise.
     * @param closeable   {@code true} if the activity containing the web view can close, {@code false} otherwise.
     */
    public void applyDisplayMode(final DisplayMode displayMode, final boolean navigable, final boolean closeable) {
        appBrowserInterface.setDisplayMode(displayMode);
        appBrowserInterface.setNavigable(navigable);
        appBrowserInterface.setCloseable(closeable);
    }
}
