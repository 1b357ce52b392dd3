package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.purple.UriProvider;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import dagger.a.d;

/**
 * Builds a new IssueDownloadManager on each request and keeps no instance of its own. The four
 * providers are held as given.
 */
public final class IssueDownloadManagerFactory implements d<IssueDownloadManager> {
    private final javax.a.a_2<ContentManager> contentManagerProvider;

    private final javax.a.a_2<KioskConfig> settingsProvider;

    private final javax.a.a_2<UriProvider> uriProviderProvider;

    private final javax.a.a_2<PreferenceStore> preferencesProvider;

    public IssueDownloadManagerFactory(javax.a.a_2<ContentManager> contentManagerProvider, javax.a.a_2<KioskConfig> settingsProvider, javax.a.a_2<UriProvider> uriProviderProvider, javax.a.a_2<PreferenceStore> preferencesProvider) {
        this.contentManagerProvider = contentManagerProvider;
        this.settingsProvider = settingsProvider;
        this.uriProviderProvider = uriProviderProvider;
        this.preferencesProvider = preferencesProvider;
    }


    @Override
    public IssueDownloadManager b() {
        // Delegates to createInstance, so both entry points construct a fresh manager.
        return createInstance();
    }

    public IssueDownloadManager createInstance() {
        // Each call takes new values from all four providers and constructs a separate manager
        // from them.
        return new IssueDownloadManager(contentManagerProvider.b(), settingsProvider.b(), uriProviderProvider.b(), preferencesProvider.b());
    }

    public static IssueDownloadManagerFactory create(javax.a.a_2<ContentManager> contentManagerProvider, javax.a.a_2<KioskConfig> settingsProvider, javax.a.a_2<UriProvider> uriProviderProvider, javax.a.a_2<PreferenceStore> preferencesProvider) {
        return new IssueDownloadManagerFactory(contentManagerProvider, settingsProvider, uriProviderProvider, preferencesProvider);
    }
}
