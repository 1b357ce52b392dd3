/*
 * Declares two Retrofit GETs that fetch kiosk XML for a manager preview. One selects an issue
 * version, the other an issue workspace by version tag. Both send the session ID as a query
 * parameter.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import com.raltalor.purple.android.kiosk.purple.model.network.KioskDto;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ManagerPreviewKioskAPI {
    @GET("version/kiosk.xml")
    Observable<KioskDto> getKioskPreviewIssueVersion(@Query("sessionID") String sessionId, @Query("versionId") String versionId);

    @GET("collaboration/preview/kiosk.xml")
    Observable<KioskDto> getKioskPreviewWorkspace(@Query("sessionID") String sessionId, @Query("issueID") String issueId, @Query("versionTag") String versionTag);
}
