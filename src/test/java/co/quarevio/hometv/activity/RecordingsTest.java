package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import co.quarevio.hometv.widget.base.MediaControllerFullscreen;

/** J34 recordings (list, play, delete) and J35 planning a recording, from the app's start. */
public class RecordingsTest extends AppTestCase {

    @Test
    public void recordingsAreListedPlayedAndDeleted() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        ProgrammeItem past = programme(1, Day.PASTDAY1, 1); // ended yesterday: recorded
        assertTrue(recordNpvr(past).contains("\"message\""));

        home.findViewById(R.id.menu_npvr_btn).performClick();
        NpvrRecordingsActivity lobby = waitForActivity(NpvrRecordingsActivity.class);
        lobby.findViewById(R.id.btnNpvrRecords).performClick();
        View row = waitFor("the recording in the list", () -> rowWithText(lobby.findViewById(R.id.fragmentHolder), past.title));
        assertEquals(co.quarevio.hometv.utilities.Utilities.formatTime(past.start, "dd.MM. HH:mm"),
                ((TextView) row.findViewById(R.id.txtProgrammeStart)).getText().toString());

        touch(row.findViewById(R.id.imgBtnNpvrReminderStatus));
        NpvrVideoActivity video = waitForActivity(NpvrVideoActivity.class);
        waitFor("the recording's asset (V8)", () -> video.npvrMovie);
        assertTrue(visibleTexts(video).contains(past.title));
        video.findViewById(R.id.videoPlayImage).performClick();
        waitFor("the recording to play", () -> video.player != null && video.player.getPlaybackState() == ExoPlayer.STATE_READY
                && video.player.getPlayWhenReady());
        assertTrue(video.playingVideoUrl.contains("manifest.mpd?token=" + AppData.streamingToken));

        MediaControllerFullscreen controller = video.findViewById(R.id.mediaController);
        controller.getChildAt(controller.getChildCount() - 1).performClick(); // full screen
        assertEquals(View.GONE, video.findViewById(R.id.menu_wrapper).getVisibility());
        controller.getChildAt(controller.getChildCount() - 1).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.menu_wrapper).getVisibility());

        video.findViewById(R.id.menu_npvr_btn).performClick();
        NpvrRecordingsActivity back = waitFor("the recordings again", () -> current() instanceof NpvrRecordingsActivity
                && current() != lobby ? (NpvrRecordingsActivity) current() : null);
        back.findViewById(R.id.btnNpvrRecords).performClick();
        View again = waitFor("the recording in the list", () -> rowWithText(back.findViewById(R.id.fragmentHolder), past.title));
        touch(again.findViewById(R.id.imgBtnDeleteNpvrReminder));
        answer(popup(""), DialogInterface.BUTTON_POSITIVE);
        popup("Obavještenje");
        waitFor("the row to go", () -> rowWithText(back.findViewById(R.id.fragmentHolder), past.title) == null);
        assertFalse(serverRecordings().contains("\"programe_id\":\"" + past.dbId + "\""));
    }

    /** A programme of the channel on the given day, as the app collected it from the EPG database. */
    private ProgrammeItem programme(long channelId, Day day, int index) {
        return waitFor("programmes of channel " + channelId, () -> {
            Channel ch = EPGData.channelMap == null ? null : EPGData.channelMap.get(channelId);
            List<ProgrammeItem> list = ch == null || ch.programmesMap == null ? null : ch.programmesMap.get(day);
            return list != null && list.size() > index ? list.get(index) : null;
        });
    }

    /** Calls the server with the app's session (what another device of the user would do). */
    static String call(String method, String action, String body) {
        try {
            String url = App.getFlavorSetting("client_api_base_url") + "client_api.php/reminder/" + action + "/session_id/"
                    + AppData.sessionId + "/access_token/" + AppData.accessToken
                    + (action.equals("list") ? "/reminder_type/npvr_reminder" : "") + "/format/json";
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String recordNpvr(ProgrammeItem p) {
        return call("POST", "create", "{\"channel_id\":" + p.channel.id + ",\"programe_id\":" + p.dbId
                + ",\"reminder_type\":\"npvr_reminder\"}");
    }

    /** The user's nPVR recordings as the server lists them (V3). */
    private static String serverRecordings() {
        return call("GET", "list", null);
    }

    /** Waits for a popup whose title or message contains the text. */
    private AlertDialog popup(String text) {
        return waitFor("a popup saying " + text, () -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (!(d instanceof AlertDialog) || !d.isShowing()) {
                return null;
            }
            ShadowAlertDialog s = shadowOf((AlertDialog) d);
            return (s.getTitle() + " " + s.getMessage()).contains(text) ? (AlertDialog) d : null;
        });
    }

    private void answer(AlertDialog d, int button) {
        d.getButton(button).performClick();
        step();
    }

    private static void touch(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private static View rowWithText(View root, String text) {
        List<View> rows = new ArrayList<>();
        collect(root.findViewById(R.id.rvRecordings), rows);
        for (View row : rows) {
            if (text.equals(((TextView) row.findViewById(R.id.txtProgrammeTitle)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static void collect(View v, List<View> rows) {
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
