/*
 * Runs the identify handshake that opens a client session, then routes to the login screen.
 * identifyClientWithRetrofit collects device, screen and memory facts into the request, and its
 * callback moves onto the main thread before calling identified on a 200 with a body, or
 * notIdentified otherwise. identified copies the answer into the static AppData, storage, Data,
 * L10N and LoginActivity fields, then calls startLoginActivity and wakes LoginActivity.loginSync.
 * notIdentified shows an error on a visible login screen, and closing that error retries identify.
 * startLoginActivity clears createLoginActivity when it runs, so each launcher request opens the
 * login screen at most once.
 */
package co.quarevio.hometv.application;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.client.Memory;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.Services;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.widget.Data;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.LinkedHashMap;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts the client: identifies the device to the server (identify), fills AppData from the
 * answer and opens or drives the login screen.
 */
public class Starter {

    private static final String TAG = "Starter";

    /** Set by the launcher: the login screen is opened once identify has answered. */
    public static boolean createLoginActivity = false;

    /**
     * Writes under the storage key "uuid", the same key readUUID reads, so the UUID survives
     * restarts.
     */
    public static void storeUUID(String uuid) {
        App.getStorage().storeString("uuid", uuid);
    }

    /**
     * The stored UUID, or App.getDeviceId_2() when the stored value is null or empty.
     */
    private static String readUUID() {
        String uuid = App.getStorage().readString("uuid", "");
        return uuid == null || uuid.isEmpty() ? App.getDeviceId_2() : uuid;
    }

