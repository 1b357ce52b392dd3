package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.push.FcmInstanceIdListener;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;
import com.raltalor.purple.android.app.purple.tracking.InstallReceiver;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.PresenterManager;

@kotlin.Metadata(d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u0001\u0016J\b\u0010\u0002\u001a\u00020\u0003H&J\b\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\u0007H&J\u0010\u0010\u0006\u001a\u00020\t2\u0006\u0010\n\u001a\u00020\u000bH&J\u0010\u0010\u0006\u001a\u00020\t2\u0006\u0010\f\u001a\u00020\rH&J\u0010\u0010\u0006\u001a\u00020\t2\u0006\u0010\u000e\u001a\u00020\u000fH&J\b\u0010\u0010\u001a\u00020\u0011H&J\b\u0010\u0012\u001a\u00020\u0013H&J\b\u0010\u0014\u001a\u00020\u0015H&\u00a8\u0006\u0017", d2 = {"Lcom/raltalor/purple/android/app/purple/PurpleApplicationComponent;", "", "activityComponentBuilder", "Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent$Builder;", "appConfigurationManager", "Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;", "inject", "Lcom/raltalor/purple/android/app/purple/PurpleApplication;", "purpleApplication", "", "fcmInstanceIdListener", "Lcom/raltalor/purple/android/app/purple/push/FcmInstanceIdListener;", "fcmIntentService", "Lcom/raltalor/purple/android/app/purple/push/FcmIntentService;", "installReceiver", "Lcom/raltalor/purple/android/app/purple/tracking/InstallReceiver;", "kioskContext", "Lcom/raltalor/purple/android/kiosk/KioskContext;", "presenterManager", "Lcom/raltalor/purple/android/presenter/PresenterManager;", "trackingManager", "Lcom/raltalor/purple/android/app/tracking/TrackingManager;", "Builder", "app-purple_release"})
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

    @kotlin.Metadata(d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bg\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00002\u0006\u0010\u0003\u001a\u00020\u0004H'J\b\u0010\u0005\u001a\u00020\u0006H&\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/app/purple/PurpleApplicationComponent$Builder;", "", "bindApplication", "application", "Landroid/app/Application;", "build", "Lcom/raltalor/purple/android/app/purple/PurpleApplicationComponent;", "app-purple_release"})
    public interface Builder {
        PurpleApplicationComponent build();

        Builder bindApplication(Application application);
    }
}
