package com.raltalor.purple.android.kiosk.purple.model;

import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The kiosk feed server (XML). The parameters are the kiosk's query: {@code tags} for the chosen
 * category, {@code entityId} to look up one issue by id, alternate id or name.
 */
public interface KioskAPI {

    @GET("kiosk.xml")
    Call<KioskDto> getKiosk(@QueryMap Map<String, String> params);
}
