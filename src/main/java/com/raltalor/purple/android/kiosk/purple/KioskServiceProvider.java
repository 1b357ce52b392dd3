/*
 * Exposes IssueDownloadManager as the DownloadManager interface.
 * KioskModule.provideKioskDownloadManager returns the injected object unchanged, so this factory
 * adds only the null check. Whether the download manager is shared depends on how serviceProvider
 * is scoped.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.purple.service.IssueDownloadManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskServiceProvider implements Factory<DownloadManager> {
    private final Provider<IssueDownloadManager> serviceProvider;

    public KioskServiceProvider(Provider<IssueDownloadManager> serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public DownloadManager get() {
        return provideKioskServiceApi();
    }

    public DownloadManager provideKioskServiceApi() {
        return Preconditions.checkNotNull(KioskModule.provideKioskDownloadManager(serviceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static KioskServiceProvider create(Provider<IssueDownloadManager> serviceProvider) {
        return new KioskServiceProvider(serviceProvider);
    }

    public static DownloadManager provideInstance(IssueDownloadManager service) {
        return Preconditions.checkNotNull(KioskModule.provideKioskDownloadManager(service), "Cannot return null from a non-@Nullable @Provides method");
    }
}
