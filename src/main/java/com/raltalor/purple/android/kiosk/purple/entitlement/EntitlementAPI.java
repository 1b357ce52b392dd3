package com.raltalor.purple.android.kiosk.purple.entitlement;

import io.reactivex.Observable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The entitlement server (JSON). A refused call answers an HTTP error whose body is
 * {@code {"errorCode": int, "errorMessage": string}}; 403 means the token is no longer valid.
 */
public interface EntitlementAPI {

    @FormUrlEncoded
    @POST("entitlement/login")
    Observable<LoginResponse> login(@Field("login") String login);

    @FormUrlEncoded
    @POST("entitlement/login")
    Observable<LoginResponse> login(@Field("login") String login, @Field("password") String password);

    @FormUrlEncoded
    @POST("entitlement/verify")
    Observable<LoginResponse> verifyLogin(@Field("accessToken") String accessToken);

    @FormUrlEncoded
    @POST("entitlement/logout")
    Observable<Result<Void>> logout(@Field("accessToken") String accessToken);
}
