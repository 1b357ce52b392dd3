package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppMenuActivity;
import com.raltalor.purple.android.app.ToolbarConfigProvider;
import com.raltalor.purple.android.app.errors.ErrorProvider;
import com.raltalor.purple.android.app.purple.DynamicContentFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.errors.ErrorHandler;
import com.raltalor.purple.android.app.reporting.ErrorReporter;
import com.raltalor.purple.android.commons.ActionBarConfigProvider;
import com.raltalor.purple.android.commons.NetworkType;
import com.raltalor.purple.android.commons.utils.Navigator;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategorySelectionDialog;
import com.raltalor.purple.android.kiosk.purple.category.CategoryScreen;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFeedScreen;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementListener;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginSetupFragment;
import com.raltalor.purple.android.kiosk.purple.purchase.IssuePurchaseScreen;
import com.raltalor.purple.android.kiosk.purple.tracking.events.kiosk.KioskStartEvent;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;

import de.psdev.asyncotto.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurpleKioskFragment extends BasePurpleKioskFragment implements
        ToolbarConfigProvider, ActionBarConfigProvider,
        KioskManager.KioskListener, EntitlementListener {

    private static final Logger logger = LoggerFactory.getLogger(PurpleKioskFragment.class);

    /** The app's own screens, the only fragments an intent may have the kiosk show. */
    private static final List<String> SCREENS = Arrays.asList(CatalogScreen.class.getName(),
            ChannelFeedScreen.class.getName(), CategoryScreen.class.getName(), AccessDeniedScreen.class.getName(),
            IssuePurchaseScreen.class.getName(), EntitlementFragment.class.getName(), DynamicContentFragment.class.getName());

    EventBus eventBus2;

    ContainerNavigator containerNavigator;

    KioskContext kioskContext;

    LoginIntentFactory loginFragmentFactory;

    ErrorProvider errorSource;

    protected Snackbar offlineSnackbar;

    private Intent pendingIntent;
    private boolean kioskLoadPending;
    private Intent stateIntent;

    private final CompositeDisposable viewDisposables = new CompositeDisposable();
    private final CompositeDisposable resumeDisposables = new CompositeDisposable();

    @Override
    protected void injectKioskComponent(KioskComponent kioskComponent) {
        kioskComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk_purple, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Intent mainActivityIntent = getActivity().getIntent();

        if (savedInstanceState != null && savedInstanceState.containsKey("STATE_INTENT")) {
            stateIntent = savedInstanceState.getParcelable("STATE_INTENT");
        } else {
            storeIntent(mainActivityIntent);
        }

        showInitialFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        final KioskEventBus kioskEventBus = kioskContext.getEventBus();

        if (kioskEventBus != null) {
            kioskEventBus.post(new KioskStartEvent());
        }

        presenter.addKioskListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateOfflineState();
        View view = getView();
        if (pendingIntent != null && view != null) {
            final Intent intent = pendingIntent;
            view.postDelayed(() -> handleKioskIntent(intent), 500L);
            pendingIntent = null;
        }
        resumeDisposables.add(
                errorSource.getErrors()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(error -> {
                            logger.warn("Error: {}", error);
                            String key = String.format(Locale.ENGLISH, "error_%s", error.getType());
                            Navigator.showDialog(getFragmentManager(), key, () -> ErrorHandler.handle(error));
                        })
        );
    }

    @Override
    public void onPause() {
        resumeDisposables.clear();
        super.onPause();
    }

    @Override
    public void onStop() {
        presenter.removeKioskListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        viewDisposables.clear();
        super.onDestroyView();
    }

    @Override
    protected void onRestoreKioskState(Bundle savedInstanceState) {
        // Do nothing
    }

    @Override
    protected void onKioskPrepared() {
        // Do nothing
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (stateIntent != null) {
            outState.putParcelable("STATE_INTENT", stateIntent);
        }
    }

    @Override
    public void onDestroy() {
        kioskSession.close();
        super.onDestroy();
    }

    @Override
    public ActionBarDelegate.ActionBarConfig getToolbarConfig() {
        return null;
    }

    @Override
    public void onKioskSyncStarted() {
        // Do nothing
    }

    @Override
    public void onKioskSyncFinished() {
        // Do nothing
    }

    @Override
    public void onKioskSyncError(KioskManager.ErrorType errorType, @Nullable Exception error, @Nullable Catalog catalog) {
        if (getActivity() instanceof AppMenuActivity) {
            ((AppMenuActivity) getActivity()).hideLoading();
        }
        if (isResumed()) {
            logger.error("onKioskError[errorType={}, error={}]", errorType, error, error);
            int resStringId;
            switch (errorType) {
                default:
                    resStringId = R.string.kiosk_load_failed;
                    break;
            }
            if (catalog != null) {
                Toast.makeText(getContext(), resStringId, Toast.LENGTH_LONG).show();
            } else {
                showKioskErrorDialog();
            }
        }
    }

    @Override
    public void onKioskInvalidated() {
        // Do nothing
    }

    @Override
    public void onKioskChanged(Catalog catalog) {
        if (isResumed()) {
            handleKioskIntent(stateIntent);
        } else {
            pendingIntent = stateIntent;
        }
        if (featureFlags.isStorageSelectionEnabled()) {
            String storageId = fragmentNavigator.getString(R.string.pref_settings_default_storage, null);
            if (storageId == null) {
                if (kioskTracker.getStoragePaths().size() > 1) {
                    Navigator.showDialog(getChildFragmentManager(), StorageSelectionDialog.TAG,
                            StorageSelectionDialog::newInstance);
                } else {
                    try {
                        fragmentNavigator.putString(R.string.pref_settings_default_storage,
                                kioskTracker.getDefaultStoragePath().getId());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                StoragePath storage = kioskTracker.getStoragePath(storageId);
                if (storage != null && !kioskTracker.isStorageAvailable(storage)) {
                    boolean hasBeenShown = fragmentNavigator.getBoolean(
                            R.string.pref_storage_missing_path_warning_shown, false);
                    if (!hasBeenShown) {
                        Navigator.showDialog(
                                getChildFragmentManager(), MissingStoragePathDialog.TAG,
                                MissingStoragePathDialog::newInstance);
                    }
                }
            }
        }
    }

    @Override
    public void onCategorySelectionNeeded() {
        final boolean supported = featureFlags.isLoginEnabled();
        final boolean required = featureFlags.isLoginRequired();
        final boolean loggedIn = entitlementManager.isLoggedIn();
        if (supported && required && !loggedIn) {
            kioskLoadPending = true;
        } else {
            showStorageSelectionDialog();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        storeIntent(intent);
        pendingIntent = stateIntent;
    }

    @Override
    public void onDialogResult(DialogFragment sender, int resultCode) {
        if (sender instanceof CategorySelectionDialog) {
            switch (resultCode) {
                case DialogInterface.BUTTON_POSITIVE:
                case 1:
                    break;
                default:
                    // while the initial category selection is still needed the app cannot proceed,
                    // so it is closed
                    if (presenter.getCategorySelectionStatus() == CategorySelectionStatus.NEEDED) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onNetworkChanged(NetworkType state) {
        hideOfflineSnackbar();
    }

    @Override
    public void onOffline() {
        showOfflineSnackbar();
    }

    @Override
    public void onSessionCleared() {
        showKioskHome();
        if (kioskLoadPending) {
            kioskLoadPending = false;
            showStorageSelectionDialog();
        }
    }

    @Override
    public void showFragment(Fragment fragment) {
        final FragmentManager fm = getChildFragmentManager();

        if (fm.isStateSaved()) {
            logger.warn("Cannot open fragment {}, state already saved for {}", fragment, fm);
            return;
        }

        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(fm, fragment.getClass().getSimpleName());
        } else {
            Fragment currentFragment = getContainerFragment();
            final boolean isFirst = fm.getBackStackEntryCount() == 0;
            final boolean showingLoginFragment = currentFragment instanceof LoginFragment
                    || currentFragment instanceof LoginSetupFragment;
            final boolean willShowLoginFragment = fragment instanceof LoginFragment
                    || fragment instanceof LoginSetupFragment;

            if (showingLoginFragment && isFirst && !willShowLoginFragment) {
                // remove fragment right away when replacing the login fragment with a content one
                fm.beginTransaction().remove(currentFragment).commitNow();
            }
            Bundle args = fragment.getArguments();
            if (!showingLoginFragment && willShowLoginFragment && args != null) {
                LoginMode loginMode = LoginMode.values()[args.getInt("loginMode")];
                if (loginMode == LoginMode.APP_START_LOGIN) {
                    fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    final FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.container_fragment, fragment);
                    ft.commit();
                    return;
                }
            }
            boolean replaceExisting = fm.findFragmentById(R.id.container_fragment) != null;
            containerNavigator.navigateTo(fragment, replaceExisting);
        }
    }

    private Fragment getContainerFragment() {
        return getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private void showStorageSelectionDialog() {
        final FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(CategorySelectionDialog.TAG);
        if (fragment == null) {
            CategorySelectionDialog.newInstance().show(fm, CategorySelectionDialog.TAG);
        }
    }

    private void showKioskErrorDialog() {
        KioskErrorDialog dialog = KioskErrorDialog.newInstance();
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager(), KioskErrorDialog.TAG);
    }

    private void showInitialFragment() {
        final FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container_fragment);
        if (fragment == null) {
            final boolean supported = featureFlags.isLoginEnabled();
            final boolean required = featureFlags.isLoginRequired();
            final boolean loggedIn = entitlementManager.isLoggedIn();
            if (supported && required && !loggedIn) {
                final FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container_fragment, loginFragmentFactory.createFragment(LoginMode.APP_START_LOGIN));
                ft.commit();
            } else {
                showKioskHome();
            }
        }
    }

    private void showKioskHome() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_fragment);
        final boolean showingLoginFragment = fragment instanceof LoginFragment
                || fragment instanceof LoginSetupFragment;
        if (fragment == null || showingLoginFragment) {
            logger.warn("showKiosk -> HOME");
            actionUrlManager.handleActionUrl("purple://app/home/open");
        }
    }

    private void storeIntent(Intent mainActivityIntent) {
        stateIntent = new Intent(mainActivityIntent);
    }

    private void handleKioskIntent(Intent savedIntent) {
        if (!isResumed()) {
            final String message = "Cannot execute handleKioskIntent when not resumed";
            logger.warn(message);
            ErrorReporter.report(message);
            return;
        }

        KioskContext kioskContext = this.kioskContext;
        Intent intentToHandle = savedIntent;
        if (intentToHandle.hasExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME")) {
            String className = intentToHandle.getStringExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME");
            Bundle bundle = intentToHandle.getBundleExtra("EXTRA_TARGET_FRAGMENT_ARGS");
            intentToHandle.removeExtra("EXTRA_TARGET_FRAGMENT_CLASSNAME");
            intentToHandle.removeExtra("EXTRA_TARGET_FRAGMENT_ARGS");

            Fragment fragment = SCREENS.contains(className) ? instantiate(getActivity(), className, bundle) : null;
            Fragment currentFragment = getContainerFragment();
            if (currentFragment instanceof RefreshableFragment
                    && fragment instanceof RefreshableFragment
                    && currentFragment.getClass().equals(fragment.getClass())) {
                Bundle currentFragmentArgs = currentFragment.getArguments();
                if (currentFragmentArgs != null) {
                    // update args and refresh existing fragment
                    currentFragmentArgs.clear();
                    currentFragmentArgs.putAll(bundle);
                } else {
                    Class<? extends Fragment> currentFragmentClass = currentFragment.getClass();
                    String tag = currentFragmentClass.getSimpleName();
                    String pkg = currentFragmentClass.getPackage().getName();
                    String message = String.format(Locale.ENGLISH, "Fragment %s.%s has no arguments", pkg, tag);
                    ErrorReporter.report(message);
                }
                ((RefreshableFragment) currentFragment).refresh();
            } else if (fragment != null) {
                showFragment(fragment);
            }
        }
        Uri uri = intentToHandle.getData();
        if (uri != null && kioskContext instanceof PurpleKioskContext) {
            ActionUrlManager actionUrlManager = kioskContext.getActionUrlManager();
            if (actionUrlManager != null) {
                String url = uri.toString();
                if (!actionUrlManager.handleActionUrl(url)) {
                    logger.warn("ActionUrl not handled: {}", url);
                }
            }
            intentToHandle.setData(null);
        }
    }

    private void updateOfflineState() {
        if (eventBus.isConnected()) {
            hideOfflineSnackbar();
        } else {
            showOfflineSnackbar();
        }
    }

    private void hideOfflineSnackbar() {
        if (offlineSnackbar != null && offlineSnackbar.isShown()) {
            offlineSnackbar.dismiss();
        }
    }

    private void showOfflineSnackbar() {
        final View view = getView();
        if (view != null && kioskContext.getOfflineState() == 1 && isResumed()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    offlineSnackbar = Snackbar.make(view, R.string.dialog_offline_title, Snackbar.LENGTH_INDEFINITE);
                    View v = offlineSnackbar.getView();
                    Context context = getContext();
                    v.setBackgroundColor(ContextCompat.getColor(context, R.color.kiosk_no_connection_overlay_background_color));
                    TextView text = (TextView) ViewUtils.findView(v, R.id.snackbar_text);
                    text.setTextColor(ContextCompat.getColor(context, R.color.kiosk_no_connection_overlay_text_color));
                    offlineSnackbar.show();
                }
            });
        }
    }
}