    public static void identifyClientWithRetrofit() {
        // Called on every identify, including each retry started from the error popup.
        SpectarRestClient.init();

        String appPubId = App.getFlavorSetting("application_publication_id");
        // A flavour setting overrides the package name as the publication id; either way it is in
        // AppData before the request is built.
        AppData.appPubId = appPubId != null ? appPubId : App.getContext().getPackageName();

        DisplayMetrics dm = App.getContext().getResources().getDisplayMetrics();
        // LinkedHashMap keeps the fields in the order they are put here, as the log line below
        // shows them.
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("appPubId", AppData.appPubId);
        values.put("timezone", TimeZone.getDefault().getID());
        values.put("deviceModel", Build.MODEL);
        values.put("os", "android");
        values.put("osVer", Build.VERSION.RELEASE);
        values.put("apiVer", String.valueOf(Build.VERSION.SDK_INT));
        values.put("appVer", App.getVersion());
        // An AppData.UUID that is already known wins; otherwise the stored UUID or the device id
        // from readUUID is sent.
        values.put("UUID", AppData.UUID != null ? AppData.UUID : readUUID());
        values.put("screenWidth", String.valueOf(dm.widthPixels));
        values.put("screenHeight", String.valueOf(dm.heightPixels));
        // The DPI is truncated, not rounded: 320.9 is sent as 320.
        values.put("screenDpiX", String.valueOf((int) dm.xdpi));
        values.put("screenDpiY", String.valueOf((int) dm.ydpi));
        values.put("HWDecoding", "1");
        values.put("deviceMemoryCapacity", String.valueOf(Memory.getTotalSize()));
        values.put("deviceMemoryFree", String.valueOf(Memory.getFreeSize()));

        // The launcher identifies again when the application is already running (app_restart).
        final boolean restart = App.getPreviousActivity() != null;
        Logger.d(TAG, "identify " + values);
        // The answer is handled on the main thread, after the launcher has been created.
        final Handler main = new Handler(Looper.getMainLooper());
        SpectarRestClient.Config.identify(0, values, new Callback<IdentifyResponse>() {
            @Override
            public void onResponse(Call<IdentifyResponse> call, final Response<IdentifyResponse> response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any status other than 200, or a missing body, counts as a communication
                        // error, not a lost connection, so noConnection is false.
                        if (response.code() == 200 && response.body() != null) {
                            identified(response.body(), restart);
                        } else {
                            Logger.e(TAG, "identify answered " + response.code());
                            notIdentified(false, restart);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<IdentifyResponse> call, Throwable t) {
                Logger.e(TAG, "identify failed", t);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure with no answer counts as no connection, which also
                        // keeps the login screen from waiting for an auto-login.
                        notIdentified(true, restart);
                    }
                });
            }
        });
    }

    /**
     * The UUID is taken from the answer, else kept from AppData, else read back, and in each case
     * stored again. dbUrl is the template with every {language} replaced by the stored app-lang,
     * or by the default language when none is stored; with app-lang "de", each {language} becomes
     * de. Without a template, dbUrl is null.
     */
    private static void identified(IdentifyResponse r, boolean restart) {
        KeyValueStorage storage = App.getStorage();

        if (restart) {
            ServiceManager.stopAllServices(); // they belong to the ended session; the new login starts them again
        }
        AppData.sessionId = r.sessionId;
        if (r.UUID != null && !r.UUID.isEmpty()) {
            AppData.UUID = r.UUID;
        } else if (AppData.UUID == null) {
            AppData.UUID = readUUID();
        }
        storeUUID(AppData.UUID);
        storage.storeString("application_id", r.applicationID);

        AppData.subscriberID = r.subscriberID;
        // The dbUrl field wins over dbUrlOldFormat when both are present.
        AppData.dbTemplateUrl = r.dbUrl != null ? r.dbUrl : r.dbUrlOldFormat;
        AppData.defaultLanguage = r.defaultLanguage != null ? r.defaultLanguage : App.getFlavorSetting("default_language");
        String language = storage.readString("app-lang", null);
        if (language == null) language = AppData.defaultLanguage;
        AppData.dbUrl = AppData.dbTemplateUrl != null ? AppData.dbTemplateUrl.replace("{language}", language) : null;
        AppData.epgMiniDbUrl = r.epgMiniSqliteUrl;
        AppData.epgImagesBaseUrl = r.epgImgBaseUrl;
        AppData.deliveryMethod = r.deliveryMethod;
        AppData.allowAnySubscriberLogin = r.allowAnySubscriberLogin;
        // Device activation is shown only when the answer's value is exactly 1.
        AppData.showActivateDeviceBtn = r.appsHaveDeviceActivation == 1;
        if (r.appBranding != null) {
            AppData.appBranding = r.appBranding;
        }
        // The services are read from a static field on IdentifyResponse, not from the instance r.
        setServices(IdentifyResponse.services);
        AppData.setVariables(r.variables);
        AppData.setModules();
        AppData.store();

        Data.languages = r.languages;
        Data.bitrates = r.bitrates;

        L10N.setSource(r.localizationUrl);
        L10N.selectLanguage(language);

        if (App.isActiveFlavorSetting("enable_weather_widget")) {
            WeatherData.load();
        }

        // The static flag covers a login screen created later; a live one is updated directly,
        // together with the subscriber id.
        LoginActivity.hideSubscriberId = r.hideSubscriberId();
        LoginActivity login = LoginActivity.getSelf();
        if (login != null) {
            login.hideSubscriberId(r.hideSubscriberId());
            login.setSubscriberID(r.subscriberID);
        }
        // Waiters on LoginActivity.loginSync are released only after the login screen has been
        // requested.
        startLoginActivity(false, restart);
        LoginActivity.loginSync.notifySync();
    }

    /** The login screen, when showing, tells what failed and tries again when closed. */
    private static void notIdentified(boolean noConnection, boolean restart) {
        LoginActivity login = LoginActivity.getSelf();
        // Only a login screen that is also the current activity gets the popup; one in the
        // background is left alone.
        if (login != null && App.getCurrentActivity() == login) {
            login.finishedStarter();
            login.showError(L10N.getTarget("messages/lbl_error", "Error"), noConnection
                            ? L10N.getTarget("messages/lbl_error_no_internet_connection", "No connection to the server.")
                            : L10N.getTarget("messages/lbl_error_communication", "Communication error"),
                    new BaseActivity.ErrorPopupCallback() {
                        @Override
                        public void onClose() {
                            // Each time the popup is dismissed a new identify starts, so failures
                            // repeat until one succeeds.
                            identifyClientWithRetrofit();
                        }
                    });
        }
        // Runs whether or not a popup was shown, so a pending launcher request still opens the
        // login screen, flagged no_connection after a transport failure.
        startLoginActivity(noConnection, restart);
    }

    /**
     * Opens the login screen once, when the launcher asked for it. An auto-login with remembered
     * credentials follows when there is a connection (wait_starter shows the logo meanwhile);
     * app_restart tells a re-launch of a running application.
     */
    private static void startLoginActivity(boolean noConnection, boolean restart) {
        // Nothing happens unless the launcher asked, or when the login screen is already current;
        // in that second case the flag stays set.
        if (!createLoginActivity || App.getCurrentActivity() instanceof LoginActivity) {
            return;
        }
        // Cleared before starting, so a later answer or a retry does not open a second login
        // screen.
        createLoginActivity = false;
        boolean rememberMe = App.getStorage().readBoolean("remember_me", false);
        Intent intent = new Intent(App.getContext(), LoginActivity.class);
        // The auto-login wait applies only when credentials are remembered and the server was
        // reached.
        intent.putExtra("wait_starter", rememberMe && !noConnection);
        intent.putExtra("no_connection", noConnection);
        if (restart) {
            intent.putExtra("app_restart", true);
            if (App.getCurrentActivity() != null) { // a link followed while the app runs, resolved after the login
                intent.setData(App.getCurrentActivity().getIntent().getData());
            }
        }
        if (MainActivity.shouldPlayCatchup) { // a push message's channel (ProxyActivity), played after login
            intent.putExtra("channelId", MainActivity.getChannelId());
            // Reset so that the channel is handed over only once.
            MainActivity.shouldPlayCatchup = false;
        }
        if (App.getCurrentActivity() != null) {
            App.getCurrentActivity().startActivity(intent);
        } else {
            // Starting an activity from the application context rather than from an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(intent);
        }
    }

    /**
     * Null, empty, "0" and "false" in any letter case read as off; anything else, for example "1",
     * "yes" or "2", reads as on.
     */
    private static boolean flag(String value) {
        return value != null && !value.isEmpty() && !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }

    /** identify's service flags; login's own flags replace them later. */
    private static void setServices(Services s) {
        // Without a services block, every AppData service flag keeps its earlier value.
        if (s == null) {
            return;
        }
        AppData._affiliates = flag(s.affiliates);
        AppData._advertisement = flag(s.advertisement);
        AppData._epg = flag(s.epg);
        AppData._payment = flag(s.payment);
        AppData._playlist = flag(s.playlist);
        AppData._secureStreaming = flag(s.secure_streaming);
        AppData._subscribers = flag(s.subscribers);
        AppData._statistics = flag(s.statistics);
        AppData._cms = flag(s.cms);
        AppData._watch_folder = flag(s.watch_folder);
        AppData._vod = flag(s.vod);
        AppData._webcast = flag(s.webcast);
        AppData._catchupTV = flag(s.catchup_tv);
        AppData._linearChannel = flag(s.linear_channel);
        AppData._notifications = flag(s.notifications);
        AppData._pushNotifications = flag(s.push_notifications);
        AppData._vod_catalog = flag(s.vod_catalog);
        AppData._geoLock = flag(s.geo_lock);
        AppData._selfCarePortal = flag(s.self_care_portal);
        AppData._clientApi = flag(s.client_api);
        AppData._parental_control = flag(s.parental_control);
        AppData._localization = flag(s.localization);
    }

    /** Starts loading the branding images the screens show first, so they come from the cache. */
    public static void setupWebImageHelper() {
        // Without branding there is nothing to preload.
        if (AppData.appBranding == null) {
            return;
        }
        // One week in milliseconds, 7 × 24 × 60 × 60 × 1000 = 604,800,000, passed to each
        // loadUrlDrawable call.
        long week = 7L * 24 * 60 * 60 * 1000;
        if (AppData.appBranding.brandingLogo != null) {
            UrlImageViewHelper.loadUrlDrawable(App.getContext(), AppData.appBranding.brandingLogo, week);
        }
        if (AppData.appBranding.noThumbnail != null) {
            UrlImageViewHelper.loadUrlDrawable(App.getContext(), AppData.appBranding.noThumbnail, week);
        }
    }
}
