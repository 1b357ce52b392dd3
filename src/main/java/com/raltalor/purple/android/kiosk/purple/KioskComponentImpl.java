/*
 * Wires the kiosk's objects together by hand. Builder takes the Application, the
 * PurpleKioskContext and an optional KioskConfig; build() runs initialize once and returns a
 * KioskGraph bound to this instance. Providers wrapped in DoubleCheck.provider create their object
 * on the first get() and return that same object afterwards, while plain lambdas create or look up
 * a new one on every get(). The kiosk graph and every fragment component from builder() read the
 * same provider fields, so the single objects (OkHttp client, database, kiosk manager, purchase
 * manager and so on) are shared by all of them. The inject methods only call get() after
 * initialize has assigned every field.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.DeviceIdProvider;
import com.raltalor.purple.android.app.AppQueue;
import com.raltalor.purple.android.app.EntitlementStore;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.app.storage.BookmarkStorage;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.preferences.SecurePreferences;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.kiosk.categoryRepo.CacheSource;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.billing.PurchaseManager;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryProvider;
import com.raltalor.purple.android.kiosk.purple.database.DatabaseBinding;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment_MembersInjector;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementPresenterFactory;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementManagerFactory;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementManagerImpl;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.service.IssueDownloadManager;
import com.raltalor.purple.android.kiosk.purple.service.IssueDownloadManagerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import de.psdev.asyncotto.EventBus;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * The kiosk's component, written in the style of the generated factories: the bindings of
 * {@link KioskModule} and the factories, the stateful ones single for the component.
 * <ul>
 * <li>The kiosk feed (KioskAPI) uses the XML Retrofit; the entitlement service and its error
 * bodies the JSON one. Both share one OkHttp client, whose interceptors are the app's
 * AuthInterceptor and the entitlement TokenAuthInterceptor.</li>
 * <li>The account store of the entitlements ({@link EntitlementStore}) is the purchase manager.</li>
 * <li>No download cache is bound: KioskManagerImpl runs without one.</li>
 * </ul>
 */
public final class KioskComponentImpl {

    /**
     * Every field is assigned once in initialize and read by the inner component classes; none is
     * reassigned later.
     */
    private Provider<Application> applicationProvider;
    private Provider<PurpleKioskContext> purpleKioskContextProvider;
    private Provider<KioskContext> kioskContextProvider;
    private Provider<KioskConfig> kioskConfigProvider;
    private Provider<Context> contextProvider;
    private Provider<Resources> resourcesProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<Preferences> preferencesProvider;
    private Provider<SecurePreferences> securePreferencesProvider;
    private Provider<ContentManager> contentManagerProvider;
    private Provider<MenuController> menuControllerProvider;
    private Provider<ActionUrlManager> actionUrlManagerProvider;
    private Provider<SettingsProvider> settingsProvider;
    private Provider<PreferenceStore> preferenceStoreProvider;
    private Provider<AppQueue> appQueueProvider;
    private Provider<KioskEventBus> kioskEventBusProvider;
    private Provider<BookmarkStorage> bookmarkStorageProvider;
    private Provider<DeviceIdProvider> deviceIdProviderProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<ConnectivityMonitor> connectivityMonitorProvider;
    private Provider<HttpUrl> baseUrlProvider;
    private Provider<AppContext> appContextProvider;
    private Provider<BillingServiceStrategy> billingStrategyProvider;
    private Provider<KioskPersister> kioskPersisterProvider;
    private Provider<EntitlementStore> accountStoreProvider;
    private Provider<EntitlementManagerImpl> entitlementManagerImplProvider;
    private Provider<EntitlementManager> entitlementManagerProvider;
    private Provider<Set<Interceptor>> interceptorsProvider;
    private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Retrofit> jsonRetrofitProvider;
    private Provider<Retrofit> xmlRetrofitProvider;
    private Provider<EntitlementAPI> entitlementApiProvider;
    private Provider<KioskAPI> kioskApiProvider;
    private Provider<KioskDatabase> kioskDatabaseProvider;
    private Provider<CacheSource> cacheSourceProvider;
    private Provider<KioskCacheStore> kioskCacheStoreProvider;
    private Provider<UriProvider> uriProvider;
    private Provider<IssueDownloadManager> issueDownloadManagerProvider;
    private Provider<DownloadManager> downloadManagerProvider;
    private Provider<LoginIntentFactory> loginIntentFactoryProvider;
    private Provider<CategoryProvider> categoryProviderProvider;
    private Provider<KioskManagerImpl> kioskManagerImplProvider;
    private Provider<EventBus> eventBusProvider;

