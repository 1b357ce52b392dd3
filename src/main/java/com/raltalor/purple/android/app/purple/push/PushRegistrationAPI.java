package com.raltalor.purple.android.app.purple.push;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The push registration of the app's server: the device's push token and the user's roles (comma
 * separated), which select the messages the device gets. The device is named by the parameters
 * the AuthInterceptor adds.
 */
public interface PushRegistrationAPI {

    @FormUrlEncoded
    @POST("push/register")
    Call<Void> register(@Field("token") String token, @Field("roles") String roles);
}
