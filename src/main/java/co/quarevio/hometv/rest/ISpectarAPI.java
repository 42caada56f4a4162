/*
 * Declares Retrofit endpoints for the service. Most XML endpoints take session_id and access_token
 * as path segments of a fixed relative path. The JSON VOD endpoints instead take a complete
 * address through @Url, so the caller builds it. The runtime-retained Json and Xml markers tag
 * each method with its body format; headEpgDb and downloadLargeFile carry neither.
 */
package co.quarevio.hometv.rest;

import co.quarevio.hometv.rest.xml.ActivateDeviceRequest;
import co.quarevio.hometv.rest.xml.BaseResponse;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.rest.xml.FavoriteList;
import co.quarevio.hometv.rest.xml.IdentifyRequest;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.LoginRequest;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.rest.xml.UserUpdateRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ISpectarAPI {

    /**
     * Runtime retention lets the marker be read by reflection while the app runs, e.g. when
     * choosing a converter.
     */
    @Retention (RetentionPolicy.RUNTIME)
    public @interface Json {
    }

    /**
     * Marks endpoints whose request and response bodies are XML.
     */
    @Retention (RetentionPolicy.RUNTIME)
    public @interface Xml {
    }

    /**
     * PUT with both tokens in the path and the activation data as the XML body.
     */
    @PUT("application_installation/activate/session_id/{session_id}/access_token/{access_token}")
    @Xml
    Call<BaseResponse> activateDevice(@Path("session_id") String session_id, @Path("access_token") String access_token,
                  @Body ActivateDeviceRequest body);

    /**
     * The trailing slash is part of the relative path and is kept in the request.
     */
    @GET("channel/home/session_id/{session_id}/access_token/{access_token}/")
    @Xml
    Call<ChannelList> channelHome(@Path("session_id") String session_id, @Path("access_token") String access_token);

    @GET("channel/list/session_id/{session_id}/access_token/{access_token}/")
    @Xml
    Call<ChannelList> channelList(@Path("session_id") String session_id, @Path("access_token") String access_token);

    @GET
    @Json
    Call<JsonElement> getPurchasedVODList(@Url String url);

    @GET
    @Json
    Call<JsonElement> getRatedVODList(@Url String url);

    @GET
    @Json
    Call<JsonElement> getVODbyVideoId(@Url String url);

    @GET
    @Json
    Call<JsonElement> getVODbyUrl(@Url String url);


    /**
     * Unlike most endpoints here, the path has no trailing slash.
     */
    @GET("favorite_channel/list/session_id/{session_id}/access_token/{access_token}")
    @Xml
    Call<FavoriteList> favoriteChannelList(@Path("session_id") String session_id, @Path("access_token") String access_token);

    /**
     * The body type is a nested class of SpectarRestClient.
     */
    @POST("reminder/create/session_id/{session_id}/access_token/{access_token}/")
    @Xml
    Call<ReminderList> reminderCreate(@Path("session_id") String session_id, @Path("access_token") String access_token,
                                                    @Body SpectarRestClient.Reminder.Request reminderRequest);

    /**
     * HEAD returns headers only, so the Call has no body type.
     */
    @HEAD
    Call<Void> headEpgDb(@Url String url);


    @GET
    @Json
    Call<JsonElement> getVODPurchaseOptionsByVideoId(@Url String url);

    @GET
    @Json
    Call<JsonElement> getVODCategories(@Url String url);

    @GET
    @Json
    Call<JsonElement> getVODTransactions(@Url String url);


    /**
     * The reminder id is inserted into the path after the tokens.
     */
    @DELETE("reminder/delete/session_id/{session_id}/access_token/{access_token}/id/{reminderId}")
    @Xml
    Call<MessageResponse> reminderDelete(@Path("session_id") String session_id,
                   @Path("access_token") String access_token, @Path("reminderId") Long reminderId);

    /**
     * Same id path segment as reminderDelete, but read through GET.
     */
    @GET("reminder/list/session_id/{session_id}/access_token/{access_token}/id/{reminderId}")
    @Xml
    Call<ReminderList> reminderList(@Path("session_id") String session_id,
            @Path("access_token") String access_token, @Path("reminderId") Long reminderId);


    @Streaming
    @GET
    Call<ResponseBody> downloadLargeFile(@Url String url);
    // ------------------------------------------------------- USER ------------------------------------------------------------------------

    @POST("user/login/session_id/{session_id}/")
    @Xml
    Call<LoginResponse> userLogin(@Path("session_id") String session_id, @Body LoginRequest createRequest);

    /**
     * Takes only the session id; there is no body or access token.
     */
    @POST("user/logout/session_id/{session_id}/")
    @Xml
    Call<BaseResponse> userLogout(@Path("session_id") String session_id);

    @GET("user/profile/session_id/{session_id}/access_token/{access_token}/")
    @Xml
    Call<ProfileResponse> userProfile(@Path("session_id") String session_id, @Path("access_token") String access_token);

    /**
     * Combines both tokens and the user id in the path with the XML update body.
     */
    @PUT("user/update/session_id/{session_id}/access_token/{access_token}/id/{id}")
    @Xml
    Call<BaseResponse> userUpdate(@Path("session_id") String session_id, @Path("access_token") String access_token,
               @Path("id") Long id, @Body UserUpdateRequest updateRequest);

    /**
     * The body is an org.json JSONObject, and the Content-Type header value is supplied by the
     * caller.
     */
    @POST
    @Json
    Call<JsonElement> purchaseVODContent(@Url String url, @Header("Content-Type") String contentType, @Body JSONObject json);

    /**
     * Unlike purchaseVODContent, the body is a Gson JsonObject.
     */
    @POST
    @Json
    Call<JsonElement> rateVODVideoById(@Url String url, @Header("Content-Type") String contentType, @Body JsonObject content);

    /**
     * Uses the same path as identifyPUT; only the HTTP method differs, and no session path is
     * sent.
     */
    @POST("config/identify")
    @Xml
    Call<IdentifyResponse> identifyPOST(@Body IdentifyRequest body);

    @PUT("config/identify")
    @Xml
    Call<IdentifyResponse> identifyPUT(@Body IdentifyRequest body);
}
