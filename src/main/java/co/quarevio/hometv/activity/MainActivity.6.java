package co.quarevio.hometv.activity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.CustomJsonObjectRequest;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player screen that also drives recording of the current programme: an IPTV target (rPVR
 * reminder) and an OTT target (nPVR reminder), both created through the same reminder service.
 */
public class MainActivity extends TouchActivity implements DrawerManagerExo, ClientProperties.PlayerActivity,
        SurfaceHolder.Callback, VideoAdPlayer.VideoAdPlayerCallback, AudioCapabilitiesReceiver.Listener {

    /**
     * Offset in seconds behind live, used when looking up the programme to show. Zero means live;
     * any other value switches the lookup to the offset time.
     */
    public static long timeInPast = 0;
    public Channel mChannel;

    ImageView imgSaveToOtt;
    ImageView imgSaveToIptv;
    ImageView indicatorSaveToIptv;
    ImageView indicatorSaveToOtt;
    ImageView nPVR;
    private NpvrReminders.Reminder nPvrReminderForCurrentProgramme;
    private SafeList<ProgrammeItem> todayProgrammes;
    private LinearLayout llSaveToTargetsContainer;
    /**
     * Shared static state: the reminder callbacks read it when a response arrives, so it may by
     * then point at a programme other than the one the request was sent for.
     */
    public static ProgrammeItem currentProgrammeItem;
    private static ProgrammeItem catchupData;

    /**
     * Binds the record controls to the programme now playing. Views are looked up only once, so
     * calling this again per programme just refreshes state and listeners. mChannel and
     * currentProgrammeItem must be non-null, since the first log line already dereferences both.
     */
    private void initPVR() {
        Log.e("MobileTVMainActivity", "initPVR channel:" + mChannel.name + " programme:" +
            currentProgrammeItem.title);
        if(nPVR == null){
            nPVR = (ImageView) findViewById(R.id.nPVR);
        }
        if (llSaveToTargetsContainer == null) {
            llSaveToTargetsContainer = (LinearLayout) findViewById(R.id.llSaveToButtonContainer);
        }
        if (imgSaveToIptv == null) {
            imgSaveToIptv = (ImageView) findViewById(R.id.imgSaveToIptv);
        }
        if (imgSaveToOtt == null) {
            imgSaveToOtt = (ImageView) findViewById(R.id.imgSaveToOtt);
        }
        if (indicatorSaveToIptv == null) {
            indicatorSaveToIptv = (ImageView) findViewById(R.id.indicatorSaveToIptv);
        }

        if (indicatorSaveToOtt == null) {
            indicatorSaveToOtt = (ImageView) findViewById(R.id.indicatorSaveToOtt);
        }
        // Times here are epoch seconds, so milliseconds are divided by 1000. Only a programme that
        // has already ended is replaced; one still running is kept as is.
        if (currentProgrammeItem.stop <= (System.currentTimeMillis() / 1000)) {
            // Live playback takes the first item of today's list. The mChannel check only guards
            // this branch; the else branch still hands mChannel to the lookup.
            if (timeInPast == 0 && mChannel != null) {
                currentProgrammeItem = Utilities.getFirstProgrammeItem(mChannel.todayProgrammes);
            } else {
                // The playback position in epoch seconds. For example, now = 1,000,000 and
                // timeInPast = 3,600 give 996,400, one hour back.
                long time = ((System.currentTimeMillis() / 1000) - timeInPast);
                // The stored catch-up item is preferred when its start..stop window, both ends
                // inclusive, contains the playback position. This avoids a new lookup.
                if (catchupData != null && catchupData.start <= time && catchupData.stop >= time) {
                    currentProgrammeItem = catchupData;
                } else {
                    currentProgrammeItem = Utilities.getFirstProgrammeItem(mChannel, timeInPast);
                }
            }
        }

        // Recording state comes from the locally cached reminders, matched by database id. A
        // reminder for the programme selects both the nPVR toggle and the OTT indicator.
        nPvrReminderForCurrentProgramme = App.getPvrReminderByProgrammeId(currentProgrammeItem.dbId);
        if (nPvrReminderForCurrentProgramme == null) {
            Log.e("MobileTVMainActivity", "initPVR current programme item doesn't recording");
            nPVR.setSelected(false);
            indicatorSaveToOtt.setSelected(false);
        } else {
            Log.e("MobileTVMainActivity", "initPVR current programme item is recording");
            nPVR.setSelected(true);
            indicatorSaveToOtt.setSelected(true);
        }

        // Starts with the target choice expanded. Tapping the nPVR toggle expands it again after a
        // successful OTT save has collapsed it.
        showRecordButtons();
        nPVR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecordButtons();
            }
        });

        // IPTV
        if(App.isCreatingRpvrReminder) {
            indicatorSaveToIptv.setEnabled(false);
        }
        imgSaveToIptv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IPTV recording needs non-empty external credentials. Without them the user gets
                // only a message pointing to the recording settings.
                if(AppData.externalUsername != null && AppData.externalPassword != null
                        && !AppData.externalUsername.isEmpty()
                        && !AppData.externalPassword.isEmpty()) {
                    // An unselected indicator means create; a selected one asks to delete instead.
                    // The global flag drops a second tap while a create is in progress.
                    if(!indicatorSaveToIptv.isSelected()) {
                        if(App.isCreatingRpvrReminder) {
                            return;
                        }
                        // The flag is set before the request is built. Both the success and error
                        // callbacks clear it and re-enable the indicator.
                        App.isCreatingRpvrReminder = true;
                        indicatorSaveToIptv.setEnabled(false);
                        String urlFragment = SpectarRestClient.Reminder.urlForServiceAction("create");
                        // This early return leaves isCreatingRpvrReminder set and the indicator
                        // disabled.
                        if (urlFragment == null || urlFragment.isEmpty()) {
                            return;
                        }
                        // The service is asked for JSON through a "/format/json" path suffix, not
                        // through a header.
                        String url = AppData.parseUrl(urlFragment) + "/format/json";
                        JSONObject params = new JSONObject();
                        try {
                            params.put("channel_id", currentProgrammeItem.channel.id);
                            params.put("programe_id", currentProgrammeItem.dbId);
                            // The reminder_type value is the only difference between this request
                            // body and the OTT one.
                            params.put("reminder_type", "rpvr_reminder");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("MobileTVMainActivity", "Request params:" + params);
                        Log.e("MobileTVMainActivity", "POST on URL:" + url);

                        CustomJsonObjectRequest createReminderRequest = new CustomJsonObjectRequest(Request.Method.POST, url, params,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.e("MobileTVMainActivity", "Create reminder response: " + response);
                                        String startTime = Utilities.formatTime(currentProgrammeItem.start, "HH:mm:ss");
                                        String startDay = Utilities.formatTime(currentProgrammeItem.start, "dd.MM.yyyy.");
                                        // Local confirmation text, used only when the response has
                                        // no "message". It is formatted from the programme start
                                        // in seconds.
                                        String responseMessage = "Uspjesno ste zakazali snimanje emisije " +
                                                currentProgrammeItem.title + " na kanalu " + mChannel.name +
                                                " sa početkom u " + startTime + ", " + startDay;
                                        Log.e("MobileTVMainActivity", "responseMessage = " + responseMessage);
                                        // A server "message" overrides the local text. If reading
                                        // it throws, the local text is kept.
                                        if (response.has("message")) {
                                            try {
                                                responseMessage = response.getString("message");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        App.updateNpvrReminders();
                                        nPVR.setSelected(true);
                                        App.getCurrentActivity().showError("Obavještenje", responseMessage);
                                        currentProgrammeItem.isRecording = true;

                                        App.isCreatingRpvrReminder = false;
                                        indicatorSaveToIptv.setEnabled(true);
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("MobileTVMainActivity", "Create rPVR reminder onErrorResponse: "
                                        + (error.networkResponse != null ? error.networkResponse.data : null));
                                JSONObject response = null;
                                try {
                                    String jsonString = new String(error.networkResponse.data,
                                            HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                                    response = new JSONObject(jsonString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Log.e("MobileTVMainActivity", "Create rPVR reminder onErrorResponse: " + response);
                                String errorMessage = "Došlo je do greške. Molimo pokušajte kasnije.";
                                // The expected error shape is {"error": {"message": ...}}. If
                                // "error" is present but shaped differently, a slightly different
                                // generic text is shown.
                                if (response != null && response.has("error")) {
                                    try {
                                        errorMessage = response.getJSONObject("error").getString("message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        errorMessage = "Došlo je do greške. Pokušajte kasnije.";
                                    }
                                }
                                App.isCreatingRpvrReminder = false;
                                indicatorSaveToIptv.setEnabled(true);
                                App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);
                            }
                        });

                        createReminderRequest.setPriority(Request.Priority.LOW);
                        // Timeout of 150000 ms (150 s) with 2 retries and backoff multiplier 1.0,
                        // so each attempt keeps the same timeout. A POST retried this way can
                        // reach the server more than once.
                        createReminderRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 2, 1.0f));
                        // Goes on the larger-pool queue so a slow create does not hold up other
                        // requests.
                        App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(createReminderRequest);
                    } else { // ask for deletion
                        showYesNo(L10N.getTarget("recordings/lbl_delete_modal_title"),
                                L10N.getTarget("recordings/lbl_delete_modal_body_b"),
                                "Da", "Otkaži", new BaseActivity.PopupCallback() {
                                    @Override
                                    public void onSuccess() {
                                        deleteReminder();
                                    }

                                    @Override
                                    public void onFailure() {}
                                });
                    }
                } else {
                    App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"),
                            "Za snimanje na Demovision-u unesite Vaš broj fiksnog telefona i Demovision lozinku na Podešavanju snimanja.");
                }
            }
        });

        // OTT
        imgSaveToOtt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator is selected optimistically before sending. The error callback
                // clears it again.
                if (!indicatorSaveToOtt.isSelected()) {
                    indicatorSaveToOtt.setSelected(true);
                    String urlFragment = SpectarRestClient.Reminder.urlForServiceAction("create");
                    if (urlFragment == null || urlFragment.isEmpty()) {
                        // Returning here leaves the indicator selected with no request sent.
                        return;
                    }
                    String url = AppData.parseUrl(urlFragment) + "/format/json";
                    JSONObject params = new JSONObject();
                    try {
                        params.put("channel_id", currentProgrammeItem.channel.id);
                        params.put("programe_id", currentProgrammeItem.dbId);
                        params.put("reminder_type", "npvr_reminder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("MobileTVMainActivity", "Request params:" + params);
                    Log.e("MobileTVMainActivity", "POST on URL:" + url);

                    CustomJsonObjectRequest createReminderRequest = new CustomJsonObjectRequest(Request.Method.POST, url, params,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.e("MobileTVMainActivity", "Create reminder response: " + response);
                                    String startTime = Utilities.formatTime(currentProgrammeItem.start, "HH:mm:ss");
                                    String startDay = Utilities.formatTime(currentProgrammeItem.start, "dd.MM.yyyy.");
                                    String responseMessage = L10N.getTarget("recordings/lbl_ott_recording_target_info", "Emisija će biti snimljena na Demovision Mobile aplikaciji.");
                                    Log.e("MobileTVMainActivity", "responseMessage = " + responseMessage);
                                    if (response.has("message")) {
                                        try {
                                            responseMessage = response.getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    App.updateNpvrReminders();
                                    // A successful OTT save collapses the target choice back to
                                    // the nPVR toggle.
                                    hideRecordButtons();
                                    nPVR.setSelected(true);
                                    indicatorSaveToOtt.setSelected(true);
                                    App.getCurrentActivity().showError("Obavještenje", responseMessage);
                                    currentProgrammeItem.isRecording = true;
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("MobileTVMainActivity", "Save to OTT onError response:" + error);
                            JSONObject response = null;
                            try {
                                String jsonString = new String(error.networkResponse.data,
                                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                                response = new JSONObject(jsonString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.e("MobileTVMainActivity", "Create rPVR reminder onErrorResponse: " + response);
                            String errorMessage = "Došlo je do greške. Molimo pokušajte kasnije.";
                            if (response != null && response.has("error")) {
                                try {
                                    errorMessage = response.getJSONObject("error").getString("message");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    errorMessage = "Došlo je do greške. Pokušajte kasnije.";
                                }
                            }
                            indicatorSaveToOtt.setSelected(false);
                            App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);
                        }
                    });

                    // Unlike the IPTV create, this request has HIGH priority and the default
                    // Volley retry policy.
                    createReminderRequest.setPriority(Request.Priority.HIGH);
                    App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(createReminderRequest);
                } else {
                    showYesNo(L10N.getTarget("recordings/lbl_delete_modal_title"),
                        L10N.getTarget("recordings/lbl_delete_modal_body_b"),
                        "Da", "Otkaži", new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                deleteReminder();
                            }

                            @Override
                            public void onFailure() {}
                        });
                }
            }
        });
        // For catch-up, the IPTV target is hidden only if the programme has already ended. See
        // hideSaveToIptvButton.
        if(isCatchup()) {
            Log.e("MobileTVMainActivity", "IS Catchup");
            hideSaveToIptvButton();
        } else {
            Log.e("MobileTVMainActivity", "NOT Catchup");
            showSaveToIptvButton();
        }
    }

    /**
     * Deletes the cached reminder for the current programme, whatever its type. Nothing is sent if
     * the cache has none.
     */
    private void deleteReminder() {
        nPvrReminderForCurrentProgramme = App.getPvrReminderByProgrammeId(currentProgrammeItem.dbId);
        if(nPvrReminderForCurrentProgramme == null) {
            return;
        }
        String reminderId = nPvrReminderForCurrentProgramme.getId();
        // The session id and access token travel in the URL path, so they appear in this URL and
        // in any log of it.
        String deleteReminderUrl = App.deleteReminderUrl + "/session_id/" +
                AppData.sessionId + "/access_token/" + AppData.accessToken +
                "/id/" + reminderId + "/format/json";
        Log.e("MobileTVMainActivity", "Delete PVR reminder id: " + reminderId);
        CustomJsonObjectRequest deleteReminderRequest = new CustomJsonObjectRequest(Request.Method.DELETE, deleteReminderUrl, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("MobileTVMainActivity", "Delete reminder onResponse:" + response);
                        String error = "";
                        // The service can answer a delete with HTTP success and an "error" field;
                        // that text is shown as an error.
                        if(response.has("error")) {
                            try {
                                error = response.getString("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The UI is cleared only when a non-empty "message" is present. A success
                        // with neither field changes nothing.
                        if(!error.isEmpty()) {
                            App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), error);
                            return;
                        }
                        String responseMessage = "";
                        if(response.has("message")) {
                            try {
                                responseMessage = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(!responseMessage.isEmpty()) {
                            indicatorSaveToOtt.setSelected(false);
                            indicatorSaveToIptv.setSelected(false);
                            nPVR.setSelected(false);
                            App.getCurrentActivity().showError("Obavještenje", responseMessage);
                            // Removes the entry from the local cache, so the next initPVR lookup
                            // reports the programme as not recording.
                            App.npvrReminders.getReminder().remove(nPvrReminderForCurrentProgramme);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("MobileTVMainActivity", "Delete reminder onErrorResponse:" + error);
                JSONObject response = null;
                try {
                    String jsonString = new String(error.networkResponse.data,
                            HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                    response = new JSONObject(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String errorMessage = "Došlo je do greške prilikom brisanja emisije. Pokušajte kasnije.";
                if (response != null) {
                    Log.e("MobileTVMainActivity", "Delete reminder onErrorResponse JSON response: " + response);

                    try {
                        // Here the message is read from the top level, unlike the create errors,
                        // which nest it under "error".
                        errorMessage = response.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // errorMessage is default one
                    }
                }

                App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);
            }
        });
        App.getSelf().addToRequestQueue(deleteReminderRequest, "nPVR reminder delete");
    }

    private void hideSaveToIptvButton() {
        if (currentProgrammeItem != null) {
            // Times are epoch seconds. A catch-up programme that is still running keeps its record
            // controls.
            if (currentProgrammeItem.stop <= (System.currentTimeMillis() / 1000)) {
                nPVR.setVisibility(View.GONE);
                indicatorSaveToIptv.setVisibility(View.GONE);
                imgSaveToIptv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing the IPTV target also runs hideRecordButtons. For live content that collapses the
     * target container back to the nPVR toggle.
     */
    private void showSaveToIptvButton() {
        indicatorSaveToIptv.setVisibility(View.VISIBLE);
        imgSaveToIptv.setVisibility(View.VISIBLE);
        hideRecordButtons();
    }

    /**
     * Expands the target choice. Both views must already be bound, so calls before initPVR do
     * nothing.
     */
    private void showRecordButtons() {
        if(nPVR != null && llSaveToTargetsContainer != null) {
            if(!isCatchup()) {
                showSaveToIptvButton();
            } else {
                hideSaveToIptvButton();
            }
            nPVR.setVisibility(View.GONE);
            llSaveToTargetsContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideRecordButtons() {
        if(currentProgrammeItem != null && nPVR != null && llSaveToTargetsContainer != null) {
            // A catch-up programme that has already ended cannot collapse to the toggle; it
            // redirects to showRecordButtons. That method hides the IPTV target in this case, so
            // the two never call each other in a loop.
            if (isCatchup() && currentProgrammeItem.stop < (System.currentTimeMillis() / 1000)) {
                showRecordButtons();
            } else {
                llSaveToTargetsContainer.setVisibility(View.GONE);
                nPVR.setVisibility(View.VISIBLE);
            }
        }
    }
}
