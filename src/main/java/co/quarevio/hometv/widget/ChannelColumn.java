/*
 * Shows the detail panel for a programme inside one EPG channel column and runs the recording
 * controls on that panel. showProgrammeDetails is the entry point: it collapses the table's
 * previously focused column, marks the selected row on the shared EPGTable and calls
 * revealDetails. revealDetails inflates or reuses a ScrollView as the column's second child, fills
 * its texts, images, share and catch-up buttons, and calls revealNpvr. revealNpvr wires record
 * buttons that POST reminder creations through Volley or, when a reminder is already selected,
 * confirm and call deleteReminder; their callbacks update the views, the ProgrammeItem flags and
 * App's shared reminder state. setEPGTable must be called before details are shown or hidden,
 * because those paths dereference mTable.
 */
package co.quarevio.hometv.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.CustomJsonObjectRequest;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.NpvrTarget;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.Credits;
import co.quarevio.hometv.widget.base.Expansion;
import co.quarevio.hometv.widget.base.HorizontalExpandableLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelColumn extends HorizontalExpandableLayout {
  private static final String TAG = "EPG ChannelColumn";

  /**
   * Kept for inflating the panel and starting activities; the catch-up path casts it to
   * BaseActivity and the share path to Activity, so it must be an activity context.
   */
  private Context mContext;
  /**
   * Shared table that tracks which column is focused and which row is selected; it stays null
   * until setEPGTable is called.
   */
  private EPGTable mTable;
  /**
   * Thumbnail size in pixels requested from the image server, computed once in init.
   */
  private int mWidth;
  private int mHeight;
  /**
   * Panel views looked up on each revealNpvr call. The listeners and request callbacks read these
   * fields rather than captured locals, so they act on whatever views the latest reveal found.
   */
  private ImageView imgBtnRecord;
  private RelativeLayout npvr_reminder_btn;
  /**
   * Set when the revealed programme has already ended. Callbacks check it and then leave the
   * save-to container in place instead of switching back to the record button.
   */
  private boolean isCatchup;
  // nPVR
  private ImageView indicatorSaveToIptv;
  private ImageView indicatorSaveToOtt;
  private ImageView imgSaveToIptv;
  private ImageView imgSaveToOtt;
  private LinearLayout llSaveToTargetsContainer;

  public EPGTable getTable() {
    return mTable;
  }

 /**
  * Every constructor stores the context before init runs, because init reads resources through
  * mContext.
  */
 public ChannelColumn(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public ChannelColumn(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  public ChannelColumn(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    init();
  }

  /**
   * Derives the thumbnail size from the column width dimension at a 1136:640 ratio. For example, a
   * width of 500 gives 500 * 640 / 1136.0 = 281.7, truncated to 281. A width of 800 gives a height
   * of 450, and because 800 is over 600 both values are halved to 400 x 225.
   */
  public void init() {
    mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_details_column_width);
    mHeight = (int) (mWidth * 640 / 1136.0f);

    if (mWidth > 600) {
      mWidth /= 2;
      mHeight /= 2;
    }
  }

  /**
   * The panel is appended after the column's existing child, so it is only present when there are
   * at least two children; otherwise this returns null, which revealDetails and
   * hideProgrammeDetails treat as "no panel shown".
   */
  public ScrollView getDetailsColumn() {
    if (getChildCount() < 2) {
      return null;
    } else {
      return (ScrollView) getChildAt(1);
    }
  }

  /**
   * Configures the record button, the IPTV and OTT save-to targets and their indicators for one
   * programme, then attaches click handlers that create or delete reminders. It returns early
   * without touching any view if the nPVR feature is off.
   */
  public void revealNpvr(final ProgrammeItem programme, final ScrollView detailsColumn) {
    Log.e(TAG, "Revealing nPVR for Programme: " + programme.title);
    imgBtnRecord = (ImageView) detailsColumn.findViewById(R.id.imgBtnRecord);
    npvr_reminder_btn = (RelativeLayout) detailsColumn.findViewById(R.id.npvr_reminder_btn);
    boolean isEnabled = false;
    // The channel counts as enabled only when its nPVR enabled value is exactly the string "1"; a
    // missing nPVR block or a missing value leaves it disabled.
    if (programme.channel.getNpvr() != null && programme.channel.getNpvr().getEnabled() != null)
      isEnabled = "1".equals(programme.channel.getNpvr().getEnabled());

    // Both the stored "npvrEnabled" setting and the channel flag must be true. Otherwise no
    // listeners are set and the buttons keep the state the layout gave them.
    if (!App.getStorage().readBoolean("npvrEnabled", false) || !isEnabled) {
      return;
    }
    imgBtnRecord.setVisibility(View.VISIBLE);

    // These lookups run on the column itself, which searches its descendants, including the panel
    // that revealDetails has already added.
    indicatorSaveToIptv = (ImageView) findViewById(R.id.indicatorSaveToIptv);
    indicatorSaveToOtt = (ImageView) findViewById(R.id.indicatorSaveToOtt);

    imgSaveToIptv = (ImageView) findViewById(R.id.imgSaveToIptv);
    imgSaveToOtt = (ImageView) findViewById(R.id.imgSaveToOtt);

    llSaveToTargetsContainer = (LinearLayout) findViewById(R.id.llSaveToButtonContainer);
    boolean hasIptvTarget = false;
    // Each available target named "OTT" or "IPTV" reveals its button and indicator, and entries
    // with no name are skipped. hasIptvTarget is kept so the IPTV controls can be hidden again
    // below for programmes that have not ended.
    if (programme.channel.getNpvr().getAvailable_targets() != null) {
      for (NpvrTarget element : programme.channel.getNpvr().getAvailable_targets()) {
        if (element.getTargetName() == null) continue;
        if (element.getTargetName().equals("OTT")) {
          imgSaveToOtt.setVisibility(View.VISIBLE);
          indicatorSaveToOtt.setVisibility(View.VISIBLE);
        }
        if (element.getTargetName().equals("IPTV")) {
          hasIptvTarget = true;
          imgSaveToIptv.setVisibility(View.VISIBLE);
          indicatorSaveToIptv.setVisibility(View.VISIBLE);
        }
      }
    }

    // Looked up once by the programme's database id and captured for both delete dialogs. If it is
    // null here, deleteReminder looks it up again when the dialog is confirmed.
    final NpvrReminders.Reminder reminder = App.getPvrReminderByProgrammeId(programme.dbId);
    if (reminder == null) {
      Log.e(TAG, "initPVR current programme item doesn't recording");
      imgBtnRecord.setSelected(false);
      // Both indicators are cleared when there is no reminder. The IPTV indicator is otherwise
      // selected only by the request callbacks.
      indicatorSaveToOtt.setSelected(false);
      indicatorSaveToIptv.setSelected(false);

    } else {
      Log.e(TAG, "initPVR current programme item is recording");
      // An existing reminder marks the record button and the OTT indicator as selected. The IPTV
      // indicator is left as it is.
      imgBtnRecord.setSelected(true);
      indicatorSaveToOtt.setSelected(true);
    }

    // Programme times are in seconds, so they are scaled to milliseconds before being compared
    // with the clock. For example, stop = 1,700,000,000 becomes 1,700,000,000,000 ms. A programme
    // that has ended switches to catch-up mode: the record and reminder buttons and the IPTV
    // controls are hidden, and the save-to container is shown directly.
    if (programme.start * 1000L < System.currentTimeMillis() && programme.stop * 1000L < System.currentTimeMillis()) {
      npvr_reminder_btn.setVisibility(View.GONE);
      imgBtnRecord.setVisibility(View.GONE);
      indicatorSaveToIptv.setVisibility(View.GONE);
      imgSaveToIptv.setVisibility(View.GONE);

      llSaveToTargetsContainer.setVisibility(View.VISIBLE);
      isCatchup = true;
    } else {
      // For upcoming or airing programmes, the target choices stay hidden until the record button
      // is tapped.
      llSaveToTargetsContainer.setVisibility(View.GONE);
      imgSaveToIptv.setVisibility(hasIptvTarget ? View.VISIBLE : View.GONE);
      indicatorSaveToIptv.setVisibility(hasIptvTarget ? View.VISIBLE : View.GONE);
      imgBtnRecord.setVisibility(View.VISIBLE);
      npvr_reminder_btn.setVisibility(View.VISIBLE);
    }

    // Tapping record swaps the button for the save-to target choices.
    imgBtnRecord.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        imgBtnRecord.setVisibility(View.GONE);
        llSaveToTargetsContainer.setVisibility(View.VISIBLE);
      }
    });

    // Another IPTV creation is still in flight (App's flag is global), so this indicator starts
    // disabled until that request's callback enables it again.
    if (App.isCreatingRpvrReminder) {
      indicatorSaveToIptv.setEnabled(false);
    }

    imgSaveToIptv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // IPTV recording needs the external credentials. Without them an error is shown and the
        // view returns to the plain record button, and no request is made.
        if (AppData.externalUsername == null || AppData.externalPassword == null || AppData.externalUsername.isEmpty() || AppData.externalPassword.isEmpty()) {
          App.getCurrentActivity().showError(
              L10N.getTarget("messages/lbl_error"),
              "Za snimanje na Extra TV-u unesite Vaš broj fiksnog telefona i Extra TV lozinku na Podešavanju snimanja."
          );

          llSaveToTargetsContainer.setVisibility(View.GONE);
          imgBtnRecord.setVisibility(View.VISIBLE);
          return;
        }

        // An unselected indicator means "create a reminder"; a selected one opens the delete
        // confirmation instead.
        if (!indicatorSaveToIptv.isSelected()) {
          // Rejects a second creation while any IPTV request is pending, in this column or
          // another.
          if(App.isCreatingRpvrReminder) {
            return;
          }
          String urlString = SpectarRestClient.Reminder.urlForServiceAction("create");
          if (urlString == null || urlString.isEmpty())
            return;

          // The global flag is set once a request will go out. Both Volley callbacks clear it.
          App.isCreatingRpvrReminder = true;
          indicatorSaveToIptv.setEnabled(false);
          programme.isRpvrCreating = true;

          // The service URL is resolved by AppData.parseUrl, and the JSON format suffix is
          // appended.
          urlString = AppData.parseUrl(urlString) + "/format/json";

          JSONObject json = new JSONObject();

          try {
            // The field names and the "rpvr_reminder" type are what this create call sends. The
            // OTT path posts the same fields with "npvr_reminder".
            json.put("channel_id", programme.channel.id);
            json.put("programe_id", programme.dbId);
            json.put("reminder_type", "rpvr_reminder");
          } catch (JSONException e) {
            e.printStackTrace();
          }

          Log.e(TAG, "Request params:" + json);
          Log.e(TAG, "POST on URL:" + urlString);

          CustomJsonObjectRequest request = new CustomJsonObjectRequest(
              Request.Method.POST, urlString, json,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  Log.e(TAG, "Create reminder response: " + response);

                  // The default confirmation is built from the programme's start time and date. A
                  // "message" field in the response replaces it.
                  String startTime = Utilities.formatTime(programme.start, "HH:mm:ss");
                  String startDate = Utilities.formatTime(programme.start, "dd.MM.yyyy.");

                  String responseMessage = "Uspjesno ste zakazali snimanje emisije "
                      + programme.title
                      + " na kanalu "
                      + programme.channel.name
                      + " sa početkom u "
                      + startTime
                      + ", "
                      + startDate;

                  Log.e(TAG, "responseMessage = " + responseMessage);

                  if (response.has("message")) {
                    try {
                      responseMessage = response.getString("message");
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }

                  // On success the indicator is re-enabled and selected, the global flag is
                  // released and App's reminder data is refreshed, so a later deleteReminder
                  // lookup by programme id can find the new reminder.
                  imgBtnRecord.setSelected(true);
                  indicatorSaveToIptv.setEnabled(true);
                  indicatorSaveToIptv.setSelected(true);
                  App.isCreatingRpvrReminder = false;
                  App.getCurrentActivity().showError("Obavještenje", responseMessage);
                  programme.isRecording = true;
                  programme.isRpvrCreating = false;
                  App.updateNpvrReminders();
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  // networkResponse is null when no response was received (e.g. timeout)
                  Log.e(TAG, "Create rPVR reminder onErrorResponse: " + (error.networkResponse != null ? error.networkResponse.data : null));

                  JSONObject json = null;
                  try {
                    // The error body is decoded with the response charset, falling back to UTF-8.
                    // If no response arrived, the exception is caught here and json stays null, so
                    // the generic message is used.
                    String jsonString = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                    json = new JSONObject(jsonString);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  Log.e(TAG, "Create rPVR reminder onErrorResponse: " + json);

                  String responseMessage = "Došlo je do greške. Molimo pokušajte kasnije.";

                  // The server message is expected at error.message. If "error" is not an object
                  // or has no message, the second generic text is used.
                  if (json != null && json.has("error")) {
                    try {
                      JSONObject err = json.getJSONObject("error");
                      responseMessage = err.getString("message");
                    } catch (JSONException e1) {
                      e1.printStackTrace();
                      responseMessage = "Došlo je do greške. Pokušajte kasnije.";
                    }
                  }

                  // The flags and indicator are reset so the user can try again.
                  programme.isRpvrCreating = false;
                  indicatorSaveToIptv.setEnabled(true);
                  indicatorSaveToIptv.setSelected(false);
                  App.isCreatingRpvrReminder = false;
                  App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), responseMessage);
                }
              });
          // Volley retry policy: a 150000 ms initial timeout, up to two retries, and a backoff
          // multiplier of 1.0 that lengthens the timeout on each retry.
          request.setRetryPolicy(new DefaultRetryPolicy(150000, 2, 1.0f));
          App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(request);

        } else {
          // Confirming deletes the reminder captured at reveal time; cancelling does nothing.
          App.getCurrentActivity().showYesNo(L10N.getTarget("recordings/lbl_delete_modal_title"), L10N.getTarget("recordings/lbl_delete_modal_body_b"), "Da", "Otkaži", new BaseActivity.PopupCallback() {
            @Override
            public void onSuccess() {
              deleteReminder(reminder, programme);
            }

            @Override
            public void onFailure() {
            }
          });
        }
      }
    });

    imgSaveToOtt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The OTT indicator is selected before the request goes out and reverted by the error
        // callback. No global in-flight flag guards this path.
        if (!indicatorSaveToOtt.isSelected()) {
          indicatorSaveToOtt.setSelected(true);

          String urlString = SpectarRestClient.Reminder.urlForServiceAction("create");
          if (urlString == null || urlString.isEmpty())
            return;

          urlString = AppData.parseUrl(urlString) + "/format/json";

          JSONObject json = new JSONObject();

          try {
            json.put("channel_id", programme.channel.id);
            json.put("programe_id", programme.dbId);
            json.put("reminder_type", "npvr_reminder");
          } catch (JSONException e) {
            e.printStackTrace();
          }

          Log.e(TAG, "Request params:" + json);
          Log.e(TAG, "POST on URL:" + urlString);

          CustomJsonObjectRequest request = new CustomJsonObjectRequest(
              Request.Method.POST, urlString, json,
              new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                  Log.e(TAG, "Create reminder response: " + response);
                  // The localized OTT info text is the default, with the given fallback when the
                  // key is missing, and a server "message" replaces it.
                  String responseMessage = L10N.getTarget("recordings/lbl_ott_recording_target_info", "Emisija će biti snimljena na ExtraTV Mobile aplikaciji.");
                  Log.e(TAG, "responseMessage = " + responseMessage);

                  if (response.has("message")) {
                    try {
                      responseMessage = response.getString("message");
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }

                  Log.e(TAG, "Create reminder response: " + response);
                  // hide save to buttons, show record button
                  if (!isCatchup) {
                    llSaveToTargetsContainer.setVisibility(View.GONE);
                    imgBtnRecord.setVisibility(View.VISIBLE);
                  }
                  // Success marks both the record button and the OTT indicator as selected and
                  // sets the programme as recording before the reminder data is refreshed.
                  imgBtnRecord.setSelected(true);
                  indicatorSaveToOtt.setSelected(true);

                  App.getCurrentActivity().showError("Obavještenje", responseMessage);
                  programme.isRecording = true;

                  App.updateNpvrReminders();
                }
              },
              new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  Log.e(TAG, "Save to OTT onError response:" + error);
                  JSONObject json = null;
                  try {
                    String jsonString = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                    json = new JSONObject(jsonString);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  Log.e(TAG, "Create rPVR reminder onErrorResponse: " + json);
                  String responseMessage = "Došlo je do greške. Molimo pokušajte kasnije.";

                  if (json != null && json.has("error")) {
                    try {
                      JSONObject err = json.getJSONObject("error");
                      responseMessage = err.getString("message");
                    } catch (JSONException e) {
                      e.printStackTrace();
                      responseMessage = "Došlo je do greške. Pokušajte kasnije.";
                    }
                  }

                  // Reverts the optimistic selection made before the request was sent.
                  indicatorSaveToOtt.setSelected(false);

                  App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), responseMessage
                  );
                }
              });
          // No retry policy is set on this request, so the request's own default applies.
          App.getSelf().getRequestQueueWithLargerThreadPoolSize().add(request);
        } else {
          // Same confirmation as the IPTV path. Both delete the single reminder found for this
          // programme.
          App.getCurrentActivity().showYesNo(L10N.getTarget("recordings/lbl_delete_modal_title"), L10N.getTarget("recordings/lbl_delete_modal_body_b"), "Da", "Otkaži", new BaseActivity.PopupCallback() {
            @Override
            public void onSuccess() {
              deleteReminder(reminder, programme);
            }

            @Override
            public void onFailure() {
            }
          });
        }
      }
    });
  }

  /**
   * Sends a DELETE for the programme's reminder and, on success, removes it from App's shared list
   * and returns the controls to the not-recording state.
   */
  private void deleteReminder(NpvrReminders.Reminder reminder, final ProgrammeItem programme) {

    // The captured reminder can be null when it was created after the panel was revealed, so the
    // current reminder data is checked again.
    if (reminder == null) {
      reminder = App.getPvrReminderByProgrammeId(programme.dbId);
    }

    // Still no reminder means there is nothing to delete, and nothing is sent or shown.
    if (reminder == null) {
      return;
    }

    String reminderId = reminder.getId();
    // The session, token and reminder id go in the path. For reminder id "42" the URL ends with
    // "/id/42/format/json".
    String deleteReminderUrl = App.deleteReminderUrl + "/session_id/" + AppData.sessionId + "/access_token/" + AppData.accessToken;
    deleteReminderUrl += "/id/" + reminderId + "/format/json";

    Log.e(TAG, "Delete PVR reminder id: " + reminderId);

    // A final copy is needed so the anonymous listener can remove the exact reminder object.
    final NpvrReminders.Reminder pvrReminder = reminder;

    CustomJsonObjectRequest reminderRequest = new CustomJsonObjectRequest(
        Request.Method.DELETE,
        deleteReminderUrl,
        null,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            Log.e(TAG, "Delete reminder onResponse:" + response);
            String error = "";
            // A successful HTTP response can still carry an "error" field. In that case the error
            // is shown and no state is changed.
            if (response.has("error")) {
              try {
                error = response.getString("error");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            if (!error.isEmpty()) {
              App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), error);
              return;
            }

            String responseMessage = "";
            if (response.has("message")) {
              try {
                responseMessage = response.getString("message");
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }

            // An empty or missing server message falls back to the fixed cancellation text.
            if (!responseMessage.isEmpty()) {
              App.getCurrentActivity().showError("Obavještenje", responseMessage);
            } else {
              App.getCurrentActivity().showError("Obavještenje", "Otkazano snimanje odabranog sadržaja");
            }
            programme.isRecording = false;

            // The reminder is dropped from App's shared list so this programme no longer counts as
            // having a reminder.
            App.npvrReminders.getReminder().remove(pvrReminder);

            // make sure both indicator icons and buttons are in proper state
            indicatorSaveToOtt.setSelected(false);
            indicatorSaveToIptv.setSelected(false);
            imgBtnRecord.setSelected(false);
            // In catch-up mode the reminder button stays hidden and the save-to container stays
            // visible.
            if (!isCatchup) {
              npvr_reminder_btn.setVisibility(View.VISIBLE);
              llSaveToTargetsContainer.setVisibility(View.GONE);
              imgBtnRecord.setVisibility(View.VISIBLE);
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Log.e(TAG, "Delete reminder onErrorResponse:" + error);
            JSONObject json = null;
            try {
              String jsonString = new String(error.networkResponse.data,
                  HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
              json = new JSONObject(jsonString);
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Unlike the create paths, the delete error message is read from a top-level "message"
            // field; if it is absent the default text remains.
            String errorMessage = "Došlo je do greške prilikom brisanja emisije. Pokušajte kasnije.";
            if (json != null) {
              Log.e(TAG, "Delete reminder onErrorResponse JSON response: " + json);
              try {
                errorMessage = json.getString("message");
              } catch (JSONException e1) {
                e1.printStackTrace();
              }
            }
            App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_error"), errorMessage);

            // The reminder button is shown again and the target choices are closed, unless the
            // programme has ended.
            if (!isCatchup) {
              npvr_reminder_btn.setVisibility(View.VISIBLE);
              llSaveToTargetsContainer.setVisibility(View.GONE);
            }
            programme.isRecording = false;
          }
        }
    );
    App.getSelf().addToRequestQueue(reminderRequest, "nPVR reminder delete");
  }

  /**
   * Fills the panel for one programme and expands the column when needed. The panel is reused when
   * present, so every field is set explicitly, either shown or hidden, so that nothing from the
   * previous programme remains.
   */
  private void revealDetails(final ProgrammeItem programme, boolean ignoreReminder) {
    ScrollView detailsColumn = getDetailsColumn();
    boolean animate = false;

    // The first reveal inflates the panel without attaching it and then appends it, so it becomes
    // the child that getDetailsColumn reads. Only this case, or a column that is currently
    // shrinking, triggers the expand animation below.
    if (detailsColumn == null) {
      animate = true;

      LayoutInflater inflater = LayoutInflater.from(mContext);
      detailsColumn = (ScrollView) inflater.inflate(R.layout.epg_item_details, this, false);
      this.addView(detailsColumn);
    }


    // Touches on the panel go to a listener built with the table.
    detailsColumn.setOnTouchListener(new OnMovementListener(mContext, mTable));

    ReminderButton reminderButton = new ReminderButton((RelativeLayout) detailsColumn.findViewById(R.id.epg_reminder_btn), programme);
    View fbShareButton = detailsColumn.findViewById(R.id.fb_share);
    View twitterShareButton = detailsColumn.findViewById(R.id.twitter_share);
    View playCatchupButton = detailsColumn.findViewById(R.id.epg_play_catchup_btn);
    final ImageView image = (ImageView) detailsColumn.findViewById(R.id.epg_details_image);
    TextView title = (TextView) detailsColumn.findViewById(R.id.epg_details_title);
    TextView time = (TextView) detailsColumn.findViewById(R.id.epg_details_time);
    TextView duration = (TextView) detailsColumn.findViewById(R.id.epg_details_duration);
    ImageView catIcon = (ImageView) detailsColumn.findViewById(R.id.epg_details_category_icon);
    TextView programmeTypeView = (TextView) detailsColumn.findViewById(R.id.epg_details_programme_type);
    TextView category = (TextView) detailsColumn.findViewById(R.id.epg_details_category_type);
    TextView rating = (TextView) detailsColumn.findViewById(R.id.epg_details_rating);
    TextView ratingTitle = (TextView) detailsColumn.findViewById(R.id.epg_details_rating_title);
    TextView seriesOriginalTitle = (TextView) detailsColumn.findViewById(R.id.epg_details_series_original_title);
    TextView seriesYear = (TextView) detailsColumn.findViewById(R.id.epg_details_series_year);
    TextView starRating = (TextView) detailsColumn.findViewById(R.id.epg_details_star_rating);
    TextView starRatingTitle = (TextView) detailsColumn.findViewById(R.id.epg_details_star_rating_title);
    TextView seasonNum = (TextView) detailsColumn.findViewById(R.id.epg_details_season_number);
    TextView seasonLabel = (TextView) detailsColumn.findViewById(R.id.epg_details_season_label);
    TextView episodeNum = (TextView) detailsColumn.findViewById(R.id.epg_details_episode_number);
    TextView episodeLabel = (TextView) detailsColumn.findViewById(R.id.epg_details_episode_label);
    TextView episodeName = (TextView) detailsColumn.findViewById(R.id.epg_details_episode_name);

    // nPVR
    revealNpvr(programme, detailsColumn);

    programmeTypeView.setVisibility(View.GONE);

    // A programme that is airing right now (start in the past, stop in the future, compared in
    // seconds) hides its image.
    if ((programme.start < System.currentTimeMillis() / 1000) && (programme.stop > System.currentTimeMillis() / 1000))
      image.setVisibility(View.GONE);
    else
      image.setVisibility(View.VISIBLE);

    // findViewById returns null when the layout has no such button, so each share button is
    // optional.
    if (fbShareButton != null) {
      if (App.showFBShare() && programme.getShareLinkContent() != null) {
        fbShareButton.setVisibility(View.VISIBLE);
        fbShareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View button) {
            ShareLinkContent content = programme.getShareLinkContent();
            if (content == null)
              return;

            // ShareDialog needs an Activity, so the column's context is cast to one.
            ShareDialog shareDialog = new ShareDialog((Activity) getContext());
            if (ShareDialog.canShow(ShareLinkContent.class)) {
              shareDialog.show(content);
            }
          }
        });
      } else {
        fbShareButton.setVisibility(View.GONE);
      }
    }

    if (twitterShareButton != null) {
      if (App.showTwitterShare() && programme.getShareUrl() != null) {
        twitterShareButton.setVisibility(View.VISIBLE);
        twitterShareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            programme.getTwitterBuilder(mContext).show();
          }
        });
      } else {
        twitterShareButton.setVisibility(View.GONE);
      }
    }

    // ignoreReminder forces the reminder button hidden. Otherwise it is shown only while the
    // programme is within catch-up availability, and is left unchanged if not.
    if (ignoreReminder) {
      reminderButton.setVisiblity(View.GONE);
    } else if (!programme.isOutOfCatchupAvailability()) {
      reminderButton.setVisiblity(View.VISIBLE);
    }

    Log.d("CATCHUP_TEST", "TEST");

    // Catch-up playback needs a programme that has started, a channel with catch-up enabled and a
    // programme still in its catch-up window. The reminder button is hidden in that case.
    if (programme.start < System.currentTimeMillis() / 1000 && programme.channel.isCatchupEnabled() && !programme.isOutOfCatchupAvailability()) {
      reminderButton.setVisiblity(View.GONE);
      playCatchupButton.setVisibility(View.GONE);
      playCatchupButton.setVisibility(View.VISIBLE);
      playCatchupButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String streamUrl = programme.channel.streamUrl;
          long channelId = programme.channel.id;
          Channel channel = EPGData.channelMap.get(channelId);
          String channelLogo = channel.getLogoUrl();
          float aspectRatio = channel.getAspectRatio();
          ((BaseActivity) mContext).enterPin(5, programme.ageRating, programme.channel.rating, new BaseActivity.PopupCallback() {
            @Override
            public void onSuccess() {
              // Playback starts only after the PIN check passes against the programme's and the
              // channel's age ratings; MainActivity is given the programme and then started.
              MainActivity.setStreamCatchupStreamUrl(programme);
              Intent i = new Intent(App.getContext(), MainActivity.class);
              mContext.startActivity(i);
            }

            @Override
            public void onFailure() {
            }
          });
        }
      });
    } else {
      playCatchupButton.setVisibility(View.GONE);
    }

    JustifiedTextView plot = (JustifiedTextView) detailsColumn.findViewById(R.id.epg_details_description);

    // The thumbnail is requested at the computed size, for example
    // "/tasks/thumbnail_crop/width/250/height/140".
    UrlImageViewHelper.setUrlDrawable(
        image, programme.getImageUri() + "/tasks/thumbnail_crop" + "/width/" + mWidth + "/height/" + mHeight
    );

    title.setText(programme.title);
    category.setText(programme.categoryName);
    rating.setText(programme.ageRatingInt + "+");

    // When the start date matches today's date, "Danas" is shown instead of the date; the trailing
    // comma and space are added in both cases.
    String timeStr = Utilities.formatTime(programme.start, "dd.MM.yyyy.");
    String currentDateStr = Utilities.formatTime(Utilities.getCurrentLocalTime(), "dd.MM.yyyy.");
    timeStr = (TextUtils.equals(currentDateStr, timeStr) ? "Danas" : timeStr);
    timeStr += ", ";
    time.setText(timeStr);
    // Durations over one hour show hours plus the remaining minutes, each padded to width two:
    // 5400 s gives " 1h 30min". Exactly 3600 s gives "60min", and 2700 s gives "45min".
    long durationInSeconds = programme.stop - programme.start;
    String durationText = durationInSeconds > 3600 ?
        String.format(Locale.ENGLISH, "%2dh %2dmin",
            TimeUnit.SECONDS.toHours(durationInSeconds),
            TimeUnit.SECONDS.toMinutes(durationInSeconds) % TimeUnit.HOURS.toMinutes(1))
        :
        String.format(Locale.ENGLISH, "%2dmin", TimeUnit.SECONDS.toMinutes(durationInSeconds));

    duration.setText(durationText);
    // An age rating of zero or less hides both the value and its label.
    if (programme.ageRatingInt <= 0) {
      rating.setVisibility(View.GONE);
      ratingTitle.setVisibility(View.GONE);
    } else {
      rating.setVisibility(View.VISIBLE);
      ratingTitle.setVisibility(View.VISIBLE);
    }

    if (programme.originalTitle == null || programme.originalTitle.isEmpty()) {
      detailsColumn.findViewById(R.id.llSeriesOriginalTitleAndYear).setVisibility(View.GONE);
      seriesOriginalTitle.setVisibility(View.GONE);
      seriesYear.setVisibility(View.GONE);
    } else {
      // A zero date leaves only the title and a trailing comma, such as "Title, ".
      String sotString = programme.originalTitle + ", " + (programme.date != 0 ? programme.date : "");
      seriesOriginalTitle.setText(sotString);
      detailsColumn.findViewById(R.id.llSeriesOriginalTitleAndYear).setVisibility(View.VISIBLE);
      seriesOriginalTitle.setVisibility(View.VISIBLE);
      seriesYear.setVisibility(View.VISIBLE);
    }

    if (programme.episodeName == null || programme.episodeName.isEmpty()) {
      episodeName.setVisibility(View.GONE);
    } else {
      episodeName.setText(programme.episodeName);
      episodeName.setVisibility(View.VISIBLE);
    }

    // Season and episode numbers and their labels are shown or hidden together.
    if (!programme.seriesInfoNotExists()) {
      seasonNum.setText(programme.seasonNum);
      episodeNum.setText(programme.episodeNum);
      seasonNum.setVisibility(View.VISIBLE);
      seasonLabel.setVisibility(View.VISIBLE);
      episodeNum.setVisibility(View.VISIBLE);
      episodeLabel.setVisibility(View.VISIBLE);
    } else {
      seasonNum.setVisibility(View.GONE);
      seasonLabel.setVisibility(View.GONE);

      episodeNum.setVisibility(View.GONE);
      episodeLabel.setVisibility(View.GONE);
    }

    if (!programme.starRatingExists()) {
      starRating.setVisibility(View.GONE);
      starRatingTitle.setVisibility(View.GONE);
    } else {
      starRating.setText(programme.starRating);
      starRating.setVisibility(View.VISIBLE);
      starRatingTitle.setVisibility(View.VISIBLE);
    }

    String categoryIconUrl = programme.getCategoryIconUrl();
    // An empty icon URL hides the category icon instead of loading it.
    if (categoryIconUrl.length() == 0) {
      catIcon.setVisibility(View.GONE);
    } else {
      UrlImageViewHelper.setUrlDrawable(catIcon, categoryIconUrl);
      catIcon.setVisibility(View.VISIBLE);
    }

    if (programme.description == null || programme.description.isEmpty()) {
      plot.setVisibility(View.GONE);
    } else {
      plot.setVisibility(View.VISIBLE);
      plot.setText(programme.description);
    }

    // Credits are cleared first, because the panel may still hold the previous programme's cast,
    // and are then loaded asynchronously.
    Credits credits = (Credits)detailsColumn.findViewById(R.id.credits_layout);
    credits.reset(true);

    LoadCredits loadCredits = new LoadCredits();
    loadCredits.execute(programme, credits);

    programmeTypeView.setText("");
    // When the programme has no genres yet, they are fetched asynchronously into the view.
    // Otherwise the joined genre names are shown, and the view is hidden if that text is empty.
    if(programme.emptyGenres){
      LoadGenres loadGenres = new LoadGenres();
      loadGenres.execute(programme, programmeTypeView);
    } else {
      programmeTypeView.setText(FiltersHelper.getGenreNamesString(programme.genres));
      if (programmeTypeView.getText() == null || "".equals(programmeTypeView.getText()))
        programmeTypeView.setVisibility(View.GONE);
      else
        programmeTypeView.setVisibility(View.VISIBLE);
    }

    // An already expanded column only refreshes its content. Toggling sets this column as focused
    // when expansion starts and scrolls the table at the end.
    if (animate || getState().equals(Expansion.State.SHRINKING)) {
      toggle(new ExpansionListener() {
        @Override
        public void onStart(HorizontalExpandableLayout view, Expansion.Action action) {
          if (action == Expansion.Action.EXPAND)
            mTable.setFocusedChannel((ChannelColumn) view);
        }

        @Override
        public void onEnd(HorizontalExpandableLayout view, Expansion.Action action) {
          if (view.getState() == Expansion.State.EXPANDED) {
            // The scroll is the offset that centres the expanded column in the table. A 1280 px
            // table and a 640 px column give a target left edge of 320, so a column at left 900
            // scrolls by -580.
            int screenCenter = Math.round((mTable.getWidth() - view.getWidth()) / 2);
            int scrollBy = screenCenter - view.getLeft();
            mTable.performScroll(scrollBy);
          }
        }
      });
    }
  }

  /**
   * Must be called before showing or hiding details, since those paths read the table's focus and
   * selection.
   */
  public void setEPGTable(EPGTable table) {
    mTable = table;
  }

  /**
   * The row carries its ProgrammeItem as a tag. A different focused column is collapsed first. The
   * selection is set again even when this column is already focused, so the highlight moves to the
   * new row.
   */
  public void showProgrammeDetails(ProgrammeRow programmeRow, boolean ignoreReminder) {
    ProgrammeItem programmeItem = (ProgrammeItem) programmeRow.getTag(R.id.attached_item);
    ChannelColumn lastFocused = mTable.getFocusedChannel();

    if (lastFocused == null) {
      mTable.setSelectedProgramme(programmeRow);
      revealDetails(programmeItem, ignoreReminder);
    } else if (lastFocused == this) {
      //set again, so the highlight is done on proper place
      mTable.setSelectedProgramme(programmeRow);
      revealDetails(programmeItem, ignoreReminder);
    } else if (lastFocused != this) {
      lastFocused.hideProgrammeDetails();
      mTable.setSelectedProgramme(programmeRow);
      revealDetails(programmeItem, ignoreReminder);
    }
  }

  /**
   * Does nothing when no panel is shown. Otherwise the panel is removed only when the 250 shrink
   * finishes, while the table's selection and focus are cleared immediately.
   */
  public void hideProgrammeDetails() {
    final ScrollView details = getDetailsColumn();

    if (details != null) {
      shrink(250, new ExpansionListener() {
        @Override
        public void onEnd(HorizontalExpandableLayout view, Expansion.Action action) {
          ChannelColumn.this.removeView(details);
        }

        @Override
        public void onStart(HorizontalExpandableLayout view, Expansion.Action action) {
        }
      });

      mTable.setSelectedProgramme(null);
      mTable.setFocusedChannel(null);
    }
  }

}
