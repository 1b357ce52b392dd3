/*
 * Dagger factory that builds EntitlementManagerImpl from seven providers. Each get() reaches
 * create(), which asks every provider for a value and constructs a new manager, so reuse of one
 * manager depends on how callers scope this factory. The static create only wraps the providers;
 * nothing is resolved until get() or the instance create runs.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.app.EntitlementStore;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class EntitlementManagerFactory implements Factory {
    private final Provider<KioskConfig> kioskConfigProvider;

    private final Provider<Preferences> preferencesProvider;

    private final Provider<Retrofit> retrofitProvider;

    private final Provider<EntitlementAPI> entitlementApiProvider;

    /**
     * Supplies the KioskEventBus the manager uses to set its HAS_ENTITLEMENT_LOGIN flag.
     */
    private final Provider<KioskEventBus> featureFlagsProvider;

    private final Provider<EntitlementStore> accountStoreProvider;

    private final Provider<SettingsProvider> settingsProvider;

    /**
     * Satisfies the raw Factory interface by returning the manager typed as Object.
     */
    @Override
    public Object get() {
        return create();
    }

    public EntitlementManagerFactory(final Provider<KioskConfig> kioskConfigProvider,
            final Provider<Preferences> preferencesProvider,
            final Provider<Retrofit> retrofitProvider,
            final Provider<EntitlementAPI> entitlementApiProvider,
            final Provider<KioskEventBus> featureFlagsProvider,
            final Provider<EntitlementStore> accountStoreProvider,
            final Provider<SettingsProvider> settingsProvider) {
        this.kioskConfigProvider = kioskConfigProvider;
        this.preferencesProvider = preferencesProvider;
        this.retrofitProvider = retrofitProvider;
        this.entitlementApiProvider = entitlementApiProvider;
        this.featureFlagsProvider = featureFlagsProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Argument order must match the EntitlementManagerImpl constructor: config, preferences,
     * Retrofit, API, event bus, store, settings provider. While being built, the manager reads the
     * stored token and registers itself as a settings listener when the settings provider is
     * non-null.
     */
    public EntitlementManagerImpl create() {
        return new EntitlementManagerImpl(kioskConfigProvider.get(), preferencesProvider.get(), retrofitProvider.get(), entitlementApiProvider.get(), featureFlagsProvider.get(), accountStoreProvider.get(), settingsProvider.get());
    }

    /**
     * Shares its name with the instance create() but is static: it takes providers and builds a
     * factory, whereas the instance method builds a manager.
     */
    public static EntitlementManagerFactory create(final Provider<KioskConfig> kioskConfigProvider,
            final Provider<Preferences> preferencesProvider,
            final Provider<Retrofit> retrofitProvider,
            final Provider<EntitlementAPI> entitlementApiProvider,
            final Provider<KioskEventBus> featureFlagsProvider,
            final Provider<EntitlementStore> accountStoreProvider,
            final Provider<SettingsProvider> settingsProvider) {
        return new EntitlementManagerFactory(kioskConfigProvider, preferencesProvider, retrofitProvider, entitlementApiProvider, featureFlagsProvider, accountStoreProvider, settingsProvider);
    }
}
