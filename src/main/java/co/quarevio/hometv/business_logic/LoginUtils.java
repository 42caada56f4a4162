/*
 * Runs the login sequence. user_login picks credentials from its arguments or from stored values
 * and sends the login request. On HTTP 200 it passes the body to loginSuccess, which copies
 * service flags, tokens and user data into AppData, JustData and key-value storage, then always
 * requests the profile. The profile callback picks the UI language, shows the overlay, starts
 * services through proceed and stores the profile fields. Failures at either stage end in an error
 * popup, or in a fresh LoginActivity when no activity is current. setChannel and startChannel are
 * separate helpers that hand a channel to MainActivity.
 */
package co.quarevio.hometv.business_logic;

import android.content.Intent;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.DataLoginHelper;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.ErrorResponse;
import co.quarevio.hometv.rest.xml.LoginResponse;
import co.quarevio.hometv.rest.xml.ProfileResponse;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.SpectarData;

import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only static helpers and a log tag; all state they share lives in AppData, JustData, App
 * and the key-value storage.
 */
public class LoginUtils {

    private static final String TAG = "LoginUtils";

    /**
     * Each argument that is null or empty falls back to a stored value, so calling with three
     * nulls logs in again with saved credentials. The request is asynchronous, so this method
     * returns before any result arrives.
     */
    public static void user_login(String rememberUsername, String rememberPassword, String rememberSubscriber){
        String login_username;
        String login_password;
        String login_subscriberId;

        // For the username, the stored email is tried first, and the stored username is used only
        // when the email is also null or empty.
        if(rememberUsername == null || rememberUsername.isEmpty()){
            login_username = App.getEmailFromStorage();
            if(login_username == null || login_username.isEmpty())
                login_username = App.getUsernameFromStorage();
        }else
            login_username = rememberUsername;

        if(rememberPassword == null || rememberPassword.isEmpty())
            login_password =  App.getPasswordFromStorage();
        else
            login_password = rememberPassword;

        if(rememberSubscriber == null || rememberSubscriber.isEmpty())
            login_subscriberId = App.getSubscriberIdFromStorage();
        else
            login_subscriberId = rememberSubscriber;

        // In the first branch login_username may be assigned twice, so it is not effectively final
        // and the callback cannot capture it. This copy solves that; the password and subscriber
        // id are assigned once on each path and can be captured directly.
        final String finalUsername = login_username;

        SpectarRestClient.User.loginWithRetrofit(login_username, login_password, new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                Logger.e(TAG, "execute login with Retrofit onResponse:" +response);
                // Only 200 counts as success. A 406 carries an XML error body whose own message
                // and status are shown. Any other code shows the HTTP reason phrase with status
                // -1.
                if (response.code() == 200)
                {
                    loginSuccess(response.body(), finalUsername, login_password, login_subscriberId);
                } else if (response.code() == 406){
                    try {
                        // If reading the error body or parsing the XML throws, including when
                        // there is no error body, the catch falls back to the reason phrase, so
                        // the user still sees an error.
                        String err = response.errorBody().string();
                        ErrorResponse errorResponse = SpectarRestClient.deserializeErrorFromXmlResponse(err,
                                call.request().url().toString());
                        onSuccessWithError(errorResponse.getMessage(), errorResponse.getStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                        onSuccessWithError(response.message(), -1);
                    }
                }
                else {
                    onSuccessWithError(response.message(), -1);
                }
            }


            // Clears remember_me before reporting. With a current activity it shows a popup whose
            // close opens LoginActivity; otherwise it starts LoginActivity directly from the
            // application context.
            public void onSuccessWithError(String message, int status){
                Crashlytics.log("User login failed. Message: " + message + ", status: " + status + ", session id: " + AppData.sessionId);
                App.getStorage().storeBoolean("remember_me", false);
                if (App.getCurrentActivity() != null) {
                    App.getCurrentActivity().showError(
                            L10N.getTarget("messages/lbl_error"),
                            message,
                            new BaseActivity.ErrorPopupCallback() {
                                @Override
                                public void onClose() {
                                    App.getCurrentActivity().startActivity(new Intent(App.getCurrentActivity(), LoginActivity.class));
                                }
                            });
                } else {
                    Intent toLogin = new Intent(App.getContext(), LoginActivity.class);
                    // Starting an activity from a non-activity context needs
                    // FLAG_ACTIVITY_NEW_TASK. The message extra is added only when non-empty, so
                    // LoginActivity receives no extra when there is nothing to show.
                    toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (message != null && !message.isEmpty()) {
                        toLogin.putExtra("message", message);
                    }
                    App.getContext().startActivity(toLogin);
                }
            }
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Logger.e(TAG, "execute login with Retrofit onFailure:" +t);
                t.printStackTrace();
                BaseActivity current = App.getCurrentActivity();
                if (current != null) {
                    current.hideOverlay();
                    if (current instanceof LoginActivity) {
                        ((LoginActivity) current).hideInterFace(false);
                    }
                    current.showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection", "No connection to the server."));
                }
            }
        });
    }

    /**
     * Expects a non-null response from a successful login and always ends by calling
     * makeUserProfileCall, so the profile request follows every completed call.
     */
    public static void loginSuccess(LoginResponse response, String login_username, String login_password,String login_subscriberId){
        Logger.d("Testing login", "User successfully logged in...");

        if (response.appBranding != null) {
            Logger.e(TAG,"Login Application branding obtained");
            AppData.appBranding = response.appBranding;

            AppData.appBranding.checkResources();
        }
        //  save user data to storage
        KeyValueStorage storage = App.getStorage();

        if (response.services != null) {
            if (response.services.payment != null) {
                // Each service flag arrives as a numeric string: "0" gives false, while "1" or "2"
                // give true. A non-numeric value makes parseInt throw NumberFormatException out of
                // this method, which skips everything after it, including the profile call. An
                // absent flag keeps whatever value AppData already held.
                AppData._payment = Integer.parseInt(response.services.payment) != 0;
            }
            if (response.services.advertisement != null) {
                AppData._advertisement = Integer.parseInt(response.services.advertisement) != 0;
            }
            if (response.services.affiliates != null) {
                AppData._affiliates = Integer.parseInt(response.services.affiliates) != 0;
            }
            if (response.services.catchupTV != null) {
                AppData._catchupTV = Integer.parseInt(response.services.catchupTV) != 0;
            }
            if (response.services.clientApi != null) {
                AppData._clientApi = Integer.parseInt(response.services.clientApi) != 0;
            }
            if (response.services.cms != null) {
                AppData._cms = Integer.parseInt(response.services.cms) != 0;
            }
            if (response.services.epg != null) {
                AppData._epg = Integer.parseInt(response.services.epg) != 0;
            }
            if (response.services.geoLock != null) {
                AppData._geoLock = Integer.parseInt(response.services.geoLock) != 0;
            }
            if (response.services.linearChannel != null) {
                AppData._linearChannel = Integer.parseInt(response.services.linearChannel) != 0;
            }
            if (response.services.localization != null) {
                AppData._localization = Integer.parseInt(response.services.localization) != 0;
            }
            if (response.services.notifications != null) {
                AppData._notifications = Integer.parseInt(response.services.notifications) != 0;
            }
            if (response.services.parentalControll != null) {
                AppData._parental_control = Integer.parseInt(response.services.parentalControll) != 0;
            }
            if (response.services.playlist != null) {
                AppData._playlist = Integer.parseInt(response.services.playlist) != 0;
            }
            if (response.services.pushNotifications != null) {
                AppData._pushNotifications = Integer.parseInt(response.services.pushNotifications) != 0;
            }
            if (response.services.secureStreaming != null) {
                AppData._secureStreaming = Integer.parseInt(response.services.secureStreaming) != 0;
            }
            if (response.services.selfCarePortal != null) {
                AppData._selfCarePortal = Integer.parseInt(response.services.selfCarePortal) != 0;
            }
            if (response.services.statistics != null) {
                AppData._statistics = Integer.parseInt(response.services.statistics) != 0;
            }
            if (response.services.subscribers != null) {
                AppData._subscribers = Integer.parseInt(response.services.subscribers) != 0;
            }
            if (response.services.vod != null) {
                AppData._vod = Integer.parseInt(response.services.vod) != 0;
            }
            if (response.services.watchFolder != null) {
                AppData._watch_folder = Integer.parseInt(response.services.watchFolder) != 0;
            }
            if (response.services.webcast != null) {
                AppData._webcast = Integer.parseInt(response.services.webcast) != 0;
            }
            if (response.services.vodCatalog != null) {
                AppData._vod_catalog = Integer.parseInt(response.services.vodCatalog) != 0;
            }
            if (response.services.dailymotionSync != null) {
                AppData._dailymotion_sync = Integer.parseInt(response.services.dailymotionSync) != 0;
            }
            if (response.services.youtube_sync != null) {
                AppData._youtube_sync = Integer.parseInt(response.services.youtube_sync) != 0;
            }

            // Only these three flags are mirrored into App, and only when the services block is
            // present; without it the App values stay as they were.
            App.vodActive = AppData._vod;
            App.catchupActive = AppData._catchupTV;
            App.epgActive = AppData._epg;
        }
        AppData.sessionToken = response.sessionToken;
        AppData.streamingToken = response.streamingToken;
        if (response.drm != null) {
            AppData.widevineLicenceUrl = response.drm.widevine_la_url;
        }
        // The order matters here. sessionToken has to be assigned just above before it is hashed
        // with the UUID, and the resulting accessToken is sent by makeUserProfileCall, so it must
        // exist before that call.
        AppData.accessToken = Utilities.hashWith("SHA-1", AppData.UUID, AppData.sessionToken);
        if (DataLoginHelper.doesDataExist) {
            DataLoginHelper.saveData(AppData.accessToken);
        }
        AppData.profileId = String.valueOf(response.id);
        // Called after profileId is set, so the persisted AppData includes the new id along with
        // the tokens.
        AppData.store();

        // Tags later crash reports with the user's identity. subscriberID and sessionId are
        // whatever AppData already holds, because this method never sets them.
        Crashlytics.setString("UUID", AppData.UUID);
        Crashlytics.setString("ProfileID", AppData.profileId);
        Crashlytics.setString("SubscriberID", AppData.subscriberID);
        Crashlytics.setString("SessionID", AppData.sessionId);

        App.keepUserLoggedIn = true;

        // Sets the same remember_me flag that onSuccessWithError clears. Both username and
        // emailusername get the name that was actually used for the request.
        App.getStorage().storeBoolean("remember_me", true);
        App.getStorage().storeString("username", login_username);
        App.getStorage().storeString("password", login_password);
        App.getStorage().storeString("emailusername", login_username);

        // If the response has no use3g block, both use3g and its read-only flag are stored as
        // false.
        boolean use3g = (null != response.use3g) && response.use3g.value;
        boolean isReadOnly = (null != response.use3g) && response.use3g.isReadOnly;

        storage.storeBoolean("data3g", use3g);
        storage.storeBoolean("data3g_readonly", isReadOnly);

        storage.storeString("pin", response.pin);

        storage.storeString("name", response.firstName);
        storage.storeString("surname", response.lastName);
        storage.storeString("email", response.email);
        storage.storeString("userRating", response.rating);
        JustData.setRatingInt(response.rating);

        // pinEntered is reset to false, in both storage and JustData, on every login.
        storage.storeBoolean("pinEntered", false);
        JustData.pinEntered = false;
        storage.storeString("pin", response.pin);
        JustData.pin = response.pin;

        storage.storeString("subscriberId", login_subscriberId);

        storage.storeBoolean("hidePrograms", response.hidePrograms());
        JustData.setHidePrograms(response.hidePrograms());

        Logger.d("LoginUtils", "LoginActivity / Stored user data");
        Logger.d("LoginUtils", "LoginActivity / Starting getting user profile.");
        // The login's active language is stored here; makeUserProfileCall later overwrites
        // app-lang with the profile's value.
        App.getStorage().storeString("app-lang", response.activeLanguage);

        storage.storeBoolean("user-logged", true);

        Logger.e(Logger.Tags.APP_STARTING_TIME, "Login response end: " + System.currentTimeMillis());
        makeUserProfileCall();
    }

    /**
     * Sends the profile request with AppData.sessionId and the accessToken computed in
     * loginSuccess. On success it updates the language, starts services and stores the profile
     * fields. Both error paths go to showProfileError.
     */
    public static void makeUserProfileCall() {
        SpectarRestClient.User.profile(AppData.sessionId, AppData.accessToken, new XMLResponseHandler<ProfileResponse>(ProfileResponse.class) {
            @Override
            public void onSuccessWithData(ProfileResponse response) {
                KeyValueStorage storage = App.getStorage();
                // The UI language is chosen in this order: the profile's active language, then the
                // flavor setting default_language, then the app's string resource.
                String language = App.getFlavorSetting("default_language");
                if (language == null || language.isEmpty())
                    language = App.getContext().getString(R.string.default_app_language);

                if (response.activeLanguage != null) {
                    // Fills {language} in the template URL. For example, a template ending
                    // "/{language}/db" with activeLanguage "de" gives ".../de/db". The fallback
                    // here is AppData.defaultLanguage, not the flavor or resource default picked
                    // above.
                    AppData.dbUrl = AppData.dbTemplateUrl.replace("{language}", response.activeLanguage);
                } else {
                    AppData.dbUrl = AppData.dbTemplateUrl.replace("{language}", AppData.defaultLanguage);
                }
                storage.storeString("app-lang", response.activeLanguage);

                if (response.activeLanguage != null) {
                    // User has language already saved in profile. Use this language.
                    language = response.activeLanguage;
                }
                L10N.selectLanguage(language);
                // Called after L10N.selectLanguage and before the remaining profile fields below
                // are written to storage.
                proceed();
                // download categories
                SpectarRestClient.VOD.downloadCategories();

                Logger.d("RestClient", "LoginActivity / Got user profile " + response.subscriberId + " " + response.subscriptionExpirationDate + " " + response.activeDevices + " " + response.rating);
                storage.storeString("subscriptionExpirationDate", response.subscriptionExpirationDate);
                if (response.profileUpdateDate != null) {
                    storage.storeLong("profileUpdatedAt", response.profileUpdateDate.getTime());
                }
                // npvrEnabled is written only when the profile reports it active, so a value
                // stored earlier stays when the profile reports it inactive.
                if (response.services != null && response.services.isNpvrActive()) {
                    storage.storeBoolean("npvrEnabled", response.services.isNpvrActive());
                }
                storage.storeString("externalUsername", response.externalUsername);
                AppData.externalUsername = response.externalUsername;

                storage.storeString("externalPassword", response.externalPassword);
                AppData.externalPassword = response.externalPassword;

                storage.storeString("maxAllowedDevices", response.maxAllowedDevices);
                storage.storeString("activeDevices", response.activeDevices);

                // Removing devices
                if (AppData.user_active_devices != null) {
                    // Drops any device list held from an earlier session.
                    AppData.user_active_devices = null;
                }

                storage.storeString("birth_date", response.birthDate);
                storage.storeString("gender", response.gender);
                // A missing country stores null rather than failing on the name lookup.
                storage.storeString("country", response.country != null ? response.country.name : null);
                storage.storeString("city", response.city);
                storage.storeString("phone", response.phone);
                storage.storeString("ratingType", response.ratingType);
                storage.storeString("rating", response.rating);
                storage.storeString("userRating", response.rating);
                JustData.setRating(response.rating);
                JustData.setRatingInt(response.rating);

                storage.storeString("subscriberId", response.subscriberId);
                // Both writes use the same key, so after this line subscriberId holds
                // response.externalId.
                storage.storeString("subscriberId", response.externalId);
                storage.storeString("externalId", response.externalId);
                storage.storeString("username", response.username);

                storage.storeString("pin", response.pin);
                JustData.pin = response.pin;

                storage.storeString("purchasePin", response.purchasePin);
                JustData.purchasePin = response.purchasePin;

                storage.storeBoolean("pushNotifications", response.forcePushNotifications());
                storage.storeBoolean("forceFullscreen", response.forceFullscreen());

                // Sets up the active filters before hidePrograms is stored and copied into
                // JustData.
                FiltersHelper.setupFilters(response.activeFilters);
                storage.storeBoolean("hidePrograms", response.hidePrograms());
                JustData.setHidePrograms(response.hidePrograms());
                Logger.d("filters", "got and setuped filters: " + response.activeFilters);

                SpectarData.packages = response.packages;
                storage.storeString("subtitleLanguage", response.subtitleLanguage);
                storage.storeString("purchasePin", response.pin);

                JustData.setAdultEnable(response.adultEnable);
            }

            @Override
            public void onSuccessWithError(String message, int code) {
                Logger.e("RestClient", "RememberMe: " + message);
                showProfileError(message);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                Logger.e("RestClient", "Error obtaining profile info: " + e);
                Logger.e("RestClient", "Server responded with: " + response);
                showProfileError(L10N.getTarget("messages/lbl_error_no_internet_connection", "No connection to the server."));
            }
        });
    }

    /**
     * With no current activity, it starts LoginActivity in a new task and passes a non-empty
     * message as an extra. Otherwise it posts the work with runOnUiThread, so the overlay and
     * popup are changed on the activity's UI thread. On LoginActivity the login interface is
     * restored and the error shown; on any other activity, closing the popup opens LoginActivity.
     */
    private static void showProfileError(final String message) {
        final BaseActivity current = App.getCurrentActivity();
        if (current == null) {
            Intent toLogin = new Intent(App.getContext(), LoginActivity.class);
            toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (message != null && !message.isEmpty()) {
                toLogin.putExtra("message", message);
            }
            App.getContext().startActivity(toLogin);
            return;
        }
        current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                current.hideOverlay();
                if (current instanceof LoginActivity) {
                    ((LoginActivity) current).hideInterFace(false);
                    current.showError(L10N.getTarget("messages/lbl_error"), message);
                } else {
                    current.showError(L10N.getTarget("messages/lbl_error"), message,
                            new BaseActivity.ErrorPopupCallback() {
                                @Override
                                public void onClose() {
                                    current.startActivity(new Intent(current, LoginActivity.class));
                                }
                            });
                }
            }
        });
    }

    /**
     * The overlay is shown only when an activity is current, but ServiceManager.startAllServices
     * runs in every case.
     */
    public static void proceed() {
        if (App.getCurrentActivity() != null) {
            App.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    App.getCurrentActivity().showOverlay();
                }
            });
        }
        ServiceManager.startAllServices();
    }

    public static void setChannel(Channel channel) {
        // replaceAll with "\\s*" removes every whitespace character anywhere in the URL, so "ab
        // c\n" becomes "abc". A null streamUrl is passed on as null.
        MainActivity.setStreamUrl(
                channel.streamUrl != null ? channel.streamUrl.replaceAll("\\s*", "") : null,
                channel.id,
                channel.getLogoUrl(),
                channel.getAspectRatio());
    }

    /**
     * programId is added only when non-empty. MainActivity is started from the current activity if
     * there is one, otherwise from the application context.
     */
    public static void startChannel(long channelId, String programId) {
        Intent intent = new Intent(App.getContext(), MainActivity.class);
        intent.putExtra("channelId", channelId);
        if (programId != null && !programId.isEmpty())
            intent.putExtra("programId", programId);
        if (App.getCurrentActivity() != null) {
            App.getCurrentActivity().startActivity(intent);
        } else {
            App.getContext().startActivity(intent);
        }
    }

}
