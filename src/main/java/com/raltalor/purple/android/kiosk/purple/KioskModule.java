/*
 * Holds the static binding methods that the factories in this package call to build the kiosk
 * object graph. Many methods return a member of the KioskContext or pass an implementation through
 * under its interface type. The rest construct objects: the Room database, a billing strategy
 * loaded by reflection, Simple XML serializers, OkHttp clients, Retrofit instances and the
 * services they create, preference stores and an event bus. The network pieces form a chain:
 * KioskConfig gives the base URL and the logging level, interceptors and logging go into an
 * OkHttpClient, and a Retrofit built from client and URL creates the API interfaces. No method
 * here caches its result, so each call to a constructing method yields a new object.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppFiles;
import com.raltalor.purple.android.app.DeviceIdProvider;
import com.raltalor.purple.android.app.AppQueue;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.EntitlementStore;
import com.raltalor.purple.android.app.store.SoftBookmarkStorage;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.AuthInterceptor;
import com.raltalor.purple.android.app.storage.BookmarkStorage;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.ConnectivityChecker;
import com.raltalor.purple.android.commons.network.TaggingSocketFactory;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.commons.preferences.PlainPreferences;
import com.raltalor.purple.android.commons.preferences.SecurePreferences;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.categoryRepo.CacheSource;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;
import com.raltalor.purple.android.kiosk.purple.database.DatabaseBinding;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.MigrationOne;
import com.raltalor.purple.android.kiosk.purple.database.MigrationTwo;
import com.raltalor.purple.android.kiosk.purple.database.MigrationThree;
import com.raltalor.purple.android.kiosk.purple.database.MigrationFour;
import com.raltalor.purple.android.kiosk.purple.database.MigrationFive;
import com.raltalor.purple.android.kiosk.purple.database.MigrationSix;
import com.raltalor.purple.android.kiosk.purple.database.MigrationSeven;
import com.raltalor.purple.android.kiosk.purple.database.MigrationEight;
import com.raltalor.purple.android.kiosk.purple.database.MigrationNine;
import com.raltalor.purple.android.kiosk.purple.database.KioskDaoProvider;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementAPI;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementManagerImpl;
import com.raltalor.purple.android.kiosk.purple.entitlement.TokenAuthInterceptor;
import com.raltalor.purple.android.kiosk.purple.model.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriodConverter;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyleConverter;
import com.raltalor.purple.android.kiosk.purple.model.DateConverter;
import com.raltalor.purple.android.kiosk.purple.service.IssueDownloadManager;
import com.raltalor.purple.android.kiosk.purple.service.QueryParamsInterceptor;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;
import com.raltalor.purple.android.kiosk.purple.service.SubscriptionAPI;

import dagger.Lazy;
import de.psdev.asyncotto.EventBus;
import de.psdev.asyncotto.OttoEventBus;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public abstract class KioskModule {

    /**
     * Used only to report a billing strategy that fails to load, just before the exception is
     * rethrown.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(KioskModule.class);

    /**
     * Methods like this one return their argument unchanged; they exist so the graph can hand a
     * concrete class out under its interface type.
     */
    public static KioskContext provideKioskContext(PurpleKioskContext kioskContext) {
        return kioskContext;
    }

    /**
     * This getter and the ones that follow through provideKioskEventBus return what the
     * KioskContext already holds, so they create nothing and share the context's instances.
     */
    public static ContentManager provideContentStore(KioskContext kioskComponent) {
        return kioskComponent.getContentManager();
    }

    public static AppQueue provideAppQueue(KioskContext component) {
        return component.getAppQueue();
    }

    public static MenuController provideMenuManager(KioskContext component) {
        return component.getMenuController();
    }

    public static SettingsProvider provideSettingsProvider(KioskContext kioskContext) {
        return kioskContext.getSettingsProvider();
    }

    public static ActionUrlManager provideActionUrlManager(KioskContext component) {
        return component.getActionUrlManager();
    }

    public static BookmarkStorage provideBookmarkStorage(KioskContext component) {
        return component.getBookmarkStorage();
    }

    public static PreferenceStore providePreferenceStore(KioskContext component) {
        return component.getPreferenceStore();
    }

    public static SoftBookmarkStorage provideSoftBookmarkStorage(KioskContext kioskComponent) {
        return kioskComponent.getSoftBookmarkStorage();
    }

    public static AppFiles provideAppFiles(KioskContext appComponent) {
        return appComponent.getAppFiles();
    }

    public static EntitlementStore provideEntitlementStore(KioskContext appComponent) {
        return appComponent.getEntitlementStore();
    }

    public static DeviceIdProvider provideDeviceIdProvider(KioskContext appComponent) {
        return appComponent.getDeviceIdProvider();
    }

    public static KioskEventBus provideKioskEventBus(KioskContext appComponent) {
        return appComponent.getEventBus();
    }

    public static DownloadManager provideKioskDownloadManager(IssueDownloadManager downloadManager) {
        return downloadManager;
    }

    /**
     * KioskManagerImpl, like IssueDownloadManager above, is handed out under its interface
     * unchanged.
     */
    public static KioskManager provideKioskManager(KioskManagerImpl kioskManager) {
        return kioskManager;
    }

    /**
     * Opens the Room database stored as kiosk.db in the application's database directory. When the
     * stored schema is older than KioskDatabase's, Room picks a chain of the registered migrations
     * to upgrade it. KioskDaoProvider.INSTANCE is passed in the same list, so it must also be a
     * Migration. Two calls give two database objects over the same file.
     */
    public static KioskDatabase provideKioskDatabase(Application application) {
        return Room.databaseBuilder(application,
                KioskDatabase.class, "kiosk.db")
                .addMigrations(MigrationOne.INSTANCE,
                        MigrationTwo.INSTANCE,
                        MigrationThree.INSTANCE,
                        MigrationFour.INSTANCE,
                        MigrationFive.INSTANCE,
                        MigrationSix.INSTANCE,
                        MigrationSeven.INSTANCE,
                        MigrationEight.INSTANCE,
                        MigrationNine.INSTANCE,
                        KioskDaoProvider.INSTANCE)
                .build();
    }

    public static KioskCacheStore provideKioskCacheStore(
            CacheSource cacheSource,
            BookmarkStorage bookmarkStorage) {
        // Each call wraps the cache source and the bookmark storage in a new KioskCache.
        return new KioskCache(cacheSource, bookmarkStorage);
    }

    public static CacheSource provideCacheSource(DatabaseBinding databaseBinding) {
        // The database binding object itself serves as the CacheSource.
        return databaseBinding;
    }

    /**
     * Loads the billing implementation whose fully qualified class name is the billing_service
     * string resource. The class is loaded through the application's class loader, so it must be
     * packaged in the app. asSubclass throws ClassCastException if the class does not implement
     * BillingServiceStrategy, and getConstructor throws NoSuchMethodException if there is no
     * public no-argument constructor.
     */
    public static BillingServiceStrategy provideBillingStrategy(Application context) {
        String fullyQualifiedName = context.getResources().getString(R.string.billing_service);

        try {
            Class<?> cls = context.getClassLoader().loadClass(fullyQualifiedName);
            Class<? extends BillingServiceStrategy> billingManagerClass = cls.asSubclass(BillingServiceStrategy.class);
            Constructor<? extends BillingServiceStrategy> billingManagerConstructor = billingManagerClass.getConstructor();
            return billingManagerConstructor.newInstance();

        } catch (Exception e) {
            // Any of these failures, or an exception thrown by the constructor itself, is logged
            // with the class name and rethrown as IllegalStateException, so a caller never
            // receives a null strategy.
            LOGGER.warn("Failed to load billing service {}:", fullyQualifiedName, e);
            throw new IllegalStateException("could not load billing strategy", e);
        }
    }

    /**
     * Date format for XML date values; the Z letters at the end format the time-zone offset.
     */
    public static String getDatePattern() {
        return "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    }

    public static Serializer createSerializer(String datePattern) {
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new DateConverter(datePattern));
        matcher.bind(SubscriptionPeriod.class, new SubscriptionPeriodConverter());
        matcher.bind(TocStyle.class, new TocStyleConverter());

        return new Persister(new AnnotationStrategy(), matcher);
    }

    /**
     * Same Persister setup with an empty matcher, so Date, SubscriptionPeriod and TocStyle fall
     * back to Simple XML's built-in transforms instead of the custom converters.
     */
    public static Serializer createDefaultSerializer() {
        RegistryMatcher matcher = new RegistryMatcher();
        return new Persister(new AnnotationStrategy(), matcher);
    }

    public static AppContext provideAppContext(
            Application application,
            PurpleKioskContext kioskContext,
            DeviceIdProvider deviceIdProvider,
            KioskConfig config) {
        // The config is read at call time, and each call builds a new AppContext from the
        // application, the four config values and the device id provider.
        String host = config.getHost();
        String securityScheme = config.getSecurityScheme();
        ReleaseMode releaseMode = config.getReleaseMode();
        String productId = config.getProductId();
        return new AppContext(application, host, securityScheme, releaseMode, productId, deviceIdProvider);
    }

    public static HttpUrl provideBaseUrl(KioskConfig config) {
        // Parses the configured service URL and appends an empty path segment, which leaves a
        // trailing slash: a path of /api becomes /api/, the form Retrofit's baseUrl requires for
        // relative endpoint paths. HttpUrl.parse returns null for a string it cannot parse, and
        // such a config value then throws NullPointerException here.
        return HttpUrl.parse(config.getServiceUrl()).newBuilder().addPathSegment("").build();
    }

    public static SubscriptionAPI provideSubscriptionApi(Retrofit retrofit) {
        // Retrofit.create returns a new proxy implementing the interface; KioskAPI, EntitlementAPI
        // and SearchAPI below follow the same pattern.
        return retrofit.create(SubscriptionAPI.class);
    }

    public static Interceptor provideAuthInterceptor(AppContext adobeContext) {
        return new AuthInterceptor(adobeContext);
    }

    public static HttpLoggingInterceptor provideLoggingInterceptor(KioskConfig config) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        ReleaseMode releaseMode = config.getReleaseMode();
        // Release builds log nothing. Every other ReleaseMode logs the request and response lines
        // with headers, but no bodies.
        loggingInterceptor.setLevel(releaseMode == ReleaseMode.RELEASE ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.HEADERS);
        return loggingInterceptor;
    }

    public static OkHttpClient provideOkHttpClient(Set<Interceptor> interceptors,
                                                   HttpLoggingInterceptor loggingInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // TaggingSocketFactory creates every socket, and allowing only HTTP/1.1 rules out HTTP/2
        // for this client.
        builder.socketFactory(new TaggingSocketFactory());
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));

        // Application interceptors run in the order they are added. The set's interceptors
        // therefore run in its iteration order, and logging runs last, so it sees each request
        // after the others have changed it.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(loggingInterceptor);

        // Connect, read and write each time out after 20000 ms, that is 20 seconds.
        builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
        builder.readTimeout(20000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000, TimeUnit.MILLISECONDS);

        return builder.build();
    }

    public static Retrofit provideXmlRetrofit(OkHttpClient okHttpClient,
                                              Serializer serializer,
                                              HttpUrl baseUrl) {
        // Simple XML with the given serializer converts request and response bodies, and calls can
        // return RxJava 2 types. validateEagerly makes create() check every method of a service
        // interface at once, so a malformed annotation throws there instead of on the first call.
        return new Retrofit.Builder()
                .addConverterFactory(SimpleXmlConverterFactory.create(serializer))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .validateEagerly(true)
                .build();
    }

    public static Retrofit provideGsonRetrofit(OkHttpClient okHttpClient,
                                               HttpUrl baseUrl) {
        // JSON builder using Gson's default configuration; provideJsonRetrofit below builds the
        // same configuration.
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .validateEagerly(true)
                .build();
    }

    public static KioskAPI provideKioskApi(Retrofit retrofit) {
        return retrofit.create(KioskAPI.class);
    }

    public static ConnectivityMonitor provideNetworkStatus(ConnectivityManager connectivityManager,
                                                           Context context) {
        // The checker takes the context first and the ConnectivityManager second, the reverse of
        // this method's parameters.
        return new ConnectivityChecker(context, connectivityManager);
    }

    public static EntitlementAPI provideEntitlementApi(Retrofit retrofit) {
        return retrofit.create(EntitlementAPI.class);
    }

    public static EntitlementManager provideEntitlementManager(EntitlementManagerImpl manager) {
        return manager;
    }

    public static Interceptor provideEntitlementInterceptor(Lazy<EntitlementManager> manager) {
        // Keeps the manager behind the Lazy: this method does not resolve it, and the first get()
        // on that Lazy does.
        return new TokenAuthInterceptor(manager);
    }

    public static OkHttpClient provideAuthenticatedClient(Set<Interceptor> interceptors,
                                                          HttpLoggingInterceptor loggingInterceptor,
                                                          KioskConfig config) {
        // QueryParamsInterceptor is added first, so it sees each request before the set's
        // interceptors, and logging again runs last. No timeouts are set, so OkHttp's defaults
        // apply instead of the 20-second limits in provideOkHttpClient.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.socketFactory(new TaggingSocketFactory());
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        builder.addInterceptor(new QueryParamsInterceptor(config));
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(loggingInterceptor);

        return builder.build();
    }

    public static Retrofit provideJsonRetrofit(OkHttpClient okHttpClient,
                                               HttpUrl baseUrl) {
        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .validateEagerly(true)
                .build();
    }

    public static SearchAPI provideSearchApi(Retrofit retrofit) {
        return retrofit.create(SearchAPI.class);
    }

    public static Preferences provideSettingsSource(Resources resources, SharedPreferences preferences) {
        // Wraps the resources and SharedPreferences in a new PlainPreferences on each call.
        return new PlainPreferences(resources, preferences);
    }

    public static SecurePreferences provideSettingsStore(Application application, Preferences settingsSource) {
        // SecurePreferences receives the application context rather than the Application object,
        // together with the plain settings source.
        Context context = application.getApplicationContext();
        return new SecurePreferences(context, settingsSource);
    }

    public static EventBus provideEventBus() {
        // Each call makes a new OttoEventBus named KioskEventBus. Subscribers receive only events
        // posted on the same instance, so whether parts of the app share a bus depends on how this
        // binding is scoped.
        return new OttoEventBus("KioskEventBus");
    }
}
