package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.source.MediaSource;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;

/** J1 launch and J2 deep links and push messages, from the launcher activity as Android starts it. */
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
        return ReflectionHelpers.<MediaSource>getField(exoPlayer(player), "mediaSource").getUri().toString();
    }

    @Test
    public void linkToAProgrammePlaysItOnItsChannelFromAColdStartAndWhileRunning() {
        // The server stand-in's programme ids encode EPG channel, day and position: today's first on channel 5 (EPG 105).
        String id = String.valueOf(105000000L + LocalDate.now().toEpochDay() % 1000 * 1000);
        Uri link = Uri.parse("hometv://watch#/linear/5?x=" + id);
        start(new Intent(Intent.ACTION_VIEW, link));
        logIn("ana", "1001", "ana2026");

        MainActivity player = waitForActivity(MainActivity.class);
        waitFor("the programme playing", () -> MainActivity.isPlayerReady && played(player).contains("/stream/5/catchup.m3u8"));
        ProgrammeItem programme = EPGData.channelMap.get(5L).getProgrammeByID(id);
        assertEquals(chunkTimeOf(played(player)) - programme.start, delayOf(played(player)), 1);
        assertEquals(programme.title, ((TextView) player.findViewById(R.id.pl_current_programme_title)).getText().toString());

        // While the app runs, after watching channel 1.
        tapChannel(player, 1);
        waitFor("channel 1 playing", () -> MainActivity.getStreamUrl().contains("/stream/1/"));
        start(new Intent(Intent.ACTION_VIEW, link));
        waitFor("the programme on channel 5", () -> MainActivity.getStreamUrl().contains("/stream/5/catchup.m3u8"));
    }

    @Test
    public void pushMessageOpensThePlayerOnItsChannelAfterLogin() {
        start(new Intent().putExtra("channelId", 8L));
        logIn("ana", "1001", "ana2026");

        MainActivity player = waitForActivity(MainActivity.class);
        waitFor("channel 8 playing", () -> MainActivity.isPlayerReady && played(player).contains("/stream/8/"));
    }
}
