package com.raltalor.purple.android.app.purple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.app.storage.AppEvent;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.commons.view.webview.PurpleWebView;
import com.raltalor.purple.android.commons.view.webview.PurpleWebViewListener;
import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * Shows a url in the app's web view, whose page reaches the app through its bridges. A modal page (the
 * in-app browser's) may close; an embedded one (a screen's) lives in its screen.
 */
public class WebFragment extends PurpleAppBaseFragment implements PurpleWebViewListener {

    /**
     * The host of a web fragment. A page that asks to close closes the browser, unless the host does
     * otherwise.
     */
    public interface WebFragmentListener {

        default void onCloseRequested() {
            closeBrowser();
        }

        default void onReloadRequested() {
        }

        default void closeBrowser() {
        }

        default void onBarVisibilityChanged(boolean abVisible, boolean tbVisible) {
        }

        default void openUrl(String url) {
        }

        default void launchUrl(String url, boolean allowOpenExternal, boolean showTitleBar, boolean showControls) {
        }

        default void onLoadingChanged(boolean loading) {
        }

        default void onFullscreenChanged(boolean fullscreen) {
        }

        default void onFragmentChanged(Fragment fragment) {
        }

        default void onNavigate(String url, Integer pagePosition, String rubric, Bundle mediaContext, TransitionType transitionType) {
        }

        default void onEventReceived(AppEvent event) {
        }
    }

    KioskContext kioskContext;
    SettingsProvider settingsProvider;
    ConnectivityMonitor connectivityMonitor;

    private WebFragmentListener listener;

    private PurpleWebView webView;

    /**
     * An embedded page, which the page cannot close.
     */
    public static WebFragment newInstance(final String url, final String title, final boolean titleBar, final boolean controls,
                                          final boolean allowOpenExternal) {
        return newInstance(url, title, titleBar, controls, allowOpenExternal, false);
    }

    /**
     * @param controls the page may navigate back and forward in its history
     * @param modal    the page is shown on its own and may close
     */
    public static WebFragment newInstance(final String url, final String title, final boolean titleBar, final boolean controls,
                                          final boolean allowOpenExternal, final boolean modal) {
        final WebFragment fragment = new WebFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("ARG_URL", url);
        arguments.putString("ARG_TITLE", title);
        arguments.putBoolean("ARG_TITLE_BAR", titleBar);
        arguments.putBoolean("ARG_CONTROLS", controls);
        arguments.putBoolean("ARG_ALLOW_OPEN_EXTERNAL", allowOpenExternal);
        arguments.putBoolean("ARG_MODAL", modal);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(final WebFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    protected void performInjection(final PurpleActivityComponent component) {
        component.injectWebFragment(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_web, container, false);
        final Bundle arguments = getArguments();
        final boolean modal = arguments.getBoolean("ARG_MODAL");
        webView = view.findViewById(R.id.web_view);
        webView.configureWebView();
        webView.setKioskContext(kioskContext);
        webView.setMetadataManager(settingsProvider);
        webView.setConnectivityService(connectivityMonitor);
        webView.applyDisplayMode(modal ? DisplayMode.MODAL : DisplayMode.EMBEDDED, arguments.getBoolean("ARG_CONTROLS"), modal);
        webView.addListener(this);
        if (arguments.getString("ARG_TITLE") != null) {
            setActivityTitle(arguments.getString("ARG_TITLE"));
        }
        webView.loadUrl(arguments.getString("ARG_URL"));
        return view;
    }

    public PurpleWebView getWebView() {
        return webView;
    }

    @Override
    public void onPageStateChanged() {
        if (listener != null) {
            listener.onCloseRequested();
        }
    }

    /**
     * The host sets up its action bar.
     */
    @Override
    public ActionBarDelegate.ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    protected void saveState(final Bundle bundle) {
        // the page keeps its own state (_state)
    }

    @Override
    protected void onViewDestroyed() {
        webView.removeListener(this);
        webView.destroy();
    }
}
