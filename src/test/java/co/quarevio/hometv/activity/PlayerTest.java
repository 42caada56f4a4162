/*
 * Covers live playback in the player activity: starting from a home tile, choosing the media
 * source type from the URL, a channel outside the subscription, playback errors with and without a
 * network, a session ended on the server, the mobile data setting, a parental PIN and radio
 * playing on in the background. The Before step forces a Wi-Fi network because several paths check
 * the connection type. The helpers reach into the ExoPlayer instance by reflection to read its
 * state and the source it was prepared with. dialog waits for a showing popup whose message
 * contains the given text.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.EPGData;

/** The player: watch live, switch channel (PIN for a rated one), radio (poster, background audio), and the rules they rest on. */
public class PlayerTest extends PlayerTestCase {

    @Before
    public void onWifi() {
        // Tests that need another network, or none, override this setting after it runs.
        setNetwork(ConnectivityManager.TYPE_WIFI); // Robolectric's default network is mobile data
    }

    private void setNetwork(Integer type) {
        // Sets the shadow connectivity service's active network. Null means no network at all; any
        // other type means a connected network of that type.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static View secondTile(View view) {
        // Searches depth-first for the first view tagged with channel id 1 that also has a click
        // listener, so a tagged view that cannot be tapped is skipped. It returns null until such
        // a view is laid out, which lets waitFor keep polling.
        if (Integer.valueOf(1).equals(view.getTag(R.id.channel_id)) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = secondTile(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in as ana and waits for the second home tile (HRT 2, an HLS channel). */
    private View homeTile() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        return waitFor("second home tile", () -> secondTile(home.getWindow().getDecorView()));
    }

    private MainActivity watchFromHome() {
        homeTile().performClick();
        MainActivity player = waitForActivity(MainActivity.class);
        // Waits until the player is ready, so each test starts from a playing channel.
        waitFor("player ready", () -> ready(player));
        return player;
    }

    private static boolean ready(MainActivity player) {
        // All three conditions must hold: the static flag, a player instance, and its private
        // playbackState field at STATE_READY, which is read by reflection.
        return MainActivity.isPlayerReady && exoPlayer(player) != null
                && ReflectionHelpers.<Integer>getField(exoPlayer(player), "playbackState") == Player.STATE_READY;
    }

    /** The content source the player was prepared with (inside the ads source when ads run). */
    private static MediaSource source(MainActivity player) {
        MediaSource source = ReflectionHelpers.getField(exoPlayer(player), "mediaSource");
        // When ads run, the prepared source wraps the content source, so it is unwrapped before
        // the tests check its type.
        return source instanceof AdsMediaSource ? ReflectionHelpers.getField(source, "contentMediaSource") : source;
    }

    private AlertDialog dialog(String text) {
        // Matches the newest dialog only while it is showing and its message contains the text. An
        // empty text matches any dialog that is showing.
        return waitFor("a popup with " + text, () -> {
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text) ? d : null;
        });
    }

    private void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // step lets the click's effects run before the caller goes on.
        step();
    }

