/*
 * Exposes EntitlementManagerImpl as the EntitlementManager interface.
 * KioskModule.provideEntitlementManager returns its argument unchanged, so the object handed out
 * is whatever the injected implementation provider returns.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementManagerImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EntitlementManagerProvider implements Factory<EntitlementManager> {
    private final Provider<EntitlementManagerImpl> entitlementStoreProvider;

    public EntitlementManagerProvider(Provider<EntitlementManagerImpl> entitlementStoreProvider) {
        this.entitlementStoreProvider = entitlementStoreProvider;
    }

    @Override
    public EntitlementManager get() {
        return provideEntitlementManager();
    }

    public EntitlementManager provideEntitlementManager() {
        // No new object is built here, so whether callers share one manager depends only on how
        // entitlementStoreProvider is scoped. A null implementation throws NullPointerException.
        return Preconditions.checkNotNull(KioskModule.provideEntitlementManager(entitlementStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EntitlementManagerProvider create(Provider<EntitlementManagerImpl> entitlementStoreProvider) {
        return new EntitlementManagerProvider(entitlementStoreProvider);
    }
}
