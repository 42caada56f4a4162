/*
 * Robolectric tests drive the app from start and login into the nPVR recordings screens and the
 * EPG guide, covering listing, playing, deleting and planning recordings. They also check the
 * popups the app shows when the server refuses a request. Each test acts through clicks and
 * synthetic touches, then waits with waitFor for asynchronous results. It cross-checks the outcome
 * by calling the server's client API directly with the session and token the app stored in
 * AppData. Tests also set shared static state on App and AppData (isCreatingRpvrReminder, external
 * PVR credentials) to put the app into cases the UI alone can't reach. Helpers find programmes in
 * EPGData.channelMap, guide rows by walking the view tree, and recordings-list rows by title and
 * formatted start.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer.ExoPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.ProgrammeRow;
import co.quarevio.hometv.widget.base.MediaControllerFullscreen;

/** Recordings (list, play, delete) and planning a recording, from the app's start. */
public class RecordingsTest extends AppTestCase {

    @Test
    public void recordingsAreListedPlayedAndDeleted() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        // Index 1 of channel 1's list for yesterday is taken, and the recording is created
        // straight on the server; a reply carrying an "id" key is taken as proof it was stored.
        ProgrammeItem past = programme(1, Day.PASTDAY1, 1); // ended yesterday: recorded
        assertTrue(recordNpvr(past).contains("\"id\""));

        home.findViewById(R.id.menu_npvr_btn).performClick();
        NpvrRecordingsActivity lobby = waitForActivity(NpvrRecordingsActivity.class);
        lobby.findViewById(R.id.btnNpvrRecords).performClick();
        // The row only exists once the list has loaded, and it must match both title and formatted
        // start, so a same-titled programme at another time isn't picked.
        View row = waitFor("the recording in the list, with its start", () -> rowOf(lobby.findViewById(R.id.fragmentHolder), past));

        touch(row.findViewById(R.id.imgBtnNpvrReminderStatus));
        NpvrVideoActivity video = waitForActivity(NpvrVideoActivity.class);
        waitFor("the recording's asset", () -> video.npvrMovie);
        assertTrue(visibleTexts(video).contains(past.title));
        // Finds the activity controller driving this very video screen, so the lifecycle cycle
        // applies to it and not to the home or list screens.
        controllers.stream().filter(c -> c.get() == video).findFirst().get()
                .pause().stop().restart().resume(); // the user leaves the app before playing and comes back
        video.findViewById(R.id.videoPlayImage).performClick();
        // Ready state alone isn't enough: playWhenReady must also be true, meaning the play tap
        // actually started playback rather than just preparing the source.
        waitFor("the recording to play", () -> video.player != null && video.player.getPlaybackState() == ExoPlayer.STATE_READY
                && video.player.getPlayWhenReady());
        assertTrue(video.playingVideoUrl.contains("manifest.mpd?token=" + AppData.streamingToken));

