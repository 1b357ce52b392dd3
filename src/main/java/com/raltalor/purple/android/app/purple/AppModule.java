/*
 * Builds the application's object graph from static factory methods. Each method takes its
 * collaborators as parameters and returns one service. Many methods return their argument under an
 * interface type, so one concrete object serves both its own type and that interface;
 * SettingsManager, BookmarkRepository, PurpleAppMenuManager and PurplePushManager are used this
 * way. AppConfig's release mode chooses the developer options and the HTTP logging level. Its base
 * URL, the interceptor set and a Gson converter make up one Retrofit instance, from which the
 * push-registration and app-status APIs are created. The kiosk context gets Providers instead of
 * instances, and the kiosk and purchase managers are read back out of it.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppStatusProvider;
import com.raltalor.purple.android.app.ApplicationHandler;
import com.raltalor.purple.android.app.ContentAccessChecker;
import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.KioskAdapter;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.SoftBookmarkStore;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.options.DeveloperOptions;
import com.raltalor.purple.android.app.purple.appsettings.AppSettingsProvider;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkRepository;
import com.raltalor.purple.android.app.purple.bookmarks.PreferencesSoftBookmarkStore;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.BookmarkStateMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.FifthBookmarkMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.FirstBookmarkMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.FourthBookmarkMigration;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.SecondBookmarkMigration;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.hub.TrackingHub;
import com.raltalor.purple.android.app.purple.kiosk.KioskContextFactory;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskAdapter;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskContextFactory;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskEventBus;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.options.DefaultDeveloperOptions;
import com.raltalor.purple.android.app.purple.options.TestDeveloperOptions;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterManager;
import com.raltalor.purple.android.app.purple.push.PurplePushManager;
import com.raltalor.purple.android.app.purple.push.PushRegistrar;
import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;
import com.raltalor.purple.android.app.purple.settings.SettingsManager;
import com.raltalor.purple.android.app.purple.status.AppStatusAPI;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.PurpleTrackingManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.ConnectivityChecker;
import com.raltalor.purple.android.commons.network.TaggingSocketFactory;
import com.raltalor.purple.android.commons.preferences.PlainPreferences;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.manager.ContentPackageStore;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPersister;
import com.raltalor.purple.android.presenter.PresenterManager;

import de.psdev.asyncotto.EventBus;
import de.psdev.asyncotto.OttoEventBus;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds no state and cannot be instantiated, since it is abstract and every method is static; each
 * call either builds an object or forwards the one it was given.
 */
public abstract class AppModule {

    /**
     * Settings live in the private "app_settings" preferences file. That file is wrapped together
     * with the app's Resources in a PlainPreferences before SettingsManager receives it.
     */
    public static SettingsManager provideSettingsManager(Application application) {
        Resources resources = application.getResources();
        SharedPreferences sharedPreferences = application.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        PlainPreferences preferences = new PlainPreferences(resources, sharedPreferences);
        return new SettingsManager(application, preferences);
    }

    /**
     * Exposes the same SettingsManager under the PreferenceStore interface instead of creating a
     * second instance.
     */
    public static PreferenceStore providePreferenceStore(SettingsManager settingsManager) {
        return settingsManager;
    }

    /**
     * The injected DeviceIdentity becomes the IdentityManager for the tracking hub, the app
     * context and the kiosk context.
     */
    public static IdentityManager provideIdentityManager(DeviceIdentity deviceIdentity) {
        return deviceIdentity;
    }

    public static SettingsProvider provideSettingsProvider(AppSettingsProvider provider) {
        return provider;
    }

    /**
     * The content manager is obtained through ContentPackageStore.getInstance, not constructed
     * here. The download notification manager receives it together with the event bus.
     */
    public static ContentManager provideContentManager(Application application) {
        return ContentPackageStore.getInstance(application);
    }

    public static DownloadNotificationManager provideDownloadNotificationManager(Application application, EventBus eventBus, ContentManager contentManager) {
        return new DownloadNotificationManager(application, eventBus, contentManager);
    }

