/*
 * Models one active-devices reply as Gson parses it, subscriber limits plus a list of app
 * installations, and sends the server's list and delete calls for it. getList fetches the list,
 * puts the parsed object in the shared AppData.user_active_devices and re-initialises the
 * active-device settings view. deleteApplicationInstallation is called on an element of that
 * shared list and sends a DELETE for its id. On an "ok" reply it removes that same instance from
 * the shared list, stores the new count and re-initialises the view; on any other reply it shows a
 * failure popup. Both calls build their URL from AppData.sessionId and AppData.accessToken, so
 * those must be set before either runs.
 */
package co.quarevio.hometv.model;

import android.util.Log;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson fills each field from the JSON key with the same name, here subscriber_info and
 * application_installations; a key missing from the reply leaves its field null.
 */
public class ApplicationInstallations implements Serializable {

    /**
     * Log tag used by the delete callbacks only; getList logs under "Volley" instead.
     */
    public static String TAG = "ApplicationInstallation";

    private SubscriberInfo subscriber_info;

    /**
     * Replaced as a whole by getList and shrunk in place by a successful delete; it is null when
     * the reply has no application_installations key.
     */
    private ArrayList<ApplicationInstallation> application_installations;

    public ArrayList<ApplicationInstallation> getApplicationInstallations() {
        return application_installations;
    }

    public void setApplicationInstallations(ArrayList<ApplicationInstallation> application_installations) {
        this.application_installations = application_installations;
    }

    public SubscriberInfo getSubscriberInfo() {
        return subscriber_info;
    }

    public void setSubscriberInfo(SubscriberInfo subscriber_info) {
        this.subscriber_info = subscriber_info;
    }

    /**
     * Filled from the subscriber_info object of the list reply.
     */
    public class SubscriberInfo implements Serializable {

        /**
         * Kept as the server's text rather than a number, so a caller must parse it before
         * comparing it with a device count.
         */
        private String max_allowed_devices;

        /**
         * Left false when the key is absent from the reply.
         */
        private boolean is_app_install_delete_enabled;

        public String getMaxAllowedDevices() {
            return max_allowed_devices;
        }

        public void setMaxAllowedDevices(String max_allowed_devices) {
            this.max_allowed_devices = max_allowed_devices;
        }

        public boolean getIsAppInstallDeleteEnabled() {
            return is_app_install_delete_enabled;
        }

        public void setIsAppInstallDeleteEnabled(boolean is_app_install_delete_enabled) {
            this.is_app_install_delete_enabled = is_app_install_delete_enabled;
        }

    }

    /**
     * One entry of the device list; its id is the value the delete call sends as active_device_id.
     */
    public class ApplicationInstallation implements Serializable {

        private String id;

        private String os;

        private String last_access_date;

        /**
         * The field name starts with a capital letter, so Gson reads it from the JSON key
         * "Application", not "application"; DeviceModel below works the same way.
         */
        private Application Application;

        private String application_version;

        private String remote_address;

        private String uuid;

        private String installation_date;

        private DeviceModel DeviceModel;

        private String os_version;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getLastAccessDate() {
            return last_access_date;
        }

        public void setLastAccessDate(String last_access_date) {
            this.last_access_date = last_access_date;
        }

        public Application getApplication() {
            return Application;
        }

        public void setApplication(Application Application) {
            this.Application = Application;
        }

        public String getApplicationVersion() {
            return application_version;
        }

        public void setApplicationVersion(String application_version) {
            this.application_version = application_version;
        }

        public String getRemoteAddress() {
            return remote_address;
        }

