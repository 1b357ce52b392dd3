/*
 * Builds the app's object graph from one Application and hands it to the app's entry points.
 * initialize wires every binding as a javax.inject Provider: one wrapped in DoubleCheck.provider
 * makes its object on the first get() and returns that same object afterwards, while a bare lambda
 * runs its factory method on each get(). Building the component creates nothing beyond the
 * providers; objects come into being when an inject method, a getter or another provider first
 * asks for them. Builder requires the application before building, and ActivityComponentBuilder
 * requires an activity before returning an ActivityComponent, which reads the enclosing
 * component's providers, as its nested ComposerConnectComponent does in turn.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppStatusProvider;
import com.raltalor.purple.android.app.ApplicationHandler;
import com.raltalor.purple.android.app.ContentAccessChecker;
import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.SoftBookmarkStore;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.options.DeveloperOptions;
import com.raltalor.purple.android.app.purple.appsettings.AppSettingsProvider;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkRepository;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityMembersInjector;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModule;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectViewModel;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerSettingsMembersInjector;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerSettingsTarget;
import com.raltalor.purple.android.app.purple.connect.composer.ConnectivityLiveDataFactory;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment_MembersInjector;
import com.raltalor.purple.android.app.purple.connect.manager.IssueVersionsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.IssuesFragment;
import com.raltalor.purple.android.app.purple.connect.manager.LoginFragment;
import com.raltalor.purple.android.app.purple.connect.manager.ManagerBackendAPI;
import com.raltalor.purple.android.app.purple.connect.manager.ManagerConnectMembersInjector;
import com.raltalor.purple.android.app.purple.connect.manager.ManagerPreviewKioskAPI;
import com.raltalor.purple.android.app.purple.connect.manager.ManagerPublicationsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.PurpleManagerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.manager.WorkspaceVersionsFragment;
import com.raltalor.purple.android.app.purple.hub.TrackingHub;
import com.raltalor.purple.android.app.purple.initialization.AppInitializationManager;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragment;
import com.raltalor.purple.android.app.purple.menu.AppMenuViewModel;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.push.FcmInstanceIdListener;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;
import com.raltalor.purple.android.app.purple.push.PurplePushManager;
import com.raltalor.purple.android.app.purple.push.PushRegistrar;
import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsManager;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.AppStatusManagerFactory;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog_MembersInjector;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiver;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.purple.CatalogScreen;
import com.raltalor.purple.android.kiosk.purple.KioskComponentHolder;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentViewModel;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.presenter.PresenterManager;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import de.psdev.asyncotto.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.simpleframework.xml.Serializer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's component ({@link PurpleApplicationComponent}), written in the style of the generated
 * factories: the bindings of {@link AppModule} and its factories, the stateful ones single for the
 * app (one event bus, one status manager, one kiosk...). The component of an activity is built from
 * it with {@link #getActivityComponentBuilder()}.
 */
public final class AppComponentBuilder implements PurpleApplicationComponent {

