/*
 * Builds the screen for scheduling a recording of one programme and sends the scheduling request.
 * The channel spinner lists channels whose npvr enabled flag is "1", and the date spinner lists
 * nine days around today; either selection calls selectChannel or selectDate and then
 * updateProgrammesItems, which loads that channel's programmes for the chosen day into a fresh
 * suggestion adapter. Typing in the search field goes through searchProgrammes, which filters that
 * adapter and decides whether the suggestion list shows; picking a suggestion stores
 * selectedPprogramme. Confirm posts to the reminder "create" action with an rPVR or nPVR reminder
 * type, depending on which of the two mutually exclusive target buttons is checked.
 */
package co.quarevio.hometv.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.NpvrRecordingsActivity;
import co.quarevio.hometv.adapter.ProgrammesSuggestionAdapter;
import co.quarevio.hometv.adapter.SelectedProgrammeAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.CustomJsonObjectRequest;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NpvrPlanRecordingsFragment extends Fragment {
    private static final String TAG = "NpvrPlanRecordingsFragm";
    SearchView searchEpgProgramme;
    EditText txtSearch;
    ListView lvSuggestedProgrammes;
    ListView lvSelectedProgrammes;
    SelectedProgrammeAdapter selectedProgrammeAdapter;
    ProgrammesSuggestionAdapter programmesSuggestionAdapter;
    NpvrRecordingsActivity parentActivity;
    ScrollView scrollView;
    /**
     * Horizontal scroll target, taken from the search field's left edge each time it gains focus.
     */
    private int left;
    private int bottom;
    private int sw, sh;

    /**
     * Indexed by Date.getDay(), so index 0 is Sunday; the months array below is indexed by
     * Date.getMonth(), 0 to 11.
     */
    String[] daysInWeek = {"Ned", "Pon", "Uto", "Sre", "Čet", "Pet", "Sub"};
    String[] months = {"Januar", "Februar", "Mart", "April", "Maj", "Juni", "Juli", "Avgust", "Septembar", "Oktobar", "Novembar", "Decembar"};

    /**
     * Programme picked from the suggestion list; the confirm handler refuses to send anything
     * while it is null.
     */
    ProgrammeItem selectedPprogramme;
    /**
     * Programmes for the current channel and day; updateProgrammesItems replaces it and never
     * leaves it null once a channel with a programme map is selected.
     */
    SafeList<ProgrammeItem> programmeItems;

    Spinner spinnerDates;
    Spinner spinnerChannels;
    Button btnSaveToIPTV;
    Button btnSaveToOTT;
    Button btnConfirmRecordingPlan;

    /**
     * Left icons of the two target buttons; the right slot holds checkDrawable while a target is
     * chosen, or waitDrawable while an rPVR request is still running.
     */
    int iptvBtnIconLeft = R.drawable.stb_24x24;
    int ottBtnIconLeft = R.drawable.cloud_24x24;
    int checkDrawable = R.drawable.confirm_24x24_green;
    int waitDrawable = R.drawable.yellow_dot_clip_art;

    /**
     * At most one of these is true: each button's click handler clears the other flag and icon
     * before setting its own.
     */
    boolean iptvSelected;
    boolean ottSelected;

    Channel[] channelsArray;
    /**
     * Parallel to the channel spinner's label list, so a spinner position indexes the matching
     * Channel directly.
     */
    SafeList<ProgrammeItem> selectedProgrammes = new SafeList<>();
    ArrayList<Channel> channelsList = new ArrayList<>();

    /**
     * dateStrings holds the spinner labels and datesList the Date at the same position; position 2
     * is today.
     */
    ArrayList<String> dateStrings = new ArrayList<>();
    ArrayList<Date> datesList = new ArrayList<>();
    Date todaysDate, selectedDate;
    Channel selectedChannel;

    /**
     * Set just before the code itself calls txtSearch.setText, so the searchProgrammes call that
     * the text change triggers hides the suggestion list instead of showing it; searchProgrammes
     * then resets both flags.
     */
    private boolean userSelectedProgramme = false;
    private boolean isReminderCreated = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.npvr_plan_recordings, container, false);
        parentActivity = (NpvrRecordingsActivity) getActivity();

        parentActivity.setMenuTitle(L10N.getTarget("recordings/lbl_recordings_schedule_title", "Zakaži snimanje emisije"));

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        spinnerDates = (Spinner) view.findViewById(R.id.spinnerDate);
        spinnerChannels = (Spinner) view.findViewById(R.id.spinnerChannels);
        btnSaveToIPTV = (Button) view.findViewById(R.id.btnSaveToIPTV);
        btnSaveToOTT = (Button) view.findViewById(R.id.btnSaveToOTT);


        // Without a loaded channel map the channel spinner gets no adapter, so selectedChannel
        // stays null and no programmes are ever loaded.
        if (EPGData.channelMap != null && !EPGData.channelMap.isEmpty()) {
            channelsArray = EPGData.channelMap.toArray();

            ArrayList<String> channels = new ArrayList<String>();
            // Keeps only channels with an npvr block whose enabled value is exactly the string
            // "1"; null or any other value excludes the channel. Label and Channel are added
            // together so both lists stay aligned.
            for (int i = 0; i < channelsArray.length; i++) {
                if (channelsArray[i].getNpvr() != null) {
                    if (channelsArray[i].getNpvr().getEnabled() != null) {
                        if ("1".equals(channelsArray[i].getNpvr().getEnabled())) {
                            channels.add(channelsArray[i].name);
                            channelsList.add(channelsArray[i]);
                        }
                    }
                }
            }

            ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(App.getContext(), R.layout.my_simple_spinner_dropdown, channels);
            spinnerChannels.setAdapter(channelAdapter);
            spinnerChannels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Channel first, then programmes: updateProgrammesItems reads selectedChannel
                    // and selectedDate.
                    selectChannel(position);
                    updateProgrammesItems();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Log.e(TAG, "Spinner channels onNothingSelected");
                }
            });
        }

        todaysDate = new Date();

        // The products stay inside int range (7 days is 604,800,000 ms), so no long overflow
        // occurs. Steps are fixed 24-hour spans, so labels can shift by a day across a
        // daylight-saving change.
        Date todayMinusDays = new Date(todaysDate.getTime() - 2 * 24 * 60 * 60 * 1000);
        // Only logged; the loop below stops after nine days, at today plus six.
        Date todayPlusDays = new Date(todaysDate.getTime() + 7 * 24 * 60 * 60 * 1000);

        Date tempDate = todayMinusDays;

        Log.e(TAG, "Date today: " + todaysDate.getTime() + " " + todaysDate + " " + todaysDate.getDay() + " " + todaysDate.getDate() + " " + todaysDate.getMonth());
        Log.e(TAG, "Date before 2 days: " + todayMinusDays.getTime() + " " + todayMinusDays);
        Log.e(TAG, "Date after 7 days: " + todayPlusDays.getTime() + " " + todayPlusDays);

        // Nine entries from two days ago: for example, if today is Wednesday the 10th, the labels
        // run from Monday the 8th to Tuesday the 16th, with today at index 2.
        for (int i = 0; i < 9; i++) {
            String dayDate = daysInWeek[tempDate.getDay()] + " " + tempDate.getDate() + "." + months[tempDate.getMonth()];
            Log.e(TAG, "Adding in datesString: " + dayDate);
            dateStrings.add(dayDate);

            Log.e(TAG, "Adding in datesList: date: " + tempDate);
            datesList.add(tempDate);

            tempDate = new Date(tempDate.getTime() + 1 * 24 * 60 * 60 * 1000);
        }

        ArrayAdapter<String> adapterDates = new ArrayAdapter<String>(App.getContext(), R.layout.my_simple_spinner_dropdown, dateStrings);
        spinnerDates.setAdapter(adapterDates);
        //set today's date as default selected in spinner
        spinnerDates.setSelection(2);
        // Sets selectedDate now, so a channel selection callback that runs before the date spinner
        // reports its own selection already has a date to work with.
        selectDate(spinnerDates.getSelectedItemPosition());

        spinnerDates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectDate(position);
                updateProgrammesItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e(TAG, "Spinner dates onNothingSelected");
            }
        });

        btnSaveToIPTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a checked target unchecks it and leaves no target chosen; clicking an
                // unchecked one first unchecks the other, so the confirm handler sees exactly one
                // or none.
                if (iptvSelected) {
                    btnSaveToIPTV.setCompoundDrawablesWithIntrinsicBounds(iptvBtnIconLeft, 0, 0, 0);
                    iptvSelected = false;
                } else {
                    if (ottSelected) {
                        btnSaveToOTT.setCompoundDrawablesWithIntrinsicBounds(ottBtnIconLeft, 0, 0, 0);
                        ottSelected = false;
                    }
                    btnSaveToIPTV.setCompoundDrawablesWithIntrinsicBounds(iptvBtnIconLeft, 0, checkDrawable, 0);
                    iptvSelected = true;
                }
            }
        });

        btnSaveToOTT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ottSelected) {
                    btnSaveToOTT.setCompoundDrawablesWithIntrinsicBounds(ottBtnIconLeft, 0, 0, 0);
                    ottSelected = false;
                } else {
                    if (iptvSelected) {
                        btnSaveToIPTV.setCompoundDrawablesWithIntrinsicBounds(iptvBtnIconLeft, 0, 0, 0);
                        iptvSelected = false;
                    }
                    btnSaveToOTT.setCompoundDrawablesWithIntrinsicBounds(ottBtnIconLeft, 0, checkDrawable, 0);
                    ottSelected = true;
                }
            }
        });


        /* ********************** Programmes auto-complete suggestions SETUP ********************/
        lvSuggestedProgrammes = (ListView) view.findViewById(R.id.lvSuggestedProgrammes);
        // The field may still be null here; updateProgrammesItems installs the real adapter once a
        // channel is selected.
        lvSuggestedProgrammes.setAdapter(programmesSuggestionAdapter);
        lvSuggestedProgrammes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "List view onItemClick: " + position);
                // The position is looked up in the adapter's own programme list, which is the list
                // the user currently sees.
                selectedPprogramme = programmesSuggestionAdapter.getmProgrammes().get(position);
                Log.e(TAG, "Programmes selected: " + selectedPprogramme.title + " " + selectedPprogramme.start);

                // Start and stop are in seconds, hence the factor of 1000. A programme is treated
                // as past only when it has already ended; for example start 1000 s and stop 4600 s
                // with now at 5000 s hides the IPTV target, while a programme still running keeps
                // it.
                if (selectedPprogramme.start * 1000L < System.currentTimeMillis() && selectedPprogramme.stop * 1000L < System.currentTimeMillis()) {
                    btnSaveToIPTV.setVisibility(View.GONE);
                } else {
                    btnSaveToIPTV.setVisibility(View.VISIBLE);
                }

                lvSuggestedProgrammes.setVisibility(View.GONE);
                // Must be set before setText: the text change reaches searchProgrammes
                // synchronously, and this flag makes it hide the list.
                userSelectedProgramme = true;
                txtSearch.setText(selectedPprogramme.title);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                parentActivity.showMenu();
            }
        });

        lvSuggestedProgrammes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // While a finger is down on the suggestion list, the enclosing ScrollView is told
                // not to intercept, so drags scroll the list rather than the page; lifting the
                // finger gives control back.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // The event is forwarded to the list by hand and always consumed, so item clicks
                // and list scrolling still work.
                view.onTouchEvent(motionEvent);
                return true;
            }
        });

        txtSearch = (EditText) view.findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e(TAG, "txtSearch beforeTextChanged ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "txtSearch onTextChanged ");
                // Every edit, including the setText calls made by this class, runs the search and
                // updates suggestion visibility.
                searchProgrammes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e(TAG, "txtSearch afterTextChanged ");
            }
        });

        /* screen dimensions */
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        sw = dm.widthPixels;
        sh = dm.heightPixels;

        txtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the activity menu, reopens suggestions when the current day
                // has programmes, and scrolls the form so the field sits at the top.
                if (txtSearch.hasFocus()) {
                    parentActivity.hideMenu();

                    left = txtSearch.getLeft();
                    Log.e(TAG, "onFocusChange sh:" + sh + " left:" + left);

                    if (programmeItems != null) {
                        if (programmeItems.size() > 0) {
                            lvSuggestedProgrammes.setVisibility(View.VISIBLE);
                        }
                    }
                    // Posted so the scroll runs after the pending layout pass and uses the field's
                    // updated position.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(left, txtSearch.getTop());
                        }
                    });
                } else {
                    parentActivity.showMenu();
                }
            }
        });

        Button btnCancelRecordingPlan = (Button) view.findViewById(R.id.btnCancelRecordingPlan);
        btnCancelRecordingPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NpvrRecordingsActivity) getActivity()).onBackKeyPressed();
            }
        });

        btnConfirmRecordingPlan = (Button) view.findViewById(R.id.btnConfirmRecordingPlan);
        btnConfirmRecordingPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "Confirm button onClick");
                // The button stays disabled and shows a waiting label until a branch below
                // finishes or a response arrives, which stops repeated submissions.
                btnConfirmRecordingPlan.setEnabled(false);
                btnConfirmRecordingPlan.setText("Pričekajte...");

                if (selectedPprogramme == null) {
                    txtSearch.setError("Odabarite emisiju koju želite snimiti");
                    btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                    btnConfirmRecordingPlan.setEnabled(true);
                    return;
                }

                String accessToken = AppData.accessToken;
                String sessionId = AppData.sessionId;
                long programmeId = selectedPprogramme.dbId;
                long channelId = selectedChannel.id;

                // IPTV target: creates an rPVR reminder, and only when external credentials are
                // stored; otherwise an error dialog asks the user to enter them.
                if (iptvSelected) {
                    // App-wide flag for a request still running; a second confirm only shows the
                    // wait icon and re-enables the button without sending.
                    if (App.isCreatingRpvrReminder) {
                        btnSaveToIPTV.setCompoundDrawablesWithIntrinsicBounds(iptvBtnIconLeft, 0, waitDrawable, 0);
                        btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                        btnConfirmRecordingPlan.setEnabled(true);
                        return;
                    }

                    if (AppData.externalUsername != null && AppData.externalPassword != null &&
                            !AppData.externalUsername.isEmpty() && !AppData.externalPassword.isEmpty()) {
                        String apiUrl = SpectarRestClient.Reminder.urlForServiceAction("create");
                        if (apiUrl == null || apiUrl.isEmpty()) return;
                        // Set once a request will go out; it stays true until one of the response
                        // listeners below clears it.
                        App.isCreatingRpvrReminder = true;

                        String url = AppData.parseUrl(apiUrl) + "/format/json";
                        JSONObject postData = new JSONObject();
                        try {
                            // The channel id comes from the selected programme, not from the
                            // channel spinner.
                            postData.put("channel_id", selectedPprogramme.channel.id);
                            postData.put("programe_id", programmeId);
                            postData.put("reminder_type", "rpvr_reminder");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.e(TAG, "Request params:" + postData);

                        CustomJsonObjectRequest createRPVRReminderRequest = new CustomJsonObjectRequest(Request.Method.POST, url, postData,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.e(TAG, "Create reminder response: " + response);
                                        String startTime = Utilities.formatTime(selectedPprogramme.start, "HH:mm:ss");
                                        String date = Utilities.formatTime(selectedPprogramme.start, "dd.MM.yyyy.");
                                        String reminderMsg = L10N.getTarget("recordings/lbl_iptv_recording_target_info", "Emisija će biti snimljena na ExtraTV platformi.");

                                        // A server-supplied message replaces the default localized
                                        // text; if reading it fails, the default stays.
                                        if (response.has("message")) {
                                            try {
                                                reminderMsg = response.getString("message");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Clears the in-flight flag so the next confirm can send
                                        // again; the error listener clears it as well.
                                        App.isCreatingRpvrReminder = false;
                                        App.getCurrentActivity().showError("Obavještenje", reminderMsg);
                                        // With both flags false, clearing the text makes
                                        // searchProgrammes show the full suggestion list again.
                                        isReminderCreated = false;
                                        txtSearch.setText("");
                                        btnSaveToIPTV.setSelected(false);
                                        btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                                        btnConfirmRecordingPlan.setEnabled(true);
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        Log.e(TAG, "Create rPVR reminder onErrorResponse: " + (error.networkResponse != null ? error.networkResponse.data : null));
                                        JSONObject errorJson = null;
                                        try {
                                            // Reads the error body using the charset from the
                                            // response headers, defaulting to UTF-8. When there is
                                            // no network response (for example a timeout), the
                                            // exception is caught and errorJson stays null, which
                                            // keeps the generic message.
                                            String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                                            errorJson = new JSONObject(jsonString);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Log.e(TAG, "Create rPVR reminder onErrorResponse: " + errorJson);
                                        String reminderMsg = "Došlo je do greške. Molimo pokušajte kasnije.";

                                        if (errorJson != null) {
                                            // Expects a body of the form
                                            // {"error":{"message":...}}; an error object without a
                                            // message switches to a second generic text.
                                            if (errorJson.has("error")) {
                                                try {
                                                    reminderMsg = errorJson.getJSONObject("error").getString("message");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    reminderMsg = "Došlo je do greške. Pokušajte kasnije.";
                                                }
                                            }
                                        }

                                        App.isCreatingRpvrReminder = false;
                                        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), reminderMsg);
                                        isReminderCreated = false;
                                        txtSearch.setText("");
                                        btnSaveToIPTV.setSelected(false);
                                        btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                                        btnConfirmRecordingPlan.setEnabled(true);
                                    }
                                });
                        // Volley retry policy: 150000 ms first timeout, two retries, backoff
                        // multiplier 1, so each retry doubles the timeout, 150 s then 300 s then
                        // 600 s, for up to three attempts.
                        createRPVRReminderRequest.setRetryPolicy(new DefaultRetryPolicy(150000, 2, 1f));
                        App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(createRPVRReminderRequest);
                    } else {
                        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), "Za snimanje na Extra TV-u unesite Vaš broj fiksnog telefona i Extra TV lozinku na Podešavanju snimanja.");
                        btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                        btnConfirmRecordingPlan.setEnabled(true);
                    }
                } else if (ottSelected) {
                    String apiUrl = SpectarRestClient.Reminder.urlForServiceAction("create");
                    if (apiUrl == null || apiUrl.isEmpty()) return;
                    String url = AppData.parseUrl(apiUrl) + "/format/json";
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("channel_id", selectedPprogramme.channel.id);
                        postData.put("programe_id", programmeId);
                        postData.put("reminder_type", "npvr_reminder");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e(TAG, "Request params:" + postData);
                    Log.e(TAG, "POST on URL:" + url);
                    CustomJsonObjectRequest saveToOTT = new CustomJsonObjectRequest(Request.Method.POST, url, postData,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.e(TAG, "Create reminder response: " + response);
                                    String startTime = Utilities.formatTime(selectedPprogramme.start, "HH:mm:ss");
                                    String date = Utilities.formatTime(selectedPprogramme.start, "dd.MM.yyyy.");
                                    String reminderMsg = L10N.getTarget("recordings/lbl_ott_recording_target_info", "Emisija će biti snimljena na ExtraTV Mobile aplikaciji.");
                                    Log.e(TAG, "responseMessage = " + reminderMsg);
                                    if (response.has("message")) {
                                        try {
                                            reminderMsg = response.getString("message");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Set before clearing the text, so the searchProgrammes call
                                    // triggered by setText hides the suggestion list after a
                                    // successful save.
                                    isReminderCreated = true;
                                    txtSearch.setText("");
                                    btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                                    btnConfirmRecordingPlan.setEnabled(true);
                                    btnSaveToOTT.setSelected(false);
                                    App.getCurrentActivity().showError("Obavještenje", reminderMsg);
                                    // Marks the in-memory programme as being recorded; the item
                                    // keeps this mark while it stays in the channel's programme
                                    // map.
                                    selectedPprogramme.isRecording = true;
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(TAG, "Save to OTT onError response:" + error);

                                    JSONObject errorJson = null;
                                    try {
                                        String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                                        errorJson = new JSONObject(jsonString);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Log.e(TAG, "Create nPVR reminder onErrorResponse: " + errorJson);
                                    String reminderMsg = "Došlo je do greške. Molimo pokušajte kasnije.";

                                    if (errorJson != null) {
                                        if (errorJson.has("error")) {
                                            try {
                                                reminderMsg = errorJson.getJSONObject("error").getString("message");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                reminderMsg = "Došlo je do greške. Pokušajte kasnije.";
                                            }
                                        }
                                    }
                                    // The error path keeps isReminderCreated unchanged, so whether
                                    // the list reappears depends on the flags left by the last
                                    // search.
                                    txtSearch.setText("");
                                    btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                                    btnConfirmRecordingPlan.setEnabled(true);
                                    btnSaveToOTT.setSelected(false);
                                    App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), reminderMsg);
                                }
                            });

                    App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(saveToOTT);
                } else {
                    txtSearch.setText("");
                    btnConfirmRecordingPlan.setText(L10N.getTarget("recordings/lbl_confirm", "Potvrdi"));
                    btnConfirmRecordingPlan.setEnabled(true);
                    btnSaveToOTT.setSelected(false);
                    btnSaveToIPTV.setSelected(false);
                }
            }
        });

        return view;
    }

    /**
     * Does nothing until a channel with a programme map is selected; selectedDate must already be
     * set, which onCreateView guarantees by selecting the date spinner's default first.
     */
    private void updateProgrammesItems() {
        if (selectedChannel != null && selectedChannel.programmesMap != null) {
            int selectedDateDayNumber = selectedDate.getDay();
            Log.e(TAG, "Day number: " + selectedDateDayNumber);
            // Day numbers are one-based: Date.getDay() gives 0 for Sunday, so Sunday maps to
            // byDayNumber(1) and Wednesday (3) to byDayNumber(4).
            Day day = Day.byDayNumber(selectedDateDayNumber + 1);
            // Only spinner positions 0 and 1 come before today, because position 2 holds the same
            // Date object as todaysDate. They switch to the PASTDAY keys, two and one days back,
            // and hide the IPTV target.
            if (selectedDate.before(todaysDate)) {
                Log.e(TAG, "Selected date: " + selectedDate + " is before todays date: " + todaysDate);
                switch (spinnerDates.getSelectedItemPosition()) {
                    case 0:
                        day = Day.PASTDAY2;
                        break;
                    case 1:
                        day = Day.PASTDAY1;
                        break;
                }

                if (btnSaveToIPTV != null) btnSaveToIPTV.setVisibility(View.GONE);
            } else {
                if (btnSaveToIPTV != null) btnSaveToIPTV.setVisibility(View.VISIBLE);
            }
            Log.e(TAG, "Day by dayNumber: " + day);
            // The map is keyed by Day. A day with no entry gives null here, treated as an empty list.
            programmeItems = selectedChannel.programmesMap.get(day);
            if (programmeItems == null) programmeItems = new SafeList<>();
            Log.e(TAG, "Programmes found: " + programmeItems.size());
            // A new adapter is created on every channel or day change, so any text filter applied
            // earlier does not carry over.
            programmesSuggestionAdapter = new ProgrammesSuggestionAdapter(App.getContext(), programmeItems);
            lvSuggestedProgrammes.setAdapter(programmesSuggestionAdapter);
        }
    }

    /**
     * Position comes from the date spinner and indexes datesList, which has the same nine entries.
     */
    private void selectDate(int position) {
        selectedDate = datesList.get(position);
        Log.e(TAG, "Selected date: " + selectedDate);
    }

    /**
     * Position comes from the channel spinner and indexes channelsList, built in the same order as
     * the spinner labels.
     */
    private void selectChannel(int position) {
        selectedChannel = channelsList.get(position);
        Log.e(TAG, "Channels spinner onItemSelected channel:" + selectedChannel.name);
    }

    /**
     * Called on every text change. Empty text rebuilds the adapter over the unfiltered
     * programmeItems; then visibility is decided, the filter is applied to whatever adapter
     * exists, and the one-shot flags are cleared. Always returns true.
     */
    private boolean searchProgrammes(String newText) {
        Log.e(TAG, "onQueryTExtChange input: " + newText);
        Log.e(TAG, "programmes list visibility: " + (lvSuggestedProgrammes.getVisibility() == View.VISIBLE));
        if (programmeItems != null) {
            Log.e(TAG, "Programme items: " + programmeItems.size());
        }

        if (newText.isEmpty()) {
            programmesSuggestionAdapter = new ProgrammesSuggestionAdapter(App.getContext(), programmeItems);
            lvSuggestedProgrammes.setAdapter(programmesSuggestionAdapter);
            lvSuggestedProgrammes.setVisibility(View.VISIBLE);
        }

        // If either flag was set by a programmatic setText, the list is hidden; otherwise it is
        // shown, including for ordinary typing.
        if (!userSelectedProgramme && !isReminderCreated)
            lvSuggestedProgrammes.setVisibility(View.VISIBLE);
        else lvSuggestedProgrammes.setVisibility(View.GONE);

        if (programmesSuggestionAdapter != null)
            programmesSuggestionAdapter.getFilter().filter(newText);
        // Clearing both flags here means each one suppresses the list for a single text change
        // only.
        userSelectedProgramme = false;
        isReminderCreated = false;
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.e(TAG, "onConfigurationChanged");

        // Only the change to a visible keyboard acts, by showing the activity menu again; the
        // hidden state is only logged.
        if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            Log.e(TAG, "Keyboard is hidden.");
        } else if (newConfig.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            Log.e(TAG, "Keyboard is NOT hidden.");
            parentActivity.showMenu();
        }
    }

}
