/*
 * Builds an IssueDownloadManager for Dagger from four providers. Each get call pulls one value
 * from every provider at that moment and creates a new manager, so nothing is cached here; the
 * static create method only wraps the constructor.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.purple.UriProvider;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IssueDownloadManagerFactory implements Factory<IssueDownloadManager> {
    private final Provider<ContentManager> contentManagerProvider;

    private final Provider<KioskConfig> kioskConfigProvider;

    private final Provider<UriProvider> uriProviderProvider;

    private final Provider<PreferenceStore> preferencesProvider;

    public IssueDownloadManagerFactory(Provider<ContentManager> contentManagerProvider, Provider<KioskConfig> kioskConfigProvider, Provider<UriProvider> uriProviderProvider, Provider<PreferenceStore> preferencesProvider) {
        this.contentManagerProvider = contentManagerProvider;
        this.kioskConfigProvider = kioskConfigProvider;
        this.uriProviderProvider = uriProviderProvider;
        this.preferencesProvider = preferencesProvider;
    }


    @Override
    public IssueDownloadManager get() {
        // Each call returns a new manager, which registers itself with the content manager it
        // receives, so repeated calls add more listeners if the provider hands out the same
        // content manager.
        return createInstance();
    }

    public IssueDownloadManager createInstance() {
        return new IssueDownloadManager(contentManagerProvider.get(), kioskConfigProvider.get(), uriProviderProvider.get(), preferencesProvider.get());
    }

    public static IssueDownloadManagerFactory create(Provider<ContentManager> contentManagerProvider, Provider<KioskConfig> kioskConfigProvider, Provider<UriProvider> uriProviderProvider, Provider<PreferenceStore> preferencesProvider) {
        return new IssueDownloadManagerFactory(contentManagerProvider, kioskConfigProvider, uriProviderProvider, preferencesProvider);
    }
}
