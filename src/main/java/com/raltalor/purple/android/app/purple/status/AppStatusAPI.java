package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.config.AppStatusConfig;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The app status check (the app guard) of the app's server. It answers 200 with the app's
 * configuration, 403 if the app may not run, or 426 with the url of the update as plain text if the
 * app's version may no longer run. The app is named by the parameters the AuthInterceptor adds.
 */
public interface AppStatusAPI {

    @GET("app/status")
    Call<AppStatusConfig> checkAppStatus();
}
