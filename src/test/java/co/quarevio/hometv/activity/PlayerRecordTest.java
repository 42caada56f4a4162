/*
 * Exercises recording from the player, through the OTT button and the IPTV button, and then
 * deletion and the error replies from the server. Every click ends in an AlertDialog. popupAfter
 * waits for a showing dialog that differs from the one passed in, so a test can chain dialog after
 * dialog. Another device's actions are simulated by calling the server directly with call before
 * the player acts. The assertions read App's cached reminder list and its rPVR "creating" flag.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.IdentifyResponse;
import co.quarevio.hometv.rest.xml.resource;
import stubserver.Server;

/** Record from the player (nPVR on OTT, rPVR on IPTV), delete, and their error paths. */
public class PlayerRecordTest extends PlayerTestCase {

    /**
     * Compares by identity with before, so a dialog left over from the previous step counts as
     * absent. Passing null accepts any dialog that is showing.
     */
    private AlertDialog popupAfter(AlertDialog before) {
        return waitFor("a popup", () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && d.isShowing() ? d : null;
        });
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a null message into text, so an assertion compares strings instead
        // of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private NpvrReminders.Reminder cachedReminder(MainActivity player) {
        // Polls until the app's cached reminders hold one for the programme on air, and returns it
        // so later steps can check by identity.
        return waitFor("the recording in the app's list", () -> App.getPvrReminderByProgrammeId(currentDbId(player)));
    }

    private static long currentDbId(MainActivity player) {
        // Finds the programme whose half-open interval from start to stop holds the current epoch
        // second. For example, start 1000 and stop 1600 match any time from 1000 to 1599. If
        // nothing matches, the test fails.
        long now = System.currentTimeMillis() / 1000;
        for (co.quarevio.hometv.model.ProgrammeItem p : player.mChannel.todayProgrammes) {
            if (p.start <= now && p.stop > now) return p.dbId;
        }
        throw new AssertionError("no programme on air");
    }

    /** What another device of the same user does on the server (create, delete). */
    private static int call(String method, String url, String body) throws Exception {
        // Sends a raw HTTP request and writes the body, when one is given, as UTF-8 JSON. Only the
        // status code is returned; the response body is never read.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    @Test
    public void recordOnOttThenDeleteAfterTheYesNoPrompt() {
        MainActivity player = watch(1);
        View ott = player.findViewById(R.id.imgSaveToOtt);
        View indicator = player.findViewById(R.id.indicatorSaveToOtt);
        assertFalse(indicator.isSelected());

        ott.performClick();
        // The first tap records at once, with no prompt, and the server's reply message is "ok".
        AlertDialog done = popupAfter(null);
        assertEquals("ok", message(done));
        // A successful recording updates both the nPVR marker and the cached reminder list.
        assertTrue(player.findViewById(R.id.nPVR).isSelected());
        NpvrReminders.Reminder recording = cachedReminder(player);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A second tap on a programme that is already recorded asks yes or no before deleting.
        ott.performClick();
        AlertDialog ask = popupAfter(done);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog deleted = popupAfter(ask);
        assertEquals("ok", message(deleted));
        assertFalse(indicator.isSelected());
        assertFalse(player.findViewById(R.id.nPVR).isSelected());
        // The reminder object captured earlier must be gone from the app's list.
        assertFalse(App.npvrReminders.getReminder().contains(recording));
    }

    @Test
    public void recordErrorsFromTheServerAreShownAndUndone() throws Exception {
        MainActivity player = watch(2);
        // Another device of the user records the same programme first.
        String create = AppData.parseUrl(SpectarRestClient.Reminder.urlForServiceAction("create")) + "/format/json";
        // A 200 here means the server already holds a recording of this programme for the user, so
        // the player's own create must fail with the server's duplicate message.
        assertEquals(200, call("POST", create, "{\"channel_id\":2,\"programe_id\":" + currentDbId(player)
                + ",\"reminder_type\":\"npvr_reminder\"}"));
        View indicator = player.findViewById(R.id.indicatorSaveToOtt);

        player.findViewById(R.id.imgSaveToOtt).performClick();
        AlertDialog error = popupAfter(null);
        assertEquals("Već postoji.", message(error));
        // The indicator is set before the server replies and is cleared again when an error comes
        // back.
        assertFalse("the optimistic mark is taken back", indicator.isSelected());
    }

    @Test
    public void deleteOfARecordingGoneFromTheServerShowsTheError() throws Exception {
        MainActivity player = watch(1);
        player.findViewById(R.id.imgSaveToOtt).performClick();
        AlertDialog done = popupAfter(null);
        NpvrReminders.Reminder recording = cachedReminder(player);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Another device deletes it meanwhile.
        assertEquals(200, call("DELETE", App.deleteReminderUrl + "/session_id/" + AppData.sessionId + "/access_token/"
                + AppData.accessToken + "/id/" + recording.getId() + "/format/json", null));

        player.findViewById(R.id.imgSaveToOtt).performClick();
        AlertDialog ask = popupAfter(done);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog error = popupAfter(ask);
        assertTrue(message(error), message(error).contains("Podsjetnik ne postoji."));
        // A failed delete keeps the local mark in place.
        assertTrue("still marked as recording", player.findViewById(R.id.indicatorSaveToOtt).isSelected());
    }

    @Test
    public void iptvRecordingIsMarkedSoThatASecondTapAsksToDeleteIt() throws Exception {
        // Gives the server profile saved PVR credentials. The finally block clears them, so later
        // tests see a user with none.
        Server.start(8089).setProfile("ana", "external_username", "0911234567"); // PVR credentials saved
        try {
            MainActivity player = watch(1);
            AppData.externalUsername = "0911234567";
            AppData.externalPassword = "snimi2026";
            player.findViewById(R.id.imgSaveToIptv).performClick();
            AlertDialog done = popupAfter(null);
            assertTrue(player.findViewById(R.id.indicatorSaveToIptv).isSelected());
            done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The second tap on a marked programme only prompts for deletion, so the server gets
            // no second create.
            player.findViewById(R.id.imgSaveToIptv).performClick(); // asks to delete, sends no second create
            assertEquals("Želite li obrisati snimku?", message(popupAfter(done)));
        } finally {
            Server.start(8089).setProfile("ana", "external_username", null);
        }
    }

    @Test
    public void iptvRecordingNeedsTheCredentialsAndAMissingServiceDoesNotBlockLaterOnes() {
        MainActivity player = watch(1);
        View iptv = player.findViewById(R.id.imgSaveToIptv);
        iptv.performClick(); // ana has saved no PVR credentials
        AlertDialog error = popupAfter(null);
        assertTrue(message(error), message(error).startsWith("Za snimanje"));
        // The credentials error must not leave isCreatingRpvrReminder set, or later taps would be
        // ignored.
        assertFalse(App.isCreatingRpvrReminder);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With credentials stored but no reminder "create" service in identify, the click
        // sends nothing and must not leave the "creating" lock set.
        AppData.externalUsername = "0911234567";
        AppData.externalPassword = "snimi2026";
        // Removes the create resource from the identify response's reminder resources, so the
        // client has no URL to call for a new recording.
        IdentifyResponse.modules.reminderResources.resources = java.util.Arrays.stream(IdentifyResponse.modules.reminderResources.resources)
                .filter(r -> !"create".equalsIgnoreCase(r.resourceName)).toArray(resource[]::new);
        iptv.performClick();
        assertFalse(App.isCreatingRpvrReminder);
        // The IPTV indicator is still enabled, which shows the button was not left locked.
        assertTrue(player.findViewById(R.id.indicatorSaveToIptv).isEnabled());
    }
}
