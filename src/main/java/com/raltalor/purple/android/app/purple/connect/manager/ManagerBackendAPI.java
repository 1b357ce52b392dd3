/*
 * Declares the Retrofit calls to the manager backend: login, browsing accounts, publications,
 * issues and versions, and collaboration work on issue pages. Login produces a session ID, and
 * every later call sends it as the "sessionID" query or form parameter. The calls are chained in
 * that order, from account to publication, then issue, then version or workspace. Each method
 * returns an RxJava Observable, and the network request runs when that Observable is subscribed
 * to.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import com.raltalor.purple.android.app.purple.connect.manager.model.Account;
import com.raltalor.purple.android.app.purple.connect.manager.model.Issue;
import com.raltalor.purple.android.app.purple.connect.manager.model.IssueVersion;
import com.raltalor.purple.android.app.purple.connect.manager.model.IssueWorkspace;
import com.raltalor.purple.android.app.purple.connect.manager.model.LoginResponse;
import com.raltalor.purple.android.app.purple.connect.manager.model.Publication;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ManagerBackendAPI {
    /**
     * Form-encoded POST, so the email and password travel in the request body, not the URL.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Observable<LoginResponse> login(@Field("email") String email, @Field("password") String password, @Field("permanent") boolean permanent);

    /**
     * The session ID travels as a URL query parameter on every GET in this interface.
     */
    @GET("account/list")
    Observable<List<Account>> getAccounts(@Query("sessionID") String sessionId);

    @GET("account/publications")
    Observable<List<Publication>> getPublicationsForAccount(@Query("sessionID") String sessionId, @Query("id") String id);

    /**
     * Parameter keys are sent exactly as written, so "publicationId", "issueId" and "issueID" are
     * distinct keys to the server.
     */
    @GET("publication/listissues")
    Observable<List<Issue>> getIssues(@Query("sessionID") String sessionId, @Query("publicationId") String publicationId);

    @GET("issue/listversions")
    Observable<List<IssueVersion>> getIssueVersions(@Query("sessionID") String sessionId, @Query("issueId") String issueId);

    /**
     * The collaboration endpoints all identify the issue with the key "issueID".
     */
    @GET("collaboration/tags/list")
    Observable<IssueWorkspace> getIssueWorkspace(@Query("sessionID") String sessionId, @Query("issueID") String issueId);

    /**
     * parentId and reference place the new note, and the same pair filters getPageNotes below.
     */
    @FormUrlEncoded
    @POST("collaboration/notes/create")
    Observable<Object> createNewPageNote(@Field("sessionID") String sessionId, @Field("issueID") String issueId, @Field("content") String content, @Field("parentId") String parentId, @Field("reference") String reference);

    @FormUrlEncoded
    @POST("collaboration/notes/update")
    Observable<Object> updatePageNote(@Field("sessionID") String sessionId, @Field("issueID") String issueId, @Field("id") String id, @Field("content") String content, @Field("reference") String reference);

    /**
     * The raw Response type returns the HTTP reply without a body converted to a model.
     */
    @FormUrlEncoded
    @POST("collaboration/notes/delete")
    Observable<Response> deleteNote(@Field("sessionID") String sessionId, @Field("issueID") String issueId, @Field("id") String id);

    @GET("collaboration/notes/list")
    Observable<List<Object>> getPageNotes(@Query("sessionID") String sessionId, @Query("issueID") String issueId, @Query("parentId") String parentId, @Query("reference") String reference);

    @GET("collaboration/attachments/list")
    Observable<List<Object>> getPageAttachments(@Query("sessionID") String sessionId, @Query("issueID") String issueId, @Query("reference") String reference);

    /**
     * Identifies an attachment by its page reference together with its file name, the same pair
     * that deleteAttachment uses.
     */
    @GET("collaboration/attachments/download")
    Observable<Response> viewAttachment(@Query("sessionID") String sessionId, @Query("issueID") String issueId, @Query("reference") String reference, @Query("name") String name);

    @FormUrlEncoded
    @POST("collaboration/attachments/delete")
    Observable<Response> deleteAttachment(@Field("sessionID") String sessionId, @Field("issueID") String issueId, @Field("reference") String reference, @Field("name") String name);

    /**
     * This GET reads a page's state. The three POSTs below move the page to review, approve it, or
     * revoke it.
     */
    @GET("collaboration/model/status")
    Observable<Object> getWorkspacePage(@Query("sessionID") String sessionId, @Query("issueID") String issueId, @Query("id") String id);

    @FormUrlEncoded
    @POST("collaboration/model/forreview")
    Observable<Object> workspacePageForReview(@Field("sessionID") String sessionId, @Field("issueID") String issueId, @Field("id") String id);

    @FormUrlEncoded
    @POST("collaboration/model/approve")
    Observable<Object> approveWorkspacePage(@Field("sessionID") String sessionId, @Field("issueID") String issueId, @Field("id") String id);

    @FormUrlEncoded
    @POST("collaboration/model/revoke")
    Observable<Object> revokeWorkspacePage(@Field("sessionID") String sessionId, @Field("issueID") String issueId, @Field("id") String id);
}
