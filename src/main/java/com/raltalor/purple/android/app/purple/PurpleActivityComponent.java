package com.raltalor.purple.android.app.purple;

import android.app.Activity;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragment;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;

/**
 * The component of an activity: it injects the activity and the fragments and dialogs it shows.
 */
public interface PurpleActivityComponent {

    void injectRoutingActivity(RoutingActivity routingActivity);

    void inject(SplashActivity splashActivity);

    void inject(PurpleKioskActivity kioskActivity);

    void inject(PurplePresenterActivity presenterActivity);

    void injectForceUpdateDialog(ForceUpdateDialog forceUpdateDialog);

    void injectAppMenuFragment(AppMenuFragment appMenuFragment);

    void inject(SettingsActivity settingsActivity);

    void inject(MoveContentPreference moveContentPreference);

    interface Builder {

        Builder activity(Activity activity);

        PurpleActivityComponent build();
    }
}
