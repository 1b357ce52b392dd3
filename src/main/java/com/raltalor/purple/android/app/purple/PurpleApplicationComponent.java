/*
 * Declares what the application-wide component exposes: a builder for activity components, four
 * shared managers, and injection into the application, two push classes and the install receiver.
 * CrashDescriptionProvider reads the config, kiosk context, presenter and tracking managers
 * through these getters.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.push.FcmInstanceIdListener;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiver;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

public interface PurpleApplicationComponent {
    PurpleActivityComponent.Builder getActivityComponentBuilder();

    AppConfig getAppConfigurationManager();

    KioskContext getKioskContext();

    PresenterManager getPresenterManager();

    TrackingManager getTrackingManager();

    PurpleApplication inject(PurpleApplication purpleApplication);

    void injectFcmInstanceIdListener(FcmInstanceIdListener fcmInstanceIdListener);

    void injectFcmIntentService(FcmIntentService fcmIntentService);

    void injectInstallReceiver(InstallReceiver installReceiver);

    /**
     * The Application goes in through bindApplication, which returns the builder for chaining, and
     * build then creates the component.
     */
    public interface Builder {
        PurpleApplicationComponent build();

        Builder bindApplication(Application application);
    }
}
