/*
 * Drives the player activity through its extra controls: the audio track popup and subtitle menu,
 * the editors' pick row, a cast session, the two share buttons and a pre-roll ad. Each test starts
 * playback through the PlayerTestCase helpers, clicks views by id, and then polls with waitFor,
 * because the player, the served responses and the UI settle only as the looper runs. Private
 * player state, such as the track selector, is read by reflection through field. Static flags on
 * MainActivity and App, such as isPlayerReady, IS_CASTING and the share switches, are shared
 * between the test and the activity.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.widget.ShareDialog;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.vod.VODVideoItem;

/** The player's extras: audio and subtitles, editors' pick, cast, share, ads. */
public class PlayerExtrasTest extends PlayerTestCase {

    /**
     * Reads a private MainActivity field by name. A missing or inaccessible field becomes an
     * AssertionError, so the test fails without declaring a checked exception.
     */
    private static Object field(MainActivity player, String name) {
        try {
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void audioChoiceReachesTheSelectorAndTheSubtitlePopupRestartsTheStream() {
        MainActivity player = watch(1); // HRT 1: audio in Croatian and English
        View audio = player.findViewById(R.id.iv_multiple_audio);
        // The audio button appears only once the stream's tracks are known, so clicking earlier
        // would open no popup.
        waitFor("the audio button", () -> audio.getVisibility() == View.VISIBLE);
        audio.performClick();
        PopupWindow dialog = shadowOf(app()).getLatestPopupWindow();
        List<CheckedTextView> tracks = new ArrayList<>();
        // Track rows are told apart from other checked rows by their Pair tag. The channel's two
        // audio languages give exactly two rows.
        findTrackRows(dialog.getContentView(), tracks);
        assertEquals(2, tracks.size());
        // Choosing the second row must leave an override on renderer 1 that points at group 1,
        // with that renderer still enabled.
        tracks.get(1).performClick();
        DefaultTrackSelector selector = (DefaultTrackSelector) field(player, "trackSelector");
        DefaultTrackSelector.SelectionOverride override = selector.getSelectionOverride(1,
                selector.getCurrentMappedTrackInfo().getTrackGroups(1));
        assertNotNull("the choice is applied to the selector", override);
        assertEquals(1, override.groupIndex);
        assertFalse(selector.getRendererDisabled(1));

        View subtitles = player.findViewById(R.id.iv_subtitles);
        assertEquals(View.VISIBLE, subtitles.getVisibility());
        subtitles.performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The subtitle menu has three entries. Item 1 is checked by title, and choosing it
        // switches the stream URL to the subtitled playlist, which must then reach ready again.
        assertEquals(3, menu.size());
        assertEquals("srp", menu.getItem(1).getTitle().toString());
        popup.getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
        assertTrue(MainActivity.getStreamUrl(), MainActivity.getStreamUrl().startsWith("http://127.0.0.1:8089/stream/1/sub_sr.m3u8"));
        waitFor("the subtitled stream playing", () -> MainActivity.isPlayerReady);
    }

    /**
     * Walks the view tree depth-first and collects every CheckedTextView tagged with a Pair, so
     * rows come back in layout order. A view that is not a ViewGroup ends the recursion.
     */
    private static void findTrackRows(View v, List<CheckedTextView> rows) {
        if (v instanceof CheckedTextView && v.getTag() instanceof Pair) {
            rows.add((CheckedTextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findTrackRows(((ViewGroup) v).getChildAt(i), rows);
            }
        }
    }

    @Test
    public void editorsPickRowOpensTheVideoInVod() {
        MainActivity player = watch(1);
        RecyclerView row = (RecyclerView) player.findViewById(R.id.rvEditorsPickListing);
        // Waits for both visibility and at least one child, because the row can become visible
        // before its items are bound.
        waitFor("the editors' pick row", () -> row.getVisibility() == View.VISIBLE && row.getChildCount() > 0);
        VODVideoItem first = App.getSelf().getEditorsPickVideos().get(0);
        // The poster URL is the item's image URL plus a resize suffix, 384 by 216 at compression
        // 70. The wait passes only when that exact URL is cached, so changing the suffix the row
        // requests breaks this check.
        String poster = first.getImageUrl() + "/tasks/thumbnail_fix/width/384/height/216/img_compression/70";
        waitFor("the poster " + poster, () -> UrlImageViewHelper.getCachedBitmap(poster));

        View toggle = player.findViewById(R.id.ivToggleEditorsPick);
        // The first tap hides the row and the second shows it. Once shown, the row hides itself
        // again after a timeout.
        toggle.performClick();
        assertEquals(View.GONE, row.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        waitFor("the row hidden after 10 s", () -> row.getVisibility() == View.GONE);

        // Reopens the row so that its first child is on screen and can be clicked.
        toggle.performClick();
        row.getChildAt(0).performClick();
        waitForActivity(VODActivity.class);
        // The intent is read from the newest controller because the activity clears its own extras
        // once it has read them.
        Intent intent = controllers.get(controllers.size() - 1).getIntent(); // VODActivity clears its own
        VODVideoItem video = (VODVideoItem) intent.getSerializableExtra("video");
        assertEquals(first.getId(), video.getId());
        // Android parcels the extras on the way to the new activity: the video must serialize.
        Parcel parcel = Parcel.obtain();
        // Writing the extras to a parcel throws if the video item cannot be serialized, and that
        // is the whole check. The parcel is then only recycled.
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void castingLoadsTheChannelPausesLocallyAndResumesWhenTheSessionEnds() {
        MainActivity player = watch(1);
        // Lets playback run for a second, so there is a current stream to hand to the cast
        // session.
        settle(1000);
        CastSession session = CastContext.getSharedInstance(player).getSessionManager().startSession();
        assertFalse("local playback pauses", exoPlayer(player).getPlayWhenReady());
        RemoteMediaClient remote = session.getRemoteMediaClient();
        assertNotNull(remote.getMediaInfo());
        // The remote media's content id must equal the local stream URL, so the cast device plays
        // the same channel.
        assertEquals(MainActivity.getStreamUrl(), remote.getMediaInfo().getContentId());
        step();

        tapChannel(player, 2); // a channel change is queued on the cast device
        // Content ids carry the channel number in the stream path, so a substring check is enough
        // to tell channel 2.
        waitFor("channel 2 on the cast device", () -> remote.getMediaInfo().getContentId().contains("/stream/2/"));

        CastContext.getSharedInstance(player).getSessionManager().endCurrentSession(true);
        // Ending the session may leave a new player or none for a while, so the wait checks
        // exoPlayer for null before reading its state.
        waitFor("local playback again", () -> exoPlayer(player) != null && exoPlayer(player).getPlayWhenReady()
                && MainActivity.isPlayerReady);
        assertFalse(MainActivity.IS_CASTING);
    }

    @Test
    public void shareTheProgrammeOnFacebookAndTwitter() {
        // Sharing is a client setting (App.configureRts and the like); the default client has it off.
        App.fbShareEnabled = true;
        App.twitterShareEnabled = true;
        MainActivity player = watch(1);
        View fb = player.findViewById(R.id.fb_share);
        assertEquals(View.VISIBLE, fb.getVisibility());
        fb.performClick();
        Uri shared = ShareDialog.getLastShownContent().getContentUrl();
        // The shared link must be the channel's share URL with program_id and lang query
        // parameters.
        assertTrue(shared.toString(), shared.toString().startsWith(player.mChannel.shareUrl + "?program_id="));
        assertNotNull(shared.getQueryParameter("lang"));

        player.findViewById(R.id.twitter_share).performClick();
        step();
        // outsideIntents collects intents sent out of the app. The last one is the text share,
        // which must carry the same programme id as the shared link.
        Intent tweet = outsideIntents.get(outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT), tweet.getStringExtra(Intent.EXTRA_TEXT).contains(shared.getQueryParameter("program_id")));
    }

    @Test
    public void adPlaysBeforeTheChannelAndSwallowsGestures() {
        // This channel, opened from a link, starts with an ad before its content.
        MainActivity player = watchFromLink(8);
        waitFor("the ad playing", () -> exoPlayer(player).isPlayingAd());
        // During the ad, both gestures report that they were handled, yet neither opens a drawer.
        assertTrue(player.onSwipeLeft());
        assertTrue(player.onTap());
        assertNull("no drawer opens during the ad", player.getActiveDrawer());

        // Idling the main looper for 13 seconds moves the clock past the ad, so the content
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertFalse(exoPlayer(player).isPlayingAd());
        settle(500);
        // Closes any drawer that is open, so the swipe below has to open a fresh one.
        player.closeActiveDrawer();
        settle(500);
        player.onSwipeLeft();
        settle(500);
        assertNotNull("gestures work again", player.getActiveDrawer());
    }
}
