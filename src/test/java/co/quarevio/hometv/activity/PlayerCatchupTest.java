/*
 * Robolectric tests of catch-up and time-shift in MainActivity, built on PlayerTestCase's watch,
 * now, midnight, chunkTimeOf, delayOf and exoPlayer. Tests pull the right drawer's programme list
 * down to load earlier days, click a past programme, and check the stream URL the player switches
 * to. It must start with the channel's catch-up URL plus a chunk_time parameter, and its delay
 * must equal chunk time minus programme start. The seek bar, pause, start-over and live buttons
 * are checked the same way against the URL's delay.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.UpNextListView;

/** Catch-up and time-shift in the player, with the catch-up URL, delay and window rules. */
public class PlayerCatchupTest extends PlayerTestCase {

    /**
     * Pulls the right drawer's programme list down, as a finger does: from a row, in small moves, so that a list not quite
     * at its top (a relayout can count the collapsed, 0 px pull header as scrolled off) scrolls there first. One more day back.
     */
    private static void pull(UpNextListView list) {
        // All events share one down time; the moves run from y 150 to 900 in steps of 50, 16 moves
        // with event times t+15 to t+90, then the finger lifts at y 900 at t+100.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int y = 150; y <= 900; y += 50) {
            list.onTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 900, 0));
    }

    /** List position of the first programme the test accepts, -1 when none. */
    private static int find(UpNextListView list, Predicate<ProgrammeItem> which) {
        for (int p = 0; p < list.getCount(); p++) {
            Object o = list.getItemAtPosition(p);
            // Rows whose item is not a ProgrammeItem are skipped.
            if (o instanceof ProgrammeItem && which.test((ProgrammeItem) o)) {
                return p;
            }
        }
        return -1;
    }

    @Test
    public void pastProgrammeFromTheDrawerListPlaysAsCatchup() {
        MainActivity player = watch(1);
        UpNextListView list = (UpNextListView) player.findViewById(R.id.next_programmes);
        long now = now();
        // Right after watch, the list must hold no programme that has already ended, that is one
        // with stop at or before now.
        assertEquals("only coming programmes at first", -1, find(list, p -> p.stop <= now));

        pull(list); // what aired today
        pull(list); // yesterday
        // A programme that ended by midnight belongs to an earlier day; two pulls must have loaded
        // one.
        int pos = find(list, p -> p.stop <= midnight());
        assertTrue("yesterday's programmes after two pulls", pos >= 0);
        ProgrammeItem programme = (ProgrammeItem) list.getItemAtPosition(pos);
        list.performItemClick(null, pos, 0);

        String url = MainActivity.getStreamUrl();
        assertTrue(url, url.startsWith(player.mChannel.catchup.url + "&chunk_time="));
        long chunkTime = chunkTimeOf(url);
        // The chunk time must lie within 2 of now, in now()'s unit, and the delay must equal chunk
        // time minus programme start, e.g. chunk time 1000 and start 400 give delay 600.
        assertTrue(url, Math.abs(chunkTime - now()) <= 2);
        assertEquals("delay = chunk_time - programme start", chunkTime - programme.start, delayOf(url));
        assertTrue(player.isCatchup());
        waitFor("the catch-up stream playing", () -> MainActivity.isPlayerReady);
    }

    @Test
    public void aPastProgrammeGoesOnWhereItWasWhenTheAppComesBack() {
        MainActivity player = watch(1);
        UpNextListView list = (UpNextListView) player.findViewById(R.id.next_programmes);
        pull(list);
        pull(list);
        list.performItemClick(null, find(list, p -> p.stop <= midnight()), 0);
        assertTrue(player.isCatchup());
        // Waits for a non-empty timeline, then lets 10 seconds of looper time pass so playback can
        // advance before the position is read.
        waitFor("the past programme playing", () -> MainActivity.isPlayerReady && !exoPlayer(player).getCurrentTimeline().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        long at = exoPlayer(player).getCurrentPosition();
        ActivityController<? extends Activity> screen = controllers.stream().filter(c -> c.get() == player).findFirst().get();
        screen.pause().stop(); // the user leaves the app (the player is released) and comes back
        screen.restart().resume();
        waitFor("playing again", () -> MainActivity.isPlayerReady && !exoPlayer(player).getCurrentTimeline().isEmpty());
        // The position after coming back must not be behind the one read before leaving.
        assertTrue(at + " then " + exoPlayer(player).getCurrentPosition(), exoPlayer(player).getCurrentPosition() >= at);
    }

    @Test
    public void programmesOutsideTheChannelsCatchupWindowDoNotPlay() {
        MainActivity player = watch(2); // catch-up 48 hours
        UpNextListView list = (UpNextListView) player.findViewById(R.id.next_programmes);
        long now = now();
        for (int i = 0; i < 5; i++) {
            pull(list);
        }
        // now - 49 * 3600 lies an hour past the 48-hour window, so a programme starting earlier
        // falls outside it.
        int old = find(list, p -> p.start < now - 49 * 3600);
        assertTrue("programmes older than 48 h are listed", old >= 0);
        String live = MainActivity.getStreamUrl();
        list.performItemClick(null, old, 0);
        // Clicking it must leave the live URL in place and the player out of catch-up.
        assertEquals("a programme out of the window changes nothing", live, MainActivity.getStreamUrl());
        assertFalse(player.isCatchup());

        // A programme starting within 47 hours, ended over an hour ago and not flagged
        // disableCatchup "1" lies well inside the window.
        int inside = find(list, p -> p.start > now - 47 * 3600 && p.stop < now - 3600 && !"1".equals(p.disableCatchup));
        list.performItemClick(null, inside, 0);
        assertTrue(MainActivity.getStreamUrl().startsWith(player.mChannel.catchup.url + "&chunk_time="));
    }

    @Test
    public void timeShiftSeekPauseStartOverAndBackToLive() {
        MainActivity player = watch(1);
        SeekBar bar = (SeekBar) player.findViewById(R.id.pl_current_programme_progress);
        ProgrammeItem current = player.mChannel.todayProgrammes.get(0);
        // Picks the programme on air now, falling back to the first of today's list when none
        // covers now.
        for (ProgrammeItem p : player.mChannel.todayProgrammes) {
            if (p.start <= now() && p.stop > now()) current = p;
        }
        // Seek to the start of the programme now on air: delay = now - start.
        bar.setProgress(0);
        // Calls the listener's stop-tracking directly, as releasing the thumb would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        String url = MainActivity.getStreamUrl();
        assertTrue(url, url.startsWith(player.mChannel.catchup.url + "&chunk_time="));
        // Progress 0 is the programme's start, so the delay must be now minus start, within 2.
        assertEquals(now() - current.start, delayOf(url), 2);
        assertEquals(View.VISIBLE, player.findViewById(R.id.live).getVisibility());
        waitFor("the shifted stream playing", () -> MainActivity.isPlayerReady);
        long delay = delayOf(url);

        // Pause for two seconds and resume: the delay grows by the paused time.
        player.findViewById(R.id.pause).performClick();
        assertFalse(exoPlayer(player).getPlayWhenReady());
        settle(2100);
        player.findViewById(R.id.pause).performClick();
        long resumed = delayOf(MainActivity.getStreamUrl());
        // The pause lasts 2100 ms of settle, so the delay must grow by 2 to 4, allowing for
        // rounding and the time the calls take.
        assertTrue(delay + " then " + resumed, resumed >= delay + 2 && resumed <= delay + 4);
        waitFor("playing again", () -> MainActivity.isPlayerReady && exoPlayer(player).getPlayWhenReady());

        // Start over plays the programme from its start; back to live drops the delay.
        player.findViewById(R.id.start_over).performClick();
        assertEquals(now() - current.start, delayOf(MainActivity.getStreamUrl()), 2);
        // Back to live must restore the channel's plain stream URL, set timeInPast to 0 and hide
        // the live button.
        player.findViewById(R.id.live).performClick();
        assertEquals(player.mChannel.streamUrl, MainActivity.getStreamUrl());
        assertFalse(player.isCatchup());
        assertEquals(0, MainActivity.timeInPast);
        assertEquals(View.GONE, player.findViewById(R.id.live).getVisibility());
    }
}
