/*
 * Checks the rules under the VOD screens: how a rating maps to a parental state for the logged-in
 * account, and how a listing template is chosen from its value. It also checks which videos a
 * drawn listing keeps after another alternative is picked in its menu, and which stream a tile
 * plays depending on purchase. It reuses VODActivityTest's static helpers for listing names, rows,
 * tiles, the video header and purchases, so the row strings have the same "[[id, id], [id]]"
 * shape.
 */
package co.quarevio.hometv.activity;

import static co.quarevio.hometv.activity.VODActivityTest.buy;
import static co.quarevio.hometv.activity.VODActivityTest.findVideoHeader;
import static co.quarevio.hometv.activity.VODActivityTest.listingNames;
import static co.quarevio.hometv.activity.VODActivityTest.rows;
import static co.quarevio.hometv.activity.VODActivityTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODPurchasedContent;
import co.quarevio.hometv.widget.base.VODListingView;
import co.quarevio.hometv.widget.base.VODVideoView;

/** The rules the VOD listings, details and purchases rest on: parental state, listing templates and rows, purchased or not. */
public class VODRulesTest extends AppTestCase {

    @Test
    public void parentalStateFollowsTheUsersRatingModeAndPin() {
        start(null);
        // This account is rated 12+ and in lock mode, so ratings up to 12 are visible and higher
        // ones are locked.
        logIn("marko", "1002", "marko2026"); // 12+, lock mode
        assertEquals(ParentState.VISIBLE, Utilities.getStateForRatingInt(12));
        assertEquals(ParentState.LOCKED, Utilities.getStateForRatingInt(16));
        JustData.setHidePrograms(true);
        // With programs set to hide, a rating above the account's turns hidden instead of locked.
        assertEquals(ParentState.HIDDEN, Utilities.getStateForRatingInt(16));
        JustData.pinEntered = true;
        // An entered PIN outranks both lock and hide, so even an 18 rating is visible; it is set
        // last so both earlier states are overridden.
        assertEquals(ParentState.VISIBLE, Utilities.getStateForRatingInt(18));
    }

    @Test
    public void templatesFallBackToTheFlavourAndRowsKeepEveryVideoOfTheAlternativeShown() {
        // Value 0 and an unknown value (42) both fall back to PAGER, while 5 maps to DOUBLE_SMALL.
        assertEquals(VODListing.Type.PAGER, VODListing.Type.fromValue(0)); // default_vod_catalog_listing = 1
        assertEquals(VODListing.Type.PAGER, VODListing.Type.fromValue(42));
        assertEquals(VODListing.Type.DOUBLE_SMALL, VODListing.Type.fromValue(5));

        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        home.findViewById(R.id.menu_vod_btn).performClick();
        VODActivity vod = waitForActivity(VODActivity.class);
        waitFor("listings", () -> listingNames(vod).contains("Serije"));
        // The category is tapped the same way VODActivityTest does it, with retries until its
        // header is drawn.
        waitFor("category Serije", () -> VODActivityTest.tapCategory(vod, "Serije"));
        waitFor("series", () -> listingNames(vod).equals(Arrays.asList("Sve serije")));
        // double with header, 4 videos: one alone in the header row, then two and one
        assertEquals("[[5], [6, 7], [8]]", rows(vod, 0).toString());

        vod.onBackPressed();
        waitFor("listings", () -> listingNames(vod).contains("Serije"));
        waitFor("category Filmovi", () -> VODActivityTest.tapCategory(vod, "Filmovi"));
        waitFor("films", () -> listingNames(vod).equals(Arrays.asList("Akcija", "Drama")));
        // The Drama listing draws one video per cell.
        assertEquals("[[2], [4]]", rows(vod, 1).toString());
        VODListingView drama = (VODListingView) VODActivityTest.vodAdapter(vod).getView(1, null, VODActivityTest.listView(vod));
        ((ViewGroup) drama.getChildAt(0)).getChildAt(1).performClick();
        // The header's menu button opened a popup. Item 1 is picked through the shadow's listener,
        // and afterwards the listing keeps only video 4.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("[[4]]", rows(vod, 1).toString());
    }

    @Test
    public void aBoughtVideoPlaysTheMovieAndAnotherThePreview() throws Exception {
        start(null);
        Activity home = logIn("marko", "1002", "marko2026");
        // waitFor keeps polling until the purchased list is no longer null, meaning the first load
        // after login is done.
        waitFor("purchased list", () -> VODData.purchasedContents);
        buy(3);
        final boolean[] done = {false};
        // collect reloads the purchased list after the server-side buy, and its callback reports
        // whether the load worked.
        VODPurchasedContent.collect(ok -> done[0] = ok);
        waitFor("purchased list again", () -> done[0]);

        home.findViewById(R.id.menu_vod_btn).performClick();
        VODActivity vod = waitForActivity(VODActivity.class);
        waitFor("listings", () -> listingNames(vod).contains("Filmovi"));
        // Bought video 3 loses the not-available marker, while unbought video 2 keeps it.
        assertEquals(View.GONE, tile(vod, 1, 3).findViewById(R.id.img_not_available).getVisibility());
        assertEquals(View.VISIBLE, tile(vod, 1, 2).findViewById(R.id.img_not_available).getVisibility());
        // A bought video plays the movie stream and an unbought one the preview; both carry the
        // streaming token.
        assertTrue(play(vod, 3).endsWith("/vod/3/movie.m3u8?token=" + AppData.streamingToken));
        vod.onBackPressed();
        waitFor("listings", () -> listingNames(vod).contains("Filmovi"));
        assertTrue(play(vod, 2).endsWith("/vod/2/preview.m3u8?token=" + AppData.streamingToken));
    }

    /**
     * Opens the tile of listing 1 and waits for the header's title text (child 1) to be non-empty,
     * so the details of that video are loaded before play is pressed. It returns the content id of
     * what the player started.
     */
    private String play(VODActivity vod, int videoId) {
        tile(vod, 1, videoId).performClick();
        VODVideoView video = waitFor("video header", () -> findVideoHeader(vod));
        waitFor("video " + videoId, () -> video.getParent() != null && video.getChildAt(1) != null
                && !"".equals(((android.widget.TextView) video.getChildAt(1)).getText().toString()));
        ((ViewGroup) video.getChildAt(0)).getChildAt(1).performClick();
        // The title wait comes before pressing play, so the button acts on this video's details;
        // the player must then reach state 4.
        waitFor("player ready", () -> vod.getPlayer() != null && vod.getPlayer().getPlaybackState() == 4);
        return vod.mediaInfo.getContentId();
    }
}
