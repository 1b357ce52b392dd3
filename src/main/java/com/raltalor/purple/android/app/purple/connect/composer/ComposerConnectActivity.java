/*
 * Hosts the composer connect screen, which runs only when the app configuration enables it. It
 * swaps the fragment in the container between a composer settings list and a no-connectivity
 * screen as connectivity changes. setComponent builds a dedicated subcomponent that injects the
 * fields. The view model is created lazily from the injected factory, so it must not be read
 * before injection. Each onStart attaches one observer to the view model's connectivity LiveData:
 * Wifi leads to the list, and any other value leads to the no-connectivity fragment.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.extensions.LiveDataExtKt;
import com.raltalor.purple.android.content.ContentManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import mu.KLogging;

public final class ComposerConnectActivity extends PurpleBaseActivity {
    public static final ComposerConnectActivity.Companion Companion = new ComposerConnectActivity.Companion((DefaultConstructorMarker) null);
    public ContentManager contentManager;
    public ViewModelProvider.Factory viewModelFactory;
    public ComposerConnectActivityComponent composerConnectActivityComponent;
    /**
     * Holds nothing until first read; the initializer reads viewModelFactory, which throws if
     * injection has not happened yet.
     */
    private final Lazy activityViewModelLazy;

    public ComposerConnectActivity() {
        final class ActivityViewModelInitializer extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createViewModel();
            }

            public final ComposerConnectViewModel createViewModel() {
                // The view model is scoped to this activity, so it survives configuration changes
                // and its connectivity data outlives any single onStart.
                ComposerConnectViewModel viewModel = ViewModelProviders.of(ComposerConnectActivity.this, ComposerConnectActivity.this.getViewModelFactory()).get(ComposerConnectViewModel.class);
                Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th\u2026.get(viewModelClass.java)");
                return viewModel;
            }

            ActivityViewModelInitializer() {
                super(0);
            }
        }
        this.activityViewModelLazy = LazyKt.lazy(new ActivityViewModelInitializer());
    }

    /**
     * Entry points the connectivity observer uses to reach the private fragment switches.
     */
    public static final void onWifiConnected(ComposerConnectActivity activity) {
        activity.switchToComposerListFragment();
    }

    public static final void onNoConnectivity(ComposerConnectActivity activity) {
        activity.switchToNoConnectivityFragment();
    }

    public final ViewModelProvider.Factory getViewModelFactory() {
        ViewModelProvider.Factory viewModelFactory = this.viewModelFactory;
        // A factory that was never injected is reported with the property name instead of being
        // returned as null.
        if (viewModelFactory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }
        return viewModelFactory;
    }

    public final ComposerConnectActivityComponent getComposerConnectActivityComponent() {
        ComposerConnectActivityComponent composerConnectActivityComponent = this.composerConnectActivityComponent;
        if (composerConnectActivityComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("composerConnectActivityComponent");
        }
        return composerConnectActivityComponent;
    }

    @Override
    protected void setComponent(PurpleActivityComponent purpleActivityComponent) {
        Intrinsics.checkParameterIsNotNull(purpleActivityComponent, "component");
        // Built with a fresh ComposerConnectActivityModule and stored so
        // getComposerConnectActivityComponent can return it; it then injects this activity's
        // fields.
        this.composerConnectActivityComponent = purpleActivityComponent.getComposerConnectActivityComponentBuilder().composerConnectActivityModule(new ComposerConnectActivityModule()).build();
        ComposerConnectActivityComponent composerConnectActivityComponent = this.composerConnectActivityComponent;
        if (composerConnectActivityComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("composerConnectActivityComponent");
        }
        composerConnectActivityComponent.inject(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppConfig appConfig = this.appConfig;
        Intrinsics.checkExpressionValueIsNotNull(appConfig, "appConfig");
        // When the feature is disabled, the activity finishes without setting content. Otherwise
        // the layout and up navigation are set up only when updateSkipLifecycle() returns false.
        if (!appConfig.isComposerConnectEnabled()) {
            finish();
        } else if (!updateSkipLifecycle()) {
            setContentView(R.layout.activity_composer_connect);
            setActionBarTitleRes(R.string.composer_connect_title);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!skipLifecycle) {
            final class ConnectivityStateObserver extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    onConnectivityChanged((ConnectivityLiveData.ConnectivityState) o);
                    return Unit.INSTANCE;
                }

                public final void onConnectivityChanged(ConnectivityLiveData.ConnectivityState connectivityState) {
                    // Only Wifi opens the composer list; null and every other state fall through
                    // to the no-connectivity screen.
                    if (connectivityState != null) {
                        switch (connectivityState) {
                            case Wifi:
                                ComposerConnectActivity.onWifiConnected(ComposerConnectActivity.this);
                                return;
                            default:
                                break;
                        }
                    }
                    ComposerConnectActivity.onNoConnectivity(ComposerConnectActivity.this);
                }

                ConnectivityStateObserver() {
                    super(1);
                }
            }
            // The observer of an earlier start is removed, so one observer follows the state.
            getActivityViewModel().getConnectivityLiveData().removeObservers(this);
            LiveDataExtKt.observeWith(getActivityViewModel().getConnectivityLiveData(), this, new ConnectivityStateObserver());
        }
    }

    private final void switchToComposerListFragment() {
        // The logger receives a message supplier, so the name is produced only when debug output
        // is on.
        Companion.getLogger().debug(ComposerListFragmentName.INSTANCE);
        Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The container is replaced only when it does not already hold the target type, so
        // repeated Wifi emissions keep the existing fragment and its state.
        if (shownFragment == null || !(shownFragment instanceof ComposerSettingsTarget)) {
            showFragment(ComposerSettingsTarget.Companion.create());
        }
    }

    private final void switchToNoConnectivityFragment() {
        Companion.getLogger().debug(NoConnectivityFragmentName.INSTANCE);
        Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shownFragment == null || !(shownFragment instanceof NoConnectivityFragment)) {
            showFragment(NoConnectivityFragment.Companion.create());
        }
    }

    private final ComposerConnectViewModel getActivityViewModel() {
        return (ComposerConnectViewModel) activityViewModelLazy.getValue();
    }

    /**
     * Provides the class logger through KLogging and the explicit Intent that opens this activity.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }

        /**
         * Takes a marker it ignores and defers to the private constructor; the static Companion
         * field is built through it.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createStartIntent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new Intent(context, ComposerConnectActivity.class);
        }
    }
}
