/*
 * Creates the BillingServiceStrategy through KioskModule.provideBillingStrategy, which loads a
 * class named in a string resource by reflection.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.kiosk.purple.billing.BillingServiceStrategy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BillingStrategyProvider implements Factory<BillingServiceStrategy> {
    private final Provider<Application> applicationProvider;

    public BillingStrategyProvider(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public BillingServiceStrategy get() {
        return provideBillingStrategy();
    }

    public BillingServiceStrategy provideBillingStrategy() {
        // Each get() loads and instantiates a new strategy; a class that cannot be loaded, cast or
        // constructed surfaces as IllegalStateException from the module.
        return Preconditions.checkNotNull(KioskModule.provideBillingStrategy(applicationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static BillingStrategyProvider create(Provider<Application> applicationProvider) {
        return new BillingStrategyProvider(applicationProvider);
    }
}