    private void enterPin(AlertDialog d, String pin) {
        ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(pin);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void watchesALiveChannelFromAHomeTile() {
        MainActivity player = watchFromHome();

        assertTrue(MainActivity.getStreamUrl().contains("/stream/2/index.m3u8"));
        assertTrue(source(player) instanceof HlsMediaSource);
        assertTrue(exoPlayer(player).getPlayWhenReady());
        // The window must carry FLAG_SECURE, and the analytics tracker must have sent a live
        // screen hit.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(App.getDefaultTracker().getSentHits().toString().contains("&cd=Live Activity"));
    }

    private static final String LOGO = "http://127.0.0.1:8089/uploads/channels/2/logo.png";

    @Test
    public void theStreamTypeFollowsTheUrl() {
        MainActivity player = watchFromHome();

        // The URL decides the source type: .mpd gives DASH and Manifest gives SmoothStreaming. An
        // .mp4 URL gets no source at all, only an error popup.
        player.startStream("http://127.0.0.1:8089/stream/3/manifest.mpd?token=t", 3, LOGO, 1.77f);
        waitFor("DASH", () -> ready(player) && source(player) instanceof DashMediaSource);
        player.startStream("http://127.0.0.1:8089/stream/8/Manifest", 8, LOGO, 1.77f);
        waitFor("SmoothStreaming", () -> ready(player) && source(player) instanceof SsMediaSource);
        player.startStream("http://127.0.0.1:8089/stream/2/video.mp4", 2, LOGO, 1.77f);
        dialog("");
        assertEquals(null, source(player));
    }

    @Test
    public void aChannelOutsideTheSubscriptionShowsTheSubscribeMessageThenTheFirstChannel() {
        // A deep link to a channel that the user's subscription does not include.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/linear/6")));
        logIn("ana", "1001", "ana2026");
        MainActivity player = waitForActivity(MainActivity.class);

        press(dialog("subscription"), DialogInterface.BUTTON_POSITIVE);
        waitFor("first channel playing", () -> ready(player));
        // After the popup is confirmed, the first channel in the EPG map plays instead.
        assertEquals(EPGData.channelMap.toArray()[0].id, MainActivity.getChannelId());
    }

    @Test
    public void aPlaybackErrorWithoutNetworkSaysSoAndWithNetworkOffersARetry() {
        MainActivity player = watchFromHome();
        SimpleExoPlayer failed = exoPlayer(player);
        // Copies the listener list so that every listener can be handed a made-up error directly,
        // even if the error handling changes the live list.
        List<Player.EventListener> listeners = new ArrayList<>(ReflectionHelpers.getField(failed, "listeners"));

        // With no active network, the error popup shows the no-internet message.
        setNetwork(null);
        for (Player.EventListener l : listeners) {
            l.onPlayerError(new ExoPlaybackException("source error", new IOException("no route to host")));
        }
        AlertDialog noNetwork = waitFor("a popup", () -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(L10N.getTarget("messages/lbl_error_no_internet_connection"), shadowOf(noNetwork).getMessage().toString());
        press(noNetwork, DialogInterface.BUTTON_POSITIVE);

        setNetwork(ConnectivityManager.TYPE_WIFI);
        for (Player.EventListener l : listeners) {
            l.onPlayerError(new ExoPlaybackException("source error", new IOException("connection reset")));
        }
        // The second error, with Wi-Fi back, must show a new dialog that offers both retry and
        // cancel. Confirming it builds a new player.
        AlertDialog retry = waitFor("the retry popup",
                () -> ShadowDialog.getLatestDialog() != noNetwork ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals(View.VISIBLE, retry.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility()); // retry or cancel
        press(retry, DialogInterface.BUTTON_POSITIVE);
        waitFor("a new player ready", () -> exoPlayer(player) != failed && ready(player));
    }

    @Test
    public void aStreamTheServerRefusesShowsTheRetryPopupAndRetryAsksAgain() throws Exception {
        MainActivity player = watchFromHome();
        SimpleExoPlayer refused = exoPlayer(player);
        // The server ends the session (a log-out elsewhere): the live playlist's next reading is refused (403).
        new java.net.URL("http://127.0.0.1:8089/client_api.php/user/logout/session_id/" + AppData.sessionId + "/").openStream().close();
        // Idles six seconds so the player reloads the live playlist and hits the refusal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // a target duration
        AlertDialog retry = dialog("streaming");
        press(retry, DialogInterface.BUTTON_POSITIVE);
        // The retry builds a new player, which is refused as well, so a fresh streaming popup must
        // appear rather than the old one.
        waitFor("the retry refused again", () -> exoPlayer(player) != refused && ShadowDialog.getLatestDialog() != retry
                && ShadowDialog.getLatestDialog().isShowing() && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("streaming"));
    }

    @Test
    public void onMobileDataThePlayerStopsUnlessMobileDataIsAllowed() {
        View tile = homeTile();
        // On mobile data with data3g off, the player asks first, and confirming returns to the
        // home screen.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        App.getStorage().storeBoolean("data3g", false);
        tile.performClick();
        MainActivity player = waitForActivity(MainActivity.class);

        press(dialog("mobile"), DialogInterface.BUTTON_POSITIVE);
        waitFor("back home", () -> current() != player && !(current() instanceof MainActivity));

        // With data3g on, tapping the tile again must play, and the expression below yields null
        // only when no dialog is showing.
        App.getStorage().storeBoolean("data3g", true);
        waitFor("second home tile", () -> secondTile(current().getWindow().getDecorView())).performClick();
        MainActivity allowed = waitFor("player again", () -> current() != player && current() instanceof MainActivity ? (MainActivity) current() : null);
        waitFor("playing on mobile data", () -> ready(allowed) && exoPlayer(allowed).getPlayWhenReady());
        assertEquals(null, ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null : shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void switchesChannelFromTheListAndARatedOneAsksForThePin() {
        // Turns on parental control in storage before logging in.
        App.getStorage().storeBoolean("parentalControlOn", true); // marko's parental control, as set in settings
        MainActivity player = watchFromLink(5, "marko", "1002", "marko2026");
        waitFor("channel 5 playing", () -> ready(player) && MainActivity.getChannelId() == 5);

        tapChannel(player, 8);
        waitFor("channel 8 playing", () -> ready(player) && MainActivity.getStreamUrl().contains("/stream/8/"));

        tapChannel(player, 3); // Kino Plus, 16+, above marko's 12+
        // A wrong PIN shows an error popup and leaves the previous channel playing.
        enterPin(dialog("PIN"), "1111");
        AlertDialog again = dialog("Wrong");
        assertEquals(8, MainActivity.getChannelId());
        enterPin(again, "4321");
        // The correct PIN switches the channel, and this channel's stream is DASH.
        waitFor("channel 3 playing", () -> ready(player) && source(player) instanceof DashMediaSource);
        assertEquals(3, MainActivity.getChannelId());
    }

    @Test
    public void aRadioChannelShowsItsPosterAndPlaysOnInTheBackground() {
        MainActivity player = watchFromLink(7);
        waitFor("radio playing", () -> ready(player) && MainActivity.getChannelId() == 7);
        SimpleExoPlayerView view = player.findViewById(R.id.player_view);
        // For radio, the video surface turns invisible so the poster shows instead.
        waitFor("the poster instead of the video", () -> view.getVideoSurfaceView().getVisibility() == View.INVISIBLE);

        SimpleExoPlayer playing = exoPlayer(player);
        // Pauses only the controller that holds this player activity.
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get() == player) {
                c.pause();
            }
        }
        // After the pause, the same player instance is still set to play, so the audio continues
        // in the background.
        assertSame(playing, exoPlayer(player));
        assertTrue(playing.getPlayWhenReady());
    }
}