    /**
     * Copies the app id, version, release mode and client name out of AppConfig and pairs them
     * with the identity manager. The auth interceptor is built from the resulting context.
     */
    public static AppContext provideAppContext(Application application, AppConfig appConfig, IdentityManager identityManager) {
        return new AppContext(application, appConfig.getAppId(), appConfig.getAppVersion(), appConfig.getReleaseMode(), appConfig.getClientName(), identityManager);
    }

    public static AppStatusManager provideAppStatusManager(Application application, AppConfig appConfig, ConnectivityMonitor connectivityMonitor, Preferences preferences, AppStatusAPI appStatusAPI) {
        return new AppStatusManager(application, appConfig, connectivityMonitor, preferences, appStatusAPI);
    }

    /**
     * The ResourceManager serves as the AppStatusProvider read by tracking and by the kiosk
     * context.
     */
    public static AppStatusProvider provideAppStatusProvider(ResourceManager resourceManager) {
        return resourceManager;
    }

    public static PresenterManager providePresenterManager(Application application, AppConfig appConfig) {
        return new PurplePresenterManager(application, appConfig);
    }

    public static KioskContextFactory provideKioskContextFactory(Application application, AppConfig appConfig) {
        return new PurpleKioskContextFactory(application, appConfig);
    }

    public static Serializer provideSerializer() {
        AnnotationStrategy strategy = new AnnotationStrategy();
        return new Persister(strategy);
    }

    public static PurpleAppMenuManager provideMenuManager(Application application, ResourceManager resourceManager, AppConfig appConfig, Serializer serializer, DeveloperOptions developerOptions) {
        return new PurpleAppMenuManager(application, resourceManager, appConfig, serializer, developerOptions);
    }

    /**
     * Returns the menu manager itself, so MenuController and PurpleAppMenuManager resolve to the
     * same object.
     */
    public static MenuController provideMenuBinding(PurpleAppMenuManager purpleMenuManager) {
        return purpleMenuManager;
    }

    /**
     * A new DelegatingActionHandler is created on each call and is exposed only as a
     * ContentAccessChecker.
     */
    public static ContentAccessChecker provideContentAccessChecker() {
        return new DelegatingActionHandler();
    }

    public static ApplicationHandler provideApplicationHandler(PurpleApplicationHandler applicationHandler) {
        return applicationHandler;
    }

    /**
     * TrackingHub takes the KioskContext as an argument, so provideKioskContext has to produce
     * that context before the hub can be built.
     */
    public static TrackingHub provideTrackingHub(Application application, AppStatusProvider appStatusProvider, IdentityManager identityManager, KioskContext kioskContext, PresenterManager presenterManager, TrackingManager trackingManager, DeveloperOptions developerOptions) {
        return new TrackingHub(application, appStatusProvider, identityManager, kioskContext, presenterManager, trackingManager, developerOptions);
    }

    /**
     * Only ReleaseMode.TEST gets a freshly created TestDeveloperOptions. Every other mode, RELEASE
     * included, shares the single DefaultDeveloperOptions.INSTANCE.
     */
    public static DeveloperOptions provideDeveloperOptions(AppConfig appConfig) {
        return appConfig.getReleaseMode() == ReleaseMode.TEST ? new TestDeveloperOptions() : DefaultDeveloperOptions.INSTANCE;
    }

    /**
     * Soft bookmarks use their own private "softbookmarks" file, kept apart from the
     * "app_settings" file used by the settings manager.
     */
    public static SharedPreferences provideSoftBookmarksPreferences(Application application) {
        return application.getSharedPreferences("softbookmarks", Context.MODE_PRIVATE);
    }

    public static SoftBookmarkStore provideSoftBookmarkStore(SharedPreferences preferences) {
        return new PreferencesSoftBookmarkStore(preferences);
    }

    /**
     * Room runs the migrations that lie on the path from the stored schema version to the current
     * one. No destructive fallback is configured, so a step without a migration makes opening
     * "bookmarks.db" fail; a new schema version needs a migration added to this list.
     */
    public static BookmarkDatabase provideBookmarkDatabase(Application application) {
        return Room.databaseBuilder(application, BookmarkDatabase.class, "bookmarks.db")
                .addMigrations(FirstBookmarkMigration.INSTANCE, SecondBookmarkMigration.INSTANCE, new BookmarkStateMigration(),
                        FourthBookmarkMigration.INSTANCE, FifthBookmarkMigration.INSTANCE)
                .build();
    }