        public void setRemoteAddress(String remote_address) {
            this.remote_address = remote_address;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getInstallationDate() {
            return installation_date;
        }

        public void setInstallationDate(String installation_date) {
            this.installation_date = installation_date;
        }

        public DeviceModel getDeviceModel() {
            return DeviceModel;
        }

        public void setDeviceModel(DeviceModel DeviceModel) {
            this.DeviceModel = DeviceModel;
        }

        public String getOsVersion() {
            return os_version;
        }

        public void setOsVersion(String os_version) {
            this.os_version = os_version;
        }

        /**
         * Queues a DELETE for this installation and hands every follow-up to the listeners, which
         * update the shared list, the stored count and the view, and which show the popups.
         */
        public boolean deleteApplicationInstallation() {

            // A one-element array lets the anonymous listeners write a value back, since they may
            // only capture effectively final locals.
            final boolean[] result = new boolean[1];
            // Captured so the listeners can refer to this installation, because inside an
            // anonymous class "this" means the listener itself.
            final ApplicationInstallation thisObject = this;

            // Example: base B, session S, token T and id 42 give
            // Bclient_api.php/application_installation/delete/session_id/S/access_token/T/active_device_id/42/format/json,
            // with each value appended as it is and not encoded.
            String url = App.getFlavorSetting("client_api_base_url") +
                    "client_api.php/application_installation/delete/session_id/" + AppData.sessionId
                    + "/access_token/" + AppData.accessToken + "/active_device_id/" + this.id
                    + "/format/json";

            // The request body is null; everything the server needs travels in the URL path.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.DELETE, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e(TAG, "delete application installation onResponse:"+response.toString());
                            String message = "";
                            try {
                                message = response.get("message").toString();
                            } catch (JSONException jException) {
                                // no message in the response; it stays empty
                            }
                            // A reply without a message key skips both popups and leaves the list
                            // untouched.
                            if(response.has("message")) {
                                String errorMessage = L10N.getTarget("settings/lbl_active_devices_delete_failed", "Unable to delete active device");
                                boolean resultVal = true;
                                // resultVal starts as true for any reply message, whatever the
                                // translation of the failure label, so the failure popup shows
                                // unless the message is "ok".
                                // A message of exactly "ok" leads to the success path.
                                if (!message.isEmpty() && message.equals("ok")) {
                                    // Example: a message of "ok" lands here and takes the success
                                    // branch, while "OK" or "error" keeps resultVal true and shows
                                    // the failure popup.
                                    resultVal = false;
                                }
                                if(resultVal) {
                                    // Both popup callbacks are empty, so closing the popup starts
                                    // nothing further.
                                    App.getCurrentActivity().showYesNo(
                                            "",
                                            errorMessage,
                                            L10N.getTarget("messages/lbl_popup_error_btn", "OK"),
                                            null,
                                            new BaseActivity.PopupCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            }
                                    );
                                } else {
                                    // remove relies on equals, which ApplicationInstallation does
                                    // not override, so it only matches this exact object; an
                                    // equal-looking copy, such as one from a newer getList, leaves
                                    // the list, the stored count and the view as they were and
                                    // shows no popup.
                                    if(AppData.user_active_devices.getApplicationInstallations().remove(thisObject)) {
                                        Log.e(TAG, "Deleted from collection:"+thisObject);
                                        String deviceName = "";
                                        // The device name falls back to empty, so the popup text
                                        // then begins with " - ".
                                        if(thisObject.getDeviceModel()!=null && thisObject.getDeviceModel().getName() != null) {
                                            deviceName = thisObject.getDeviceModel().getName();
                                        }
                                        App.getCurrentActivity().showYesNo(
                                            "",
                                            deviceName + " - "+L10N.getTarget("settings_user/lbl_active_devices_delete_success"),
                                            L10N.getTarget("messages/lbl_popup_error_btn", "OK"),
                                            null,
                                            new BaseActivity.PopupCallback() {
                                                @Override
                                                public void onSuccess() {

                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            }
                                        );
                                        // Stores the remaining count as text; for example, three
                                        // devices before the delete store "2".
                                        App.getStorage().storeString("activeDevices", String.valueOf(AppData.user_active_devices.getApplicationInstallations().size()));
                                        // Re-initialised after the list change so the settings
                                        // view reflects the removal.
                                        App.getActiveDeviceSettingsView().init(App.getContext());
                                    }
                                }
                                // True after an "ok" reply, false after any other message.
                                result[0] = !resultVal;
                            } else {
                                result[0] = true;
                            }
                        }
                    },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "delete application installation onErrorResponse:"+error);
                                // This fallback text is the localized form, while the success path
                                // uses the English default.
                                String errorMessage = L10N.getTarget("settings/lbl_active_devices_delete_failed", "Nije moguće obrisati uređaj");
                                // Network and HTTP errors get the same kind of popup as a non-ok
                                // reply and leave the shared list unchanged.
                                App.getCurrentActivity().showYesNo(
                                        "",
                                        errorMessage,
                                        L10N.getTarget("messages/lbl_popup_error_btn", "OK"),
                                        null,
                                        new BaseActivity.PopupCallback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onFailure() {

                                            }
                                        }
                                );
                                result[0] = false;
                            }
                        });

            // Shown before the request is queued so it is already up while the request is in
            // flight.
            App.getCurrentActivity().showOverlay();
            App.getSelf().addToRequestQueue(jsObjRequest, "application installation delete");
            return result[0];
        }
    }

    public class Application implements Serializable {

        private String id;

        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Its name is the text the delete success popup puts in front of the message.
     */
    public class DeviceModel implements Serializable {

        private String id;

        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Fetches the device list for the current session; on error it only logs, so whatever list
     * AppData already holds stays in place.
     */
    public static void getList(){
        String url = App.getFlavorSetting("client_api_base_url") + "client_api.php/application_installation/list/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken + "/format/json";

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("Volley", "Application installation list onResponse:"+response);
                        Gson gson = new Gson();
                        // Gson maps the whole reply onto this class by field name, skips keys that
                        // have no matching field and leaves missing ones null.
                        ApplicationInstallations activeDevices = gson.fromJson( response.toString(), ApplicationInstallations.class );
                        if(activeDevices!=null) {
                            // The new object replaces the old one instead of being merged, so
                            // entries kept from an earlier list are no longer in
                            // AppData.user_active_devices, and a delete called on one of them
                            // removes nothing.
                            AppData.user_active_devices = activeDevices;
                            // The view is only re-initialised when it exists; otherwise just the
                            // data is stored.
                            if(App.getActiveDeviceSettingsView()!=null) {
                                App.getActiveDeviceSettingsView().init(App.getContext());
                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Volley", "Application installation list onError:"+error);
                    }
                });
        App.getSelf().addToRequestQueue(jsObjRequest, "application installation list request");
    }

}