    /**
     * Each field holds the provider of one binding; initialize assigns all of them before the
     * constructor returns, so no inject or getter can see a null provider.
     */
    private Provider<Application> applicationProvider;
    private Provider<Resources> resourcesProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<ConnectivityManager> connectivityManagerProvider;
    private Provider<AppConfig> appConfigProvider;
    private Provider<Preferences> preferencesProvider;
    private Provider<SettingsManager> settingsManagerProvider;
    private Provider<PreferenceStore> preferenceStoreProvider;
    private Provider<AppSettingsProvider> appSettingsProvider;
    private Provider<SettingsProvider> settingsProvider;
    private Provider<DeviceIdentity> deviceIdentityProvider;
    private Provider<IdentityManager> identityManagerProvider;
    private Provider<AppContext> appContextProvider;
    private Provider<ConnectivityMonitor> connectivityMonitorProvider;
    /**
     * Not memoized: each get() builds a new set with new interceptor objects.
     */
    private Provider<Set<Interceptor>> interceptorsProvider;
    private Provider<OkHttpClient> okHttpClientProvider;
    private Provider<Retrofit> retrofitProvider;
    private Provider<AppStatusAPI> appStatusApiProvider;
    private Provider<PushRegistrationAPI> pushRegistrationApiProvider;
    private Provider<AppStatusManager> appStatusManagerProvider;
    private Provider<ResourceManager> resourceManagerProvider;
    private Provider<AppStatusProvider> appStatusProvider;
    private Provider<EventBus> eventBusProvider;
    private Provider<ContentManager> contentManagerProvider;
    private Provider<DownloadNotificationManager> downloadNotificationManagerProvider;
    private Provider<ActionUrlManager> actionUrlManagerProvider;
    private Provider<ContentAccessChecker> contentAccessCheckerProvider;
    private Provider<DeveloperOptions> developerOptionsProvider;
    private Provider<Serializer> serializerProvider;
    private Provider<PurpleAppMenuManager> menuManagerProvider;
    private Provider<MenuController> menuControllerProvider;
    private Provider<PurplePushManager> purplePushManagerProvider;
    private Provider<PushManager> pushManagerProvider;
    private Provider<PushRegistrar> pushRegistrarProvider;
    private Provider<TrackingManager> trackingManagerProvider;
    private Provider<KioskEventBus> kioskEventBusProvider;
    private Provider<SoftBookmarkStore> softBookmarkStoreProvider;
    private Provider<BookmarkDatabase> bookmarkDatabaseProvider;
    private Provider<BookmarkRepository> bookmarkRepositoryProvider;
    private Provider<BookmarkManager> bookmarkManagerProvider;
    private Provider<ApplicationHandler> applicationHandlerProvider;
    private Provider<KioskContext> kioskContextProvider;
    private Provider<PresenterManager> presenterManagerProvider;
    private Provider<TrackingHub> trackingHubProvider;
    private Provider<PurpleActionUrlHandler> actionUrlHandlerProvider;
    private Provider<AppInitializationManager> initializationManagerProvider;
    private Provider<ManagerBackendAPI> managerBackendApiProvider;
    private Provider<ManagerPreviewKioskAPI> managerPreviewKioskApiProvider;

    /**
     * Only reached from Builder.build, after the application has been checked for null.
     */
    private AppComponentBuilder(final Application application) {
        initialize(application);
    }

    /**
     * Returns a fresh Builder, so each component built from it has its own single instances; two
     * components would share no objects but the application.
     */
    public static PurpleApplicationComponent.Builder builder() {
        return new Builder();
    }