    public static BookmarkRepository provideBookmarkRepository(Application application, BookmarkDatabase bookmarkDatabase, TrackingManager trackingManager) {
        return new BookmarkRepository(application, bookmarkDatabase, trackingManager);
    }

    /**
     * Returns the repository itself, so BookmarkManager and BookmarkRepository resolve to the same
     * object.
     */
    public static BookmarkManager provideBookmarkBinding(BookmarkRepository bookmarkRepository) {
        return bookmarkRepository;
    }

    /**
     * Every dependency after the factory arrives as a Provider. The context therefore receives the
     * means to create each one and obtains the instance only when it calls get().
     */
    public static KioskContext provideKioskContext(KioskContextFactory kioskComponent, Provider<ContentManager> contentManager, Provider<KioskEventBus> kioskEventBus, Provider<PushManager> pushManager, Provider<ActionUrlManager> actionUrlManager, Provider<SoftBookmarkStore> softBookmarkStore, Provider<PreferenceStore> settingsManager, Provider<MenuController> menuController, Provider<BookmarkManager> appBookmarkManager, Provider<AppStatusProvider> appStatusProvider, Provider<IdentityManager> identityManager, Provider<ContentAccessChecker> contentAccessChecker, Provider<SettingsProvider> appSettings, Provider<ApplicationHandler> applicationHandler, Provider<DeveloperOptions> developerOptions) {
        KioskContext kioskContext = kioskComponent.createKioskContext();
        // The factory may return null. In that case no setter or initialize runs and null is
        // returned as is.
        if (kioskContext != null) {
            kioskContext.setKioskActivityClass(PurpleKioskActivity.class);
            kioskContext.setContentManager(contentManager);
            kioskContext.setKioskEventBus(kioskEventBus);
            kioskContext.setSoftBookmarkStore(softBookmarkStore);
            kioskContext.setActionUrlManager(actionUrlManager);
            kioskContext.setPushManager(pushManager);
            kioskContext.setPreferenceStore(settingsManager);
            kioskContext.setMenuController(menuController);
            kioskContext.setBookmarkManager(appBookmarkManager);
            kioskContext.setAppStatusProvider(appStatusProvider);
            kioskContext.setIdentityManager(identityManager);
            kioskContext.setContentAccessChecker(contentAccessChecker);
            kioskContext.setApplicationHandler(applicationHandler);
            kioskContext.setSettingsProvider(appSettings);
            kioskContext.setDeveloperOptions(developerOptions);
            // initialize runs last, after every provider and the kiosk activity class have been
            // set.
            kioskContext.initialize();
        }
        return kioskContext;
    }

    /**
     * The kiosk manager is not built here; it is taken from the initialized KioskContext.
     */
    public static KioskManager provideKioskManager(KioskContext kioskContext) {
        return kioskContext.getKioskManager();
    }

    /**
     * The KioskPersister comes from the context's purchase manager, the same way the kiosk manager
     * does.
     */
    public static KioskPersister providePurchaseManager(KioskContext kioskContext) {
        return kioskContext.getPurchaseManager();
    }

    /**
     * The kiosk event bus is built with the TrackingManager as its only dependency.
     */
    public static KioskEventBus provideKioskEventBus(TrackingManager trackingManager) {
        return new PurpleKioskEventBus(trackingManager);
    }

    public static KioskAdapter provideKioskAdapter(Application application, AppConfig appConfig) {
        return new PurpleKioskAdapter(application, appConfig);
    }

    public static ActionUrlManager provideActionUrlManager(Application application) {
        return new DefaultActionUrlManager(application);
    }

    /**
     * Exposes the PurplePushManager under the PushManager interface, so both types resolve to the
     * one object built below.
     */
    public static PushManager providePushManagerBinding(PurplePushManager pushManager) {
        return pushManager;
    }

