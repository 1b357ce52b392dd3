/*
 * Hosts an app menu in a start-side DrawerLayout and serves as the base for activities that show
 * it. onCreate inflates the shared layout and caches its views; subclasses then call setUpDrawer
 * before configureActionBar or onHomePressed, which use the toggle it creates. Action URLs reach
 * the activity through ActionUrlRouter or through the open, close and toggle patterns, which call
 * the same drawer methods that code can call directly. Enabling, disabling, locking and unlocking
 * the menu call the subclass's refreshMenu (lock and unlock only once a drawer exists). The other
 * methods switch the system UI, the immersive action bar, toolbar scrolling and browser launches.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlRouter;
import com.raltalor.purple.android.app.ActionBarController;
import com.raltalor.purple.android.app.AppMenuActivity;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.menu.AppMenuItem;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.layout.ScrimInsetsFrameLayout;
import com.raltalor.purple.android.app.purple.tracking.events.appmenu.DrawerOpenedEvent;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;
import com.raltalor.purple.android.commons.utils.ActivityUtils;
import com.raltalor.purple.android.commons.utils.ColorUtils2;
import com.raltalor.purple.android.commons.utils.DownloadProgressFormatter;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskContext;

import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for activities with an App Menu.
 */
public abstract class PurpleAppMenuBaseActivity extends PurpleBaseActivity implements ActionUrlHandler, AppMenuActivity, ActionBarController, MenuController.ItemFilter, ActionBarConfigProvider {

    private static final Logger log = LoggerFactory.getLogger(PurpleAppMenuBaseActivity.class);

    static {
        // Runs once when the class is loaded, so the router is set up before any instance can
        // route a URI in handleActionUrl(Uri).
        ActionUrlRouter.init();
    }

    /**
     * The {@link DrawerLayout} used as app menu sidebar.
     */
    protected DrawerLayout drawerLayout;

    /**
     * The {@link ActionBarDrawerToggle} for the {@link #drawerLayout}.
     */
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * The {@link MenuController} to manage {@link AppMenuItem}s.
     */
    protected MenuController appMenuManager;

    /**
     * The {@link KioskContext}.
     */
    protected KioskContext kioskManager;

    private AppBarLayout appBarLayout;

    private FrameLayout contentContainer;

    private ImageView actionBarLogo;

    /**
     * Set by enableAppMenu and disableAppMenu and starts as true.
     */
    protected boolean appMenuEnabled = true;

    /**
     * Read from resources in onCreate; when true the navigation button shows a custom icon and the
     * drawer toggle's syncState calls are skipped.
     */
    private boolean customMenuIconEnabled;

    private ScrimInsetsFrameLayout scrimInsetsLayout;

    /**
     * The drawer's status bar background, restored when the action bar leaves immersive mode.
     */
    private Drawable drawerStatusBarBackground;