    /**
     * Lambdas here read the fields only when they run, so their order does not matter; calls such
     * as SettingsFactory.create or DeviceIdentity_Factory.create are passed the provider held in a
     * field at that moment, so those fields must be assigned above them.
     */
    private void initialize(final Application application) {
        // InstanceFactory returns the bound application on each get(), so every binding below sees
        // the one Application.
        this.applicationProvider = InstanceFactory.create(application);
        // Not memoized: each get() asks AppModule for the resources again.
        this.resourcesProvider = () -> com.raltalor.purple.android.commons.AppModule.provideResources(applicationProvider.get());
        // One SharedPreferences for the component; preferencesProvider below reads it once, as it
        // is memoized too.
        this.sharedPreferencesProvider = DoubleCheck.provider(() -> com.raltalor.purple.android.commons.AppModule.provideSharedPreferences(applicationProvider.get()));
        this.connectivityManagerProvider = () -> com.raltalor.purple.android.commons.AppModule.provideConnectivityManager(applicationProvider.get());
        // The one AppConfig of the component; most bindings below read it, including the base urls
        // of both Retrofit clients.
        this.appConfigProvider = DoubleCheck.provider(() -> new AppConfig(applicationProvider.get()));
        this.preferencesProvider = DoubleCheck.provider(() -> AppModule.providePreferences(resourcesProvider.get(), sharedPreferencesProvider.get()));
        this.settingsManagerProvider = DoubleCheck.provider(() -> AppModule.provideSettingsManager(applicationProvider.get()));
        // Not memoized itself, but each call hands the single SettingsManager to
        // providePreferenceStore.
        this.preferenceStoreProvider = () -> AppModule.providePreferenceStore(settingsManagerProvider.get());
        this.appSettingsProvider = DoubleCheck.provider(() -> new AppSettingsProvider(applicationProvider.get(), appConfigProvider.get()));
        // Takes appSettingsProvider as it is now, which is why appSettingsProvider is assigned on
        // the line before.
        this.settingsProvider = SettingsFactory.create(appSettingsProvider);
        // The three providers are passed as objects, so applicationProvider, preferencesProvider
        // and settingsProvider must already be set; the identity is made once on the first get().
        this.deviceIdentityProvider = DoubleCheck.provider(DeviceIdentity_Factory.create(applicationProvider, preferencesProvider, settingsProvider));
        // Each call passes the single DeviceIdentity to provideIdentityManager;
        // identityManagerProvider is itself passed to StorageFactory on the next line, so it must
        // be assigned first.
        this.identityManagerProvider = () -> AppModule.provideIdentityManager(deviceIdentityProvider.get());
        this.appContextProvider = DoubleCheck.provider(StorageFactory.create(applicationProvider, appConfigProvider, identityManagerProvider));
        this.connectivityMonitorProvider = DoubleCheck.provider(() -> AppModule.provideConnectivityMonitor(connectivityManagerProvider.get(), applicationProvider.get()));
        // LinkedHashSet keeps insertion order, so the interceptor built from the AppContext comes
        // before the one from HttpClientFactory; an interceptor equal to one already added would
        // be dropped by the set.
        this.interceptorsProvider = () -> {
            final Set<Interceptor> interceptors = new LinkedHashSet<>();
            interceptors.add(AppModule.provideHttpInterceptor(appContextProvider.get()));
            // A new HttpClientFactory is made on each call of this lambda and asked for its
            // interceptor at once.
            interceptors.add(HttpClientFactory.create(appConfigProvider).get());
            return interceptors;
        };
        // The one OkHttpClient of the component; the app's Retrofit and both manager APIs below
        // share it, and with it these interceptors.
        this.okHttpClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(interceptorsProvider));
        // The base url comes from the AppConfig through provideBaseUrl; the client, the config and
        // the AppContext are read on the first get() only.
        this.retrofitProvider = DoubleCheck.provider(() -> AppModule.provideRetrofit(okHttpClientProvider.get(), appConfigProvider.get(),
                appContextProvider.get(), AppModule.provideBaseUrl(appConfigProvider.get())));
        // Both APIs here are made from the single Retrofit, so the first of them to be asked for
        // creates the Retrofit, the client and the AppContext.
        this.appStatusApiProvider = DoubleCheck.provider(() -> AppModule.provideAppStatusApi(retrofitProvider.get()));
        this.pushRegistrationApiProvider = DoubleCheck.provider(() -> AppModule.providePushRegistrationApi(retrofitProvider.get()));
        // The status manager depends on the connectivity monitor and the status API; asking for it
        // first creates those, with the Retrofit chain behind the API.
        this.appStatusManagerProvider = DoubleCheck.provider(() -> AppModule.provideAppStatusManager(applicationProvider.get(), appConfigProvider.get(),
                connectivityMonitorProvider.get(), preferencesProvider.get(), appStatusApiProvider.get()));
        // The single ResourceManager, made from the five providers handed in here;
        // appStatusProvider and the menu manager below are built on it.
        this.resourceManagerProvider = DoubleCheck.provider(AppStatusManagerFactory.create(applicationProvider, preferencesProvider,
                appConfigProvider, appContextProvider, connectivityMonitorProvider));
        // Not memoized: each get() passes the single ResourceManager to provideAppStatusProvider.
        this.appStatusProvider = () -> AppModule.provideAppStatusProvider(resourceManagerProvider.get());
        // The method reference is the provider; one EventBus is made on the first get() and shared
        // by every activity and fragment injected below.
        this.eventBusProvider = DoubleCheck.provider(AppModule::provideEventBus);
        // Not memoized: each get() asks AppModule for a ContentManager again, for instance for
        // each fragment injected with one.
        this.contentManagerProvider = () -> AppModule.provideContentManager(applicationProvider.get());
        this.downloadNotificationManagerProvider = DoubleCheck.provider(() -> AppModule.provideDownloadNotificationManager(
                applicationProvider.get(), eventBusProvider.get(), contentManagerProvider.get()));
        this.actionUrlManagerProvider = DoubleCheck.provider(() -> AppModule.provideActionUrlManager(applicationProvider.get()));
        this.contentAccessCheckerProvider = DoubleCheck.provider(AppModule::provideContentAccessChecker);
        this.developerOptionsProvider = DoubleCheck.provider(() -> AppModule.provideDeveloperOptions(appConfigProvider.get()));
        this.serializerProvider = DoubleCheck.provider(AppModule::provideSerializer);
        // MenuFactory receives the providers now, so resourceManagerProvider, serializerProvider
        // and developerOptionsProvider must already be set.
        this.menuManagerProvider = DoubleCheck.provider(MenuFactory.create(applicationProvider, resourceManagerProvider, appConfigProvider,
                serializerProvider, developerOptionsProvider));
        this.menuControllerProvider = () -> AppModule.provideMenuBinding(menuManagerProvider.get());
        this.purplePushManagerProvider = DoubleCheck.provider(() -> AppModule.providePushManager(applicationProvider.get(), appConfigProvider.get(),
                pushRegistrationApiProvider.get(), preferencesProvider.get(), settingsProvider.get()));
        // Each get() passes the single PurplePushManager to providePushManagerBinding; the FCM
        // listeners and the kiosk go through this binding.
        this.pushManagerProvider = () -> AppModule.providePushManagerBinding(purplePushManagerProvider.get());
        this.pushRegistrarProvider = DoubleCheck.provider(PushManagerFactory.create(applicationProvider));
        // The first get() also creates the action url manager, the push manager with its push
        // registration API and Retrofit chain, the resource manager behind appStatusProvider and
        // the developer options.
        this.trackingManagerProvider = DoubleCheck.provider(() -> AppModule.provideTrackingManager(applicationProvider.get(), appStatusProvider.get(),
                preferenceStoreProvider.get(), appConfigProvider.get(), actionUrlManagerProvider.get(), pushManagerProvider.get(),
                developerOptionsProvider.get()));
        // Built on the tracking manager, so the first kiosk event bus brings the whole tracking
        // chain with it.
        this.kioskEventBusProvider = DoubleCheck.provider(() -> AppModule.provideKioskEventBus(trackingManagerProvider.get()));
        // The soft bookmarks' own preferences are made inside the memoized lambda, so only once,
        // together with the store.
        this.softBookmarkStoreProvider = DoubleCheck.provider(() -> AppModule.provideSoftBookmarkStore(
                AppModule.provideSoftBookmarksPreferences(applicationProvider.get())));
        this.bookmarkDatabaseProvider = DoubleCheck.provider(BookmarkDatabaseFactory.create(applicationProvider));
        this.bookmarkRepositoryProvider = DoubleCheck.provider(BookmarkManagerFactory.create(applicationProvider, bookmarkDatabaseProvider,
                trackingManagerProvider));
        this.bookmarkManagerProvider = () -> AppModule.provideBookmarkBinding(bookmarkRepositoryProvider.get());
        // The reading states live in the "states" folder of the app's files directory; the handler
        // is made once, with the folder read on the first get().
        this.applicationHandlerProvider = DoubleCheck.provider(() -> AppModule.provideApplicationHandler(
                new PurpleApplicationHandler(new File(applicationProvider.get().getFilesDir(), "states"))));
        // Only the context factory is made here; the kiosk gets the other services as providers,
        // so they are created only when the kiosk asks for them.
        this.kioskContextProvider = DoubleCheck.provider(() -> AppModule.provideKioskContext(
                AppModule.provideKioskContextFactory(applicationProvider.get(), appConfigProvider.get()),
                contentManagerProvider, kioskEventBusProvider, pushManagerProvider, actionUrlManagerProvider, softBookmarkStoreProvider,
                preferenceStoreProvider, menuControllerProvider, bookmarkManagerProvider, appStatusProvider, identityManagerProvider,
                contentAccessCheckerProvider, settingsProvider, applicationHandlerProvider, developerOptionsProvider));
        this.presenterManagerProvider = DoubleCheck.provider(PresenterFactory.create(applicationProvider, appConfigProvider));
        // The hub needs the kiosk context, so getting the hub first creates the kiosk as well as
        // the tracking manager and presenter manager.
        this.trackingHubProvider = DoubleCheck.provider(() -> AppModule.provideTrackingHub(applicationProvider.get(), appStatusProvider.get(),
                identityManagerProvider.get(), kioskContextProvider.get(), presenterManagerProvider.get(), trackingManagerProvider.get(),
                developerOptionsProvider.get()));
        // The kiosk context is passed as a provider, so making the handler does not create the
        // kiosk; the handler reads it only when it calls get().
        this.actionUrlHandlerProvider = DoubleCheck.provider(() -> new PurpleActionUrlHandler(applicationProvider.get(),
                actionUrlManagerProvider.get(), settingsProvider.get(), resourceManagerProvider.get(), kioskContextProvider));
        this.initializationManagerProvider = DoubleCheck.provider(AppInitializationManager::new);
        // the manager backend answers in JSON, its preview kiosk in the kiosk's XML
        this.managerBackendApiProvider = DoubleCheck.provider(() -> new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(appConfigProvider.get().getManagerUrl())
                .client(okHttpClientProvider.get())
                .build()
                .create(ManagerBackendAPI.class));
        // HttpUrl.get throws IllegalArgumentException for a manager url it cannot parse; the XML
        // serializer is made with the kiosk's date pattern, once, with the API.
        this.managerPreviewKioskApiProvider = DoubleCheck.provider(() -> KioskModule.provideXmlRetrofit(okHttpClientProvider.get(),
                KioskModule.createSerializer(KioskModule.getDatePattern()), HttpUrl.get(appConfigProvider.get().getManagerUrl()))
                .create(ManagerPreviewKioskAPI.class));
    }

    @Override
    public PurpleActivityComponent.Builder getActivityComponentBuilder() {
        // A new builder on each call; each component it builds gets its own view model map and
        // factory, while all of them share the app's single services.
        return new ActivityComponentBuilder();
    }

    @Override
    public AppConfig getAppConfigurationManager() {
        // The first call creates the AppConfig if no other binding has yet; later calls return the
        // same object.
        return appConfigProvider.get();
    }

    @Override
    public KioskContext getKioskContext() {
        // The first call creates the kiosk context and its context factory; the services handed to
        // it as providers are not created by this call.
        return kioskContextProvider.get();
    }

    @Override
    public PresenterManager getPresenterManager() {
        // The first call creates the single PresenterManager from the application and the config.
        return presenterManagerProvider.get();
    }

    @Override
    public TrackingManager getTrackingManager() {
        // The first call creates the tracking manager with its whole chain of dependencies.
        return trackingManagerProvider.get();
    }

    /**
     * Injects the application; the services it holds as instances are created here, the kiosk, the
     * download notifications and the app's action url handler among them, and the tracking hub
     * tells the tracking what the installation is.
     */
    @Override
    public PurpleApplication inject(final PurpleApplication purpleApplication) {
        // The first seven bindings are handed over as providers, so those services are created
        // only when the application asks for them; the five after them are created here.
        PurpleApplication_MembersInjector.injectConfigProvider(purpleApplication, appConfigProvider);
        PurpleApplication_MembersInjector.injectIdentityManagerProvider(purpleApplication, identityManagerProvider);
        PurpleApplication_MembersInjector.injectStatusManagerProvider(purpleApplication, appStatusManagerProvider);
        PurpleApplication_MembersInjector.injectResourceManagerProvider(purpleApplication, resourceManagerProvider);
        PurpleApplication_MembersInjector.injectPresenterManagerProvider(purpleApplication, presenterManagerProvider);
        PurpleApplication_MembersInjector.injectAccessCheckerProvider(purpleApplication, contentAccessCheckerProvider);
        PurpleApplication_MembersInjector.injectPushManagerProvider(purpleApplication, pushManagerProvider);
        // Created at this point; kioskContextProvider.get() on later calls returns this same
        // object.
        PurpleApplication_MembersInjector.injectKioskContext(purpleApplication, kioskContextProvider.get());
        PurpleApplication_MembersInjector.injectDownloadNotificationManager(purpleApplication, downloadNotificationManagerProvider.get());
        PurpleApplication_MembersInjector.injectActionUrlHandler(purpleApplication, actionUrlHandlerProvider.get());
        PurpleApplication_MembersInjector.injectPushRegistrar(purpleApplication, pushRegistrarProvider.get());
        PurpleApplication_MembersInjector.injectInitializationManager(purpleApplication, initializationManagerProvider.get());
        // Runs after the injections above; the hub gets the same kiosk context that was just
        // injected, and attach is called on each call of inject against the one hub.
        trackingHubProvider.get().attach();
        return purpleApplication;
    }

    @Override
    public void injectFcmInstanceIdListener(final FcmInstanceIdListener fcmInstanceIdListener) {
        // The push manager binding over the single PurplePushManager; the intent service below
        // gets the same one.
        fcmInstanceIdListener.pushManager = pushManagerProvider.get();
    }

    @Override
    public void injectFcmIntentService(final FcmIntentService fcmIntentService) {
        fcmIntentService.pushManager = pushManagerProvider.get();
    }

    @Override
    public void injectInstallReceiver(final InstallReceiver installReceiver) {
        // The receiver only gets the tracking manager; getting it may be what first creates the
        // tracking chain.
        installReceiver.trackingManager = trackingManagerProvider.get();
    }

    private static final class Builder implements PurpleApplicationComponent.Builder {
        private Application application;

        @Override
        public PurpleApplicationComponent.Builder bindApplication(final Application application) {
            // Dagger's checkNotNull throws NullPointerException for a null application, so a null
            // never reaches build.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }

        @Override
        public PurpleApplicationComponent build() {
            // Without a prior bindApplication the build fails with IllegalStateException naming
            // the Application class.
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            // A new component on each build, with single instances of its own.
            return new AppComponentBuilder(application);
        }
    }

    /**
     * An inner class, so the components it builds reach the app component's providers directly.
     */
    private final class ActivityComponentBuilder implements PurpleActivityComponent.Builder {
        private Activity activity;

        @Override
        public PurpleActivityComponent.Builder activity(final Activity activity) {
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public PurpleActivityComponent build() {
            // The activity is only checked; the component built does not hold it, and its bindings
            // are all the app's.
            if (activity == null) {
                throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
            }
            return new ActivityComponent();
        }
    }

    /**
     * The component of an activity; its activity's services are the app's.
     */
    private final class ActivityComponent implements PurpleActivityComponent {
        /**
         * View model classes mapped to the providers that make them; a class not put here has no
         * provider in the map.
         */
        private final Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModelProviders = new HashMap<>();
        /**
         * The view model factory of this activity component; every fragment and the composer
         * activity injected through it get this one object.
         */
        private final ConnectSettings viewModelFactory = new ConnectSettings(viewModelProviders);

        {
            // the view models of the screens; the kiosk's come from the kiosk's component
            viewModelProviders.put(KioskFragmentViewModel.class,
                    () -> ((KioskComponentHolder) kioskContextProvider.get()).getKioskComponent().kioskFragmentViewModel());
            // A new AppMenuViewModel on each call, over the single menu manager, connectivity
            // monitor and action url manager.
            viewModelProviders.put(AppMenuViewModel.class, () -> new AppMenuViewModel(menuManagerProvider.get(),
                    connectivityMonitorProvider.get(), actionUrlManagerProvider.get()));
            // A new ConnectivityLiveDataFactory is made on each call, wrapping the connectivity
            // monitor provider.
            viewModelProviders.put(ComposerConnectViewModel.class,
                    () -> new ComposerConnectViewModel(ConnectivityLiveDataFactory.create(connectivityMonitorProvider).provideConnectivityLiveData()));
        }

        @Override
        public void inject(final CatalogScreen catalogScreen) {
            // The catalog screen gets only the services every app fragment gets.
            injectPurpleAppBaseFragment(catalogScreen);
        }

        @Override
        public void injectRoutingActivity(final RoutingActivity routingActivity) {
            // Unlike the other activities, the routing activity gets only the tracking manager,
            // not the base activity's services.
            routingActivity.trackingManager = trackingManagerProvider.get();
        }

        @Override
        public void inject(final SplashActivity splashActivity) {
            injectPurpleBaseActivity(splashActivity);
            splashActivity.initializationManager = initializationManagerProvider.get();
        }

        @Override
        public void inject(final PurpleKioskActivity kioskActivity) {
            injectPurpleBaseActivity(kioskActivity);
            kioskActivity.kioskContext = kioskContextProvider.get();
            // The menu controller and the kiosk context go in through the menu base activity's
            // injector; the kiosk context field set on the line above holds the same single
            // object.
            PurpleAppMenuBaseActivity_MembersInjector.injectMenuManager(kioskActivity, menuControllerProvider.get());
            PurpleAppMenuBaseActivity_MembersInjector.injectKioskContext(kioskActivity, kioskContextProvider.get());
        }

        @Override
        public void injectAppMenuFragment(final AppMenuFragment appMenuFragment) {
            injectPurpleAppBaseFragment(appMenuFragment);
            // The menu fragment reads the resource manager directly for the menu's files.
            appMenuFragment.appResourcesManager = resourceManagerProvider.get();
            appMenuFragment.actionUrlManager = actionUrlManagerProvider.get();
        }

        @Override
        public void inject(final SettingsActivity settingsActivity) {
            injectPurpleBaseActivity(settingsActivity);
            settingsActivity.preferenceStore = preferenceStoreProvider.get();
        }

        @Override
        public void inject(final AppInfoActivity appInfoActivity) {
            injectPurpleBaseActivity(appInfoActivity);
            appInfoActivity.kioskContext = kioskContextProvider.get();
            appInfoActivity.presenterManager = presenterManagerProvider.get();
        }

        @Override
        public void inject(final MoveContentPreference moveContentPreference) {
            // A new ContentManager for each preference, as contentManagerProvider is not memoized.
            moveContentPreference.contentManager = contentManagerProvider.get();
        }

        @Override
        public void inject(final PurplePresenterActivity presenterActivity) {
            injectPurpleBaseActivity(presenterActivity);
            presenterActivity.presenterManager = presenterManagerProvider.get();
        }

        @Override
        public void injectForceUpdateDialog(final ForceUpdateDialog forceUpdateDialog) {
            // Not a base activity or fragment, so it gets only the status manager and the config.
            ForceUpdateDialog_MembersInjector.injectStatusManager(forceUpdateDialog, appStatusManagerProvider.get());
            ForceUpdateDialog_MembersInjector.injectAppConfig(forceUpdateDialog, appConfigProvider.get());
        }

        @Override
        public ComposerConnectActivityComponent.Builder getComposerConnectActivityComponentBuilder() {
            // A new builder on each call; its module is optional, and a missing one is replaced
            // with a default ComposerConnectActivityModule at build time.
            return new ComposerConnectActivityComponent.Builder() {
                private ComposerConnectActivityModule module;

                @Override
                public ComposerConnectActivityComponent.Builder composerConnectActivityModule(final ComposerConnectActivityModule module) {
                    // A null module throws NullPointerException here rather than being replaced
                    // with the default.
                    this.module = Preconditions.checkNotNull(module);
                    return this;
                }

                @Override
                public ComposerConnectActivityComponent build() {
                    return new ComposerConnectComponent(module != null ? module : new ComposerConnectActivityModule());
                }
            };
        }

        /**
         * The component of the composer connect screen; its services are its activity's.
         */
        private final class ComposerConnectComponent implements ComposerConnectActivityComponent {
            /**
             * The only state of this component; its Retrofit builder comes from it, and everything
             * else from the enclosing components.
             */
            private final ComposerConnectActivityModule module;

            ComposerConnectComponent(final ComposerConnectActivityModule module) {
                this.module = module;
            }

            @Override
            public void inject(final ComposerConnectActivity composerConnectActivity) {
                injectPurpleBaseActivity(composerConnectActivity);
                ComposerConnectActivityMembersInjector.injectContentManager(composerConnectActivity, contentManagerProvider.get());
                // The same view model factory the activity component gives its fragments, so
                // ComposerConnectViewModel comes from the map above.
                ComposerConnectActivityMembersInjector.injectViewModelFactory(composerConnectActivity, viewModelFactory);
            }

            @Override
            public void inject(final ComposerSettingsTarget composerSettingsTarget) {
                injectPurpleAppBaseFragment(composerSettingsTarget);
                ComposerSettingsMembersInjector.injectComposerSettings(composerSettingsTarget, settingsProvider.get());
            }

            @Override
            public Retrofit.Builder getRetrofitBuilder() {
                // The module is asked again on each call, so whether callers get the same builder
                // depends on the module.
                return module.provideRetrofitBuilder();
            }
        }

        @Override
        public void injectDownloadProgressDialogFragment(final DownloadProgressDialogFragment downloadProgressDialogFragment) {
            DownloadProgressDialogFragment_MembersInjector.injectContentManager(downloadProgressDialogFragment, contentManagerProvider.get());
        }

        @Override
        public void inject(final PurpleManagerConnectActivity managerConnectActivity) {
            injectPurpleBaseActivity(managerConnectActivity);
            // The activity gets only the preferences besides the base activity's services.
            ManagerConnectMembersInjector.injectActivity(managerConnectActivity, preferencesProvider.get());
        }

        @Override
        public void inject(final LoginFragment loginFragment) {
            injectPurpleAppBaseFragment(loginFragment);
            // The first fragment to get the manager backend API creates it, with its Retrofit, for
            // the rest of the process.
            ManagerConnectMembersInjector.injectLogin(loginFragment, managerBackendApiProvider.get(), preferencesProvider.get(),
                    appConfigProvider.get());
        }

        @Override
        public void inject(final ManagerPublicationsFragment publicationsFragment) {
            injectPurpleAppBaseFragment(publicationsFragment);
            ManagerConnectMembersInjector.injectPublications(publicationsFragment, managerBackendApiProvider.get(), preferencesProvider.get());
        }

        @Override
        public void inject(final IssuesFragment issuesFragment) {
            injectPurpleAppBaseFragment(issuesFragment);
            ManagerConnectMembersInjector.injectIssues(issuesFragment, managerBackendApiProvider.get(), preferencesProvider.get());
        }

        @Override
        public void inject(final IssueVersionsFragment issueVersionsFragment) {
            injectPurpleAppBaseFragment(issueVersionsFragment);
            // Gets both manager APIs, so it may be the first to create the preview kiosk API; the
            // content manager is a new one, as its provider is not memoized.
            ManagerConnectMembersInjector.injectIssueVersions(issueVersionsFragment, managerBackendApiProvider.get(),
                    managerPreviewKioskApiProvider.get(), preferencesProvider.get(), appContextProvider.get(), contentManagerProvider.get());
        }

        @Override
        public void inject(final WorkspaceVersionsFragment workspaceVersionsFragment) {
            injectPurpleAppBaseFragment(workspaceVersionsFragment);
            ManagerConnectMembersInjector.injectWorkspaceVersions(workspaceVersionsFragment, managerBackendApiProvider.get(),
                    managerPreviewKioskApiProvider.get(), preferencesProvider.get(), appContextProvider.get());
        }

        @Override
        public void injectInAppBrowserActivity(final InAppBrowserActivity inAppBrowserActivity) {
            // The in-app browser needs nothing beyond the base activity's services.
            injectPurpleBaseActivity(inAppBrowserActivity);
        }

        @Override
        public void injectDynamicContentFragment(final DynamicContentFragment dynamicContentFragment) {
            injectPurpleAppBaseFragment(dynamicContentFragment);
            // The dynamic content gets the menu controller through its own injector, over the
            // single menu manager.
            DynamicContentFragmentInjector.injectMenuController(dynamicContentFragment, menuControllerProvider.get());
        }

        @Override
        public void injectWebFragment(final WebFragment webFragment) {
            injectPurpleAppBaseFragment(webFragment);
            // The web fragment's fields are set directly: the single kiosk context, settings and
            // connectivity monitor.
            webFragment.kioskContext = kioskContextProvider.get();
            webFragment.settingsProvider = settingsProvider.get();
            webFragment.connectivityMonitor = connectivityMonitorProvider.get();
        }

        /**
         * Gives each app fragment the single event bus and tracking manager and this activity
         * component's view model factory.
         */
        private void injectPurpleAppBaseFragment(final PurpleAppBaseFragment fragment) {
            PurpleAppBaseFragment_MembersInjector.injectEventBus(fragment, eventBusProvider.get());
            PurpleAppBaseFragment_MembersInjector.injectTrackingManager(fragment, trackingManagerProvider.get());
            PurpleAppBaseFragment_MembersInjector.injectViewModelFactory(fragment, viewModelFactory);
        }

        /**
         * Gives each base activity the single event bus, status manager, action url manager,
         * config, tracking manager and resource manager; the first activity injected may create
         * several of them.
         */
        private void injectPurpleBaseActivity(final PurpleBaseActivity activity) {
            PurpleBaseActivity_MembersInjector.injectEventBus(activity, eventBusProvider.get());
            PurpleBaseActivity_MembersInjector.injectStatusManager(activity, appStatusManagerProvider.get());
            PurpleBaseActivity_MembersInjector.injectActionUrlManager(activity, actionUrlManagerProvider.get());
            PurpleBaseActivity_MembersInjector.injectAppConfigurationManager(activity, appConfigProvider.get());
            PurpleBaseActivity_MembersInjector.injectTrackingManager(activity, trackingManagerProvider.get());
            PurpleBaseActivity_MembersInjector.injectResourceManager(activity, resourceManagerProvider.get());
        }
    }
}
