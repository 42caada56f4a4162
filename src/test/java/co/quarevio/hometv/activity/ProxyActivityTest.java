/*
 * Tests the app's start through its launcher: with no intent, with a view link, and with an extra
 * of the kind a push message brings. Each case is judged by the address the player's media source
 * was prepared with. played reads that address out of private fields by reflection. follow
 * delivers a link while the app is already running and waits for a fresh player activity.
 * Programme links use an id that todaysFirstOnChannel5 computes from today's date.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.source.MediaSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;

/** Launch, deep links and push messages, from the launcher activity as Android starts it. */
public class ProxyActivityTest extends PlayerTestCase {

    @Test
    public void launchIdentifiesTheDeviceAndShowsTheLoginForm() {
        start(null);

        LoginActivity login = waitForActivity(LoginActivity.class);
        waitFor("identify", () -> AppData.sessionId);
        assertNotNull(AppData.dbTemplateUrl);
        assertTrue(AppData.epgMiniDbUrl.startsWith("http://127.0.0.1:8089/"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertTrue(visibleTexts(login).contains("Login"));
    }

    /** The address the player stand-in was prepared with. */
    private static String played(MainActivity player) {
        // Both hops go through private field names: "player" in the activity and "mediaSource" in
        // the player.
        return ReflectionHelpers.<MediaSource>getField(exoPlayer(player), "mediaSource").getUri().toString();
    }

    /** A link to today's first programme on channel 5: the server stand-in's programme ids encode EPG channel, day and position. */
    private static String todaysFirstOnChannel5() {
        // % and * are applied left to right before the +. For example, epoch day 20123 gives 20123
        // % 1000 = 123, then 123 × 1000 = 123000, and 105000000 + 123000 = 105123000.
        // LocalDate.now() uses the JVM's default time zone.
        return String.valueOf(105000000L + LocalDate.now().toEpochDay() % 1000 * 1000);
    }

    @Test
    public void linkToAProgrammePlaysItOnItsChannelFromAColdStart() {
        String id = todaysFirstOnChannel5();
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/linear/5?x=" + id)));
        logIn("ana", "1001", "ana2026");

        MainActivity player = waitForActivity(MainActivity.class);
        // The catchup.m3u8 path tells programme playback apart from the channel's live stream.
        waitFor("the programme playing", () -> MainActivity.isPlayerReady && played(player).contains("/stream/5/catchup.m3u8"));
        ProgrammeItem programme = EPGData.channelMap.get(5L).getProgrammeByID(id);
        // The long values widen to doubles, so the delay must equal chunk time minus programme
        // start within 1 second.
        assertEquals(chunkTimeOf(played(player)) - programme.start, delayOf(played(player)), 1);
        assertEquals(programme.title, ((TextView) player.findViewById(R.id.pl_current_programme_title)).getText().toString());
    }

    /** Follows a link while the app runs, and waits for a player (not the one before) that plays the link's stream. */
    private void follow(String link, Activity before, String stream) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // && binds tighter than ?:, so the whole chain is the condition. current() is read afresh
        // on each poll, and the lambda yields null until a different MainActivity is ready on the
        // stream.
        MainActivity player = waitFor("a player on " + stream, () -> current() != before && current() instanceof MainActivity
                && MainActivity.isPlayerReady && played((MainActivity) current()).contains(stream) ? (MainActivity) current() : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // a target duration: the live playlist is read again
        settle(1000);
        // After the playlist reload, the same player must still be current and still set to play.
        // A null latest dialog also passes the check below.
        assertSame(player, current());
        assertTrue(exoPlayer(player).getPlayWhenReady());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup == null || !popup.isShowing());
    }

    @Test
    public void linkToAProgrammeFollowedWhileAnotherChannelPlaysOpensThePlayerOnIt() {
        // Channel 1 is left playing, so the link has to replace an existing player rather than
        // open the first one.
        MainActivity before = watch(1);
        follow("hometv://watch#/linear/5?x=" + todaysFirstOnChannel5(), before, "/stream/5/catchup.m3u8");
    }

    @Test
    public void channelLinkFollowedFromHomeOpensThePlayerOnIt() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        // Waits for the collection as watch does, so the refresh of the screens cannot interfere
        // with the link.
        waitFor("every day collected", AppTestCase::allDaysCollected);
        follow("hometv://watch#/linear/8", home, "/stream/8/");
    }

    @Test
    public void pushMessageOpensThePlayerOnItsChannelAfterLogin() {
        // An intent with no action and only a long channelId extra, as a push message would open
        // the launcher.
        start(new Intent().putExtra("channelId", 8L));
        logIn("ana", "1001", "ana2026");

        MainActivity player = waitForActivity(MainActivity.class);
        waitFor("channel 8 playing", () -> MainActivity.isPlayerReady && played(player).contains("/stream/8/"));
    }
}
