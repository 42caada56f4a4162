/*
 * Shows the user's nPVR recordings in a RecyclerView. The constructor requests the reminder list
 * as JSON, normalises it and deserialises it with Gson into NpvrReminders before refreshing the
 * rows. onBindViewHolder fills each row and wires its play, delete and description-scroll touch
 * handlers. The fetched list is held in npvrRecordings and also published to App.npvrReminders,
 * and getItemCount reports zero until it arrives. Deleting goes through a confirmation popup into
 * deleteReminder, which sends an HTTP DELETE and, on a success message, removes the reminder from
 * App.npvrReminders before notifying the adapter.
 */
package co.quarevio.hometv.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.NpvrVideoActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.fragments.NpvrRecordingsFragment;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.NpvrDeleteReminderImageButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private static final String TAG = "RecyclerAdapter";
    /**
     * Null until the list response has been deserialised; getItemCount relies on that to report
     * zero rows, and onBindViewHolder and the touch handlers index into it afterwards.
     */
    NpvrReminders npvrRecordings ;
    /**
     * Taken from App on every bind and shared by the programme image and channel logo views of all
     * rows.
     */
    ImageLoader imageLoader;
    /**
     * Copied from App per instance, so the session path the constructor appends with += changes
     * only this adapter's copy, never App.recordingsListUrl.
     */
    String recordingsListUrl = App.recordingsListUrl;
    /**
     * Base for deleteReminder, which builds the full URL in a local variable and leaves this field
     * as it is.
     */
    String deleteReminderUrl = App.deleteReminderUrl;
    private NpvrRecordingsFragment parentFragment;

    /**
     * Starts loading as soon as the adapter is built. It shows the fragment's loading indicator,
     * appends the session id, access token and reminder type to the list URL and queues a GET
     * request. Rows appear only after onResponse sets npvrRecordings and calls
     * notifyDataSetChanged.
     */
    public RecyclerAdapter(NpvrRecordingsFragment activeFragment) {
        parentFragment = activeFragment;
        activeFragment.showLoading();
        recordingsListUrl += "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken + "/reminder_type/npvr_reminder/format/json";
        Log.e(TAG, "nPVR recordings list url: " + recordingsListUrl);

        JsonObjectRequest recordingsListRequest = new JsonObjectRequest(Request.Method.GET, recordingsListUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "onResponse: " + response.toString());
                        String message = "";

                        // A non-empty message field is taken as the server's no-reminders answer:
                        // the fragment shows that text and the callback returns before Gson runs.
                        if(response.has("message")) {
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(!message.isEmpty()){
                                parentFragment.showNoRemindersMessage(message);
                                return;
                            }
                        }


                        // A single reminder comes as an object; wrap it in an array
                        try {
                            // The array is only probed here. When reminder is a single object,
                            // getJSONArray throws and the catch replaces it, e.g. {reminder:{...}}
                            // becomes {reminder:[{...}]}, so Gson can always map the field to a
                            // list.
                            JSONArray remindersJSONArray = response.getJSONArray("reminder");
                        } catch (JSONException e) {
                            Log.e(TAG, "Reminders in JSON aren't array");
                            JSONArray modifiedRemindersArray = new JSONArray();
                            try {
                                // If reminder is missing, or is neither an array nor an object,
                                // getJSONObject throws as well and the callback returns without
                                // deserialising anything.
                                modifiedRemindersArray.put(response.getJSONObject("reminder"));
                                if(modifiedRemindersArray.length() > 0) {
                                    // remove returns the old value, so the new array is put only
                                    // after the single object was actually taken out of the
                                    // response.
                                    if(response.remove("reminder") != null) {
                                        if(!response.has("reminder")) {
                                            response.put("reminder", modifiedRemindersArray);
                                        }
                                    }
                                }

                            } catch(JSONException e1) {
                                e1.printStackTrace();
                                return;
                            }
                            e.printStackTrace();
                        }


                        try {
                            Gson gson = new Gson();
                            // Gson reads the normalised JSON text. A failure leaves npvrRecordings
                            // as it was, hides the loading indicator and shows a generic error
                            // dialog.
                            npvrRecordings = gson.fromJson(response.toString(), NpvrReminders.class);
                        } catch( Exception e) {
                            Log.e(TAG, "Error deserializing nPVR reminders e: " + e);
                            parentFragment.hideLoading();
                            App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"),
                                    "Došlo je do greške prilikom preuzimanja liste snimljenih sadržaja.");

                        }
                        Log.e(TAG, "npvrRecordings after deserialization: " + npvrRecordings);

                        // Only a successful parse publishes the list, refreshes the rows and hides
                        // the loading indicator.
                        if(npvrRecordings != null) {
                            // Save reminders globally for sharing
                            App.npvrReminders = npvrRecordings;

                            // This makes RecyclerView ask getItemCount again, which now returns
                            // the reminder count instead of zero, and then bind each visible row.
                            notifyDataSetChanged();

                            parentFragment.hideLoading();

                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "onErrorResponse: " + error.toString());
                        JSONObject errorJsonResponse = null;
                        try {
                            // Volley leaves networkResponse null when no HTTP answer arrived, so
                            // the body is decoded only when one exists. The charset comes from the
                            // response headers, or UTF-8 when the headers name none.
                            if (error.networkResponse != null) {
                                String errorJsonStr = new String(error.networkResponse.data,
                                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));

                                errorJsonResponse = new JSONObject(errorJsonStr);
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The indicator is hidden whatever the error body holds, so the fragment
                        // does not stay in its loading state after a failed request.
                        parentFragment.hideLoading();

                    }
                }
        );

        // Sent through the app-wide Volley queue under the tag NpvrListRequest; Volley delivers
        // both callbacks later on the main thread.
        App.getSelf().addToRequestQueue(recordingsListRequest, "NpvrListRequest");
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view

        Log.e(TAG, "onCreateViewHolder viewType:" + viewType + " parent: " + parent);

            // Passing false for attachToRoot lets RecyclerView add the row itself, while the
            // parent still supplies the row's layout params.
            View v =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.npvr_reminder_item, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        Log.e(TAG, "onBindViewHolder for position:" + position  + " holder:" + holder);

        // position indexes the deserialised list directly. Binding assumes npvrRecordings is set,
        // which holds because getItemCount returns zero until it is.
        final NpvrReminders.Reminder selectedReminder = npvrRecordings.getReminder().get(position);
        // Channel ids arrive as strings and are parsed to long to match the keys of
        // EPGData.channelMap; a non-numeric id throws NumberFormatException here.
        final long channel_id = Long.valueOf(selectedReminder.getChannelId());
        // A channel id missing from the EPG map yields null here and the logo is left empty.
        Channel reminderChannel = EPGData.channelMap != null ? EPGData.channelMap.get(channel_id) : null;

        imageLoader = App.getSelf().getImageLoader();

        // The thumbnail is requested at the pixel width of the EPG details column with a 16:9
        // height. For example, 320 px gives 320 / 1.777 = 180.08, which is sent as 180.
        int reqWidth = App.getContext().getResources().getDimensionPixelOffset(R.dimen.epg_details_column_width);
        double heightRatio = reqWidth/1.777;
        String programmeImageUrl = selectedReminder.getIcon() + "/tasks/thumbnail_crop/width/"
                + reqWidth + "/height/" + (int)heightRatio;
        Log.e(TAG, "Programme image w&h:" + holder.imgProgrammeImage.getWidth() + " " + holder.imgProgrammeImage.getHeight());
        Log.e(TAG, "onBindViewHolder iconUrl:" + programmeImageUrl);
        // getImageListener with 0 and 0 sets no placeholder and no error image; setImageUrl below
        // then binds the same URL to the NetworkImageView.
        imageLoader.get(programmeImageUrl, ImageLoader.getImageListener(holder.imgProgrammeImage,
                0, 0));
        holder.imgProgrammeImage.setImageUrl(programmeImageUrl, imageLoader);

        // Load channel logo for nPVR recording
        holder.imgChannelLogo.setImageUrl(reminderChannel != null ? reminderChannel.getLogoUrl() : null, imageLoader);

        holder.txtChannelName.setText(selectedReminder.getChannelName());
        holder.txtProgrammeTitle.setText(selectedReminder.getTitle());
        holder.txtProgrammeDescription.setText(selectedReminder.getDescription());

        // Start and stop are parsed as date-times whose hour may have one or two digits, such as
        // 9:05:00 or 21:05:00. A ParseException is only printed and leaves the date null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        Date startDate = null, stopDate = null;
        try {
            stopDate = dateFormat.parse(selectedReminder.getStop());
            startDate = dateFormat.parse(selectedReminder.getStart());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "startDate: " + startDate + " stopDate: " + stopDate);
        // formatTime receives seconds, hence the division of the millisecond timestamp by 1000.
        String startTime = Utilities.formatTime(startDate.getTime() / 1000, "dd.MM. HH:mm");
        holder.txtProgrammeStart.setText(startTime);

        // Both timestamps are reduced to whole seconds and their difference to whole minutes. For
        // example, a start at 20:00:00 and a stop at 21:30:00 differ by 5400 s, which gives 90.
        int durationInMinutes = ((int) (stopDate.getTime() / 1000) - (int) (startDate.getTime() / 1000)) / 60;
        String programmesDuration = "";
        // Either branch shows the total in minutes, so a 90-minute recording reads as 90 min.
        if (durationInMinutes < 60) {
            programmesDuration = durationInMinutes + " min";
            holder.txtProgrammeDuration.setText(programmesDuration);
        } else {
            int durationInHours = durationInMinutes / 60;
            programmesDuration = durationInMinutes + " min";
            holder.txtProgrammeDuration.setText(programmesDuration);
        }

        // Recording status image button - if recording is ready for
        // viewing(watching) button for playing nPVR recording
        // Set tag&listener for button depending on the status of recording

        holder.imgBtnNpvrReminderStatus.setTag(position);
        Log.e(TAG, "ReminderStatus button: " + holder.imgBtnNpvrReminderStatus);

        // Any value of recorded other than the string 1 counts as not yet recorded. The button
        // then shows a timer icon and gets no click listener.
        if (!"1".equals(selectedReminder.getRecorded())) {


            holder.imgBtnNpvrReminderStatus.setImageResource(R.drawable.timer_24x24_yellow);
            holder.imgBtnNpvrReminderStatus.setClickable(false);
            holder.imgBtnNpvrReminderStatus.setOnClickListener(null);
        } else {

            holder.imgBtnNpvrReminderStatus.setImageResource(R.drawable.play_icon);

            // Set click listener for watching nPVR recording
            holder.imgBtnNpvrReminderStatus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The tag holds the adapter position stored at bind time. Reading it at touch
                    // time and checking it against the current list size keeps a stale tag from
                    // indexing past a list that has shrunk after a delete.
                    if(v.getTag() == null) {
                        return false;
                    }

                    int reminderPosition =  (Integer)v.getTag();
                    // If position is out of range don't do anything
                    if(reminderPosition < 0 || reminderPosition >= npvrRecordings.getReminder().size())
                        return false;

                    NpvrReminders.Reminder selectedReminder = npvrRecordings.getReminder().get(reminderPosition);
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        // The recorded state is checked again because a recycled row can keep the
                        // touch listener from a recorded reminder while it now shows one that is
                        // not recorded.
                        if ("1".equals(selectedReminder.getRecorded())) {
                            Log.e(TAG, "Reminder status button clicked");
                            Log.e(TAG, "Selected reminder: " + selectedReminder.getTitle());
                            new NpvrVideoActivity();

                            // The activity is started from the application context, which has no
                            // activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed.
                            // Passing the reminder as an extra requires Reminder to be
                            // Serializable or Parcelable.
                            Intent vodIntent = new Intent(App.getContext(), NpvrVideoActivity.class);
                            vodIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            vodIntent.putExtra("selectedReminder", selectedReminder);
                            App.getContext().startActivity(vodIntent);
                            // Returning true on ACTION_DOWN consumes the gesture, so the view's
                            // own touch and click handling does not run for it.
                            return true;
                        }
                    }
                    return false;

                }
            });
        }

        // Click listener for deleting nPVR recording
        holder.imgBtnDeleteNpvrReminder.setTag(position);
        // Deletion also starts on ACTION_DOWN and first asks for confirmation. Only the popup's
        // onSuccess sends the request; cancelling does nothing.
        holder.imgBtnDeleteNpvrReminder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getTag() == null) {
                    return false;
                }

                int reminderPosition =  (Integer)v.getTag();
                // If position is out of range don't do anything
                if(reminderPosition < 0 || reminderPosition >= npvrRecordings.getReminder().size())
                    return false;

                final NpvrReminders.Reminder selectedReminder = npvrRecordings.getReminder().get(reminderPosition);

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Log.e(TAG, "Delete reminder button click for position:" + v.getTag());
                    final String npvr_rec_id = selectedReminder.getId();

                    final int reminderIndex = reminderPosition;
                    App.getCurrentActivity().showYesNo(L10N.getTarget("recordings/lbl_delete_modal_title"),
                            L10N.getTarget("recordings/lbl_delete_modal_body_b"),
                            "Da", "Otkaži", new BaseActivity.PopupCallback() {
                                @Override
                                public void onSuccess() {
                                    deleteReminder(selectedReminder, reminderIndex);
                                }

                                @Override
                                public void onFailure() {

                                }
                            });
                    return true;

                }

                return false;
            }
        });

        Log.e(TAG, "scrollProgrammesDescription: " + holder.scrollProgrammeDescription);
        // The disallow flag stops the RecyclerView from taking over a vertical drag inside the
        // description until the finger lifts. Returning true after forwarding the event to the
        // ScrollView keeps the whole gesture for the description.
        holder.scrollProgrammeDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, "Description scroller onTouch view:" + v );
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Handle Description Scrolling
                v.onTouchEvent(event);
                return true;
            }
        });

    }

    /**
     * RecyclerView calls this again after each notifyDataSetChanged, so the count follows removals
     * made from the shared reminder list.
     */
    @Override
    public int getItemCount() {

        if(npvrRecordings != null) {
            Log.e(TAG, "getCount:" + npvrRecordings.getReminder().size());

            return npvrRecordings.getReminder().size();
        } else {
            Log.e(TAG, "getCount npvrRecordings are null");
            return 0;
        }
    }

    /**
     * Sends an HTTP DELETE for one reminder, identified by its id, and reconciles the list with
     * the answer. An error field is shown as an error, a non-empty message means success and
     * removes the reminder, and any other successful body only hides the loading indicator.
     */
    private void deleteReminder(final NpvrReminders.Reminder selectedReminder, final int reminderIndex) {
        final String npvr_rec_id = selectedReminder.getId();

        String deleteUrl = deleteReminderUrl + "/session_id/"
                + AppData.sessionId + "/access_token/" + AppData.accessToken
                + "/id/" + npvr_rec_id + "/format/json";

        Log.e(TAG, "Delete url: " + deleteReminderUrl);

        parentFragment.showLoading();


        JsonObjectRequest deleteReminderRequest  = new JsonObjectRequest(Request.Method.DELETE, deleteUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "Delete reminder onResponse:" + response);
                        String message = "";
                        String errorMessage = "";

                        if(response.has("error")) {
                            try {
                                errorMessage = response.getString("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // An "error" field in a successful HTTP response is shown as an error and
                        // hides the loading indicator.
                        if(!errorMessage.isEmpty()) {
                            parentFragment.hideLoading();
                            App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);
                            return;
                        }

                        if(response.has("message")) {
                            try {
                                message = response.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A non-empty message is the success signal. It is shown as a notice
                        // dialog and the reminder object is removed from App.npvrReminders, which
                        // shrinks this adapter's rows only while App.npvrReminders still refers to
                        // the object the constructor stored there.
                        if(!message.isEmpty()) {
                            App.getCurrentActivity().showError("Obavještenje", message);

                            // Update UI
                            App.npvrReminders.getReminder().remove(selectedReminder);
                            notifyDataSetChanged();
                        }

                            // Once the last reminder is gone, the fragment switches to its
                            // no-reminders state, here with a null message.
                            if(npvrRecordings.getReminder().size() == 0) {
                                parentFragment.showNoRemindersMessage(null);
                            }

                    // Stop Loading image animation
                    parentFragment.hideLoading();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Delete reminder onErrorResponse:" + error);
                    JSONObject errorJsonResponse = null;
                    try {

                        // A missing networkResponse throws here and is caught by the Exception
                        // handler, leaving the fixed fallback text. A JSON body with an error
                        // field replaces that text below.
                        String errorJsonStr = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));

                        errorJsonResponse = new JSONObject(errorJsonStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String userErrorMessage = "Došlo je do greške prilikom brisanja emisije. Pokušajte kasnije.";

                    if(errorJsonResponse != null) {
                        Log.e(TAG, "Delete reminder onErrorResponse JSON response: " + errorJsonResponse);
                        try {
                            userErrorMessage = errorJsonResponse.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    parentFragment.hideLoading();
                    App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), userErrorMessage);

                }
            }
    );

        // Queued under its own tag, separate from the list request's tag.
        App.getSelf().addToRequestQueue(deleteReminderRequest, "nPVR reminder delete");
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        Button btnNpvrReminderStatus;
        NetworkImageView imgChannelLogo;
        TextView txtChannelName;
        TextView txtProgrammeTitle;
        TextView txtProgrammeDuration;
        TextView txtProgrammeStart;
        TextView txtProgrammeDescription;
        ImageView imgBtnNpvrReminderStatus;
        NpvrDeleteReminderImageButton imgBtnDeleteNpvrReminder;
        NetworkImageView imgProgrammeImage;
        ScrollView scrollProgrammeDescription;


        /**
         * Looks up each child view once per inflated row so that onBindViewHolder can reuse them.
         * The casts assume R.layout.npvr_reminder_item declares these ids with these view types.
         */
        public ViewHolder(View convertViewFlow) {
            super(convertViewFlow);

            Log.e(TAG, "ViewHolder constructor itemView:" + convertViewFlow);
            imgChannelLogo = (NetworkImageView)convertViewFlow.findViewById(R.id.imgChannelLogo);
            txtChannelName = (TextView)convertViewFlow.findViewById(R.id.txtChannelName);
            txtProgrammeTitle = (TextView)convertViewFlow.findViewById(R.id.txtProgrammeTitle);
            txtProgrammeDuration = (TextView)convertViewFlow.findViewById(R.id.txtProgrammeDuration);
            txtProgrammeStart = (TextView)convertViewFlow.findViewById(R.id.txtProgrammeStart);
            txtProgrammeDescription = (TextView)convertViewFlow.findViewById(R.id.txtProgrammeDescription);
            imgBtnNpvrReminderStatus = (ImageView) convertViewFlow.findViewById(R.id.imgBtnNpvrReminderStatus);
            imgBtnDeleteNpvrReminder = (NpvrDeleteReminderImageButton) convertViewFlow.findViewById(R.id.imgBtnDeleteNpvrReminder);
            imgProgrammeImage = (NetworkImageView) convertViewFlow.findViewById(R.id.imgProgrammeImage);
            scrollProgrammeDescription = (ScrollView)convertViewFlow.findViewById(R.id.scrollProgrammesDescription);

        }
    }
}
