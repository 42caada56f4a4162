/*
 * Shows a form for external recording credentials, prefilled with a username already held in
 * AppData. The update button checks the three fields locally, then POSTs phone and password to a
 * check_password endpoint through Volley. Only when that endpoint answers with a "success"
 * status_type are the values kept in AppData and sent on in a PUT to the user update endpoint. The
 * text fields are held in instance fields so the click listener and the asynchronous response
 * callbacks can read them after onCreateView has returned.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.Utilities;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class PvrSettingsFragment extends Fragment {

    private static final String TAG = "PvrSettingsFragment";
    String[] targets = {"IPTV", "OTT"};
    TextView txtEtvPassword, txtEtvUsername;
    TextView txtConfirmEtvPassword;
    /**
     * Container of the credential form; showFormFields and hideFormFields switch its visibility.
     */
    LinearLayout llFormFields;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;

        rootView = inflater.inflate(R.layout.pvr_recordings_settings, container, false);

        llFormFields = (LinearLayout) rootView.findViewById(R.id.formSetupCredentials);

        txtEtvUsername = (TextView) rootView.findViewById(R.id.txtEtvUsername);
        txtEtvPassword = (TextView) rootView.findViewById(R.id.txtEtvPassword);
        txtConfirmEtvPassword = (TextView) rootView.findViewById(R.id.txtConfirmEtvPassword);


        // Prefill happens only for a non-empty stored username; both password fields always start
        // blank, so the user must type the password twice on every visit.
        if (AppData.externalUsername != null && !AppData.externalUsername.isEmpty()) {
            String username = AppData.externalUsername;
            if (!username.isEmpty()) {
                txtEtvUsername.setText(username);
            }
        }

        Button btnUpdateRecordingSettings = (Button) rootView.findViewById(R.id.btnUpdateRecordingSettings);
        btnUpdateRecordingSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence phone = txtEtvUsername.getText();
                CharSequence pass = txtEtvPassword.getText();
                CharSequence confirmPass = txtConfirmEtvPassword.getText();
                // Each empty-field check sets its own error mark and clears this flag instead of
                // returning, so one click marks every empty field at once.
                boolean valid = true;

                if (confirmPass == null || TextUtils.isEmpty(confirmPass)) {
                    valid = false;
                    txtConfirmEtvPassword.setError(L10N.getTarget("recordings/lbl_confirm_pass_empty", "Polje za potvrdu lozinke ne može biti prazno."));
                }

                if (phone == null || TextUtils.isEmpty(phone)) {
                    valid = false;
                    txtEtvUsername.setError("Polje za unos broja fiksnog telefona ne može biti prazno.");
                }

                if (pass == null || TextUtils.isEmpty(pass)) {
                    valid = false;
                    txtEtvPassword.setError(L10N.getTarget("recordings/lbl_new_pass_empty", "Polje za unos nove lozinke ne može biti prazno."));
                }

                // A mismatch shows a popup and returns before any request is sent; two empty
                // passwords compare equal ("" equals ""), pass this check, and are then stopped by
                // the valid flag below.
                if (!pass.toString().equals(confirmPass.toString())) {
                    App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), "Lozinke se ne podudaraju.");
                    return;
                }

                if (valid) {
                    JSONObject jsonParams = new JSONObject();
                    try {
                        // The values are put as the CharSequence objects read at click time.
                        jsonParams.put("phone", phone);
                        jsonParams.put("pass", pass);

                        String base = App.getFlavorSetting("client_api_base_url");

                        // The path is appended to the flavor's base URL with no separator added,
                        // so the base value has to end with "/".
                        String url = base + "ct.php/api/schedule/check_password";

                        Log.e(TAG, "Client API base url: " + url);


                        JsonObjectRequest checkCredentialsRequest = new JsonObjectRequest(Request.Method.POST, url, jsonParams, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e(TAG, "Check credentials onResponse: " + response);
                                try {
                                    // Only an explicit status_type of "success" counts; a missing
                                    // key or any other value takes the failure branch and shows a
                                    // popup.
                                    if (response.has("status_type") && "success".equals(response.getString("status_type"))) {
                                        App.getCurrentActivity().showError("Obavještenje", L10N.getTarget("recordings/lbl_update_recording_settings_success","Podešavanje snimanja na Extra TV-u uspješno sačuvano."));
                                        // If login success, save phone and password to use in API calls on future
                                        AppData.externalUsername = txtEtvUsername.getText().toString();
                                        // Both values are read again from the fields rather than
                                        // from the ones sent, so the text present when the
                                        // response arrives is what gets saved.
                                        AppData.externalPassword = txtEtvPassword.getText().toString();
                                        // Saving to the server profile happens only after the
                                        // credentials check succeeded.
                                        updateProfile(AppData.externalUsername, AppData.externalPassword);

                                    } else {
                                        Log.e(TAG, "checkCredentialsRequest response:" + response);
                                        App.getCurrentActivity().showError("Greška", "Neuspješno spremanje postavki");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    App.getCurrentActivity().showError("Obavještenje", "Neuspješno spremanje postavki");

                                }
                            }
                        },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Log.e(TAG, "Check credentials onErrorResponse: " + error);

                                        try {
                                            // Decoding uses the charset named in the response
                                            // headers, with utf-8 as default; any exception here
                                            // is caught and printed, so the popup below is still
                                            // shown.
                                            String errorResponseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                                            JSONObject errorResponseObject = new JSONObject(errorResponseBody);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        // Every error response, whatever its status or body, is
                                        // reported to the user as a wrong username or password.
                                        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error","Greška"), L10N.getTarget("recordings/lbl_recording_settings_wrong_external_credentials","Pogrešno korisničko ime ili lozinka"));

                                    }
                                });
                        // The request goes onto the application's shared queue; the listeners
                        // above run later, when it completes.
                        App.getSelf().addToRequestQueue(checkCredentialsRequest);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Sends the credentials as external_username and external_password in a PUT to the user update
     * endpoint, but only when Utilities.eachNotNull accepts both values.
     */
    private void updateProfile(String username, String password) {

        if (Utilities.eachNotNull(username, password)) {

            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("external_username", username);
                jsonParams.put("external_password", password);

            } catch (JSONException e) {
                // A failed put is only printed; the request is still sent with whatever fields
                // were added.
                e.printStackTrace();
            }

            // Session id and access token are inserted as path segments, so AppData must already
            // hold both from an earlier login.
            String url = App.getFlavorSetting("client_api_base_url") + "client_api.php/user/update/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken + "/format/json";

            // Success and failure are only logged; the user gets no feedback from this request.
            JsonObjectRequest updateProfileRequest = new JsonObjectRequest(Request.Method.PUT, url, jsonParams, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e(TAG, "Update profile onResponse:" + response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Update profile onErrorResponse:" + error);

                }
            });
            App.getSelf().addToRequestQueue(updateProfileRequest);

        }
    }

    private void showFormFields() {
        llFormFields.setVisibility(View.VISIBLE);
    }

    private void hideFormFields() {
        llFormFields.setVisibility(View.GONE);
    }
}
