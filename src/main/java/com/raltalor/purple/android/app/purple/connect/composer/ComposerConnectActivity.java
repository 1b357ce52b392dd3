package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModel;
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
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import mu.KLogging;

@Metadata(d1 = "\0B\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0004\u0018\0 %2\u00020\u0001:\u0001%B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u001b\u001a\u00020\u001c2\b\u0010\u001d\u001a\u0004\u0018\u00010\u001eH\u0014J\b\u0010\u001f\u001a\u00020\u001cH\u0014J\u0010\u0010 \u001a\u00020\u001c2\u0006\u0010!\u001a\u00020\"H\u0014J\b\u0010#\u001a\u00020\u001cH\u0002J\b\u0010$\u001a\u00020\u001cH\u0002R\u001b\u0010\u0003\u001a\u00020\u00048BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u0007\u0010\b\u001a\u0004\b\u0005\u0010\u0006R\u001a\u0010\t\u001a\u00020\nX\u0086.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u001e\u0010\u000f\u001a\u00020\u00108\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014R\u001e\u0010\u0015\u001a\u00020\u00168\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0017\u0010\u0018\"\u0004\b\u0019\u0010\u001a\u00a8\u0006&", d2 = {
        "Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectActivity;", "Lcom/raltalor/purple/android/app/purple/PurpleBaseActivity;", "()V", "activityViewModel", "Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;", "getActivityViewModel", "()Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;", "activityViewModel$delegate", "Lkotlin/Lazy;", "composerConnectActivityComponent", "Lcom/raltalor/purple/android/app/purple/ComposerConnectActivityComponent;", "getComposerConnectActivityComponent", "()Lcom/raltalor/purple/android/app/purple/ComposerConnectActivityComponent;", "setComposerConnectActivityComponent", "(Lcom/raltalor/purple/android/app/purple/ComposerConnectActivityComponent;)V", "contentManager", "Lcom/raltalor/purple/android/content/ContentManager;", "getContentManager", "()Lcom/raltalor/purple/android/content/ContentManager;", "setContentManager", "(Lcom/raltalor/purple/android/content/ContentManager;)V", "viewModelFactory", "Landroid/arch/lifecycle/ViewModelProvider$Factory;", "getViewModelFactory", "()Landroid/arch/lifecycle/ViewModelProvider$Factory;", "setViewModelFactory", "(Landroid/arch/lifecycle/ViewModelProvider$Factory;)V", "onCreate", "", "savedInstanceState", "Landroid/os/Bundle;", "onStart", "performInjection", "component", "Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent;", "switchToComposerListFragment", "switchToNoConnectivityFragment", "Companion", "app-purple_release"})
public final class ComposerConnectActivity extends PurpleBaseActivity {
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ComposerConnectActivity.class), "activityViewModel", "getActivityViewModel()Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;"))};
    public static final ComposerConnectActivity.Companion Companion = new ComposerConnectActivity.Companion((DefaultConstructorMarker) null);
    public ContentManager contentManager;
    public ViewModelProvider.Factory viewModelFactory;
    public ComposerConnectActivityComponent composerConnectActivityComponent;
    private final Lazy activityViewModelLazy;

    public ComposerConnectActivity() {
        @Metadata(d1 = "\0\b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {
                "<anonymous>", "Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectViewModel;", "invoke"})
        final class ActivityViewModelInitializer extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                return createViewModel();
            }

            public final ComposerConnectViewModel createViewModel() {
                ViewModel viewModel = ViewModelProviders.of(ComposerConnectActivity.this, ComposerConnectActivity.this.getViewModelFactory()).get(ComposerConnectViewModel.class);
                Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th\u2026.get(viewModelClass.java)");
                return (ComposerConnectViewModel) viewModel;
            }

            ActivityViewModelInitializer() {
                super(0);
            }
        }
        this.activityViewModelLazy = LazyKt.lazy((Function0) new ActivityViewModelInitializer());
    }

    public static final void onWifiConnected(ComposerConnectActivity activity) {
        activity.switchToComposerListFragment();
    }

    public static final void onNoConnectivity(ComposerConnectActivity activity) {
        activity.switchToNoConnectivityFragment();
    }

    public final ViewModelProvider.Factory getViewModelFactory() {
        ViewModelProvider.Factory viewModelFactory = this.viewModelFactory;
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
            @Metadata(d1 = "\0\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003H\n\u00a2\u0006\u0002\b\u0004", d2 = {
                    "<anonymous>", "", "state", "Lcom/raltalor/purple/android/app/purple/connect/composer/ConnectivityLiveData$ConnectivityState;", "invoke"})
            final class ConnectivityStateObserver extends Lambda implements Function1 {
                @Override
                public Object invoke(Object o) {
                    onConnectivityChanged((ConnectivityLiveData.ConnectivityState) o);
                    return Unit.INSTANCE;
                }

                public final void onConnectivityChanged(ConnectivityLiveData.ConnectivityState connectivityState) {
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
            LiveDataExtKt.observeWith(getActivityViewModel().getConnectivityLiveData(), (LifecycleOwner) this, (Function1) new ConnectivityStateObserver());
        }
    }

    private final void switchToComposerListFragment() {
        Companion.getLogger().debug((Function0) ComposerListFragmentName.INSTANCE);
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(R.id.container);
        if (findFragmentById == null || !(findFragmentById instanceof ComposerListFragment)) {
            showFragment((Fragment) ComposerListFragment.Companion.create());
        }
    }

    private final void switchToNoConnectivityFragment() {
        Companion.getLogger().debug((Function0) NoConnectivityFragmentName.INSTANCE);
        Fragment findFragmentById = getSupportFragmentManager().findFragmentById(R.id.container);
        if (findFragmentById == null || !(findFragmentById instanceof NoConnectivityFragment)) {
            showFragment((Fragment) NoConnectivityFragment.Companion.create());
        }
    }

    private final ComposerConnectViewModel getActivityViewModel() {
        Lazy lazy = this.activityViewModelLazy;
        KProperty property = delegatedProperties[0];
        return (ComposerConnectViewModel) lazy.getValue();
    }

    @Metadata(d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectActivity$Companion;", "Lmu/KLogging;", "()V", "createStartIntent", "Landroid/content/Intent;", "context", "Landroid/content/Context;", "app-purple_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createStartIntent(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new Intent(context, ComposerConnectActivity.class);
        }
    }
}