    private KioskComponentImpl(final Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The unchecked warning comes from the raw Provider cast around
     * EntitlementManagerFactory.create below.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Order matters wherever a factory is given a provider field as an argument (as in
        // ContentStoreProvider.create(kioskContextProvider)): the field's current value is passed
        // at that line, so it must already be assigned. Lambdas read fields only when get() runs,
        // so they may refer to fields assigned further down.
        this.applicationProvider = InstanceFactory.create(builder.application);
        this.purpleKioskContextProvider = InstanceFactory.create(builder.kioskContext);
        // Not cached: KioskModule.provideKioskContext is called again on each get().
        this.kioskContextProvider = () -> KioskModule.provideKioskContext(purpleKioskContextProvider.get());
        // The default ResourceKioskConfig is built here, once, from the application's resources;
        // InstanceFactory then returns that one object.
        this.kioskConfigProvider = InstanceFactory.create(builder.kioskConfig != null
                ? builder.kioskConfig : new ResourceKioskConfig(builder.application.getResources()));
        // The Application itself serves as the Context.
        this.contextProvider = () -> applicationProvider.get();
        this.resourcesProvider = () -> applicationProvider.get().getResources();
        // Cached, so every Preferences and settings store below reads the same SharedPreferences.
        this.sharedPreferencesProvider = DoubleCheck.provider(() -> PreferenceManager.getDefaultSharedPreferences(applicationProvider.get()));
        this.preferencesProvider = DoubleCheck.provider(() -> KioskModule.provideSettingsSource(resourcesProvider.get(), sharedPreferencesProvider.get()));
        this.securePreferencesProvider = DoubleCheck.provider(() -> KioskModule.provideSettingsStore(applicationProvider.get(), preferencesProvider.get()));
        // These factories take kioskContextProvider, assigned at the top of initialize, so they
        // must stay below it.
        this.contentManagerProvider = ContentStoreProvider.create(kioskContextProvider);
        this.menuControllerProvider = MenuManagerProvider.create(kioskContextProvider);
        this.actionUrlManagerProvider = ActionUrlManagerProvider.create(kioskContextProvider);
        this.settingsProvider = () -> KioskModule.provideSettingsProvider(kioskContextProvider.get());
        this.preferenceStoreProvider = () -> KioskModule.providePreferenceStore(kioskContextProvider.get());
        this.appQueueProvider = () -> KioskModule.provideAppQueue(kioskContextProvider.get());
        this.kioskEventBusProvider = () -> KioskModule.provideKioskEventBus(kioskContextProvider.get());
        this.bookmarkStorageProvider = BookmarkStorageProvider.create(kioskContextProvider);
        this.deviceIdProviderProvider = DeviceIdProviderFactory.create(kioskContextProvider);
        // The system service is looked up again on each get(); only the ConnectivityMonitor built
        // from it is single.
        this.connectivityManagerProvider = () -> (ConnectivityManager) applicationProvider.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.connectivityMonitorProvider = DoubleCheck.provider(ConnectivityProvider.create(connectivityManagerProvider, contextProvider));
        // The base URL comes from the kiosk config, so the config provider must be assigned first.
        this.baseUrlProvider = BaseUrlProvider.create(kioskConfigProvider);
        this.appContextProvider = DoubleCheck.provider(() -> KioskModule.provideAppContext(applicationProvider.get(),
                purpleKioskContextProvider.get(), deviceIdProviderProvider.get(), kioskConfigProvider.get()));
        this.billingStrategyProvider = DoubleCheck.provider(BillingStrategyProvider.create(applicationProvider));
        // One PurchaseManager for the component; accountStoreProvider and the injections below
        // return this same object.
        this.kioskPersisterProvider = DoubleCheck.provider(() -> new PurchaseManager(applicationProvider.get(),
                billingStrategyProvider.get(), preferencesProvider.get()));
        // Delegates to the cached provider rather than building a second PurchaseManager.
        this.accountStoreProvider = () -> kioskPersisterProvider.get();
        this.loggingInterceptorProvider = () -> KioskModule.provideLoggingInterceptor(kioskConfigProvider.get());
        // A new set is built on each get(), but the cached OkHttp client below calls it only once.
        // LinkedHashSet keeps the order of adding, so the app's interceptor comes before the
        // entitlement one.
        this.interceptorsProvider = () -> {
            final Set<Interceptor> interceptors = new LinkedHashSet<>();
            interceptors.add(InterceptorProvider.create(appContextProvider).get());
            // Creating this factory inside the lambda defers reading entitlementManagerProvider
            // until get() runs; the field is assigned only further down.
            interceptors.add(EntitlementInterceptorProvider.create(entitlementManagerProvider).get());
            return interceptors;
        };
        // The single client, used by both Retrofit instances.
        this.okHttpClientProvider = DoubleCheck.provider(() -> KioskModule.provideOkHttpClient(interceptorsProvider.get(), loggingInterceptorProvider.get()));
        this.jsonRetrofitProvider = DoubleCheck.provider(RetrofitProvider.create(okHttpClientProvider, baseUrlProvider));
        // The XML Retrofit is given a serializer built from KioskModule's date pattern; the JSON
        // one from RetrofitProvider gets only the client and the base URL.
        this.xmlRetrofitProvider = DoubleCheck.provider(() -> KioskModule.provideXmlRetrofit(okHttpClientProvider.get(),
                KioskModule.createSerializer(KioskModule.getDatePattern()), baseUrlProvider.get()));
        this.entitlementApiProvider = DoubleCheck.provider(EntitlementApiProvider.create(jsonRetrofitProvider));
        this.kioskApiProvider = DoubleCheck.provider(KioskApiProvider.create(xmlRetrofitProvider));
        // The factory is declared for a wider provider type, so it is cast through the raw
        // Provider before DoubleCheck caches it. It takes providers, not instances, so its
        // arguments are resolved when the manager is first created.
        this.entitlementManagerImplProvider = DoubleCheck.provider((Provider<EntitlementManagerImpl>) (Provider) EntitlementManagerFactory.create(
                kioskConfigProvider, preferencesProvider, jsonRetrofitProvider, entitlementApiProvider, kioskEventBusProvider,
                accountStoreProvider, settingsProvider));
        // Not cached itself, but it is built on the cached EntitlementManagerImpl provider, so
        // callers are given the same manager.
        this.entitlementManagerProvider = EntitlementManagerProvider.create(entitlementManagerImplProvider);
        this.kioskDatabaseProvider = DoubleCheck.provider(() -> KioskModule.provideKioskDatabase(applicationProvider.get()));
        // The CacheSource wraps a DatabaseBinding over the single KioskDatabase; it is also
        // injected as the context's update checker.
        this.cacheSourceProvider = DoubleCheck.provider(() -> KioskModule.provideCacheSource(new DatabaseBinding(kioskDatabaseProvider.get())));
        // A new cache store on each get(), but it always wraps the single CacheSource.
        this.kioskCacheStoreProvider = () -> KioskModule.provideKioskCacheStore(cacheSourceProvider.get(), bookmarkStorageProvider.get());
        // A new FeedUriProvider on each get(), built on the base URL of the config.
        this.uriProvider = () -> new FeedUriProvider(baseUrlProvider.get());
        this.issueDownloadManagerProvider = DoubleCheck.provider(IssueDownloadManagerFactory.create(contentManagerProvider,
                kioskConfigProvider, uriProvider, preferenceStoreProvider));
        this.downloadManagerProvider = KioskServiceProvider.create(issueDownloadManagerProvider);
        this.loginIntentFactoryProvider = DoubleCheck.provider(() -> new KioskLoginIntentFactory(kioskContextProvider.get()));
        // A new CategoryProvider on each get(), over the kiosk context's file manager.
        this.categoryProviderProvider = () -> new CategoryProvider(kioskContextProvider.get().getFileManager());
        // Cached, so the kiosk context, every fragment and every view model work with the same
        // KioskManagerImpl.
        this.kioskManagerImplProvider = DoubleCheck.provider(() -> new KioskManagerImpl(applicationProvider.get(),
                kioskContextProvider.get(), menuControllerProvider.get(), downloadManagerProvider.get(),
                connectivityMonitorProvider.get(), appQueueProvider.get(), kioskApiProvider.get(),
                kioskCacheStoreProvider.get(), kioskPersisterProvider.get(), preferencesProvider.get(),
                kioskConfigProvider.get(), entitlementManagerProvider.get(), actionUrlManagerProvider.get(),
                null, loginIntentFactoryProvider.get(), cacheSourceProvider.get(), categoryProviderProvider.get()));
        // One event bus for the component, shared by all fragments and entitlement presenters.
        this.eventBusProvider = DoubleCheck.provider(EventBusProvider.create());
    }

    /**
     * Fills the PurpleKioskContext's fields with the component's single objects; the kiosk graph
     * and every fragment component use this same method.
     */
    private void injectPurpleKioskContext(final PurpleKioskContext kioskContext) {
        // the purchase manager first: it holds the entitlements the entitlement manager updates
        kioskContext.purchaseManager = kioskPersisterProvider.get();
        kioskContext.kioskManager = kioskManagerImplProvider.get();
        kioskContext.entitlementManager = entitlementManagerProvider.get();
        kioskContext.securePreferences = securePreferencesProvider.get();
        kioskContext.kioskConfig = kioskConfigProvider.get();
        kioskContext.loginIntentFactory = loginIntentFactoryProvider.get();
        // The update checker is the same CacheSource object the kiosk manager was given.
        kioskContext.updateChecker = cacheSourceProvider.get();
        kioskContext.issueManager = downloadManagerProvider.get();
        // The provider itself is stored, not its value, so the context calls get() when it needs
        // the cached Preferences.
        kioskContext.preferencesProvider = preferencesProvider;
    }

    /**
     * The presenter factory gets providers, so its dependencies are resolved when it creates the
     * presenter, not here.
     */
    private void injectEntitlementFragment(final EntitlementFragment fragment) {
        EntitlementFragment_MembersInjector.injectPresenter(fragment, EntitlementPresenterFactory.create(eventBusProvider,
                kioskConfigProvider, entitlementManagerProvider, kioskPersisterProvider, kioskManagerImplProvider,
                connectivityMonitorProvider, downloadManagerProvider, kioskContextProvider, loginIntentFactoryProvider,
                kioskEventBusProvider));
    }

    /**
     * A new view model on each call, but with the single kiosk manager and a DAO from the single
     * database.
     */
    private KioskFragmentViewModel createKioskFragmentViewModel() {
        return new KioskFragmentViewModel(kioskManagerImplProvider.get(), contentManagerProvider.get(),
                kioskDatabaseProvider.get().kioskDao());
    }

    /**
     * The kiosk's component; the component of each kiosk fragment is built from it.
     */
    private final class KioskGraph implements KioskComponent {

        @Override
        public void inject(final PurpleKioskContext kioskContext) {
            injectPurpleKioskContext(kioskContext);
        }

        /**
         * A fragment is injected by the component {@link #builder()} builds.
         */
        @Override
        public void inject(final PurpleKioskFragment fragment) {
            // Each call builds a new fragment component from the fragment's activity and child
            // fragment manager and injects through it; the singletons still come from this
            // instance's providers.
            builder().module(new FragmentModule(fragment.getActivity(), fragment.getChildFragmentManager())).build().inject(fragment);
        }

        @Override
        public void inject(final EntitlementFragment fragment) {
            injectEntitlementFragment(fragment);
        }

        @Override
        public KioskFragmentViewModel kioskFragmentViewModel() {
            return createKioskFragmentViewModel();
        }

        /**
         * A new builder on each call, so components built earlier stay as they were.
         */
        @Override
        public KioskComponent.Builder builder() {
            return new FragmentComponentBuilder();
        }
    }

    /**
     * application and kioskContext are required; kioskConfig is optional and falls back to
     * ResourceKioskConfig.
     */
    public static final class Builder {
        private Application application;
        private PurpleKioskContext kioskContext;
        private KioskConfig kioskConfig;

        private Builder() {
        }

        public Builder application(final Application application) {
            // Preconditions.checkNotNull throws a NullPointerException on null, so a null argument
            // fails here rather than in build().
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        public Builder kioskContext(final PurpleKioskContext kioskContext) {
            this.kioskContext = Preconditions.checkNotNull(kioskContext);
            return this;
        }

        /**
         * The kiosk's configuration, if not the one of the app's resources.
         */
        public Builder kioskConfig(final KioskConfig kioskConfig) {
            this.kioskConfig = Preconditions.checkNotNull(kioskConfig);
            return this;
        }

        /**
         * Throws IllegalStateException when application or kioskContext was never set; a missing
         * kioskConfig is allowed.
         */
        public KioskComponent build() {
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            if (kioskContext == null) {
                throw new IllegalStateException(PurpleKioskContext.class.getCanonicalName() + " must be set");
            }
            // KioskGraph is an inner class, so the returned component keeps this
            // KioskComponentImpl, and with it all its providers, alive.
            return new KioskComponentImpl(this).new KioskGraph();
        }
    }

    private final class FragmentComponentBuilder implements KioskComponent.Builder {
        private FragmentActivity activity;
        private FragmentModule module;

        @Override
        public KioskComponent.Builder activity(final FragmentActivity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * module is the only value build() requires.
         */
        @Override
        public KioskComponent.Builder module(final FragmentModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        @Override
        public KioskComponent build() {
            if (module == null) {
                throw new IllegalStateException(FragmentModule.class.getCanonicalName() + " must be set");
            }
            return new FragmentComponentImpl(module);
        }
    }

    /**
     * A fragment's component: it injects from the outer instance's providers and adds only what
     * its FragmentModule provides, namely the container navigator and the error source.
     */
    private final class FragmentComponentImpl implements KioskComponent {
        private final FragmentModule module;

        private FragmentComponentImpl(final FragmentModule module) {
            this.module = module;
        }

        @Override
        public void inject(final PurpleKioskContext kioskContext) {
            injectPurpleKioskContext(kioskContext);
        }

        @Override
        public void inject(final PurpleKioskFragment fragment) {
            // Each of these get() calls returns the shared single object where its provider is
            // cached; the rest are created or looked up anew for this fragment.
            fragment.kioskManager = kioskManagerImplProvider.get();
            fragment.downloadManager = downloadManagerProvider.get();
            fragment.preferenceStore = preferenceStoreProvider.get();
            fragment.connectivityMonitor = connectivityMonitorProvider.get();
            fragment.preferences = preferencesProvider.get();
            fragment.appQueue = appQueueProvider.get();
            fragment.menuController = menuControllerProvider.get();
            fragment.actionUrlManager = actionUrlManagerProvider.get();
            fragment.purchaseManager = kioskPersisterProvider.get();
            fragment.kioskConfig = kioskConfigProvider.get();
            fragment.entitlementManager = entitlementManagerProvider.get();
            fragment.settingsProvider = settingsProvider.get();
            fragment.eventBus = eventBusProvider.get();
            // The module is asked on each inject, so two fragments injected through the same
            // component each get the value of that call.
            fragment.containerNavigator = module.provideContainerNavigator();
            fragment.kioskContext = kioskContextProvider.get();
            fragment.loginFragmentFactory = loginIntentFactoryProvider.get();
            fragment.errorSource = module.provideErrorProvider();
        }

        @Override
        public void inject(final EntitlementFragment fragment) {
            injectEntitlementFragment(fragment);
        }

        @Override
        public KioskFragmentViewModel kioskFragmentViewModel() {
            return createKioskFragmentViewModel();
        }

        @Override
        public KioskComponent.Builder builder() {
            return new FragmentComponentBuilder();
        }
    }
}
