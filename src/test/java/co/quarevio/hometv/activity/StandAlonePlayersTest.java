/*
 * Starts PlayerActivity and VideoActivity directly from intents and drives their lifecycle through
 * the test's activity controllers. PlayerActivity's private player is read by reflection: pausing
 * must release it, and resuming must build a new one that reaches the ready state. VideoActivity's
 * VideoView is checked through Robolectric's shadow, and its prepared and completion listeners are
 * called by hand to move the activity on.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.google.android.exoplayer.ExoPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;

/** PlayerActivity and VideoActivity, each started from an intent as Android delivers it. */
public class StandAlonePlayersTest extends AppTestCase {

    private static final String SPOT = "http://127.0.0.1:8089/ads/media/spot.m3u8";

    private static ExoPlayerImpl playerOf(PlayerActivity activity) {
        try {
            Field f = PlayerActivity.class.getDeclaredField("player");
            f.setAccessible(true);
            // The field holds null before the player is built and after it is released, so callers
            // must handle null.
            return (ExoPlayerImpl) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void playerActivityPlaysTheHlsUrlOfItsIntentAndReleasesItOnPause() {
        // The address is the intent's data, and the class is set explicitly so the intent resolves
        // to PlayerActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SPOT)).setClass(app(), PlayerActivity.class);
        PlayerActivity activity = launch(PlayerActivity.class, intent);

        ExoPlayerImpl player = waitFor("the playlist to be ready", () -> {
            ExoPlayerImpl p = playerOf(activity);
            return p != null && p.getPlaybackState() == ExoPlayer.STATE_READY ? p : null;
        });
        assertTrue(player.getPlayWhenReady());
        assertEquals(12000, player.getDuration()); // two 6 s segments of the served playlist

        // controllers.get(0) is taken as the controller of the activity launched above. Pausing
        // must null the player and show the shutter.
        controllers.get(0).pause();
        assertNull(playerOf(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shutter).getVisibility());

        controllers.get(0).resume();
        // The player after resume must be a different instance from the released one, and it must
        // reach the ready state.
        waitFor("a new player after resume", () -> playerOf(activity) != null
                && playerOf(activity) != player && playerOf(activity).getPlaybackState() == ExoPlayer.STATE_READY);
    }

    @Test
    public void videoActivityPlaysTheUriExtraAndFinishesAtCompletion() {
        // VideoActivity takes the address from the "uri" extra, not from the intent's data.
        Intent intent = new Intent(app(), VideoActivity.class).putExtra("uri", SPOT);
        VideoActivity activity = launch(VideoActivity.class, intent);
        VideoView video = activity.findViewById(R.id.surfacevideoview);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(SPOT, shadow.getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());

        // The prepared callback gets null for its player. The activity must still start the video
        // and hide the progress view.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // Completion alone must finish the activity.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }
}