    /**
     * Bound to the main looper in onCreate; it carries the delayed status bar re-hide posted by
     * hideSystemUi, and showSystemUi clears it.
     */
    private Handler mainHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which read views from this layout.
        setContentView(R.layout.activity_app_menu_base);
        appBarLayout = (AppBarLayout) findViewById(R.id.layout_appbar);
        contentContainer = (FrameLayout) findViewById(R.id.container_content);
        actionBarLogo = (ImageView) findViewById(R.id.img_actionbar_logo);
        scrimInsetsLayout = (ScrimInsetsFrameLayout) findViewById(R.id.container_scrim_inset);
        ActivityUtils.setStatusBarColor(this, Color.TRANSPARENT);
        // Read before the navigation button setup below and before setUpDrawer's listener or
        // configureActionBar consult it.
        customMenuIconEnabled = getResources().getBoolean(R.bool.presenter_menu_custom_icon_enabled);
        // appMenuManager is used without a null check, so it must already be non-null when
        // super.onCreate returns.
        appMenuManager.addFilter(this);
        // give the navigation button a fixed id and optionally a custom icon
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            // The Toolbar's navigation icon has its hosting ImageButton as its drawable callback,
            // and that is how the button is reached here; if the callback is anything else the
            // button is left unchanged.
            final Drawable.Callback callback = toolbar.getNavigationIcon().getCallback();
            if (callback instanceof ImageButton) {
                final ImageButton btnBack = (ImageButton) callback;
                btnBack.setId(R.id.left_side_panel_button);
                if (customMenuIconEnabled) {
                    btnBack.setImageResource(R.drawable.btn_presenter_menu);
                }
            }
        }
        // Created last; hideSystemUi and showSystemUi use it, so they must not run before
        // onCreate.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so action URLs reach this activity only
        // while it is started.
        actionUrlManager.addActionUrlHandler(this);
    }

    @Override
    public boolean handleActionUrl(final Uri uri) {
        // Delegates to the static router set up at class load; its result tells the caller whether
        // the URI was handled.
        return ActionUrlRouter.route(this, uri);
    }

    @Override
    public boolean handleActionUrl(final ActionUrl actionUrl) {
        final String url = actionUrl.getUri().toString();
        // Each pattern must match the whole URL string (matches, not find), tested in the order
        // open, close, toggle; e.g. a URL matching only the toggle pattern ends in toggleAppMenu.
        final Matcher openMatcher = PATTERN_OPEN_APP_MENU.matcher(url);
        final Matcher closeMatcher = PATTERN_CLOSE_APP_MENU.matcher(url);
        final Matcher toggleMatcher = PATTERN_TOGGLE_APP_MENU.matcher(url);
        if (openMatcher.matches()) {
            return openAppMenu();
        } else if (closeMatcher.matches()) {
            return closeAppMenu();
        } else if (toggleMatcher.matches()) {
            return toggleAppMenu();
        }
        // False for an unmatched URL; the drawer methods also return false when no drawer exists
        // or the menu is already in the requested state.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Added here and removed in onPause, so the filter applies while the activity is in the
        // foreground.
        appMenuManager.addFilter(this);
    }

    @Override
    protected void onPause() {
        appMenuManager.removeFilter(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        actionUrlManager.removeActionUrlHandler(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        actionUrlManager.removeActionUrlHandler(this);
        // Clears the listener set by hideSystemUi, whose lambdas hold this activity and
        // mainHandler, so the decor view stops referring to them after destruction.
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setOnSystemUiVisibilityChangeListener(null);
            }
        }
        super.onDestroy();
    }

    /**
     * Looks up the drawer and installs a toggle. On every settled open or close it invalidates the
     * options menu, and on every open it tracks a DrawerOpenedEvent. Call this before
     * onHomePressed() or configureActionBar(), which use drawerToggle without a null check.
     */
    protected void setUpDrawer() {
        drawerLayout = (DrawerLayout) ViewUtils.findView(this, R.id.drawer);
        // Saved before any immersive switch, so that setImmersiveActionBar(false) can put back the
        // original drawable after it was replaced by a transparent one.
        drawerStatusBarBackground = drawerLayout.getStatusBarBackgroundDrawable();
        drawerToggle = new ActionBarDrawerToggle(PurpleAppMenuBaseActivity.this, drawerLayout, R.string.open, R.string.close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Lets the options menu be rebuilt for the new drawer state.
                invalidateOptionsMenu();
                // syncState redraws the toggle's own indicator, so it is skipped while the custom
                // menu icon set in onCreate is in use.
                if (!customMenuIconEnabled) {
                    syncState();
                }
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                if (!customMenuIconEnabled) {
                    syncState();
                }
                // Tracked on opening only, not on closing.
                trackingManager.track(new DrawerOpenedEvent());
            }
        };
        // The toggle receives the drawer's slide and state events, which drive the callbacks
        // above.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * Opens the start drawer only if its indicator is enabled and the drawer is unlocked and
     * closed. Otherwise it falls back to a back press.
     */
    protected void onHomePressed() {
        // Throws if setUpDrawer has not run, since drawerToggle and drawerLayout are read without
        // null checks.
        boolean hasDrawerToggle = drawerToggle.isDrawerIndicatorEnabled();
        boolean isDrawerUnlocked = drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
        // E.g. with the drawer locked closed by lockDrawer, or already open, the home button acts
        // as back instead.
        if (hasDrawerToggle && isDrawerUnlocked && !isDrawerOpen) {
            drawerLayout.openDrawer(Gravity.START);
        } else {
            onBackPressed();
        }
    }

    /**
     * Called after every change to appMenuEnabled and after each lock or unlock of an existing
     * drawer.
     */
    protected abstract void refreshMenu();

    /**
     * Configures the ActionBar.
     */
    protected void configureActionBar() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Enables the home button; the built-in title is hidden because updateActionBarContent
            // manages the toolbar's own title and logo views.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        // (true, false) centers the logo and hides the title; see updateActionBarContent.
        setActionBarContent(true, false);
        if (!customMenuIconEnabled) {
            drawerToggle.syncState();
        }
    }

    /**
     * @see MenuController.ItemFilter#accepts(AppMenuItem)
     */
    @Override
    public boolean accepts(final AppMenuItem appMenuItem) {
        // Registered with appMenuManager in onCreate and onResume and removed in onPause; as
        // written it accepts no item.
        return false;
    }

    @Override
    public void onDialogResult(final DialogFragment fragment, final int result) {
        // A null kioskManager, or one that is not a provider, fails the instanceof check, and the
        // result is then dropped.
        if (kioskManager instanceof ActionBarConfigProvider) {
            ((ActionBarConfigProvider) kioskManager).onDialogResult(fragment, result);
        }
    }

    /**
     * Returns true only when it starts opening a closed drawer; false before setUpDrawer or when
     * the drawer is already open. Lock mode is not consulted here.
     */
    public boolean openAppMenu() {
        if (drawerLayout != null) {
            if (!drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.openDrawer(Gravity.START);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean closeAppMenu() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        }
        return false;
    }

    /**
     * Chooses the close or open path from the current state, so the result is true whenever a
     * drawer exists.
     */
    public boolean toggleAppMenu() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                return closeAppMenu();
            } else {
                return openAppMenu();
            }
        }
        return false;
    }

    /**
     * These two methods set a flag; they are not a counter. Repeated calls do not stack, and a
     * single enableAppMenu() re-enables the menu however many disableAppMenu() calls came
     * before.
     */
    public void disableAppMenu() {
        appMenuEnabled = false;
        // refreshMenu lets the subclass reflect the new flag.
        refreshMenu();
    }

    public void enableAppMenu() {
        appMenuEnabled = true;
        refreshMenu();
    }

    /**
     * Does nothing until setUpDrawer() has set drawerLayout.
     */
    @Override
    public void lockDrawer() {
        if (drawerLayout != null) {
            // Also blocks opening by swipe; while locked, onHomePressed falls back to a back
            // press.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            refreshMenu();
        }
    }

    @Override
    public void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            refreshMenu();
        }
    }

    @Override
    public void hideSystemUi() {
        scrimInsetsLayout.hideInsets();
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            // hide the status bar again shortly after the system has shown it
            mainHandler.post(() -> decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN));
            // Each visibility change, for instance the system showing the bar after a swipe,
            // schedules a re-hide 2,000 ms later; repeated changes queue repeated posts, which
            // showSystemUi drops all at once.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> mainHandler.postDelayed(
                    () -> decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN), 2_000L));
        }
    }

    @Override
    public void showSystemUi() {
        scrimInsetsLayout.showInsets();
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(null);
            // Passing null removes every callback and message on mainHandler; without this a
            // queued post could hide the status bar again up to 2 seconds after it was shown.
            mainHandler.removeCallbacksAndMessages(null);
            // 0 clears SYSTEM_UI_FLAG_FULLSCREEN along with any other flag set on the decor view.
            decorView.setSystemUiVisibility(0);
        }
    }

    @Override
    public void setActionBarContent(boolean showLogo, boolean showTitle) {
        updateActionBarContent(showLogo, showTitle);
    }

    /**
     * Updates the visibility of title and logo.
     */
    private void updateActionBarContent(boolean showLogo, boolean showTitle) {
        if (toolbar != null) {
            // Both views are looked up inside the toolbar and used without null checks, so the
            // toolbar layout must contain them.
            final View logo = toolbar.findViewById(R.id.img_actionbar_logo);
            final View title = toolbar.findViewById(R.id.txt_actionbar_title);
            logo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
            if (showLogo) {
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) logo.getLayoutParams();
                // LEFT when the logo and title share the bar, centered when the logo stands alone.
                layoutParams.gravity = showTitle ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL;
                logo.setLayoutParams(layoutParams);
            }
            // The title is hidden only for logo-without-title; e.g. (false, false) hides the logo
            // but still shows the title.
            title.setVisibility(showLogo && !showTitle ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void showActionBar() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
        }
    }

    @Override
    public void hideActionBar() {
        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    public void setToolbarScrollable(boolean scrollable) {
        // Does nothing without a toolbar or when DownloadProgressFormatter.isToolbarScrollEnabled
        // returns false.
        if (toolbar != null && DownloadProgressFormatter.isToolbarScrollEnabled(this)) {
            // Assumes the toolbar's direct parent is an AppBarLayout; this local shadows the
            // appBarLayout field.
            final AppBarLayout appBarLayout = (AppBarLayout) toolbar.getParent();
            final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            if (scrollable) {
                // SCROLL moves the toolbar out with the content, ENTER_ALWAYS brings it back on
                // any upward scroll, and SNAP completes a partial scroll to fully shown or fully
                // hidden.
                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
            } else {
                // Expanding before clearing the flags keeps a collapsed toolbar from staying out
                // of view once it can no longer scroll back.
                appBarLayout.setExpanded(true);
                layoutParams.setScrollFlags(0);
            }
            toolbar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setImmersiveActionBar(final boolean immersive) {
        // Only a toolbar of type ClickThroughToolbar receives the click-through setting; other
        // toolbars are left unchanged.
        if (toolbar instanceof ClickThroughToolbar) {
            ((ClickThroughToolbar) toolbar).setClickThrough(immersive);
        }
        // contentContainer, appBarLayout, actionBarLogo and scrimInsetsLayout come from onCreate,
        // and drawerLayout from setUpDrawer; all are used without null checks.
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) contentContainer.getLayoutParams();
        if (immersive) {
            ViewCompat.setElevation(appBarLayout, 0);
            // Without ScrollingViewBehavior the coordinator no longer places the content below the
            // app bar, so the content runs beneath the transparent bar.
            layoutParams.setBehavior(null);
            actionBarLogo.setVisibility(View.GONE);
            appBarLayout.setBackgroundColor(Color.TRANSPARENT);
            scrimInsetsLayout.hideInsets();
            // Replaced rather than cleared; the other branch restores the drawable saved in
            // setUpDrawer.
            drawerLayout.setStatusBarBackground(new ColorDrawable(Color.TRANSPARENT));
            drawerLayout.invalidate();
        } else {
            // Converts 4 dp to pixels and truncates: density 2.0 gives 8 px, 1.5 gives 6 px, 0.75
            // gives 3 px.
            int elevation = (int) (4 * getResources().getDisplayMetrics().density);
            ViewCompat.setElevation(appBarLayout, elevation);
            // A new behavior instance lays the content out below the app bar again.
            layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            int actionBarBackgroundColor = ContextCompat.getColor(this, R.color.app_actionbar_background_color);
            actionBarBackgroundColor = ColorUtils2.withAlpha(actionBarBackgroundColor, 1f);
            appBarLayout.setBackgroundColor(actionBarBackgroundColor);
            scrimInsetsLayout.showInsets();
            actionBarLogo.setVisibility(View.VISIBLE);
            drawerLayout.setStatusBarBackground(drawerStatusBarBackground);
            drawerLayout.invalidate();
        }
    }

    @Override
    public void openInBrowser(String url) {
        // Routes to the in-app browser with hide-on-close, address bar and custom title all turned
        // off.
        openInAppBrowser(url, false, false, false);
    }

    @Override
    public void openInAppBrowser(String url, boolean hideOnClose, boolean showAddressBar, boolean showCustomTitle) {
        // Null or empty URLs are ignored without notice.
        if (!TextUtils.isEmpty(url)) {
            // The argument order differs from this method's: hideOnClose is passed last, after the
            // address bar and title flags, and the title argument is an empty string.
            Intent intent = InAppBrowserActivity.createIntent(this, url, "", showAddressBar, showCustomTitle, hideOnClose);
            startActivity(intent);
        }
    }

    protected void finishWithTransition(final TransitionType transitionType) {
        // True once setUpDrawer has set drawerLayout; when false, short-circuiting keeps the next
        // two lines from touching it.
        final boolean hasDrawerToggle = drawerLayout != null;
        final boolean isDrawerUnlocked = hasDrawerToggle && (drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        final boolean isDrawerOpen = hasDrawerToggle && (drawerLayout.isDrawerOpen(Gravity.START));

        // An open, unlocked drawer is closed instead of finishing; a drawer that is open but
        // locked does not stop the back press.
        if (isDrawerUnlocked && isDrawerOpen) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // Calls the superclass's onBackPressed directly, which skips any onBackPressed
            // override in subclasses of this class.
            super.onBackPressed();
            if (transitionType != TransitionType.NONE) {
                // overridePendingTransition must follow the back press at once to affect this
                // exit; the next activity fades in, the exit animation comes from transitionType,
                // and NONE keeps the default.
                overridePendingTransition(android.R.anim.fade_in, ActivityUtils.getExitAnimation(transitionType));
            }
        }
    }
}
