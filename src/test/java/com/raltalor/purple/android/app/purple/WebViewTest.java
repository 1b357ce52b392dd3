/*
 * Drives a PurpleWebView the way a loaded page would. setUp writes a page, app properties and a
 * small kiosk catalogue through the AppFixture rule, waits for the application to initialise, then
 * builds the view inside a bare activity and wires it to the kiosk context, settings provider and
 * a connectivity checker. Each test loads the page, fetches a bridge by its JavaScript interface
 * name from the shadow and calls it, often from a thread of its own via call(). It then runs the
 * main looper through awaitScript until the view evaluates the expected callback script, since
 * that evaluated text is what most assertions check.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.jberkel.pay.me.IabHelper;
import com.github.jberkel.pay.me.model.ItemType;
import com.raltalor.purple.android.commons.R;
import com.raltalor.purple.android.commons.connectivity.ConnectivityChecker;
import com.raltalor.purple.android.commons.view.webview.AppBrowserJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.AppJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.commons.view.webview.MetadataJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.PrintJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.StateJsBridge;
import com.raltalor.purple.android.commons.view.webview.StoreJsBridge;
import com.raltalor.purple.android.commons.view.webview.StorefrontJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.ViewJsBridge;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.PurchaseObserver;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page in the app's web view, as the page would use the bridges: the tests call the bridge objects and
 * read back the scripts they evaluate (Robolectric's web view runs no JavaScript).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewTest {

    /**
     * URL the view loads. The test's onPageFinished record and the print job name are both
     * compared against it, so all three must agree.
     */
    private static final String PAGE = "http://localhost:8080/files/web/page.html";

    /**
     * Writes the files the app reads in setUp and owns the server that the storefront test stops
     * to make an update fail.
     */
    @Rule
    public final AppFixture fixture = new AppFixture();

    private PurpleApplication app;

    private PurpleWebView webView;

    private ShadowWebView shadow;

    @Before
    public void setUp() throws Exception {
        // Runs before any product is added, so the store a test sees holds only what that test
        // adds with addTestProduct.
        IabHelper.resetTestStore();
        fixture.write("web/page.html", "<html><body>page</body></html>");
        // The key is written as settings.webTheme, but the metadata test asks for webTheme and
        // expects dark, so the bridge reads it without the settings. prefix.
        fixture.write("app/purple.properties", "appUrl=http://localhost/purple\nsettings.webTheme=dark\n");
        // Publication news with one subscription, news.monthly. The storefront test expects that
        // product bound to publication news, and the store tests subscribe to it.
        fixture.write("kiosk/news/publication.properties", "displayName=News\nsubscription.news.monthly=P1M\n");
        // Issue n2 is paid and sold as com.example.n2, which is why the storefront test expects it
        // as PURCHASABLE and the store test prices it.
        fixture.write("kiosk/news/n2/issue.properties", "name=n2\ndisplayName=Tuesday\nproductId=com.example.n2\npaid=true\n");
        app = AppFixture.app();
        // The view is wired from app.kioskContext and its settings provider just below, so
        // initialisation has to finish first.
        AppFixture.awaitInitialization();
        // A real activity context, which the print test later casts back from webView.getContext()
        // to install its print service.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new PurpleWebView(activity) {
            /** Robolectric's web view renders nothing: the page prints as an empty document. */
            @Override
            public PrintDocumentAdapter createPrintDocumentAdapter(final String documentName) {
                return new PrintDocumentAdapter() {
                    @Override
                    public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellation,
                                         final LayoutResultCallback callback, final Bundle extras) {
                        // Passing true reports the layout as changed, so the print framework goes
                        // on to ask for a write.
                        callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).build(), true);
                    }

                    @Override
                    public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination, final CancellationSignal cancellation,
                                        final WriteResultCallback callback) {
                        // Reports the requested pages as written without putting anything into the
                        // destination descriptor.
                        callback.onWriteFinished(pages);
                    }
                };
            }
        };
        // After setUp the first test expects all eight bridge interfaces registered and JavaScript
        // enabled, before any page is loaded.
        webView.configureWebView();
        webView.setKioskContext(app.kioskContext);
        webView.setMetadataManager(app.kioskContext.getSettingsProvider());
        // Built over the shadowed ConnectivityManager, which the connection test changes and then
        // announces with a CONNECTIVITY_ACTION broadcast.
        webView.setConnectivityService(new ConnectivityChecker(app, (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)));
        activity.setContentView(webView);
        // Exposes the registered interfaces, the chrome client and the last evaluated script,
        // which is what the tests observe.
        shadow = shadowOf(webView);
    }

    /** Loads the page, as the web view would; the app script is evaluated once it has loaded. */
    private String load() throws InterruptedException {
        // Has to come before loadUrl. Without it the shadow fires no page callbacks, so no
        // onPageFinished runs and the awaited script never appears.
        shadow.performSuccessfulPageLoadClientCallbacks();
        webView.loadUrl(PAGE);
        // The marker is text inside the injected app script. The returned string is the whole
        // script.
        return awaitScript("window.purple = {");
    }

    /** Runs the main looper until the web view has evaluated a script that holds the text. */
    private String awaitScript(final String text) throws InterruptedException {
        // String.valueOf turns the null seen before any evaluation into "null" so contains can
        // run. Only the last script is checked, so a match that is overwritten between polls is
        // missed.
        AppFixture.await(() -> String.valueOf(shadow.getLastEvaluatedJavascript()).contains(text));
        return shadow.getLastEvaluatedJavascript();
    }

    @Test
    public void loadedPageGetsTheAppScriptAndCanAskToClose() throws Exception {
        final List<String> finished = new ArrayList<>();
        // Replaces the view's client with one that records finished URLs. The test still expects
        // the app script to be injected with this client in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                finished.add(url);
            }
        });
        // Every name the page script relies on must already be registered before the first load.
        for (final String name : new String[]{"_purple", "_state", "_app", "_store", "_storefront", "_metadata", "_appBrowser", "_print"}) {
            assertNotNull(name, shadow.getJavascriptInterface(name));
        }
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        final String injected = load();
        final String script;
        // The expected text is the raw resource decoded as UTF-8. The injected script must equal
        // it exactly, with nothing added around it.
        try (InputStream in = app.getResources().openRawResource(R.raw.purple_app_js_interface)) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertEquals(script, injected);
        // Exactly one finished page, the loaded URL.
        assertEquals("[" + PAGE + "]", finished.toString());

        final List<String> closed = new ArrayList<>();
        webView.addListener(() -> closed.add("closed"));
        // A page's window.close() arrives as onCloseWindow on the chrome client, and listeners
        // added with addListener hear it.
        shadow.getWebChromeClient().onCloseWindow(webView);
        assertEquals("[closed]", closed.toString());
    }
    @Test
    public void pageClosesItsViewAndGetsFreshCallbackIds() throws Exception {
        load();
        final ViewJsBridge purple = (ViewJsBridge) shadow.getJavascriptInterface("_purple");
        final List<String> closed = new ArrayList<>();
        webView.addListener(() -> closed.add(Thread.currentThread().getName()));
        // the page calls on the web view's own thread; the listeners hear of it on the main thread
        final Thread bridge = new Thread(purple::closeView);
        bridge.start();
        bridge.join();
        // The close is delivered on the main looper, so the test polls rather than reading closed
        // right after join.
        AppFixture.await(() -> !closed.isEmpty());
        assertEquals(Looper.getMainLooper().getThread().getName(), closed.get(0));

        final String id = purple.generateCallbackId();
        assertEquals(36, id.length());
        // Two consecutive ids must differ.
        assertNotEquals(id, purple.generateCallbackId());
    }

    @Test
    public void pageStateIsKeptAcrossRestartsUntilCleared() throws Exception {
        load();
        ((StateJsBridge) shadow.getJavascriptInterface("_state")).setState("page1", "{\"scroll\":3}");
        // another web view, as after a restart of the app, reads the state back
        final StateJsBridge state = new StateJsBridge(app);
        assertEquals("{\"scroll\":3}", state.getState("page1"));
        // A key never set reads as null, not an empty string.
        assertNull(state.getState("page2"));
        // Setting null removes the entry, as the view's own bridge then reports.
        state.setState("page1", null);
        assertNull(((StateJsBridge) shadow.getJavascriptInterface("_state")).getState("page1"));
    }
    @Test
    public void pageHearsTheConnectionStateAtOnceAndOnEachChangeAndOpensUrlsOutside() throws Exception {
        load();
        final AppJavaScriptInterface appBridge = (AppJavaScriptInterface) shadow.getJavascriptInterface("_app");
        // Registering listeners makes the bridge report the current connection at once, before any
        // broadcast.
        appBridge.hasConnectionStateListeners(true);
        // the host's network at first: mobile, metered
        awaitScript("window.purple.app._notifyConnectionStateChanged({\"state\":\"ONLINE\",\"type\":\"TYPE_3G\"});");
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi becomes the active network, which the page sees as type TYPE_WLAN.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitScript("{\"state\":\"ONLINE\",\"type\":\"TYPE_WLAN\"}");
        // No active network is reported as OFFLINE with no type field.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitScript("{\"state\":\"OFFLINE\"}");

        // The URL is handed to another app as an ACTION_VIEW intent.
        appBridge.openExternally("https://localhost/more");
        final Intent outside = AppFixture.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://localhost/more", outside.getDataString());
    }
    /** Calls the bridge on a thread of its own, as the web view does, and waits for the script it evaluates. */
    private String call(final Runnable bridgeCall, final String script) throws InterruptedException {
        final Thread bridge = new Thread(bridgeCall);
        bridge.start();
        // Joining first makes sure the bridge call has returned. Any script it schedules on the
        // main thread is evaluated only while awaitScript runs the looper.
        bridge.join();
        return awaitScript(script);
    }

    @Test
    public void pageBuysOnlyUnpaidManagesSubscriptionCodesAndReadsPrices() throws Exception {
        // The formatted price given here is returned verbatim by getPrices below.
        IabHelper.addTestProduct("com.example.n2", ItemType.INAPP, "2,99 €", "Tuesday");
        load();
        final StoreJsBridge store = (StoreJsBridge) shadow.getJavascriptInterface("_store");
        // Both purchase and subscribe fail with BILLING_UNAVAILABLE, and the assertion below
        // confirms n2 stays unpurchased.
        call(() -> store.purchase("c1", "com.example.n2"),
                "window.purple.store._onPurchaseFinished(\"c1\", {\"success\":false,\"error_code\":\"BILLING_UNAVAILABLE\"});");
        call(() -> store.subscribe("c2", "news.monthly"),
                "window.purple.store._onSubscribeFinished(\"c2\", {\"success\":false,\"error_code\":\"BILLING_UNAVAILABLE\"});");
        assertFalse(app.kioskContext.getPurchaseManager().isProductPurchased("com.example.n2"));

        // A1 is added twice. After one removal of A1 only B2 is listed, so the duplicate leaves no
        // second A1 behind.
        call(() -> store.addSubscriptionCodes("c3", new String[]{"A1", "B2", "A1"}),
                "window.purple.store._onSubscriptionCodesAdded(\"c3\", {\"success\":true});");
        call(() -> store.removeSubscriptionCodes("c4", new String[]{"A1"}),
                "window.purple.store._onSubscriptionCodesRemoved(\"c4\", {\"success\":true});");
        call(() -> store.getSubscriptionCodes("c5"), "window.purple.store._onSubscriptionCodesLoaded(\"c5\", [\"B2\"]);");

        // the catalogue sells n2; nobody sells the other id
        AppFixture.await(() -> !app.kioskContext.getPurchaseManager().getProducts("com.example.n2").isEmpty());
        // The unsold id is left out of the result entirely rather than listed without a price.
        call(() -> store.getPrices("c6", new String[]{"com.example.n2", "com.example.none"}),
                "window.purple.store._onPricesLoaded(\"c6\", [{\"productId\":\"com.example.n2\",\"formattedPrice\":\"2,99 €\"}]);");
    }
    @Test
    public void pageHearsOfAPurchaseDoneWithoutResultAndSubscribesOnTheMainThread() throws Exception {
        load();
        final StoreJsBridge store = (StoreJsBridge) shadow.getJavascriptInterface("_store");
        // a store that reports each purchase done at once, with no result
        final List<PurchaseObserver> observers = new ArrayList<>();
        final List<String> threads = new ArrayList<>();
        // The proxy purchase manager records observers passed to addPurchaseObserver. On purchase
        // or subscribe it notes the calling thread and at once tells the latest observer that the
        // item in the second argument was bought, with a null result. Every method returns null.
        store.setPurchaseManager((KioskPersister) Proxy.newProxyInstance(KioskPersister.class.getClassLoader(), new Class<?>[]{KioskPersister.class},
                (proxy, method, args) -> {
                    if ("addPurchaseObserver".equals(method.getName())) {
                        observers.add((PurchaseObserver) args[0]);
                    } else if ("purchase".equals(method.getName()) || "subscribe".equals(method.getName())) {
                        threads.add(Thread.currentThread().getName());
                        // Throws if no observer was added yet, so the bridge has to register
                        // before it buys.
                        observers.get(observers.size() - 1).onPurchased((String) args[1], null);
                    }
                    return null;
                }));
        // A purchase finished with a null result is still reported to the page as success.
        call(() -> store.purchase("c1", "com.example.n2"), "window.purple.store._onPurchaseFinished(\"c1\", {\"success\":true});");
        call(() -> store.subscribe("c2", "news.monthly"), "window.purple.store._onSubscribeFinished(\"c2\", {\"success\":true});");
        final String main = Looper.getMainLooper().getThread().getName();
        // Both store calls ran on the main thread, although call() invoked the bridge from a
        // separate thread.
        assertEquals("[" + main + ", " + main + "]", threads.toString());
    }
    @Test
    public void pageReadsTheCatalogueAndDownloadsAndDeletesIssues() throws Exception {
        load();
        final StorefrontJavaScriptInterface storefront = (StorefrontJavaScriptInterface) shadow.getJavascriptInterface("_storefront");
        // Waits on a prefix of the callback and checks fields by substring, so the order of the
        // other fields does not matter.
        String script = call(() -> storefront.getSubscriptions("c1"), "_onSubscriptionsLoaded(\"c1\", [{");
        assertTrue(script, script.contains("\"productId\":\"news.monthly\"") && script.contains("\"publicationIds\":[\"news\"],\"state\":\"NONE\""));
        script = call(() -> storefront.getPublications("c2"), "_onPublicationsLoaded(\"c2\", [{");
        assertTrue(script, script.contains("\"displayName\":\"News\"") && script.contains("\"id\":\"news\""));
        script = call(() -> storefront.getIssues("news", "c3"), "_onIssuesLoaded(\"c3\", [{");
        assertTrue(script, script.contains("\"displayName\":\"Monday\"") && script.contains("\"displayName\":\"Tuesday\""));
        // An unknown publication yields an empty array, not an error.
        call(() -> storefront.getIssues("sport", "c4"), "window.purple.storefront._onIssuesLoaded(\"c4\", []);");
        // an unknown issue has no state; the paid one is for sale
        script = call(() -> storefront.getIssueStates(new String[]{"n1", "nope", "n2"}, "c5"), "_onIssueStatesLoaded(\"c5\", [");
        assertTrue(script, script.contains("{\"issueId\":\"n1\",\"state\":\"AVAILABLE\"}")
                && script.contains("{\"issueId\":\"n2\",\"state\":\"PURCHASABLE\"}") && !script.contains("nope"));

        // With listeners on, a download is reported through _notifyIssueStateChanged. The test
        // waits for n1 to reach INSTALLED.
        storefront.hasIssueStateListeners(true);
        call(() -> storefront.startDownload("n1"), "window.purple.storefront._notifyIssueStateChanged({\"issueId\":\"n1\",\"state\":\"INSTALLED\"");
        // Listeners are off for the delete, so it is checked through its callback only. n1 returns
        // to AVAILABLE.
        storefront.hasIssueStateListeners(false);
        call(() -> storefront.deleteIssue("n1", "c6"),
                "window.purple.storefront._onIssueDeleted(\"c6\", {\"issueId\":\"n1\",\"state\":\"AVAILABLE\"});");

        // This callback's object is written with spaces, unlike the other bridges' JSON, and
        // awaitScript matches the text exactly.
        call(() -> storefront.updateStorefront("c7"), "window.purple.storefront._onStorefrontUpdated(\"c7\", { \"success\": true });");
        // With the server down, the next update reports success false with error_code UNKNOWN.
        fixture.server.stop();
        call(() -> storefront.updateStorefront("c8"),
                "window.purple.storefront._onStorefrontUpdated(\"c8\", { \"success\": false, \"error_code\": \"UNKNOWN\" });");
    }
    @Test
    public void pageReadsTheAppSettingsAndHowItIsShownAndPrints() throws Exception {
        load();
        final MetadataJavaScriptInterface metadata = (MetadataJavaScriptInterface) shadow.getJavascriptInterface("_metadata");
        // The settings. prefix from purple.properties is dropped, so webTheme reads dark.
        assertEquals("dark", metadata.getValue("webTheme"));
        // A key can also resolve to a string resource of the app: app_base_url returns that
        // resource's value.
        assertEquals(app.getString(com.raltalor.purple.android.app.purple.R.string.app_base_url), metadata.getValue("app_base_url"));
        assertNull(metadata.getValue("nothing"));
        // getAllValues returns a JSON object text that includes webTheme.
        assertTrue(metadata.getAllValues(), new JSONObject(metadata.getAllValues()).has("webTheme"));

        final AppBrowserJavaScriptInterface appBrowser = (AppBrowserJavaScriptInterface) shadow.getJavascriptInterface("_appBrowser");
        // After modal mode is applied with the flags true and false, the bridge reports MODAL,
        // navigable and not closeable.
        webView.applyDisplayMode(DisplayMode.parse("modal"), true, false);
        assertEquals("MODAL", appBrowser.getDisplayMode());
        assertTrue(appBrowser.isNavigable());
        assertFalse(appBrowser.isCloseable());

        // the host's print service: it takes the job
        final List<String> printed = new ArrayList<>();
        final Activity activity = (Activity) webView.getContext();
        // The print manager's service interface is loaded by name. The proxy records, for print,
        // the first argument and whether the second is non-null, and answers every call with null.
        final Class<?> service = Class.forName("android.print.IPrintManager");
        final Object printService = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) ->
                "print".equals(method.getName()) && printed.add(args[0] + " " + (args[1] != null)) ? null : null);
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService(Context.PRINT_SERVICE,
                PrintManager.class.getConstructor(Context.class, service, int.class, int.class).newInstance(activity, printService, 0, 0));
        ((PrintJavaScriptInterface) shadow.getJavascriptInterface("_print")).print();
        AppFixture.await(() -> !printed.isEmpty());
        // The job is named after the page URL and carries a non-null second argument.
        assertEquals("[" + PAGE + " true]", printed.toString());
    }
}
