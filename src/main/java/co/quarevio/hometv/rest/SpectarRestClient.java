/*
 * Exposes the backend REST API as static calls: init() builds one OkHttp client and one Retrofit
 * proxy, and nested groups per feature (installation, channels, config, database, errors,
 * favourites, reminders, user, VOD) enqueue asynchronous calls on that shared proxy and turn each
 * Retrofit response into calls on a caller-supplied handler. init() has to run first, since
 * apiService and retrofitClient stay null until it does. Several groups resolve endpoint paths by
 * name from the static IdentifyResponse.modules tables. XML error bodies are parsed through
 * deserializeErrorFromXmlResponse, and VOD transport failures are sent to Crashlytics through
 * reportExceptionToCrashlytics.
 */
package co.quarevio.hometv.rest;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.converters.MyConverterFactory;
import co.quarevio.hometv.rest.interceptors.ConnectivityInterceptor;
import co.quarevio.hometv.rest.response.HeadResponseHandler;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.ActivateDeviceRequest;
import co.quarevio.hometv.rest.xml.BaseResponse;
import co.quarevio.hometv.rest.xml.ChannelList;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.FavoriteList;
import co.quarevio.hometv.rest.xml.IdentifyRequest;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.LoginRequest;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.rest.xml.UserUpdateRequest;
import co.quarevio.hometv.rest.xml.resource;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.widget.CreateActionResponseHandler;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.util.Assertions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Holds only static state, so every nested group and every caller thread shares the one proxy
 * built by init(). Retrofit's enqueue returns at once, and on Android it delivers the callbacks
 * below on the main thread.
 */
public final class SpectarRestClient {

    private static final String TAG = "SpectarRestClient";
    /**
     * Proxy for ISpectarAPI, created in init(). Each endpoint method dereferences it, so calling
     * any of them before init() throws NullPointerException.
     */
    private static ISpectarAPI apiService;
    /**
     * Kept so that getImageProcessingUrl can read the base URL back after init() has run.
     */
    private static Retrofit retrofitClient;

