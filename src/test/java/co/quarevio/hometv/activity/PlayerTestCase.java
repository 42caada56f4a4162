/*
 * Drives the app the way a user would until the player activity reports it is ready on a chosen
 * channel. watch goes through login and the home screen's channel tile. watchFromLink starts the
 * app with a view intent and then logs in. Both end in playing, which waits on MainActivity's
 * static ready flag and channel id. Because state is shared through static fields such as
 * EPGData.channelMap and MainActivity.isPlayerReady, every helper polls that state with waitFor
 * instead of waiting for a callback. The other helpers read private player fields by reflection,
 * parse query parameters of stream addresses, and search the view tree for a channel's tile.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.adapter.TileView;
import co.quarevio.hometv.davor.MyListAdapter;
import co.quarevio.hometv.davor.MyListItem;
import co.quarevio.hometv.davor.ScrollingListView;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.xml.Channel;

/** Opens the player from the app's start: login, the home screen's tile of a channel (or a channel link). */
public abstract class PlayerTestCase extends AppTestCase {

    /** Logs in, waits for the TV guide data, taps the channel's tile. */
    protected MainActivity watch(long channelId) {
        start(null);
        HomeActivity home = (HomeActivity) logIn("ana", "1001", "ana2026");
        // Every day collected, so the service's refresh of the screens is over before the player opens.
        waitFor("every day collected", AppTestCase::allDaysCollected);
        // The channel is looked up only after every day is collected. An id missing from the map
        // gives null, and channel.id then throws inside the wait below.
        Channel channel = EPGData.channelMap.get(channelId);
        // tileOf returns null until a tile for the channel is in the window, so the wait repeats
        // the search over the whole tree.
        View tile = waitFor("the tile", () -> tileOf(home.getWindow().getDecorView(), channel.id));
        tile.performClick();
        return playing(channelId);
    }

    /** Opens the channel from a channel link before login (as a deep link does). */
    protected MainActivity watchFromLink(long channelId) {
        return watchFromLink(channelId, "ana", "1001", "ana2026");
    }

    protected MainActivity watchFromLink(long channelId, String user, String subscriber, String pass) {
        // The channel id follows the "#/linear/" fragment of the link. The intent is delivered
        // before login, and logIn then carries the app on to the player.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/linear/" + channelId)));
        logIn(user, subscriber, pass);
        return playing(channelId);
    }

    private MainActivity playing(long channelId) {
        MainActivity player = waitForActivity(MainActivity.class);
        // The channel id is checked as well as the flag, so that a player left ready on another
        // channel cannot end the wait.
        waitFor("the channel playing", () -> MainActivity.isPlayerReady && MainActivity.getChannelId() == channelId);
        return player;
    }

    /** Taps a channel's row in the left drawer's channel list. */
    protected void tapChannel(MainActivity player, long channelId) {
        ScrollingListView list = player.findViewById(R.id.lista);
        List<?> items = waitFor("channel list", () -> {
            // The adapter is a private field read by its name. Returning null for an empty list
            // keeps the wait going until the drawer is filled.
            List<?> its = ReflectionHelpers.<MyListAdapter>getField(player, "mChannelListAdapter").getItems();
            return its.isEmpty() ? null : its;
        });
        for (int i = 0; i < items.size(); i++) {
            if (((MyListItem) items.get(i)).channelId == channelId) {
                // Index i into the adapter is shifted by list.fromTop() to give the list position,
                // and that shifted value is passed both as position and as id. step() then runs
                // the work the click queued. Only the first matching row is tapped.
                list.performItemClick(null, i + list.fromTop(), i + list.fromTop());
                step();
                return;
            }
        }
        throw new AssertionError("channel " + channelId + " not in the list");
    }

    /** The player's ExoPlayer (the stand-in), which the activity keeps to itself. */
    protected static com.google.android.exoplayer2.SimpleExoPlayer exoPlayer(MainActivity player) {
        try {
            // The field is found by the name "player", so a rename makes every caller fail with an
            // AssertionError.
            java.lang.reflect.Field f = MainActivity.class.getDeclaredField("player");
            f.setAccessible(true);
            return (com.google.android.exoplayer2.SimpleExoPlayer) f.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static long now() {
        // Whole seconds since the epoch, the same unit as the delay and chunk_time parameters
        // parsed below.
        return System.currentTimeMillis() / 1000;
    }

    protected static long delayOf(String url) {
        // If the parameter is absent, getQueryParameter gives null, and Long.parseLong throws
        // NumberFormatException.
        return Long.parseLong(Uri.parse(url).getQueryParameter("delay"));
    }

    protected static long chunkTimeOf(String url) {
        return Long.parseLong(Uri.parse(url).getQueryParameter("chunk_time"));
    }

    /** A home screen tile's channel: its table's adapter's channel at the tile's channel index. */
    static Channel channelOf(View tile) {
        View table = tile;
        // Climbs the parents up to the nearest AdapterView. A tile outside any AdapterView ends
        // the climb with an exception at the root.
        while (!(table instanceof AdapterView)) {
            table = (View) table.getParent();
        }
        // The tag under R.id.channel_id holds an Integer position in the adapter, not the
        // channel's id. getItem turns that position into the Channel.
        return ((CoverTilesAdapter) ((AdapterView<?>) table).getAdapter()).getItem((Integer) tile.getTag(R.id.channel_id));
    }

    public static View tileOf(View v, long channelId) {
        // Depth-first search in pre-order that returns the first match. A TileView that does not
        // match still has its children searched if it is a ViewGroup, and channelOf runs on every
        // TileView it meets.
        if (v instanceof TileView && channelOf(v).id == channelId) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = tileOf(((ViewGroup) v).getChildAt(i), channelId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