        MediaControllerFullscreen controller = video.findViewById(R.id.mediaController);
        // The last child of the media controller is used as the full-screen toggle; one click
        // hides menu_wrapper and a second click shows it again, so two clicks must return it to
        // VISIBLE.
        controller.getChildAt(controller.getChildCount() - 1).performClick(); // full screen
        assertEquals(View.GONE, video.findViewById(R.id.menu_wrapper).getVisibility());
        controller.getChildAt(controller.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.menu_wrapper).getVisibility());

        video.findViewById(R.id.menu_npvr_btn).performClick();
        // The earlier lobby instance is excluded, so the wait ends only when a newly opened
        // recordings screen is the current one.
        NpvrRecordingsActivity back = waitFor("the recordings again", () -> current() instanceof NpvrRecordingsActivity
                && current() != lobby ? (NpvrRecordingsActivity) current() : null);
        back.findViewById(R.id.btnNpvrRecords).performClick();
        View again = waitFor("the recording in the list", () -> rowOf(back.findViewById(R.id.fragmentHolder), past));
        touch(again.findViewById(R.id.imgBtnDeleteNpvrReminder));
        // An empty text matches any showing alert, since every string contains ""; the positive
        // button confirms the delete, and a notice popup follows.
        answer(popup(""), DialogInterface.BUTTON_POSITIVE);
        popup("Obavještenje");
        waitFor("the row to go", () -> rowOf(back.findViewById(R.id.fragmentHolder), past) == null);
        // The server lists ids as quoted strings, so the check looks for "programe_id":"<dbId>"
        // with the number in quotes.
        assertFalse(serverRecordings().contains("\"programe_id\":\"" + past.dbId + "\""));

        back.terminate(); // the app's screens close, as back on home closes them
        // The player object is kept on the destroyed activity, so its state can still be read to
        // prove it was returned to idle.
        waitFor("the recording's player released", () -> video.isDestroyed() && video.player.getPlaybackState() == ExoPlayer.STATE_IDLE);
    }

    @Test
    public void aProgrammeIsRecordedFromTheGuideAndCancelled() {
        start(null);
        logIn("ana", "1001", "ana2026");
        guide();
        selectDay(Utilities.getTodaysDay().getNextDay()); // tomorrow: today may have no programme left to start
        // start is in seconds, so it is multiplied by 1000 before comparing with
        // currentTimeMillis; only a programme not yet begun offers both save targets.
        ProgrammeRow row = guideRow(2, p -> p.start * 1000L > System.currentTimeMillis());
        // The programme shown by a guide row is read from its attached_item tag.
        ProgrammeItem p = (ProgrammeItem) row.getTag(R.id.attached_item);
        View details = reveal(row);
        details.findViewById(R.id.imgBtnRecord).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.llSaveToButtonContainer).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgSaveToIptv).getVisibility());

        // Saving to OTT asks for confirmation first; the test then waits until App holds a local
        // reminder for the programme's dbId.
        details.findViewById(R.id.imgSaveToOtt).performClick();
        answer(popup("Obavještenje"), DialogInterface.BUTTON_POSITIVE);
        waitFor("the recording in App.npvrReminders", () -> App.getPvrReminderByProgrammeId(p.dbId));
        assertTrue(details.findViewById(R.id.indicatorSaveToOtt).isSelected());

        // A second tap on the already selected OTT target asks to cancel, so the same button both
        // creates and removes the recording.
        details.findViewById(R.id.imgSaveToOtt).performClick();
        answer(popup(""), DialogInterface.BUTTON_POSITIVE);
        popup("Obavještenje");
        assertNull(App.getPvrReminderByProgrammeId(p.dbId));
        assertFalse(details.findViewById(R.id.indicatorSaveToOtt).isSelected());
        assertFalse(serverRecordings().contains("\"programe_id\":\"" + p.dbId + "\""));
    }

    @Test
    public void endedProgrammesGoOnlyToOttAndIptvNeedsTheRecordingCredentials() {
        start(null);
        logIn("ana", "1001", "ana2026");
        guide();
        selectDay(Utilities.getTodaysDay().getNextDay()); // tomorrow: today may have no programme left to start
        View details = reveal(guideRow(1, p -> p.start * 1000L > System.currentTimeMillis()));
        details.findViewById(R.id.imgBtnRecord).performClick();
        details.findViewById(R.id.imgSaveToIptv).performClick(); // ana has saved no PVR credentials
        popup("Podešavanju snimanja");
        // After the refusal, the in-flight flag is cleared, the save targets fold away and the
        // record button is offered again.
        assertFalse(App.isCreatingRpvrReminder);
        assertEquals(View.GONE, details.findViewById(R.id.llSaveToButtonContainer).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.imgBtnRecord).getVisibility());

        selectDay(Day.PASTDAY1);
        // stop times in seconds, scaled to milliseconds, pick a programme that has already ended;
        // for it only the OTT target is shown, and it is shown straight away.
        View ended = reveal(guideRow(1, p -> p.stop * 1000L < System.currentTimeMillis()));
        assertEquals(View.GONE, ended.findViewById(R.id.imgBtnRecord).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.imgSaveToIptv).getVisibility());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.llSaveToButtonContainer).getVisibility());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.imgSaveToOtt).getVisibility());
    }

    @Test
    public void refusedCreatesInTheGuideShowTheServersReasonAndAllowTheNextOne() {
        start(null);
        logIn("ana", "1001", "ana2026");
        guide();
        selectDay(Utilities.getTodaysDay().getNextDay()); // tomorrow: today may have no programme left to start
        View details = reveal(guideRow(1, p -> p.start * 1000L > System.currentTimeMillis()));
        // PVR credentials this device kept, which the user's profile on the server does not have
        AppData.externalUsername = "0911234567";
        AppData.externalPassword = "snimi2026";
        details.findViewById(R.id.imgBtnRecord).performClick();
        details.findViewById(R.id.imgSaveToIptv).performClick();
        // The server's refusal text is shown, and afterwards the IPTV indicator stays enabled and
        // unselected, so another attempt can be made.
        answer(popup("Postavke snimanja nisu spremljene."), DialogInterface.BUTTON_POSITIVE);
        assertFalse(App.isCreatingRpvrReminder);
        assertTrue(details.findViewById(R.id.indicatorSaveToIptv).isEnabled());
        assertFalse(details.findViewById(R.id.indicatorSaveToIptv).isSelected());

        selectDay(Day.PASTDAY3); // HRT 2 keeps 48 hours: older programmes are out of its recording window
        // Two days is 2 * 86400000 ms, so only programmes that began more than 48 hours before now
        // qualify on channel 2.
        View old = reveal(guideRow(2, p -> p.start * 1000L < System.currentTimeMillis() - 2 * 86400000L));
        old.findViewById(R.id.imgSaveToOtt).performClick();
        popup("izvan razdoblja snimanja");
        assertFalse(old.findViewById(R.id.indicatorSaveToOtt).isSelected());
    }

    @Test
    public void aRecordingIsPlannedOnTheRecordingsScreen() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        ProgrammeItem p = lastToday(2);
        View plan = openPlan(home);
        pick(plan, p);
        // OTT is chosen as the target, then confirmed; the success notice must be acknowledged
        // before the server is checked.
        plan.findViewById(R.id.btnSaveToOTT).performClick();
        plan.findViewById(R.id.btnConfirmRecordingPlan).performClick();
        answer(popup("Obavještenje"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(serverRecordings().contains("\"programe_id\":\"" + p.dbId + "\""));
        assertTrue(plan.findViewById(R.id.btnConfirmRecordingPlan).isEnabled());

        pick(plan, p); // the same programme again (OTT stays chosen): the server refuses it
        plan.findViewById(R.id.btnConfirmRecordingPlan).performClick();
        // The server's own reason for refusing the duplicate appears in the popup, and the confirm
        // button stays usable.
        answer(popup("Već postoji."), DialogInterface.BUTTON_POSITIVE);
        assertTrue(plan.findViewById(R.id.btnConfirmRecordingPlan).isEnabled());
        // The recording's server id is looked up by programme dbId, and the recording is then
        // deleted through the API.
        call("DELETE", "reminder/delete/id/" + recordingId(p), null);
    }

    @Test
    public void confirmingWhileAnRpvrCreateIsInFlightKeepsTheConfirmButtonUsable() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        ProgrammeItem p = lastToday(1);
        View plan = openPlan(home);
        pick(plan, p);
        plan.findViewById(R.id.btnSaveToIPTV).performClick();
        App.isCreatingRpvrReminder = true; // an rPVR create sent from the guide has not been answered yet
        plan.findViewById(R.id.btnConfirmRecordingPlan).performClick();
        // With the flag set, confirming sends nothing, yet the confirm button is left enabled.
        assertTrue(plan.findViewById(R.id.btnConfirmRecordingPlan).isEnabled());
        assertFalse(serverRecordings().contains("\"programe_id\":\"" + p.dbId + "\""));
    }

    @Test
    public void deletingARecordingAlreadyGoneShowsTheServersReason() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        ProgrammeItem past = programme(2, Day.PASTDAY1, 2);
        recordNpvr(past);
        home.findViewById(R.id.menu_npvr_btn).performClick();
        NpvrRecordingsActivity lobby = waitForActivity(NpvrRecordingsActivity.class);
        lobby.findViewById(R.id.btnNpvrRecords).performClick();
        View row = waitFor("the recording in the list", () -> rowOf(lobby.findViewById(R.id.fragmentHolder), past));
        call("DELETE", "reminder/delete/id/" + recordingId(past), null); // deleted on another device meanwhile

        touch(row.findViewById(R.id.imgBtnDeleteNpvrReminder));
        answer(popup(""), DialogInterface.BUTTON_POSITIVE);
        // The message must equal the server's reason exactly, not just contain it.
        assertEquals("Podsjetnik ne postoji.", shadowOf(popup("Podsjetnik")).getMessage().toString());
        // The loading panel must be hidden again after the failed delete, or the list would stay
        // blocked.
        assertEquals(View.GONE, lobby.findViewById(R.id.loadingPanel).getVisibility());
    }

    private ProgrammeItem lastToday(long channelId) {
        // Calendar's DAY_OF_WEEK number is turned into the app's Day for today.
        Day today = Day.byDayNumber(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK));
        // This call only waits until today's list for the channel exists; its result is not used.
        programme(channelId, today, 0);
        List<ProgrammeItem> list = EPGData.channelMap.get(channelId).programmesMap.get(today);
        // The last entry of today's list is returned, which is the latest programme the app holds
        // for today.
        return list.get(list.size() - 1);
    }

    private View openPlan(Activity home) {
        home.findViewById(R.id.menu_npvr_btn).performClick();
        NpvrRecordingsActivity lobby = waitForActivity(NpvrRecordingsActivity.class);
        lobby.findViewById(R.id.btnPlanNpvrRecording).performClick();
        // The plan form counts as open once its confirm button can be found; the fragment holder
        // containing it is then returned.
        return waitFor("the plan form", () -> lobby.findViewById(R.id.btnConfirmRecordingPlan) != null
                ? lobby.findViewById(R.id.fragmentHolder) : null);
    }

    /** Chooses the programme's channel, types its title and picks it from the suggestions. */
    private void pick(View plan, ProgrammeItem p) {
        Spinner channels = plan.findViewById(R.id.spinnerChannels);
        // There is no break, so if several spinner items equal the channel name, the last one ends
        // up selected.
        for (int i = 0; i < channels.getCount(); i++) {
            if (p.channel.name.equals(channels.getItemAtPosition(i))) {
                channels.setSelection(i);
            }
        }
        ListView suggestions = plan.findViewById(R.id.lvSuggestedProgrammes);
        // Only the first suggestion is checked, to tell that the list now belongs to the newly
        // selected channel and not the previous one.
        waitFor("the channel's programmes", () -> suggestions.getAdapter() != null && suggestions.getCount() > 0
                && ((ProgrammeItem) suggestions.getAdapter().getItem(0)).channel.id == p.channel.id);
        ((EditText) plan.findViewById(R.id.txtSearch)).setText("zzz"); // a search that finds nothing, then widened
        waitFor("no suggestions", () -> suggestions.getCount() == 0);
        ((EditText) plan.findViewById(R.id.txtSearch)).setText(p.title);
        // Returning null keeps waitFor waiting; the position found, which may be 0, is returned as
        // soon as the programme appears.
        int position = waitFor("the programme among the suggestions", () -> {
            for (int i = 0; i < suggestions.getCount(); i++) {
                if (((ProgrammeItem) suggestions.getAdapter().getItem(i)).dbId == p.dbId) {
                    return i;
                }
            }
            return null;
        });
        // The click is simulated with no item view and an id of 0; the position alone selects the
        // programme.
        suggestions.performItemClick(null, position, 0);
    }

    private EPGActivity guide() {
        // Every day collected, so the service's refresh of the screens is over before the rows are tapped.
        waitFor("every day collected", AppTestCase::allDaysCollected);
        ((Activity) current()).findViewById(R.id.menu_epg_btn).performClick();
        return waitForActivity(EPGActivity.class);
    }

    /** A row of the guide on the channel whose programme passes the test (opens the guide if needed). */
    private ProgrammeRow guideRow(long channelId, java.util.function.Predicate<ProgrammeItem> test) {
        // An already open guide is reused; otherwise guide() opens it from the current screen.
        EPGActivity epg = current() instanceof EPGActivity ? (EPGActivity) current() : guide();
        // Rows are created as the guide lays out, so the search repeats over the whole window
        // until a matching row appears.
        return waitFor("a row of channel " + channelId, () -> findRow(epg.getWindow().getDecorView(), channelId, test));
    }

    private static ProgrammeRow findRow(View v, long channelId, java.util.function.Predicate<ProgrammeItem> test) {
        // A shown ProgrammeRow carrying a programme is a leaf: it is either the answer or
        // rejected, and its children are never searched.
        if (v instanceof ProgrammeRow && v.isShown() && v.getTag(R.id.attached_item) instanceof ProgrammeItem) {
            ProgrammeItem p = (ProgrammeItem) v.getTag(R.id.attached_item);
            // Rows of other channels, hidden programmes and programmes failing the test are
            // skipped; the first match in depth-first child order wins.
            return p.channel.id == channelId && !p.hide && test.test(p) ? (ProgrammeRow) v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ProgrammeRow r = findRow(((ViewGroup) v).getChildAt(i), channelId, test);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Taps the row and returns its programme's details. */
    private View reveal(ProgrammeRow row) {
        row.performClick();
        View v = row;
        // Climbs parent by parent from the row to the ChannelColumn that holds it, since the
        // details belong to that column.
        while (!(v instanceof ChannelColumn)) {
            v = (View) v.getParent();
        }
        ChannelColumn column = (ChannelColumn) v;
        // settle(500) runs before the details column is read, so it is returned after the tap has
        // been processed.
        settle(500);
        return column.getDetailsColumn();
    }

    /** Picks a day of the guide from its days selector. */
    private void selectDay(Day day) {
        ViewGroup days = current().findViewById(R.id.epg_days_selector);
        for (int i = 0; i < days.getChildCount(); i++) {
            // Day tags are compared by reference, and the day button whose tag is the requested
            // Day gets clicked.
            if (days.getChildAt(i).getTag(R.id.day) == day) {
                days.getChildAt(i).performClick();
            }
        }
        settle(500);
    }

    /** A programme of the channel on the given day, as the app collected it from the EPG database. */
    private ProgrammeItem programme(long channelId, Day day, int index) {
        // Each null along the way (no channel map, channel, programme map or list, or too short a
        // list) makes waitFor try again, so this also waits for the EPG to load.
        return waitFor("programmes of channel " + channelId, () -> {
            Channel ch = EPGData.channelMap == null ? null : EPGData.channelMap.get(channelId);
            List<ProgrammeItem> list = ch == null || ch.programmesMap == null ? null : ch.programmesMap.get(day);
            return list != null && list.size() > index ? list.get(index) : null;
        });
    }

    /** Calls the server with the app's session (what another device of the user would do). */
    private static String call(String method, String action, String body) {
        try {
            // The session id and access token go in path segments, with format/json last so the
            // reply is JSON.
            String url = App.getFlavorSetting("client_api_base_url") + "client_api.php/" + action + "/session_id/"
                    + AppData.sessionId + "/access_token/" + AppData.accessToken + "/format/json";
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            // A body is sent only for requests given one; GET and DELETE here pass null.
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above are read from the error stream, so a refusal's body is
            // returned as text instead of throwing.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any I/O or URL failure becomes an AssertionError, which fails the calling test.
            throw new AssertionError(e);
        }
    }

    private static String recordingId(ProgrammeItem p) {
        try {
            // The list reply holds a "reminder" array; each entry's programe_id is compared as
            // text against the dbId.
            org.json.JSONArray list = new org.json.JSONObject(serverRecordings()).getJSONArray("reminder");
            for (int i = 0; i < list.length(); i++) {
                if (String.valueOf(p.dbId).equals(list.getJSONObject(i).optString("programe_id"))) {
                    return list.getJSONObject(i).optString("id");
                }
            }
            // Null means the server lists no nPVR recording for this programme.
            return null;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static String recordNpvr(ProgrammeItem p) {
        // Ids go into the JSON unquoted as numbers, with reminder_type fixed to npvr_reminder.
        return call("POST", "reminder/create", "{\"channel_id\":" + p.channel.id + ",\"programe_id\":" + p.dbId
                + ",\"reminder_type\":\"npvr_reminder\"}");
    }

    /** The user's nPVR recordings as the server lists them. */
    private static String serverRecordings() {
        return call("GET", "reminder/list/reminder_type/npvr_reminder", null);
    }

    /** Waits for a popup whose title or message contains the text. */
    private AlertDialog popup(String text) {
        return waitFor("a popup saying " + text, () -> {
            // Only the latest dialog is checked, and it must be a showing AlertDialog, so earlier
            // popups that are still open are never matched.
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof AlertDialog) || !d.isShowing()) {
                return null;
            }
            ShadowAlertDialog s = shadowOf((AlertDialog) d);
            // Title and message are joined with a space, so the text may sit in either one; with
            // no title the joined string starts with "null".
            return (s.getTitle() + " " + s.getMessage()).contains(text) ? (AlertDialog) d : null;
        });
    }

    private void answer(AlertDialog d, int button) {
        // The dialog's own button is clicked, and step() is then called before the test goes on.
        d.getButton(button).performClick();
        step();
    }

    private static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) in the view's coordinates is dispatched, both times set to
        // now; no matching ACTION_UP follows.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The row of the recordings list showing the programme (title and start). */
    private static View rowOf(View root, ProgrammeItem p) {
        List<View> rows = new ArrayList<>();
        collect(root.findViewById(R.id.rvRecordings), rows);
        // The start must read exactly as the list formats it; for example, a programme starting on
        // 5 March at 20:15 must read "05.03. 20:15".
        String start = co.quarevio.hometv.utilities.Utilities.formatTime(p.start, "dd.MM. HH:mm");
        for (View row : rows) {
            if (p.title.equals(((TextView) row.findViewById(R.id.txtProgrammeTitle)).getText().toString())
                    && start.equals(((TextView) row.findViewById(R.id.txtProgrammeStart)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> rows) {
        // A row is a direct child of rvRecordings that contains a title view; anything else is
        // searched deeper, and a null root yields no rows.
        if (v != null && v.findViewById(R.id.txtProgrammeTitle) != null && v.getId() != R.id.rvRecordings
                && v.getParent() != null && ((View) v.getParent()).getId() == R.id.rvRecordings) {
            rows.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), rows);
            }
        }
    }
}