    /**
     * Builds the stack in three steps. First comes an OkHttp client with 20-second read and
     * connect timeouts and the connectivity interceptor. Next, a derived client adds the header
     * interceptor and turns off connection retries. Last comes the Retrofit instance bound to the
     * API URL. Calling init() again replaces both static fields, while calls already enqueued keep
     * the client they were created with.
     */
    public static void init() {
        // For a flavour setting of X/ the base becomes X/client_api.php/. The setting must itself
        // end in '/', or the two parts run together. The trailing slash after client_api.php
        // matters because Retrofit rejects a base URL whose path does not end in '/', and it
        // resolves relative endpoint paths against that base.
        String url = getProductionApiUrl();
        HttpUrl httpUrl = HttpUrl.get(URI.create(url));

        // Application interceptors run in the order they are added, so the connectivity check runs
        // before the header interceptor that the derived builder appends below.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new ConnectivityInterceptor(App.getContext()));

        // newBuilder() copies the first client's timeouts and interceptor list, so the final
        // client keeps both and appends one more. The intermediate client is used only as a
        // template.
        OkHttpClient okHttpClient = clientBuilder.build()
                .newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // header() replaces any value already present, so these two headers
                        // override what an endpoint declares. Connection: close asks the server to
                        // close the socket after each response instead of keeping it for reuse. If
                        // the http.agent system property is unset, string concatenation puts the
                        // text null after the prefix.
                        Request requestWithUserAgent = originalRequest.newBuilder()
                                .header("Connection", "close")
                                .header("User-Agent", "RTS/Android " + System.getProperty("http.agent"))
                                .build();
                        return chain.proceed(requestWithUserAgent);
                    }
                })
                .retryOnConnectionFailure(false)
                .build();

        // The proxy's methods in this class return both Gson JsonElement bodies and Simple XML
        // types such as ChannelList, and MyConverterFactory is handed one converter for each
        // format. The RxJava 2 adapter lets interface methods return Rx types as well as Call.
        retrofitClient = new Retrofit.Builder()
                .baseUrl(httpUrl)
                .client(okHttpClient)
                .addConverterFactory(
                        new MyConverterFactory(GsonConverterFactory.create(), SimpleXmlConverterFactory.create()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // create() only builds the dynamic proxy. No request is sent until a Call is enqueued.
        apiService = retrofitClient.create(ISpectarAPI.class);
    }

    /**
     * Resolves the API root used by init(). It takes the flavour's client_api_base_url, checks it
     * with Assertions.checkNotNull, and appends client_api.php/.
     */
    public static String getProductionApiUrl() {
        String res = App.getFlavorSetting("client_api_base_url");
        Assertions.checkNotNull(res);
        return res + "client_api.php/";
    }

    /**
     * Reads the same flavour setting as getProductionApiUrl but without the client_api.php/
     * suffix, for callers that need the server root.
     */
    public static String getReallyBaseUrl() {
        String res = App.getFlavorSetting("client_api_base_url");
        Assertions.checkNotNull(res);
        return res;
    }

    /**
     * The image transform path under retrofitClient's base URL, which init() sets to the API URL
     * (ending in "client_api.php/").
     */
    public static String getImageProcessingUrl() {
        // Reads the live Retrofit base URL, so it throws NullPointerException before init() has
        // run. For example, a base of X/client_api.php/ gives X/client_api.php/image/transform/.
        return retrofitClient.baseUrl().toString() + "image/transform/";
    }

    /**
     * Parses an XML error body into ErrorResponse with Simple XML. Any parse failure, such as a
     * non-XML body or an HTML error page, is caught and its stack trace printed.
     * ErrorResponse.createFromException then builds the result from the exception, the raw body
     * and the failed URL, so callers do not have to catch parse errors themselves.
     */
    public static ErrorResponse deserializeErrorFromXmlResponse(String errorBody, String url) {
        // A new Persister is built on every call, so this static method holds no shared serializer
        // state.
        Serializer serializer = new Persister();
        ErrorResponse errRsp;
        try {
            errRsp = serializer.read(ErrorResponse.class, errorBody);
        } catch (Exception e) {
            e.printStackTrace();
            errRsp = ErrorResponse.createFromException(e, errorBody, url);
        }

        return errRsp;
    }

    /**
     * Writes the exception, message and URL to logcat, then sends them to Crashlytics. The message
     * and the URL each become a Crashlytics log line only when they are non-null and non-empty,
     * and the exception is recorded as a non-fatal report. A null exception is replaced by one
     * carrying the text Exception is null, so a report is still recorded.
     */
    public static void reportExceptionToCrashlytics(Exception exception, String message, String url) {
        Logger.e(TAG, "Reporting exception to Crashlytics: " + exception + "; message: " + message);
        Logger.e(TAG, "Reporting exception to Crashlytics for URL: " + url);
        if (message != null && !message.isEmpty()) {
            Crashlytics.log(message);
        }
        if (url != null && !url.isEmpty()) {
            Crashlytics.log(url);
        }
        if (exception != null) {
            Crashlytics.logException(exception);
        } else {
            Crashlytics.logException(new Exception("Exception is null"));
        }
    }

    /**
     * Device activation by code. Results go to a loopj AsyncHttpResponseHandler as a success text
     * or a failure text.
     */
    public static class ApplicationInstallation {

        /**
         * Returns without any callback when the code or the handler is null. An empty code fails
         * at once with the localized activation-failed text and sends no request. Otherwise
         * success is judged only by a 2xx status and the body is not inspected. Non-2xx responses
         * and transport failures both reach onFailure with a new empty Throwable and the same
         * localized text, so the handler cannot tell them apart.
         */
        public static void activate(String activationCode, final AsyncHttpResponseHandler responseHandler) {
            if ((activationCode == null) || (responseHandler == null)) {
                return;
            }
            else if (activationCode.isEmpty()) {
                responseHandler.onFailure(
                        new Throwable(),
                        L10N.getTarget("activate/lbl_activate_failed",
                                "Activation failed"));
                return;
            }

            ActivateDeviceRequest request = new ActivateDeviceRequest(activationCode);
            // Session and token come from the global AppData fields, not from parameters, so both
            // must be set before activation is attempted.
            apiService.activateDevice(AppData.sessionId, AppData.accessToken, request)
                    .enqueue(new retrofit2.Callback<BaseResponse>() {
                        @Override
                        public void onResponse(
                                Call<BaseResponse> call,
                                retrofit2.Response<BaseResponse> response) {
                            // isSuccessful is true for status codes 200 through 299, so a 204 with
                            // no body still counts as activated.
                            if (response.isSuccessful()) {
                                responseHandler.onSuccess(
                                        L10N.getTarget("activate/lbl_success", "Vaš uređaj je uspešno povezan. Da biste proverili kliknite na \"proverite aplikaciju\" na Vašem uređaju."));
                            }
                            else {
                                responseHandler.onFailure(
                                        new Throwable(),
                                        L10N.getTarget("activate/lbl_activate_failed",
                                                "Neuspešna aktivacija"));
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseResponse> call, Throwable t) {
                            responseHandler.onFailure(
                                    new Throwable(),
                                    L10N.getTarget("activate/lbl_activate_failed",
                                            "Neuspešna aktivacija"));
                        }
                    });
        }

    }

    /**
     * Catch-up endpoints, with paths taken from IdentifyResponse.modules.catchupResources.
     */
    public static class Catchup {

        private static final String baseUrl = "/catchup";

        private static String urlForAction(String action) {
            return baseUrl + "/" + action;
        }

        /**
         * Looks up a resource by name, ignoring case. The first entry whose resourceName equals
         * the action returns its resourceValue, so both LIST and list match list. No match yields
         * an empty string. IdentifyResponse.modules and its catchupResources must be non-null
         * before this is called.
         */
        private static String urlForServiceAction(String action) {
            for (resource r: IdentifyResponse.modules.catchupResources.resources) {
                if (r.resourceName.equalsIgnoreCase(action)) {
                    return r.resourceValue;
                }
            }

            return "";
        }

        public static void byID(
                String sessionId,
                String accessToken,
                long epgProgramID,
                long channelID,
                AsyncHttpResponseHandler responseHandler) {
            RequestParams params = new RequestParams("epg_program_id", String.valueOf(epgProgramID));
            params.put("channel_id", String.valueOf(channelID));

            String listUrl = urlForServiceAction("list");
            if (listUrl.isEmpty()) {

            }
        }
    }

    /**
     * Channel endpoints whose bodies are parsed as ChannelList.
     */
    public static class Channel {

        private static final String baseUrl = "/channel";

        /**
         * Logs the path and returns an APIRequest built for this class. For example,
         * action("list") uses the path /channel/list.
         */
        public static APIRequest action(String name) {
            Logger.d("EPG_SERVICE", urlForAction(name));
            return APIRequest.forAction(Channel.class, name, urlForAction(name));
        }

        private static String urlForAction(String action) {
            return baseUrl + "/" + action;
        }

        /**
         * Uses the raw error body text as the message. A missing error body raises
         * NullPointerException and a read failure raises IOException, and both are caught and
         * replaced by the localized generic error text. Reading string() consumes the body, so it
         * cannot be read a second time afterwards.
         */
        private static String getErrorMessageFromResponse(retrofit2.Response response) {
            String errorMessage;
            try {
                errorMessage = response.errorBody().string();
            } catch (Exception exc) {
                errorMessage = L10N.getTarget("messages/lbl_error", "Greška");
            }

            return errorMessage;
        }

        /**
         * Fetches the channel list and routes the outcome. A parsed body goes to onSuccessWithData
         * with its channel list. A null body with an error body is parsed as an XML error and sent
         * to onFailure with the error's message, and if reading the body throws,
         * onSuccessWithError gets the HTTP reason phrase. A response with neither body calls no
         * handler method, and onResponse skips a null handler.
         */
        public static void home(
                String sessionID,
                String userToken,
                String languageID,
                long deviceId,
                int eventsLimit,
                String memory,
                final XMLListResponseHandler<co.quarevio.hometv.rest.xml.Channel> responseHandler) {

            apiService.channelHome(sessionID, userToken).enqueue(new retrofit2.Callback<ChannelList>() {
                @Override
                public void onResponse(Call<ChannelList> call,
                                       retrofit2.Response<ChannelList> response) {
                    if (responseHandler != null) {
                        if (response.body() != null) {
                            responseHandler.onSuccessWithData(response.body().getData());
                        } else {
                            if (response.errorBody() != null) {
                                try {
                                    // The text EMPTY is used as the URL when the call or its
                                    // request is null, so the error record still carries a value.
                                    String apiFailedURL = call != null && call.request() != null ? call.request().url().toString() : "EMPTY";
                                    ErrorResponse errRsp = SpectarRestClient.deserializeErrorFromXmlResponse(response.errorBody().string(), apiFailedURL);
                                    responseHandler.onFailure(new Throwable(errRsp.getMessage()), errRsp.getMessage());
                                } catch (Exception e) {
                                    String rawMessage = response.message();
                                    responseHandler.onSuccessWithError(rawMessage);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ChannelList> call,
                                      Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * Sends the same request as home, but a null body is reported through onFailure with the
         * raw error text from getErrorMessageFromResponse. On success the handler is cast to
         * XMLListResponseHandler, so callers must pass that subtype or the cast throws
         * ClassCastException.
         */
        public static void list(
                String sessionId,
                String accessToken,
                final String osName,
                long deviceId,
                int applicationType,
                String uuid,
                final AsyncHttpResponseHandler responseHandler) {

            apiService.channelList(sessionId, accessToken).enqueue(new retrofit2.Callback<ChannelList>() {
                @Override
                public void onResponse(Call<ChannelList> call,
                                       retrofit2.Response<ChannelList> response) {
                    if (response.body() == null) {
                        String errorMessage = getErrorMessageFromResponse(response);
                        responseHandler.onFailure(new Throwable(errorMessage), errorMessage);
                    } else {
                        ((XMLListResponseHandler) responseHandler).onSuccessWithData(response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<ChannelList> call,
                                      Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }
    }

    /**
     * Identify requests and config action paths. Keeps the last identify Call so that it can be
     * sent again.
     */
    public static class Config {

        private static final String baseUrl = "/config";
        /**
         * Last Call created by identify(int, map, callback). repeatIdentifyCall reads it, and each
         * identify resets it to null before choosing a method.
         */
        static Call<IdentifyResponse> call;

        private static String urlForAction(String action) {
            return baseUrl + "/" + action;
        }

        /**
         * Sends the last identify request again. A Retrofit Call runs at most once, so clone()
         * makes a fresh Call with the same request and attaches the given callback. Nothing is
         * sent while the last call has not executed yet. identify must have run before this,
         * because call is null otherwise and the isExecuted check throws.
         */
        public static void repeatIdentifyCall(final retrofit2.Callback<IdentifyResponse> callback) {
            if (call.isExecuted()) {
                call.clone().enqueue(callback);
            }
        }

        /**
         * A requestType of 1 sends the request with PUT and 0 sends it with POST. Any other value
         * leaves call null and enqueue throws NullPointerException, so only 0 and 1 are valid. The
         * wrapper forwards both outcomes to callback and tolerates a null callback.
         */
        public static void identify(
                int requestType,
                LinkedHashMap<String, String> values,
                final retrofit2.Callback<IdentifyResponse> callback) {

            IdentifyRequest request = new IdentifyRequest(values);
            // Cleared before the method is chosen, so call holds either a Call from this
            // invocation or null.
            call = null;

            if (requestType == 1) {
                call = apiService.identifyPUT(request);
            } else if (requestType == 0) {
                call = apiService.identifyPOST(request);
            }


            call.enqueue(new retrofit2.Callback<IdentifyResponse>() {
                @Override
                public void onResponse(Call<IdentifyResponse> call, retrofit2.Response<IdentifyResponse> response) {
                    if (callback != null) { callback.onResponse(call, response); }
                }

                @Override
                public void onFailure(Call<IdentifyResponse> call, Throwable t) {
                    if (callback != null) { callback.onFailure(call, t); }
                }
            });
        }

        /**
         * Logs the path and the name, then returns an APIRequest for /config/<name>.
         */
        public static APIRequest action(String name) {
            Logger.d("SERVICE_TST", urlForAction(name));
            Logger.d("SERVICE_TST", name);
            return APIRequest.forAction(Config.class, name, urlForAction(name));
        }

        public static void oldIdentify(
                int applicationType,
                String uuid,
                String appPublicationID,
                String appVersion,
                String wizardVersion,
                String languageID,
                String operatingSystem,
                String osVersion,
                String memory,
                String screenResolution,
                final int screenWidth,
                final int screenHeight,
                final int screenDpi,
                boolean HWDecoding,
                final int deviceStorageCapacity,
                final int deviceRamMemory,
                final int deviceStorageFree,
                final AsyncHttpResponseHandler responseHandler) {

            OldRequest request = new OldRequest(
                    uuid,
                    appPublicationID,
                    appVersion,
                    wizardVersion,
                    languageID,
                    operatingSystem,
                    osVersion,
                    memory,
                    screenResolution,
                    screenWidth,
                    screenHeight,
                    screenDpi,
                    HWDecoding,
                    deviceStorageCapacity,
                    deviceRamMemory,
                    deviceStorageFree);
        }

        public static void identify(
                int applicationType,
                String uuid,
                String appPublicationID,
                String appExpectedXmlVersion,
                String appDataVersion,
                String languageID,
                String operatingSystem,
                String osVersion,
                String memory,
                String screenResolution,
                int screenWidth,
                final int screenHeight,
                final int screenDpi,
                final int screenDpiY,
                boolean HWDecoding,
                long deviceStorageCapacity,
                long deviceStorageFree,
                long deviceListPort,
                long deviceListIP,
                final AsyncHttpResponseHandler responseHandler
            ) {
            Request request = new Request(
                    uuid,
                    appPublicationID,
                    appExpectedXmlVersion,
                    appDataVersion,
                    languageID,
                    operatingSystem,
                    osVersion,
                    memory,
                    screenResolution == null ? "" : screenResolution,
                    screenWidth,
                    screenHeight,
                    screenDpi,
                    screenDpiY,
                    HWDecoding,
                    deviceStorageCapacity,
                    deviceStorageFree,
                    deviceListPort,
                    deviceListIP);
        }

        /**
         * Simple XML shape of an identify body under a request root, with each field written as a
         * child element of the given name. Fields marked required = false may be null and are then
         * left out of the document, while the rest are required when Simple writes it.
         */
        @Root(name = "request")
        private static class Request {

            @Element(name = "application_publication_id")
            private String appPubId;

            @Element(name = "timezone")
            private String timezone;

            @Element(name = "device_model_string_id")
            private String deviceModel;

            @Element(name = "os", required = false)
            private String os;

            @Element(name = "os_version", required = false)
            private String osVer;

            @Element(name = "api_version", required = false)
            private String apiVer;

            @Element(name = "application_version")
            private String appVersion;

            @Element(name = "push_notification_token")
            private String pushNotificationToken;

            @Element(name = "uuid")
            private String UUID;

            @Element(name = "screen_width")
            private int screenWidth;

            @Element(name = "screen_height")
            private int screenHeight;

            @Element(name = "screen_dpi_x")
            private int screenDpiX;

            @Element(name = "screen_dpi_y")
            private int screenDpiY;

            @Element(name = "hardware_decoding")
            private boolean HWdecoding;

            @Element(name = "device_storage_capacity")
            private long deviceStorageCapacity;

            @Element(name = "device_storage_free")
            private long deviceStorageFree;

            @Element(name = "device_memory_capacity")
            private long deviceMemoryCapacity;

            @Element(name = "device_memory_free")
            private long deviceMemoryFree;

            /**
             * Copies the arguments one-to-one. screenDpi_x and screenDpi_y fill screen_dpi_x and
             * screen_dpi_y.
             */
            public Request(
                    String appPubId,
                    String timezone,
                    String deviceModel,
                    String os,
                    String osVer,
                    String apiVer,
                    String appVersion,
                    String pushNotificationToken,
                    String UUID,
                    int screenWidth,
                    int screenHeight,
                    int screenDpi_x,
                    int screenDpi_y,
                    boolean HWdecoding,
                    long deviceStorageCapacity,
                    long deviceStorageFree,
                    long deviceMemoryCapacity,
                    long deviceMemoryFree) {

                this.appPubId = appPubId;
                this.timezone = timezone;
                this.deviceModel = deviceModel;
                this.os = os;
                this.osVer = osVer;
                this.apiVer = apiVer;
                this.appVersion = appVersion;
                this.pushNotificationToken = pushNotificationToken;
                this.UUID = UUID;
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                this.screenDpiX = screenDpi_x;
                this.screenDpiY = screenDpi_y;
                this.HWdecoding = HWdecoding;
                this.deviceStorageCapacity = deviceStorageCapacity;
                this.deviceStorageFree = deviceStorageFree;
                this.deviceMemoryCapacity = deviceMemoryCapacity;
                this.deviceMemoryFree = deviceMemoryFree;
            }
        }

        @Root(name = "request")
        private static class SimpleRequest {

            @Element(name = "application_publication_id")
            private String appPubId;

            public SimpleRequest(String appPubId) {
                this.appPubId = appPubId;
            }

        }

        @Root(name = "request")
        private static class POSTRequest {

            @Element(name = "application_publication_id")
            private String appPubId;

            @Element
            private String uuid;

            public POSTRequest(String appPubId, String uuid) {
                this.appPubId = appPubId;
                this.uuid = uuid;
            }

        }

        /**
         * Request body with player, device, OS and screen fields. It uses the screen_w, screen_h
         * and screen_dpi element names and int-sized storage and RAM values.
         */
        @Root(name = "request")
        private static class OldRequest {

            @Element(name = "player_id")
            private String playerId;

            @Element(name = "player_version")
            private String playerVer;

            @Element(name = "device", required = false)
            private String device;

            @Element(name = "device_version", required = false)
            private String deviceVersion;

            @Element(name = "os", required = false)
            private String os;

            @Element(name = "os_version", required = false)
            private String osVer;

            @Element(name = "api_version", required = false)
            private String apiVer;

            @Element(name = "uuid")
            private String UUID;

            @Element(name = "screen_resolution", required = false)
            private String screenResolution;

            @Element(name = "screen_w")
            private int screenWidth;

            @Element(name = "screen_h")
            private int screenHeight;

            @Element(name = "screen_dpi")
            private int screenDPI;

            @Element(name = "hardware_decoding")
            private boolean HWdecoding;

            @Element(name = "device_storage_capacity")
            private int deviceStorageCapacity;

            @Element(name = "device_ram_memory")
            private int deviceRAMmemory;

            @Element(name = "device_storage_free")
            private int deviceStorageFree;

            /**
             * Assigns each argument to the field of the same name. device, device_version, os,
             * os_version, api_version and screen_resolution may be null.
             */
            public OldRequest(
                    String playerId,
                    String playerVer,
                    String device,
                    String deviceVersion,
                    String os,
                    String osVer,
                    String apiVer,
                    String UUID,
                    String screenResolution,
                    int screenWidth,
                    int screenHeight,
                    int screenDPI,
                    boolean HWdecoding,
                    int deviceStorageCapacity,
                    int deviceRAMmemory,
                    int deviceStorageFree) {

                this.playerId = playerId;
                this.playerVer = playerVer;
                this.device = device;
                this.deviceVersion = deviceVersion;
                this.os = os;
                this.osVer = osVer;
                this.apiVer = apiVer;
                this.UUID = UUID;
                this.screenResolution = screenResolution;
                this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                this.screenDPI = screenDPI;
                this.HWdecoding = HWdecoding;
                this.deviceStorageCapacity = deviceStorageCapacity;
                this.deviceRAMmemory = deviceRAMmemory;
                this.deviceStorageFree = deviceStorageFree;
            }
        }
    }

    /**
     * Holds the primary and second database download URLs and derives bare file names from them.
     */
    public static class Database {

        /**
         * Primary database URL, set through setURL and null until then.
         */
        private static String dbUrl;
        /**
         * Second URL, which getCurrentDbName falls back to when the primary is unset.
         */
        private static String secondDbUrl;

        public static String getDbUrl() {
            return dbUrl;
        }

        /**
         * Changes the result of getDBName and getCurrentDbName from the next call on.
         */
        public static void setURL(String url) {
            dbUrl = url;
        }

        public static void setSecondDbUrl(String url) {
            secondDbUrl = url;
        }

        /**
         * Returns the second database url, or null if it is not set.
         */
        public static String getSecondDbUrl() {
            return secondDbUrl;
        }

        /**
         * Extracts the database file name, without the .zip extension, from the database url.
         */
        public static String getDBName() {
            // Return the database file name alone.
            if (dbUrl == null) return null;
            // Takes the text after the last '/'. For a URL ending in /files/guide.zip this yields
            // guide.zip here and guide on the next line. A URL with no '/' keeps the whole string,
            // because lastIndexOf returns -1.
            String name = dbUrl.substring(dbUrl.lastIndexOf('/') + 1);
            // Cuts at the first occurrence of .zip. A name without .zip makes indexOf return -1,
            // and substring then throws StringIndexOutOfBoundsException, so the URL must name a
            // .zip file.
            return name.substring(0, name.indexOf(".zip"));
        }

        /**
         * Extracts the database file name, without the .zip extension, from the second database url.
         */
        public static String getSecondDbName() {
            // Return the second database file name alone.
            if (secondDbUrl == null) return null;
            String name = secondDbUrl.substring(secondDbUrl.lastIndexOf('/') + 1);
            // Follows the same rules as getDBName, so the second URL must also name a .zip file.
            return name.substring(0, name.indexOf(".zip"));
        }

        /**
         * Returns the database file name, falling back to the second database name
         * when the primary database url is not present.
         */
        public static String getCurrentDbName() {
            // Return the currently valid database file name alone.
            if (getDBName() == null)
                return getSecondDbName();
            // getDBName is evaluated twice. The overall result is null only when both URLs are
            // unset.
            return getDBName();
        }

        /**
         * Retrieves the database headers with a HEAD request and passes them to the handler.
         */
        public static void check(String url, final HeadResponseHandler responseHandler) {
            // Sends a HEAD request for the given URL, so only the status and headers come back,
            // without the database body.
            apiService.headEpgDb(url).enqueue(new retrofit2.Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                    if (response == null || response.headers() == null) { return; }

                    Headers headersImpl = response.headers();
                    // Copies the headers into a map sized to the header count. names() yields each
                    // name once and Headers.get returns the last value, so a repeated header keeps
                    // only its final value.
                    HashMap<String, String> headers = new HashMap<>(headersImpl.size());
                    for (String key : headersImpl.names()) {
                        String value = headersImpl.get(key);
                        headers.put(key, value);
                    }

                    // The status is read from the raw OkHttp response. onHeaders is called for any
                    // status, for example 304 or 404, so the handler must check the code itself.
                    int statusCode = response.raw().code();
                    responseHandler.onHeaders(headers, statusCode);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Transport failures are logged and passed on with the Throwable's message.
                    Logger.e("SpectarRestClient", "Check db head method: onFailure:" + t);
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }
    }

    /**
     * Error reporting. Builds XML error reports and keeps them in a queue until an error endpoint
     * is known.
     */
    public static class Error {

        private static final String baseUrl = "/error";

        /**
         * Pending reports in first-in, first-out order. reportException adds each new report here.
         */
        public static Queue<Request> reportsQueue = new ArrayDeque<>();
        private static ArrayList<Request> failedRequests = new ArrayList<>();

        /**
         * Severity levels numbered like syslog, from 0 for EMERG to 7 for DEBUG, where a lower
         * number is more severe. toInt() gives the number written into the report.
         */
        public enum Level {
            EMERG(0),
            ALERT(1),
            CRIT(2),
            ERR(3),
            WARNING(4),
            NOTICE(5),
            INFO(6),
            DEBUG(7);

            private int level;
            Level(int severityLevel) {
                this.level = severityLevel;
            }

            int toInt() {
                return level;
            }
        }

        private static String urlForAction(String action) {
            return baseUrl + "/" + action;
        }

        /**
         * Same lookup as the other groups, over errorResources. It is case-insensitive, takes the
         * first match, and returns an empty string when there is none. IdentifyResponse.modules
         * must be set first.
         */
        private static String urlForServiceAction(String action) {
            for (resource r: IdentifyResponse.modules.errorResources.resources) {
                if (r.resourceName.equalsIgnoreCase(action)) {
                    return r.resourceValue;
                }
            }

            return "";
        }

        @Root(name = "request")
        public static class Request {

            @Element
            @Path("error")
            private int level;

            @Element
            @Path("error")
            private String description;

            @Element(name = "channel_id", required = false)
            @Path("error")
            private Long channelId;

            @Element
            @Path("error")
            private String datetime;

            @Element(name = "internet_connection_type")
            @Path("error")
            private String netConnectionType;

            @Element(name = "mobile_data_connection")
            @Path("error")
            private String mobileDataConnectionType;

            @Element
            @Path("error")
            private String trace;

            /**
             * Fills the report when it is built. The time is taken in whole seconds as
             * currentTimeMillis / 1000 and formatted as local time with the pattern yyyy-MM-dd
             * HH:mm:ss z. The connection type and mobile-data details come from the network state
             * at that moment. The trace array must not be null.
             */
            public Request(
                    Long channelID,
                    int level,
                    String description,
                    StackTraceElement[] trace) {

                this.level = level;
                this.description = description;
                this.channelId = channelID;

                long now = System.currentTimeMillis() / 1000L;
                this.datetime = Utilities.getLocalTime(now, "yyyy-MM-dd HH:mm:ss z");

                Network.ConnectionStatus status = Network.getConnectionStatus(App.getContext());
                this.netConnectionType = status.getString();
                this.mobileDataConnectionType = status.getDetailsString();

                // Each frame is written with toString() followed by a newline, so three frames
                // give three lines and an empty array gives an empty string.
                this.trace = "";
                for (StackTraceElement traceElement : trace) {
                    this.trace += traceElement.toString() + "\n";
                }
            }

            /**
             * Builds a report with no channel, so channel_id is omitted from the XML.
             */
            public Request(
                    int level,
                    String description,
                    StackTraceElement[] trace) {
                this(null, level, description, trace);
            }

        }

        public static void reportException(
                Long channelId,
                Level level,
                String description,
                StackTraceElement[] trace,
                final AsyncHttpResponseHandler responseHandler) {
            // The report is queued before the endpoint check, so a report made while no
            // report_exception resource is known stays in reportsQueue.
            Request errorRequest = new Request(channelId, level.toInt(), description, trace);
            reportsQueue.offer(errorRequest);

            String reportExceptionUrl = urlForServiceAction("report_exception");
            if (reportExceptionUrl.isEmpty()) {
                return;
            }

            while (!reportsQueue.isEmpty()) {
                final Request request = reportsQueue.poll();

            }

            reportsQueue.addAll(failedRequests);
        }
    }

    /**
     * EPG database download.
     */
    public static class EPG {

        private static final String baseUrl = "/epg";

        private static String urlForAction(String action) {
            return baseUrl + "/" + action;
        }

        /**
         * Passes the caller's callback straight to the download call, so the caller receives the
         * raw ResponseBody and must read and close it.
         */
        public static void getEpgDbFromUrl(String url, retrofit2.Callback<ResponseBody> callback) {
            apiService.downloadLargeFile(url).enqueue(callback);
        }

        public static void list(
                String sessionId,
                String accessToken,
                long eventId,
                long channelId,
                long start,
                long end,
                String title,
                String subTitle,
                String desc,
                int duration,
                AsyncHttpResponseHandler responseHandler) {

            RequestParams params = new RequestParams("session_id", sessionId, "access_token",
                    accessToken);
            params.put("id", String.valueOf(eventId));
            params.put("channel_id", String.valueOf(channelId));
            params.put("start", Utilities.getUTCTime(start, "yyyyMMddHHmmss"));
            params.put("start", Utilities.getUTCTime(end, "yyyyMMddHHmmss"));
            params.put("title", title);
            params.put("subtitle", subTitle);
            params.put("category", desc);
            params.put("date", String.valueOf(duration));
        }
    }

    public static class EPGCategory {

        public static final String baseUrl = "/epg_program_category";

        private static String urlForAction(String action) {
            return baseUrl + "/" + action;
        }

        public static void list(
                String sessionId,
                String accessToken,
                long id,
                String name,
                AsyncHttpResponseHandler responseHandler) {

            RequestParams params = new RequestParams("session_id", sessionId, "access_token",
                    accessToken);
            params.put("id", String.valueOf(id));
            params.put("name", name);
        }
    }

    /**
     * Favourite-channel calls, with paths taken from favoriteChannelResources.
     */
    public static class FavouriteChannel {

        private static final String baseUrl = "/favorite_channel";

        /**
         * Case-insensitive, first-match lookup that returns an empty string when no resource
         * matches. IdentifyResponse.modules must be set first.
         */
        private static String urlForServiceAction(String action) {
            for (resource r: IdentifyResponse.modules.favoriteChannelResources.resources) {
                if (r.resourceName.equalsIgnoreCase(action)) {
                    return r.resourceValue;
                }
            }

            return "";
        }

        /**
         * XML body that carries only channel_id.
         */
        @Root
        private static class Request {

            @Element(name = "channel_id")
            private long channelId;

            public Request(long channelId) {
                this.channelId = channelId;
            }
        }

        public static void create(
                long channelId,
                String sessionId,
                String accessToken,
                AsyncHttpResponseHandler responseHandler) {

            Request request = new Request(channelId);

            String createUrl = urlForServiceAction("create");
            if (createUrl.isEmpty()) {

            }
        }

        public static void delete(
                long channelId,
                String sessionId,
                String accessToken,
                AsyncHttpResponseHandler responseHandler) {

            RequestParams params = new RequestParams();
            params.put("channel_id", String.valueOf(channelId));

            String deleteUrl = urlForServiceAction("delete");
            if (deleteUrl.isEmpty()) {

            }
        }

        /**
         * Error responses are checked first. The error body text, or the HTTP reason phrase if
         * reading it fails, goes to onSuccessWithError rather than onFailure, so only transport
         * failures reach onFailure. The handler must be an XMLListResponseHandler for both casts
         * to succeed.
         */
        public static void list(
                String sessionId,
                String accessToken,
                final AsyncHttpResponseHandler responseHandler) {

            apiService.favoriteChannelList(sessionId, accessToken).enqueue(new retrofit2.Callback<FavoriteList>() {
                @Override
                public void onResponse(Call<FavoriteList> call,
                                       retrofit2.Response<FavoriteList> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            String rawMessage;
                            try {
                                rawMessage = response.errorBody().string();
                            } catch (IOException ioe) {
                                rawMessage = response.message();
                            }
                            ((XMLListResponseHandler) responseHandler).onSuccessWithError(rawMessage);
                        } else if (response.body() != null) {
                            ((XMLListResponseHandler) responseHandler).onSuccessWithData(response.body().getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<FavoriteList> call,
                                      Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }
    }

    /**
     * Reminder create, delete and list. Each method casts the handler to a different subtype.
     */
    public static class Reminder {

        private static final String baseUrl = "/reminder";
        /**
         * Reminder type names, exposed as constants for callers.
         */
        public static final String EPG_REMINDER_TYPE = "epg_reminder";
        public static final String NPVR_REMINDER_TYPE = "npvr_reminder";
        public static final String RPVR_REMINDER_TYPE = "rpvr_reminder";

        /**
         * Public lookup over reminderResources. Like the other groups, it ignores case, takes the
         * first match, and returns an empty string when nothing matches.
         */
        public static String urlForServiceAction(String action) {
            for (resource r: IdentifyResponse.modules.reminderResources.resources) {
                if (r.resourceName.equalsIgnoreCase(action)) {
                    return r.resourceValue;
                }
            }

            return "";
        }

        /**
         * XML body for a reminder. id is optional and is omitted when null, while programe_id and
         * channel_id are required.
         */
        @Root
        public static class Request {

            @Element(name = "id", required = false)
            private Long reminderId;

            @Element(name = "programe_id")
            private Long programmeId;

            @Element(name = "channel_id")
            private Long channelId;

            public Request(Long reminderId, Long programmeId, Long channelId) {
                this.reminderId = reminderId;
                this.programmeId = programmeId;
                this.channelId = channelId;
            }
        }

        /**
         * Creates a reminder for a programme on a channel. The handler must be a
         * CreateActionResponseHandler. An error body goes to onSuccessWithError as text, a parsed
         * ReminderList goes to onSuccessWithData, and transport failures go to onFailure. Every
         * path ignores a null handler.
         */
        public static void create(
                String sessionId,
                String accessToken,
                long programmeId,
                long channelId,
                final AsyncHttpResponseHandler responseHandler) {

            // A null id leaves the optional id element out of the body.
            Request request = new Request(null, programmeId, channelId);
            apiService.reminderCreate(sessionId, accessToken, request).enqueue(new retrofit2.Callback<ReminderList>() {
                @Override
                public void onResponse(Call<ReminderList> call,
                                       retrofit2.Response<ReminderList> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            String rawMessage;
                            try {
                                rawMessage = response.errorBody().string();
                            } catch (IOException ioe) {
                                rawMessage = response.message();
                            }

                            ((CreateActionResponseHandler)responseHandler).onSuccessWithError(rawMessage);
                        }
                        else if (response.body() != null) {
                            ((CreateActionResponseHandler)responseHandler).onSuccessWithData(response.body().getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReminderList> call,
                                      Throwable t) {
                    if (responseHandler != null) {
                        ((CreateActionResponseHandler)responseHandler).onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Deletes by id, passed as its own argument to reminderDelete. The handler must be an
         * XMLResponseHandler. Unlike create, its error callback also receives the HTTP status
         * code, for example 404 or 500.
         */
        public static void delete(
                long reminderId,
                String sessionId,
                String accessToken,
                final AsyncHttpResponseHandler responseHandler) {

            Request request = new Request(reminderId, null, null);

            apiService.reminderDelete(sessionId, accessToken, reminderId).enqueue(new retrofit2.Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call,
                                       retrofit2.Response<MessageResponse> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            String rawMessage;
                            try {
                                rawMessage = response.errorBody().string();
                            } catch (IOException ioe) {
                                rawMessage = response.message();
                            }
                            ((XMLResponseHandler)responseHandler).onSuccessWithError(rawMessage, response.code());
                        }
                        else if (response.body() != null) {
                            ((XMLResponseHandler)responseHandler).onSuccessWithData(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<MessageResponse> call,
                                      Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Lists reminders for one channel. Error body text goes to onSuccessWithError, and parsed
         * data goes to onSuccessWithData on an XMLListResponseHandler.
         */
        public static void list(
                long channelId,
                String sessionId,
                String accessToken,
                final AsyncHttpResponseHandler responseHandler) {

            apiService.reminderList(sessionId, accessToken, channelId).enqueue(new retrofit2.Callback<ReminderList>() {
                @Override
                public void onResponse(Call<ReminderList> call,
                                       retrofit2.Response<ReminderList> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            String rawMessage;
                            try {
                                rawMessage = response.errorBody().string();
                            } catch (IOException ioe) {
                                rawMessage = response.message();
                            }
                            ((XMLListResponseHandler)responseHandler).onSuccessWithError(rawMessage);
                        }
                        else if (response.body() != null) {
                            ((XMLListResponseHandler)responseHandler).onSuccessWithData(response.body().getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReminderList> call,
                                      Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }
    }

    /**
     * Login, logout, profile and profile-update calls.
     */
    public static class User {

        private static final String baseUrl = "/user";

        private static String urlForAction(String action) {
            return baseUrl + "/" + action;
        }

        /**
         * Returns an empty string while IdentifyResponse.modules is not set. Once modules is set,
         * userResources must be non-null as well.
         */
        private static String urlForServiceAction(String action) {
            if (IdentifyResponse.modules != null) {
                for (resource r: IdentifyResponse.modules.userResources.resources) {
                    if (r.resourceName.equalsIgnoreCase(action)) {
                        return r.resourceValue;
                    }
                }
            }

            return "";
        }

        /**
         * Returns an APIRequest for /user/<name>.
         */
        public static APIRequest action(String name) {
            return APIRequest.forAction(User.class, name, urlForAction(name));
        }

        /**
         * Sends the username and password with the global AppData.sessionId and hands the raw
         * Retrofit response to callback. login wraps this call with handler routing.
         */
        public static void loginWithRetrofit(
                String username, String password, final retrofit2.Callback<LoginResponse> callback) {
            LoginRequest request = new LoginRequest();
            request.setUsername(username);
            request.setPassword(password);

            apiService.userLogin(AppData.sessionId, request).enqueue(callback);
        }

        /**
         * Routes the login result. An error body is parsed as XML, and its message and status go
         * to onSuccessWithError. If reading the body throws, the HTTP reason phrase and code are
         * used instead. A parsed body goes to onSuccessWithData, and transport failures go to
         * onFailure. Each path skips a null handler.
         */
        public static void login(
                String sessionId,
                String username,
                String password,
                final XMLResponseHandler<LoginResponse> responseHandler) {

            loginWithRetrofit(username, password, new retrofit2.Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call,
                                       retrofit2.Response<LoginResponse> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            try {
                                // The text EMPTY is used as the URL when the call or its request
                                // is null.
                                String apiFailedURL = call != null && call.request() != null ? call.request().url().toString() : "EMPTY";
                                ErrorResponse errRsp = deserializeErrorFromXmlResponse(response.errorBody().string(), apiFailedURL);
                                responseHandler.onSuccessWithError(errRsp.getMessage(),
                                        errRsp.getStatus());
                            } catch (Exception e) {
                                responseHandler.onSuccessWithError(
                                        response.message(),
                                        response.code()
                                );
                            }
                        }
                        else if (response.body() != null) {
                            responseHandler.onSuccessWithData(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call,
                                      Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Follows the same routing as login, using a LoginRequest that holds only the token set
         * through setFacebookToken and the session from AppData. The handler is cast to
         * XMLResponseHandler, so callers must pass that subtype.
         */
        public static void facebookLogin(
                String sessionId,
                String facebookToken,
                final AsyncHttpResponseHandler responseHandler) {

            LoginRequest request = new LoginRequest();
            request.setFacebookToken(facebookToken);

            apiService.userLogin(AppData.sessionId, request).enqueue(new retrofit2.Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call,
                                       retrofit2.Response<LoginResponse> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            try {
                                String apiFailedURL = call != null && call.request() != null ? call.request().url().toString() : "EMPTY";
                                ErrorResponse errRsp = deserializeErrorFromXmlResponse(response.errorBody().string(), apiFailedURL);
                                ((XMLResponseHandler)responseHandler).onSuccessWithError(errRsp.getMessage(),
                                        errRsp.getStatus());
                            } catch (Exception e) {
                                ((XMLResponseHandler)responseHandler).onSuccessWithError(
                                        response.message(),
                                        response.code()
                                );
                            }
                        }
                        else if (response.body() != null) {
                            ((XMLResponseHandler<LoginResponse>)responseHandler).onSuccessWithData(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call,
                                      Throwable t) {
                    ((XMLResponseHandler)responseHandler).onFailure(t, "Facebook login failed.");
                }
            });
        }

        /**
         * Follows the same flow as facebookLogin, with the token placed into the request through
         * setJwtToken.
         */
        public static void JWTLogin(
                String sessionId,
                String JWTToken,
                final AsyncHttpResponseHandler responseHandler) {

            LoginRequest request = new LoginRequest();
            request.setJwtToken(JWTToken);

            apiService.userLogin(AppData.sessionId, request).enqueue(new retrofit2.Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call,
                                       retrofit2.Response<LoginResponse> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            try {
                                String apiFailedURL = call != null && call.request() != null ? call.request().url().toString() : "EMPTY";
                                ErrorResponse errRsp = deserializeErrorFromXmlResponse(response.errorBody().string(), apiFailedURL);
                                ((XMLResponseHandler)responseHandler).onSuccessWithError(errRsp.getMessage(),
                                        errRsp.getStatus());
                            } catch (Exception e) {
                                ((XMLResponseHandler)responseHandler).onSuccessWithError(
                                        response.message(),
                                        response.code()
                                );
                            }
                        }
                        else if (response.body() != null) {
                            ((XMLResponseHandler<LoginResponse>)responseHandler).onSuccessWithData(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call,
                                      Throwable t) {
                    ((XMLResponseHandler)responseHandler).onFailure(t, "Facebook login failed.");
                }
            });
        }

        /**
         * Falls back to AppData.sessionId when the argument is null or empty. If both are null or
         * empty, it returns without sending a request or calling the handler.
         */
        public static void logout(
                String sessionId,
                final AsyncHttpResponseHandler responseHandler) {

            if (sessionId == null || sessionId.isEmpty()) {
                if (AppData.sessionId == null || AppData.sessionId.isEmpty()) {
                    return;
                }

                sessionId = AppData.sessionId;
            }

            apiService.userLogout(sessionId).enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call,
                                       retrofit2.Response<BaseResponse> response) {
                    // Only status 200 clears the stored remember_me flag and marks the local
                    // database dirty. Other codes, including other 2xx codes, leave both values
                    // unchanged.
                    if (response != null && response.code() == 200) {
                        App.getStorage().storeBoolean("remember_me", false);
                        App.getStorage().storeBoolean("db-dirty", true);
                    }
                    // The handler is called only when a body was parsed, with the status and the
                    // body's toString(). A response with no parsed body calls no handler method.
                    if (responseHandler != null && response.body() != null) {
                        responseHandler.onSuccess(response.code(), response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call,
                                      Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Returns silently when the handler, session or token is null. Empty strings fall back to
         * the AppData values, and the method returns silently when those are empty too. For
         * example, an empty sessionId with AppData.sessionId set to abc sends abc.
         */
        public static void profile(
                String sessionId,
                String accessToken,
                final XMLResponseHandler responseHandler) {

            if (responseHandler == null || sessionId == null || accessToken == null) {
                return;
            }
            else if (sessionId.isEmpty()) {
                if (AppData.sessionId == null || AppData.sessionId.isEmpty()) {
                    return;
                }

                sessionId = AppData.sessionId;
            }

            if (accessToken.isEmpty()) {
                if (AppData.accessToken == null || AppData.accessToken.isEmpty()) {
                    return;
                }

                accessToken = AppData.accessToken;
            }

            apiService.userProfile(sessionId, accessToken).enqueue(new retrofit2.Callback<ProfileResponse>() {
                @Override
                public void onResponse(Call<ProfileResponse> call,
                                       retrofit2.Response<ProfileResponse> response) {
                    // The error body is checked first. Its text, or the reason phrase if reading
                    // fails, goes to onSuccessWithError together with the HTTP code.
                    if (response.errorBody() != null) {
                        String rawMessage;
                        try {
                            rawMessage = response.errorBody().string();
                        } catch (IOException ioe) {
                            rawMessage = response.message();
                        }
                        responseHandler.onSuccessWithError(rawMessage, response.code());
                    }
                    else if (response.body() != null) {
                        responseHandler.onSuccessWithData(response.body());
                    }
                }

                @Override
                public void onFailure(Call<ProfileResponse> call,
                                      Throwable t) {
                    responseHandler.onFailure(t, t.getMessage());
                }
            });
        }

        /**
         * Updates profile settings for one flavour and routes the outcome three ways. A parsed
         * body sends its message to onSuccess. An error body is parsed as XML and its message is
         * sent to onFailure, or the reason phrase is sent if reading throws. A response with
         * neither body sends the localized error title to onSuccess.
         */
        public static void update(
                String sessionId,
                String accessToken,
                long flavourID,
                boolean epgReminder,
                boolean npvrReminder,
                boolean catchupServiceActive,
                final AsyncHttpResponseHandler responseHandler) {

            // The request takes (use3G, usePushes, fullscreen): callers pass mobile data and push in
            // the first two, and the picture format is the one stored from the profile.
            UserUpdateRequest request = new UserUpdateRequest(epgReminder, npvrReminder, App.getStorage().readBoolean("forceFullscreen", false));

            apiService.userUpdate(sessionId, accessToken, flavourID, request).enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<co.quarevio.hometv.rest.xml.BaseResponse> call,
                                       retrofit2.Response<co.quarevio.hometv.rest.xml.BaseResponse> response) {
                    Logger.e(TAG, "onResponse user update call: " + response.body());
                    if (responseHandler != null) {
                        if (response.body() != null) {
                            responseHandler.onSuccess(response.body().message);
                        } else if (response.errorBody() != null) {
                            try {
                                // The text EMPTY is used as the URL when the call or its request
                                // is null.
                                String apiFailedURL = call != null && call.request() != null ? call.request().url().toString() : "EMPTY";
                                ErrorResponse errRsp = deserializeErrorFromXmlResponse(response.errorBody().string(), apiFailedURL);
                                responseHandler.onFailure(new Throwable(errRsp.getMessage()), errRsp.getMessage());
                            } catch (Exception e) {
                                responseHandler.onFailure(e, response.message());
                            }
                        } else {
                            responseHandler.onSuccess(L10N.getTarget("messages/lbl_popup_error_title", "Greška"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call,
                                      Throwable t) {
                    Logger.e(TAG, "onFailure user update call: ", t);
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Sends a UserUpdateRequest that carries only the bitrate. Only a parsed body reaches the
         * handler, with its message, so error responses produce no callback.
         */
        public static void updateBitrate (
                String sessionId,
                String accessToken,
                long flavourID,
                int bitrate,
                final AsyncHttpResponseHandler responseHandler) {

            UserUpdateRequest request = new UserUpdateRequest();
            request.setBitrate(bitrate);

            apiService.userUpdate(sessionId, accessToken, flavourID, request).enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<co.quarevio.hometv.rest.xml.BaseResponse> call,
                                       retrofit2.Response<co.quarevio.hometv.rest.xml.BaseResponse> response) {
                    if (responseHandler != null) {
                        if (response.body() != null) {
                            responseHandler.onSuccess(response.body().message);
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call,
                                      Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Sends the active EPG filters taken from FiltersHelper. On success the handler gets the
         * body's toString().
         */
        public static void updateFilters(
                String sessionId,
                String accessToken,
                long flavourID,
                final AsyncHttpResponseHandler responseHandler) {

            UserUpdateRequest request = new UserUpdateRequest(FiltersHelper.getActiveFilters());

            apiService.userUpdate(sessionId, accessToken, flavourID, request).enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<co.quarevio.hometv.rest.xml.BaseResponse> call,
                                       retrofit2.Response<co.quarevio.hometv.rest.xml.BaseResponse> response) {
                    if (responseHandler != null && response.body() != null) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call,
                                      Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }

        /**
         * Maps an age to a rating label. An age of -1 gives 0, and 0, 12, 16 and 18 give 0+, 12+,
         * 16+ and 18+. Any other age keeps the default 0, so 7 gives 0 and 12 gives 12+. The label
         * is sent together with applicationCode in one update.
         */
        public static void updateParentalRating(
                int age,
                String applicationCode,
                String sessionId,
                String accessToken,
                long flavourID,
                final AsyncHttpResponseHandler responseHandler) {

            String parentalRating = "0";
            if (age != -1) {
                switch (age) {
                    case 0:
                        parentalRating = "0+";
                        break;
                    case 12:
                        parentalRating = "12+";
                        break;
                    case 16:
                        parentalRating = "16+";
                        break;
                    case 18:
                        parentalRating = "18+";
                        break;
                }
            }

            UserUpdateRequest request = new UserUpdateRequest(applicationCode, parentalRating);

            apiService.userUpdate(sessionId, accessToken, flavourID, request).enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<co.quarevio.hometv.rest.xml.BaseResponse> call,
                                       retrofit2.Response<co.quarevio.hometv.rest.xml.BaseResponse> response) {
                    // Only a parsed body reaches the handler, as its toString().
                    if (responseHandler != null && response.body() != null) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call,
                                      Throwable t) {
                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }
    }

    /**
     * VOD calls. Most of them take their URL from a Services resource, fill it through
     * AppData.parseUrl, add /format/json, and pass the JSON body to a JsonHttpResponseHandler as a
     * string. Each Retrofit onFailure in this group reports to Crashlytics with the failing URL
     * before it notifies the handler.
     */
    public static class VOD {
        /**
         * Returns with no callback when there is no transaction_log resource. Otherwise the URL
         * becomes parseUrl(X) followed by /format/json.
         */
        public static void getTransactions(final JsonHttpResponseHandler responseHandler) {
            String transactionLogUrl = Services.urlForServiceActionPurchase("transaction_log");
            if (transactionLogUrl.isEmpty()) {
                return;
            }

            transactionLogUrl = AppData.parseUrl(transactionLogUrl);

            transactionLogUrl += "/format/json";

            apiService.getVODTransactions(transactionLogUrl).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    if (responseHandler != null) {
                        JsonElement jsonElement = response.body();
                        if (jsonElement != null) {
                            responseHandler.onSuccess(jsonElement.toString());
                        } else {
                            // A null body, which includes any error status, reaches onFailure with
                            // a null Throwable, so the handler must accept null there.
                            responseHandler.onFailure(
                                    null,
                                    L10N.getTarget("messages/lbl_error", "Greška"));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    // The failing URL is read from the call's request and recorded before the
                    // handler hears about the failure.
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/getTransactions"),
                            t.getMessage(),
                            call.request().url().url().toString());

                    if (responseHandler != null) {
                        responseHandler.onFailure(
                                t,
                                L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                    }
                }
            });
        }

        /**
         * Loads VOD categories into VODData.categories. The string body is parsed to a JSONObject
         * and forwarded to the JSONObject overload, which deserializes its categories array with
         * Gson as a list of VODCategory. A missing object or array returns early and leaves the
         * previous categories in place.
         */
        public static void downloadCategories() {
            VOD.getCategories(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // The JSONObject overload returns early if this yields null.
                    JSONObject jobject = Utilities.getJsonObjectFromString(content);
                    onSuccess(jobject);
                }

                @Override
                public void onSuccess(JSONObject obj) {
                    if (obj == null) return;
                    JSONArray categories = obj.optJSONArray("categories");
                    if (categories == null) return;

                    // The whole static list is replaced in one assignment, so readers see either
                    // the old list or the new one.
                    VODData.categories = Services.getGson().fromJson(
                            categories.toString(),
                            new TypeToken<ArrayList<VODCategory>>(){}.getType());
                }

                // Failures are reported to Crashlytics with the VOD structure URL and shown as an
                // error dialog on the current activity, if there is one.
                @Override
                public void onFailure(Throwable exception, String content) {
                    Logger.e(TAG, "Error on download VoD categories! Message: " + content);
                    String message = "content: " + content;
                    if (exception != null) {
                        message += " + error message: " + exception.getMessage() + " + error: " + exception;
                    }

                    reportExceptionToCrashlytics(
                            new Exception("VOD/downloadCategories"),
                            message,
                            AppData.getVodStructureBaseUrl());

                    BaseActivity activity = App.getCurrentActivity();
                    if (activity != null) {
                        activity.showError(
                                L10N.getTarget("messages/lbl_error", "Error"),
                                L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                    }
                }
            });
        }

        /**
         * A null structure URL fails at once through onFailure, without a request. A parsed body
         * goes to onSuccess as its JSON text, while a null body, such as an error status, calls no
         * handler method. The handler must be non-null.
         */
        public static void getCategories(JsonHttpResponseHandler responseHandler) {
            Logger.d(TAG, "VOD CATEGORIES: " + AppData.getVodStructureBaseUrl());
            if (AppData.getVodStructureBaseUrl() == null) {
                responseHandler.onFailure(new Throwable("VoD categories url is null."), "Error loading data.");
                return;
            }
            apiService.getVODCategories(AppData.getVodStructureBaseUrl()).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    JsonElement jsonElement = response.body();
                    if (jsonElement != null) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    Logger.e(TAG, "Error on get VoD categories! Message: " + t.getMessage());
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/getCategories"),
                            t.getMessage(),
                            call.request().url().url().toString());
                    responseHandler.onFailure(t, L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                }
            });
        }

        /**
         * Fetches a VOD document from the given URL. An error body is parsed as an XML error even
         * though this call expects JSON. deserializeErrorFromXmlResponse handles parse failures
         * itself, so the IOException catch covers only reading the body, and the reason phrase is
         * used in that case.
         */
        public static void getVODbyUrl(String url, final JsonHttpResponseHandler responseHandler) {
            apiService.getVODbyUrl(url).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    if (responseHandler != null) {
                        if (response.errorBody() != null) {
                            String rawMessage;
                            try {
                                String apiFailedURL = call != null && call.request() != null ? call.request().url().toString() : "EMPTY";
                                ErrorResponse errRsp = deserializeErrorFromXmlResponse(response.errorBody().string(), apiFailedURL);
                                // errRsp is tested for null before use. A null result yields a
                                // generic Throwable and a null message.
                                Throwable t = errRsp != null ? new Throwable(errRsp.getMessage()) : new Throwable("Error deserialization failed");
                                String msg = errRsp != null ? errRsp.getMessage() : null;
                                responseHandler.onFailure(t, msg);
                            } catch (IOException e) {
                                rawMessage = response.message();
                                responseHandler.onFailure(new Throwable(rawMessage), rawMessage);
                            }
                        } else {
                            if (response.body() != null) {
                                responseHandler.onSuccess(response.body().toString());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    Logger.e(TAG, "Error on get VoD by url! Message: " + t.getMessage());
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/getVODbyUrl"),
                            t.getMessage(),
                            call.request().url().url().toString());

                    if (responseHandler != null) {
                        responseHandler.onFailure(t, L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                    }
                }
            });
        }

        /**
         * Works like getTransactions with the purchase list resource, and returns with no callback
         * when that resource is missing.
         */
        public static void getPurchasedList(final JsonHttpResponseHandler responseHandler) {
            String purchasedListUrl = Services.urlForServiceActionPurchase("list");
            if (purchasedListUrl.isEmpty()) { return; }

            purchasedListUrl = AppData.parseUrl(purchasedListUrl);

            purchasedListUrl += "/format/json";

            // Skip the call while the url still contains unresolved placeholders
            if (!purchasedListUrl.contains("{") && !purchasedListUrl.contains("}")) {
                // For example, if parseUrl leaves a path such as /user/{id}/list, the call is
                // skipped and the handler is not called.
                apiService.getPurchasedVODList(purchasedListUrl).enqueue(new retrofit2.Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call,
                                           retrofit2.Response<JsonElement> response) {
                        if (responseHandler != null) {
                            JsonElement jsonElement = response.body();
                            if (jsonElement != null) {
                                responseHandler.onSuccess(response.body().toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call,
                                          Throwable t) {
                        Logger.e(TAG, "Error on get purchased list! Message: " + t.getMessage());
                        SpectarRestClient.reportExceptionToCrashlytics(
                                new Exception("VOD/getPurchasedList"),
                                t.getMessage(),
                                call.request().url().url().toString());

                        if (responseHandler != null) {
                            responseHandler.onFailure(
                                    t,
                                    L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                        }
                    }
                });
            }
        }

        /**
         * Uses the rating list resource. A body goes to onSuccess, and an error body's text also
         * goes to onSuccess, or the localized error text if reading fails. The handler must
         * therefore tell data from error by content, and it must be non-null.
         */
        public static void getRatedList(final JsonHttpResponseHandler responseHandler) {
            String ratedListUrl = Services.urlForServiceActionRating("list");
            if (ratedListUrl.isEmpty()) {
                return;
            }

            ratedListUrl = AppData.parseUrl(ratedListUrl);

            ratedListUrl += "/format/json";

            apiService.getRatedVODList(ratedListUrl).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    JsonElement jsonElement = response.body();
                    if (jsonElement != null) {
                        responseHandler.onSuccess(response.body().toString());
                    } else if (response.errorBody() != null) {
                        String rawMessage;
                        try {
                            rawMessage = response.errorBody().string(); // reads entire jSON body
                        } catch (IOException ioe) {
                            rawMessage = L10N.getTarget("messages/lbl_error", "Greška");
                        }
                        responseHandler.onSuccess(rawMessage);
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    Logger.e(TAG, "Error on get rated list! Message: " + t.getMessage());
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/getRatedList"),
                            t.getMessage(),
                            call.request().url().url().toString());

                    responseHandler.onFailure(t, L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                }
            });
            // Runs right after enqueue and before any response arrives, so each call records a
            // non-fatal report. The report carries the rated-list URL and whether UserDataUpdater
            // has already collected VOD data.
            reportExceptionToCrashlytics(
                    new Exception("VoD rating list API call"),
                    "VoD rating list API call already collected: " + UserDataUpdater.isVodCollected(),
                    ratedListUrl);
        }

        /**
         * A null search base URL fails at once with a null Throwable. Otherwise the id is appended
         * as a path segment, so id 42 gives base/video_id/42. A parsed body goes to onSuccess, and
         * a null body calls nothing.
         */
        public static void getVideoByID(int id, final JsonHttpResponseHandler responseHandler) {
            Logger.e(TAG, "getVideoByID id:" + id + " VOD search base URL: " + AppData.getVodSearchBaseUrl());
            if (AppData.getVodSearchBaseUrl() == null) {
                responseHandler.onFailure(null, "Error loading data.");
                return;
            }
            String vodSearchUrl = AppData.getVodSearchBaseUrl();
            vodSearchUrl += "/video_id/" + id;
            apiService.getVODbyVideoId(vodSearchUrl).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    JsonElement jsonElement = response.body();
                    if (responseHandler != null && jsonElement != null) {
                        Logger.e(TAG, "Get Vod by Id calling callback onSucces " + responseHandler);
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    Logger.e(TAG, "Error on get VoD by id! Message: " + t.getMessage());
                    Logger.e(TAG, "Get Vod by Id calling callback onFailure " + responseHandler);
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/getVideoByID"),
                            t.getMessage(),
                            call.request().url().url().toString());

                    if (responseHandler != null) {
                        responseHandler.onFailure(t, L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                    }
                }
            });
        }

        /**
         * Builds the JSON body as text, with the offer code escaped by JSONObject.quote, so abc
         * gives {"request":{"offer_code":"abc"}}. The text is then parsed into a JSONObject for
         * the call. Here the /format/json suffix is added before parseUrl runs.
         */
        public static void purchaseContent(
                String contentOfferCode,
                final JsonHttpResponseHandler responseHandler) {
            String purchaseContentUrl = Services.urlForServiceActionPurchase("create");
            if (purchaseContentUrl.isEmpty()) { return; }

            purchaseContentUrl += "/format/json";

            String rawJsonBody = "{\"request\":{\"offer_code\":" + JSONObject.quote(contentOfferCode) + "}}";

            purchaseContentUrl = AppData.parseUrl(purchaseContentUrl);
            // The text above must be valid JSON, because it passes through
            // Utilities.getJsonObjectFromString.
            JSONObject jsonObject = Utilities.getJsonObjectFromString(rawJsonBody);
            apiService.purchaseVODContent(
                    purchaseContentUrl,
                    "application/json;UTF-8",
                    jsonObject
            ).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    JsonElement jsonElement = response.body();
                    if (responseHandler != null && jsonElement != null) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    Logger.e(TAG, "Error on purchasing content! Message: " + t.getMessage());
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/purchaseContent"),
                            t.getMessage(),
                            call.request().url().url().toString());

                    if (responseHandler != null) {
                        responseHandler.onFailure(t, L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                    }
                }
            });
        }

        /**
         * The video id and /format/json are appended before parseUrl, so X with id 42 becomes
         * parseUrl of X/video_id/42/format/json. Only a parsed body reaches onSuccess.
         */
        public static void getPurchaseOptionsByVideoID(int id, final JsonHttpResponseHandler responseHandler) {
            String purchaseOptionsUrl = Services.urlForServiceActionPurchase("content_buy_options");
            if (purchaseOptionsUrl.isEmpty()) { return; }

            purchaseOptionsUrl += "/video_id/" + id + "/format/json";

            purchaseOptionsUrl = AppData.parseUrl(purchaseOptionsUrl);

            apiService.getVODPurchaseOptionsByVideoId(purchaseOptionsUrl).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    JsonElement jsonElement = response.body();
                    if (responseHandler != null && jsonElement != null) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    Logger.e(TAG, "Error on get purchase option by video id! Message: " + t.getMessage());
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/getPurchaseOptionsByVideoID"),
                            t.getMessage(),
                            call.request().url().url().toString());

                    if (responseHandler != null) {
                        responseHandler.onFailure(t, L10N.getTarget("messages/lbl_popup_error_content", "Error"));
                    }
                }
            });
        }

        /**
         * Sends {"request":{"video_id":42,"grade":5}} for video 42 and grade 5, built with Gson so
         * both values stay numeric. Only a parsed body reaches onSuccess. Transport failures pass
         * the raw Throwable message, not the localized text that the other VOD calls use.
         */
        public static void rateVideo(int videoGrade, int videoId, final JsonHttpResponseHandler responseHandler) {
            String videoRateUrl = Services.urlForServiceActionRating("create");
            if (videoRateUrl.isEmpty()) { return; }

            videoRateUrl += "/format/json";

            videoRateUrl = AppData.parseUrl(videoRateUrl);

            JsonObject jsonObject = new JsonObject();
            JsonObject requestJsonObj = new JsonObject();
            requestJsonObj.addProperty("video_id", videoId);
            requestJsonObj.addProperty("grade", videoGrade);
            jsonObject.add("request", requestJsonObj);

            apiService.rateVODVideoById(videoRateUrl, "application/json", jsonObject).enqueue(new retrofit2.Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call,
                                       retrofit2.Response<JsonElement> response) {
                    JsonElement jsonElement = response.body();
                    if (responseHandler != null && jsonElement != null) {
                        responseHandler.onSuccess(response.body().toString());
                    }
                }

                @Override
                public void onFailure(Call<JsonElement> call,
                                      Throwable t) {
                    Logger.e(TAG, "Error on rating video! Message: " + t.getMessage());
                    SpectarRestClient.reportExceptionToCrashlytics(
                            new Exception("VOD/rateVideo"),
                            t.getMessage(),
                            call.request().url().url().toString());

                    if (responseHandler != null) {
                        responseHandler.onFailure(t, t.getMessage());
                    }
                }
            });
        }
    }

}
