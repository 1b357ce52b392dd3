package com.raltalor.purple.android.app.purple;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.config.ScreenOrientation;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppEnterBackgroundEvent;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppEnterForegroundEvent;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppFinishEvent;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppLaunchEvent;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppStartEvent;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppStopEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.presenter.Presenter;
import com.raltalor.purple.android.commons.presenter.PresenterRegistry;
import com.raltalor.purple.android.commons.utils.ActivityExtensionsKt;
import com.raltalor.purple.android.commons.utils.ColorUtils2;
import com.raltalor.purple.android.commons.utils.DownloadProgressFormatter;
import com.raltalor.purple.android.commons.view.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Common super class for the app's activities.
 *
 * It sets up the component and the toolbar and keeps presenters across configuration changes.
 *
 * It also handles orientation locking across the app and app status checking on
 * {@link #onRestart()}.
 *
 * @see Presenter
 */
public abstract class PurpleBaseActivity extends TrackingAppCompatActivity implements ComponentHolder, PresenterRegistry {

    /**
     * Lifecycle, presenter and orientation code below runs for every subclass, so changes here
     * affect all activities that extend this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(PurpleBaseActivity.class);

    protected de.psdev.asyncotto.EventBus eventBus;
    /**
     * Handler responsible for information related to app status.
     */
    protected AppStatusManager appStatusManager;
    protected ActionUrlManager actionUrlManager;
    /**
     * App configuration properties. See {@link AppConfig} for details
     */
    protected AppConfig appConfig;
    protected TrackingManager trackingManager;
    protected ResourceManager resourceManager;
    /**
     * Flag marking that lifecycle methods should not be called.
     */
    protected boolean skipLifecycle;
    /**
     * Contains the toolbar when present
     */
    protected Toolbar toolbar;
    /**
     * Handles presenters. See {@link PresenterState} for details.
     */
    private PresenterState presenterState;
    /**
     * Component module created in this activity
     */
    private PurpleActivityComponent component;
    /**
     * The status check started in {@link #onRestart()}, cleared in {@link #onStop()}.
     */
    private final CompositeDisposable statusCheck = new CompositeDisposable();

    /**
     * Applies font settings
     */
    @Override
    protected void attachBaseContext(final Context newBase) {
        // Wrapping happens before any view is inflated, so fonts apply to every layout this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // init DownloadProgressFormatter
        DownloadProgressFormatter.init(this);

        // The whole PresenterState is handed back across a configuration change, so presenters
        // survive rotation. It is null on first launch and after process recreation, and only then
        // is a fresh state built.
        presenterState = (PresenterState) getLastCustomNonConfigurationInstance();
        if (presenterState == null) {
            long nextId = 0;
            // After process death the presenter map is gone, but the id counter is restored. New
            // ids continue from the saved value instead of restarting at 0.
            if (savedInstanceState != null) {
                nextId = savedInstanceState.getLong("next-presenter-id");
            }
            presenterState = new PresenterState(nextId);
        }

        // Runs before super.onCreate, so getComponent() already returns a value while the
        // superclass restores fragments.
        initComponent();

        super.onCreate(savedInstanceState);

        // Alpha is forced to 1.0 because TaskDescription expects an opaque primary color.
        int color = ColorUtils2.withAlpha(ContextCompat.getColor(this, R.color.app_actionbar_background_color), 1.0F);
        // TaskDescription and setTaskDescription exist only from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String appName = getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(appName, icon, color);
            setTaskDescription(taskDescription);
        }

        // That developer option destroys each activity as soon as it is left. Retained presenter
        // state and the lifecycle counters then behave differently from normal use, and the log
        // makes this visible.
        if (ActivityExtensionsKt.isFinishActivitiesOptionEnabled(this)) {
            logger.warn("######################### WARNING ##########################\n# Developer Option ALWAYS_FINISH_ACTIVITIES is enabled     #\n############################################################");
        }
    }

    /**
     * Receives the component created for this activity.
     */
    protected abstract void setComponent(PurpleActivityComponent component);

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs after every setContentView, so the toolbar is looked up again for
        // each layout. Layouts without R.id.toolbar leave the field null.
        toolbar = (Toolbar) ViewUtils.findView(this, R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // A fixed transition name lets shared-element transitions match the toolbar across
            // activities.
            ViewCompat.setTransitionName(toolbar, "android:toolbar");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart only runs when coming back from the stopped state. SplashActivity is excluded
        // from the check here.
        boolean doCheckAppStatus = !getClass().equals(SplashActivity.class);
        if (doCheckAppStatus) {
            logger.debug("check app status");
            // The status is fetched off the main thread, and the result picks the follow-up
            // stream. Errors are only logged; the user sees nothing. A check still running when
            // the activity stops is dropped, so no dialog is shown after the state was saved;
            // the next onRestart checks again.
            statusCheck.add(appStatusManager.checkStatus()
                .subscribeOn(Schedulers.io())
                .flatMap(result -> {
                        logger.debug("app status result: {}", result);
                        Observable<?> action;
                        switch (result.getResponseCode()) {
                            case FORBIDDEN:
                                logger.debug("app status result -> forbidden");
                                // An empty stream observed on the main thread completes there, so
                                // the dialog is created and shown on the UI thread. It is
                                // non-cancelable, so it cannot be dismissed.
                                action = Observable.empty()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnComplete(() -> {
                                            logger.debug("app status result -> forbidden -> show dialog");
                                            AccessDeniedDialog accessDeniedDialog = new AccessDeniedDialog();
                                            accessDeniedDialog.setCancelable(false);
                                            accessDeniedDialog.show(getSupportFragmentManager(), AccessDeniedDialog.TAG);
                                        }
                                    );
                                break;
                            case UPDATE_REQUIRED:
                                logger.debug("app status result -> update required");
                                action = Observable.empty()
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnComplete(() -> {
                                            logger.debug("app status result -> update required -> show dialog");
                                            ForceUpdateDialog forceUpdateDialog = ForceUpdateDialog.newInstance(result.getUpdateUrl());
                                            forceUpdateDialog.setCancelable(false);
                                            forceUpdateDialog.show(getSupportFragmentManager(), ForceUpdateDialog.TAG);
                                        }
                                    );
                                break;
                            default:
                                // update AppConfig
                                appConfig.update(result.getAppConfig());

                                action = resourceManager.update(false);
                                break;
                        }
                        return action;
                    }
                )
                .subscribe(
                    o -> {
                        // do nothing -> everything okay!
                    }, error -> logger.warn("Could not check app status: {}", error.getMessage(), error)
                ));
        }
    }

    @Override
    protected void onStop() {
        statusCheck.clear();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Toolbar home/up behaves exactly like back, so fragment back stacks are popped before the
        // activity finishes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        // Forwarded to every top-level fragment whatever requested it, so fragments must check
        // requestCode themselves. Null list entries are skipped, and child fragments are not
        // reached here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling (usually finishing) runs only when no fragment back stack, at
        // any visible depth, could be popped.
        boolean handled = handleBackStack(getSupportFragmentManager());
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * Return the state of the presenter map.
     *
     * @see PresenterState
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return presenterState;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id counter and the skip flag survive process death; the presenter map does not.
        outState.putLong("next-presenter-id", presenterState.nextId.get());
        outState.putBoolean("SKIP_LIFECYCLE", skipLifecycle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void trackAppLaunch() {
        super.trackAppLaunch();
        trackingManager.track(new AppLaunchEvent());
    }

    @Override
    public void trackAppStart() {
        super.trackAppStart();
        eventBus.post(new AppEnterForegroundEvent());
        trackingManager.track(new AppStartEvent());
    }

    @Override
    public void trackAppStop() {
        super.trackAppStop();
        eventBus.post(new AppEnterBackgroundEvent());
        trackingManager.track(new AppStopEvent());
    }

    @Override
    public void trackAppFinish() {
        super.trackAppFinish();
        eventBus.post(new AppFinishEvent());
        trackingManager.track(new AppFinishEvent());
    }

    /**
     * Calculates a unique ID for a presenter.
     *
     * @return next ID for Presenter
     */
    @Override
    public long nextId() {
        // Returns the current value and advances it. For example, a counter at 5 returns 5 and
        // leaves 6, so two calls never return the same id within one chain of retained or saved
        // state.
        return presenterState.nextId.getAndIncrement();
    }

    @Override
    public final <T extends Presenter> T getPresenter(long id) {
        // Returns null when no presenter was stored under this id.
        try {
            @SuppressWarnings("unchecked")
            T p = (T) presenterState.callbacks.get(id);

            return p;
        } catch (ClassCastException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void putPresenter(long id, Presenter presenter) {
        //noinspection unchecked
        presenterState.callbacks.put(id, presenter);
    }

    /**
     * Returns the {@link PurpleActivityComponent} linked to this activity.
     *
     * @return the component
     */
    @Override
    public PurpleActivityComponent getComponent() {
        return component;
    }

    /**
     * Show a new fragment
     *
     * @param fragment the {@link Fragment} which should be shown
     */
    public void showFragment(final Fragment fragment) {
        // No back stack entry is added, so back will not return to the replaced fragment.
        replaceFragment(fragment, false);
    }

    /**
     * Removes any fragment and places the one passed in into the same level. Has the option to keep
     * the last fragment within the back stack so we can back out of it, or not to keep this
     * fragment within back stack
     *
     * @param fragment    the {@link Fragment} which should be shown
     * @param keepHistory defines to keep last fragment in back stack
     */
    public void replaceFragment(final Fragment fragment, final boolean keepHistory) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Enter, exit, pop-enter and pop-exit all fade.
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.container, fragment);
        if (keepHistory) {
            fragmentTransaction.addToBackStack(null);
        }
        // commit() is applied asynchronously and throws IllegalStateException if called after
        // onSaveInstanceState.
        fragmentTransaction.commit();
        // The options menu is rebuilt so it reflects the new fragment.
        supportInvalidateOptionsMenu();
    }

    public void setActionBarTitle(String title) {
        setTitle(title);
        if (toolbar != null) {
            TextView titleView = (TextView) toolbar.findViewById(R.id.txt_actionbar_title);
            if (titleView != null) {
                titleView.setText(title);
                // The custom title view is hidden for null or empty titles.
                titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void setActionBarTitleRes(int titleRes) {
        setActionBarTitle(getString(titleRes));

    }

    /**
     * Initializes the component linked to this Activity
     */
    protected void initComponent() {
        // The Application must implement ProviderHolder, or this cast throws ClassCastException.
        component = ((ProviderHolder) getApplication()).getProvider().getActivityComponentBuilder().activity(this).build();
        setComponent(component);
    }

    /**
     * Updates skipping lifecycle flag.
     *
     * When no orientation has been requested yet, the configured orientation is applied and the lifecycle
     * is skipped if the current orientation does not match it.
     *
     * @return whether the lifecycle should be skipped
     */
    protected boolean updateSkipLifecycle() {
        // Evaluated only while no orientation has been requested. Once one is set, the stored flag
        // is returned unchanged, including the value restored via SKIP_LIFECYCLE.
        if (isOrientationUnspecified()) {
            if (applyScreenOrientation()) {
                skipLifecycle = false;
            } else {
                // A mismatch means the orientation just requested will rotate the screen, so
                // lifecycle work for this instance is skipped.
                skipLifecycle = true;
            }
        }
        return skipLifecycle;
    }

    /**
     * Requests the configured orientation and returns whether the current orientation already matches it.
     */
    protected boolean applyScreenOrientation() {
        // LANDSCAPE and PORTRAIT use the sensor variants, which allow both sides of that
        // orientation. Any other value follows the user setting and always counts as compatible.
        ScreenOrientation screenOrientation = appConfig.getScreenOrientation();
        final int currentOrientation = getResources().getConfiguration().orientation;

        int screenOrientationMode;
        boolean isOrientationCompatible;
        switch (screenOrientation) {
            case LANDSCAPE:
                screenOrientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                isOrientationCompatible = (currentOrientation == Configuration.ORIENTATION_LANDSCAPE);
                break;
            case PORTRAIT:
                screenOrientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                isOrientationCompatible = (currentOrientation == Configuration.ORIENTATION_PORTRAIT);
                break;
            default:
                screenOrientationMode = ActivityInfo.SCREEN_ORIENTATION_USER;
                isOrientationCompatible = true;
        }

        if (isOrientationCompatible) {
            setRequestedOrientation(screenOrientationMode);
            return true;
        } else {
            setRequestedOrientation(screenOrientationMode);
            return false;
        }
    }

    protected boolean isOrientationUnspecified() {
        // This stays unspecified until setRequestedOrientation is called or the manifest declares
        // an orientation.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Determine whether the Activity lifecycle is skipped.
     *
     * Returns true when there is no saved state or the saved SKIP_LIFECYCLE flag is set.
     */
    protected boolean isLifecycleSkipped(Bundle savedInstanceState) {
        // A fresh start with a null bundle counts as skipped. Otherwise the flag written in
        // onSaveInstanceState is read back, defaulting to false.
        return savedInstanceState == null || savedInstanceState.getBoolean("SKIP_LIFECYCLE", false);
    }

    /**
     * Checks this manager's own back stack first, then recurses into the child managers of visible
     * fragments in list order, and stops at the first pop. The menu is invalidated on every path,
     * and a null manager yields false.
     */
    private boolean handleBackStack(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            supportInvalidateOptionsMenu();
            return false;
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            supportInvalidateOptionsMenu();
            return true;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments == null || fragments.isEmpty()) {
            supportInvalidateOptionsMenu();
            return false;
        }

        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                boolean handled = handleBackStack(fragment.getChildFragmentManager());
                if (handled) {
                    supportInvalidateOptionsMenu();
                    return true;
                }
            }
        }

        supportInvalidateOptionsMenu();
        return false;
    }

    /**
     * Stores Presenters and handles ids to avoid id collisions through activity recreation.
     *
     * @see PresenterRegistry
     */
    private static class PresenterState {
        /**
         * Serves as unique Id for presenter
         */
        AtomicLong nextId;

        /**
         * Map that stores presenters
         */
        LongSparseArray<Presenter<?>> callbacks = new LongSparseArray<>();

        /**
         * Starts at 0 on a fresh start, or at the saved counter after process recreation.
         */
        PresenterState(long nextId) {
            this.nextId = new AtomicLong(nextId);
        }
    }

}