    /**
     * The push manager registers through the Retrofit-created PushRegistrationAPI and keeps its
     * state in the injected Preferences.
     */
    public static PurplePushManager providePushManager(Application application, AppConfig appConfig, PushRegistrationAPI pushRegistrationAPI, Preferences preferences, SettingsProvider appSettings) {
        return new PurplePushManager(application, appConfig, pushRegistrationAPI, preferences, appSettings);
    }

    public static PushRegistrar providePushRegistrar(Application application) {
        return new PushRegistrar(application);
    }

    /**
     * Creates a new Otto-based bus named "PurpleAppEventBus". The download notification manager
     * receives it.
     */
    public static EventBus provideEventBus() {
        return new OttoEventBus("PurpleAppEventBus");
    }

    /**
     * The auth interceptor reads the app id, version and identity from the AppContext built above.
     */
    public static Interceptor provideHttpInterceptor(AppContext appContext) {
        return new AuthInterceptor(appContext);
    }

    public static Interceptor provideLoggingInterceptor(AppConfig appConfig) {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // RELEASE logs nothing. TEST and any other mode log request and response headers but not
        // bodies.
        HttpLoggingInterceptor.Level level = appConfig.getReleaseMode() == ReleaseMode.RELEASE ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.HEADERS;
        httpLoggingInterceptor.setLevel(level);
        return httpLoggingInterceptor;
    }

    /**
     * Builds one client from the whole interceptor set. Retrofit then uses that client for every
     * API created below.
     */
    public static OkHttpClient provideHttpClient(Set<Interceptor> interceptors) {
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.socketFactory(new TaggingSocketFactory());
        // Restricts connections to HTTP/1.1, so OkHttp never negotiates HTTP/2.
        final List<Protocol> protocols = Collections.singletonList(Protocol.HTTP_1_1);
        okHttpBuilder.protocols(protocols);
        // OkHttp runs application interceptors in the order they are added, which here is the
        // iteration order of the injected set.
        for (Interceptor interceptor : interceptors) {
            okHttpBuilder.addInterceptor(interceptor);
        }
        return okHttpBuilder.build();
    }

    public static PushRegistrationAPI providePushRegistrationApi(Retrofit retrofit) {
        return retrofit.create(PushRegistrationAPI.class);
    }

    /**
     * Response and request bodies go through Gson. The base URL has to end in "/", which
     * provideBaseUrl ensures.
     */
    public static Retrofit provideRetrofit(OkHttpClient okHttpClient, AppConfig appConfig, AppContext appContext, HttpUrl baseUrl) {
        return new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).client(okHttpClient).baseUrl(baseUrl).build();
    }

    public static HttpUrl provideBaseUrl(AppConfig appConfig) {
        return HttpUrl.get(appConfig.getBaseUrl()).newBuilder().addPathSegment("").build();
    }

    /**
     * The app-status API is created from the same Retrofit instance as the push-registration API.
     */
    public static AppStatusAPI provideAppStatusApi(Retrofit retrofit) {
        return retrofit.create(AppStatusAPI.class);
    }

    /**
     * ConnectivityChecker wraps the system ConnectivityManager; the app status manager consumes it
     * as a ConnectivityMonitor.
     */
    public static ConnectivityMonitor provideConnectivityMonitor(ConnectivityManager connectivityManager, Application application) {
        return new ConnectivityChecker(application, connectivityManager);
    }

    /**
     * This overload wraps whatever SharedPreferences is injected, whereas provideSettingsManager
     * opens the "app_settings" file itself.
     */
    public static Preferences providePreferences(Resources resources, SharedPreferences sharedPreferences) {
        return new PlainPreferences(resources, sharedPreferences);
    }

    /**
     * The tracking manager receives the push manager, the action URL manager and the developer
     * options, so it is built after all three.
     */
    public static TrackingManager provideTrackingManager(Application application, AppStatusProvider appStatusProvider, PreferenceStore preferenceStore, AppConfig appConfig, ActionUrlManager actionUrlManager, PushManager pushManager, DeveloperOptions developerOptions) {
        return new PurpleTrackingManager(application, appStatusProvider, preferenceStore, appConfig, actionUrlManager, pushManager, developerOptions);
    }
}
