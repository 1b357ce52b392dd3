/*
 * Each test writes a page into the fixture data, reaches a web screen through the action url
 * manager, and builds the activity from the intent that this started. The web fragment is found by
 * a depth-first search through nested fragment managers, and webViewOf checks the loaded url and
 * the _storefront interface. The tests then read the _appBrowser display mode and close the page
 * through the _purple bridge, the same object page script would call.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.commons.view.webview.AppBrowserJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.ViewJsBridge;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowWebView;

/**
 * The screens that show web pages, reached as the app reaches them: the in-app browser from an action url,
 * web content as a screen of the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebScreensTest {

    /**
     * Points to web/page.html in the fixture data, which the stub server serves on port 8080.
     */
    private static final String PAGE = "http://localhost:8080/files/web/page.html";

    @Rule
    public final AppFixture fixture = new AppFixture();

    /** The web view of the screen's web fragment, once its page (the url) is loading. */
    private static ShadowWebView webViewOf(final FragmentActivity activity, final String url) throws InterruptedException {
        // The one-element array lets the wait's lambda keep the fragment it found.
        final WebFragment[] web = new WebFragment[1];
        AppFixture.await(() -> (web[0] = find(activity.getSupportFragmentManager().getFragments())) != null);
        final PurpleWebView webView = web[0].getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("_storefront"));
        return shadowOf(webView);
    }

    private static WebFragment find(final java.util.List<Fragment> fragments) {
        for (final Fragment fragment : fragments) {
            // A fragment that is not a WebFragment is searched through its child fragments; a
            // WebFragment counts only once its web view exists, otherwise the search moves on.
            final WebFragment web = fragment instanceof WebFragment ? (WebFragment) fragment : find(fragment.getChildFragmentManager().getFragments());
            if (web != null && web.getWebView() != null) {
                return web;
            }
        }
        return null;
    }

    @Test
    public void issueLinkWithAFallbackOpensTheInAppBrowserWhichThePageCloses() throws Exception {
        fixture.write("web/page.html", "<html><body>page</body></html>");
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        Robolectric.buildActivity(PurpleKioskActivity.class, PurpleKioskActivity.createIntent(app)).setup();
        AppFixture.nextStartedActivity();
        // The issue "none" is not in the kiosk. With target _blank, the fallback url, encoded as a
        // query value, must open in the in-app browser.
        app.kioskContext.getActionUrlManager().handleActionUrl("purple://kiosk/issue/external/none/open?target=_blank&fallback_url=" + Uri.encode(PAGE));
        final Intent browser = AppFixture.nextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());

        final InAppBrowserActivity activity = Robolectric.buildActivity(InAppBrowserActivity.class, browser).setup().get();
        final ShadowWebView webView = webViewOf(activity, PAGE);
        final AppBrowserJavaScriptInterface appBrowser = (AppBrowserJavaScriptInterface) webView.getJavascriptInterface("_appBrowser");
        // Opened from a link, the browser is MODAL and closeable, unlike the EMBEDDED kiosk screen
        // of the next test.
        assertEquals("MODAL", appBrowser.getDisplayMode());
        assertTrue(appBrowser.isCloseable());
        ((ViewJsBridge) webView.getJavascriptInterface("_purple")).closeView();
        AppFixture.await(activity::isFinishing);
    }

    @Test
    public void dynamicResourceUrlShowsTheResourceAsAScreenOfTheKioskThatThePageLeaves() throws Exception {
        fixture.write("app/purple/resources/default/imprint.html", "<html><body>imprint</body></html>");
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        final ActionUrlManager urls = app.kioskContext.getActionUrlManager();
        // A dynamic resource without a file is not handled (false); imprint.html was written as a
        // default resource and is handled (true).
        assertFalse(urls.handleActionUrl("purple://app/resource/dynamic/none.html", Collections.singletonMap("label", "None")));
        assertTrue(urls.handleActionUrl("pkapp:action/showDynamicContent/imprint.html", Collections.singletonMap("label", "Imprint")));
        // Handling the url started the kiosk activity, which shows the resource as one of its
        // screens.
        final PurpleKioskActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class, AppFixture.nextStartedActivity()).setup().get();
        // The expected url is the file uri of the localized resource.
        final ShadowWebView webView = webViewOf(activity, Uri.fromFile(app.resourceManagerProvider.get().getLocalizedFile("imprint.html")).toString());
        // The label passed with the url becomes the action bar title.
        assertEquals("Imprint", ((TextView) activity.findViewById(R.id.txt_actionbar_title)).getText().toString());
        final AppBrowserJavaScriptInterface appBrowser = (AppBrowserJavaScriptInterface) webView.getJavascriptInterface("_appBrowser");
        assertEquals("EMBEDDED", appBrowser.getDisplayMode());
        assertFalse(appBrowser.isCloseable());
        // the page leaves its screen: back, as the user would
        ((ViewJsBridge) webView.getJavascriptInterface("_purple")).closeView();
        // Either the web fragment leaves the kiosk or the activity finishes; both count as leaving
        // the screen.
        AppFixture.await(() -> find(activity.getSupportFragmentManager().getFragments()) == null || activity.isFinishing());
    }
}
