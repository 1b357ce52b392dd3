/*
 * Shows one URL in a WebFragment inside its own screen, with the URL and display options carried
 * as intent extras built by createIntent. onCreate reads those extras and adds the fragment only
 * when its container is still empty. onContentChanged, which setContentView triggers, binds the
 * layout's toolbar as the support action bar and colours it, and the action bar methods then act
 * on that bar. openUrl, loadUrl and launchUrl each start a further instance of this activity
 * instead of navigating within the current one, and closeBrowser finishes it.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.raltalor.purple.android.app.ActionBarController;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.storage.AppEvent;
import com.raltalor.purple.android.commons.utils.ActivityUtils;
import com.raltalor.purple.android.commons.utils.ColorUtils2;
import com.raltalor.purple.android.commons.view.ViewUtils;

/**
 * Activity that shows a web fragment with an URL
 */
public class InAppBrowserActivity extends PurpleBaseActivity implements ActionBarController,
                                                                        WebFragment.WebFragmentListener {

    private static final String EXTRA_URL = "EXTRA_URL";

    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private static final String EXTRA_TITLE_BAR = "EXTRA_TITLE_BAR";

    private static final String EXTRA_CONTROLS = "EXTRA_CONTROLS";

    private static final String EXTRA_ALLOW_OPEN_EXTERNAL = "EXTRA_ALLOW_OPEN_EXTERNAL";

    /**
     * The title extra is written only when title is non-null, so onCreate then reads null; the URL
     * and the three flags are always written.
     */
    public static Intent createIntent(final Context context, final String url, final String title, final boolean showTitleBar, final boolean showControls, final boolean allowOpenExternal) {
        final Intent intent = new Intent(context, InAppBrowserActivity.class);
        if (title != null) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE_BAR, showTitleBar);
        intent.putExtra(EXTRA_CONTROLS, showControls);
        intent.putExtra(EXTRA_ALLOW_OPEN_EXTERNAL, allowOpenExternal);
        return intent;
    }

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.injectInAppBrowserActivity(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateSkipLifecycle();
        setContentView(R.layout.activity_inapp_browser);
        // use the opaque action bar background color for the status bar
        int statusBarColor = ContextCompat.getColor(this, R.color.app_actionbar_background_color);
        statusBarColor = ColorUtils2.withAlpha(statusBarColor, 1.0F);
        ActivityUtils.setStatusBarColor(this, statusBarColor);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager restores the earlier fragment into the container,
        // so a new one is built only on a first launch; replacing it again would discard the
        // restored page.
        if (fragmentManager.findFragmentById(R.id.container_web_fragment) == null) {
            final Intent intent = getIntent();
            final String title = intent.getStringExtra(EXTRA_TITLE);
            // Missing extras fall back to showing the title bar, hiding the controls and not
            // allowing external opening; the last argument is always true here.
            final WebFragment fragment = WebFragment.newInstance(intent.getStringExtra(EXTRA_URL),
                                                                 title,
                                                                 intent.getBooleanExtra(EXTRA_TITLE_BAR, true),
                                                                 intent.getBooleanExtra(EXTRA_CONTROLS, false),
                                                                 intent.getBooleanExtra(EXTRA_ALLOW_OPEN_EXTERNAL, false),
                                                                 true);
            fragment.setListener(this);
            fragmentManager.beginTransaction().replace(R.id.container_web_fragment, fragment).commit();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The toolbar found here is the one getToolbar returns, and it becomes the support action
        // bar used by showActionBar and hideActionBar.
        toolbar = ViewUtils.findView(this, R.id.toolbar_inapp_browser_top);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final Drawable homeAsUpICon = ContextCompat.getDrawable(this, R.drawable.btn_home_as_up_back);
            // SRC_ATOP paints the icon colour only where the back icon is drawn, keeping its
            // shape.
            homeAsUpICon.setColorFilter(ContextCompat.getColor(this, R.color.app_actionbar_icon_color), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(homeAsUpICon);
        }
        // Forcing alpha 1.0 gives the toolbar the same opaque colour as the status bar set in
        // onCreate.
        if (toolbar != null) {
            int backgroundColor = ContextCompat.getColor(this, R.color.app_actionbar_background_color);
            backgroundColor = ColorUtils2.withAlpha(backgroundColor, 1.0F);
            toolbar.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void closeBrowser() {
        // Finishing returns the user to the screen that started this activity.
        finish();
    }

    /**
     * This and the other empty callbacks below are left empty, so those notifications change
     * nothing in this activity.
     */
    @Override
    public void onBarVisibilityChanged(final boolean abVisible, final boolean tbVisible) {
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void showActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // There is no action bar when setSupportActionBar received no toolbar, so the call is
        // skipped.
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hideActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void loadUrl(final String url) {
        // Goes through openUrl, so it gets the same fixed options as any opened link.
        openUrl(url);
    }

    @Override
    public void openUrl(final String url) {
        launchUrl(url, false, true, true);
    }

    @Override
    public void launchUrl(final String url, final boolean allowOpenExternal, final boolean showTitleBar,
                          final boolean showControls) {
        // TextUtils.isEmpty is true for both null and "", so nothing starts for either.
        if (!TextUtils.isEmpty(url)) {
            // The title passed is null, so the new screen is started with no title extra.
            startActivity(createIntent(this, url, null, showTitleBar, showControls, allowOpenExternal));
        }
    }

    @Override
    public void onLoadingChanged(final boolean loading) {

    }

    @Override
    public void onFullscreenChanged(final boolean fullscreen) {

    }

    @Override
    public void onFragmentChanged(final Fragment fragment) {

    }

    @Override
    public void onNavigate(final String url, final Integer pagePosition, final String rubric, final Bundle mediaContext,
                           final TransitionType transitionType) {

    }

    @Override
    public void onEventReceived(final AppEvent event) {

    }

}
