package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModule;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerSettingsTarget;

import retrofit2.Retrofit;

/**
 * The component of the composer connect screen, built from its activity's component: it injects
 * the activity and the composer list it shows.
 */
public interface ComposerConnectActivityComponent {

    void inject(ComposerConnectActivity composerConnectActivity);

    void inject(ComposerSettingsTarget composerSettingsTarget);

    /**
     * @return A new Retrofit builder for a composer's kiosk feed.
     */
    Retrofit.Builder getRetrofitBuilder();

    interface Builder {

        Builder composerConnectActivityModule(ComposerConnectActivityModule composerConnectActivityModule);

        ComposerConnectActivityComponent build();
    }
}
