/*
 * Drives the VOD screens end to end under Robolectric after logging in through AppTestCase. Each
 * test taps through the real activities, then reads back what the adapters, breadcrumbs, dialogs,
 * player and cast session show. The static helpers at the bottom turn the list view into plain
 * data: listing names from the VODAdapter, breadcrumb texts, and video ids per drawn cell.
 * Assertions can then compare short strings such as "[[5], [6, 7]]", and VODRulesTest reuses these
 * helpers. Loads arrive asynchronously, so every check goes through waitFor with a condition that
 * is retried. buy posts a purchase straight to the server, which changes purchase state outside
 * the app.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.VODAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VODBreadcrumbs;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODHeader;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.base.VODCellView;
import co.quarevio.hometv.widget.base.VODItemView;
import co.quarevio.hometv.widget.base.VODListingPagerView;
import co.quarevio.hometv.widget.base.VODListingView;
import co.quarevio.hometv.widget.base.VODVideoView;

/** VOD browsing, listings, video details and playback, search, cast and share, purchases. */
public class VODActivityTest extends AppTestCase {

    @Test
    public void openVodStepsThroughCategoriesAndCrumbs() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        // openVod returns only once the named first listing is in the adapter, so the root
        // catalogue has loaded by now.
        VODActivity vod = openVod(home, R.id.menu_vod_btn, VODActivity.class, "Preporučujemo");
        assertEquals(Arrays.asList("Videoteka"), crumbs(vod));
        assertTrue(visibleTexts(vod).containsAll(Arrays.asList("Filmovi", "Serije", "Djeca")));
        // The loaded root data object is kept so a later identity check can show that going back
        // by breadcrumb reuses it instead of loading it again.
        Object rootData = VODData.getTopCategory("catalog://videoteka").getVOD();

        // tapCategory returns false until the category header is drawn, so waitFor repeats the tap
        // until it takes.
        waitFor("category Filmovi", () -> tapCategory(vod, "Filmovi"));
        // waitForListings wants the exact list in order, so any root listing still left over would
        // fail it.
        waitForListings(vod, "Akcija", "Drama");
        assertEquals(Arrays.asList("Videoteka", "Filmovi"), crumbs(vod));

        ((VODBreadcrumbs) vod.findViewById(R.id.breadcrumbs)).getChildAt(0).performClick();
        // The first crumb was clicked just above; the whole root set of listings must come back,
        // not only the first one.
        waitForListings(vod, "Preporučujemo", "Filmovi", "Serije", "Za djecu");
        // assertSame compares identity, so an equal but newly fetched object would fail here.
        assertSame("the level is reopened from what was loaded", rootData, VODData.getTopCategory("catalog://videoteka").getVOD());

        waitFor("category Serije", () -> tapCategory(vod, "Serije"));
        waitForListings(vod, "Sve serije");
        // A single back press from a subcategory returns to the root, and both the listings and
        // the crumbs show it.
        vod.onBackPressed();
        waitForListings(vod, "Preporučujemo", "Filmovi", "Serije", "Za djecu");
        assertEquals(Arrays.asList("Videoteka"), crumbs(vod));

        // The menu buttons open sibling screens whose activities are cast to VODActivity below,
        // and each one starts with its own single root crumb.
        Activity city = openVod(vod, R.id.menu_mycity_btn, MyCityActivity.class, "Zagreb danas");
        assertEquals(Arrays.asList("Moj grad"), crumbs((VODActivity) city));
        Activity school = openVod(city, R.id.menu_myschool_btn, MySchoolActivity.class, "Lekcije");
        assertEquals(Arrays.asList("Moja škola"), crumbs((VODActivity) school));
        Activity pgp = openVod(school, R.id.menu_pgp_btn, PgpActivity.class, "PGP izdvojeno");
        assertEquals(Arrays.asList("PGP"), crumbs((VODActivity) pgp));
    }

    @Test
    public void listingsAreDrawnByTheirTemplate() {
        start(null);
        Activity home = logIn("marko", "1002", "marko2026");
        VODActivity vod = openVod(home, R.id.menu_vod_btn, VODActivity.class, "Preporučujemo");
        // Each adapter item carries its listing template, and the first four root listings use
        // four different ones.
        VODAdapter adapter = vodAdapter(vod);
        assertEquals(Arrays.asList(VODListing.Type.PAGER, VODListing.Type.SINGLE_NARROW, VODListing.Type.DOUBLE_WITH_HEADER,
                VODListing.Type.DOUBLE_SMALL), Arrays.asList(adapter.getItem(0).getType(), adapter.getItem(1).getType(),
                adapter.getItem(2).getType(), adapter.getItem(3).getType()));

        // getView with a null convertView builds a fresh pager view off screen, and its slide
        // label reads "current / total" counted from 1.
        VODListingPagerView pager = (VODListingPagerView) adapter.getView(0, null, listView(vod));
        assertEquals("1 / 3", ((TextView) pager.findViewById(R.id.slideNumber)).getText().toString());
        ((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving the pager to page index 1 must update the label to "2 / 3", so the label follows
        // the page and not the build.
        assertEquals("2 / 3", ((TextView) pager.findViewById(R.id.slideNumber)).getText().toString());

        // rows gives video ids per drawn cell. The single narrow template puts one video in each
        // cell, while the double templates put up to two (top and bottom). So listing 2 shows 5
        // alone and then 6 with 7, and listing 3 packs 9 and 10 into one cell.
        assertEquals("[[1], [2], [3], [4]]", rows(vod, 1).toString());
        assertEquals("[[5], [6, 7]]", rows(vod, 2).toString());
        assertEquals("[[9, 10]]", rows(vod, 3).toString());

        // marko (12+): the 16+ film is locked, the 12+ one is not; nothing is bought
        assertEquals(View.VISIBLE, tile(vod, 1, 1).findViewById(R.id.lockView).getVisibility());
        // For this 12+ account video 1 carries the lock, while video 3 (below) does not.
        VODItemView film = tile(vod, 1, 3);
        assertEquals(View.GONE, film.findViewById(R.id.lockView).getVisibility());
        // Video 2 shows the not-available marker because this account has bought nothing.
        assertEquals(View.VISIBLE, tile(vod, 1, 2).findViewById(R.id.img_not_available).getVisibility());
        ImageView stars = film.findViewById(R.id.vod_item_rating);
        // The rating drawable is checked by the resource it was created from, which the
        // Robolectric shadow records.
        assertEquals(R.drawable.white_star_6, shadowOf(stars.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLockedTileAsksThePinThenPlaysThePreviewInFullScreen() {
        start(null);
        Activity home = logIn("marko", "1002", "marko2026");
        VODActivity vod = openVod(home, R.id.menu_vod_btn, VODActivity.class, "Preporučujemo");

        // Tapping locked video 1 raises the PIN popup first; the details open only after enterPin
        // confirms.
        tile(vod, 1, 1).performClick();
        enterPin("4321");
        // The details level holds one listing plus a video header, and the crumbs gain the video
        // title.
        waitForListings(vod, "Izdvojeno");
        VODVideoView video = waitFor("video header", () -> findVideoHeader(vod));
        assertTrue(visibleTexts(vod).contains("Olujni grad"));
        assertEquals(Arrays.asList("Videoteka", "Olujni grad"), crumbs(vod));

        ((ViewGroup) video.getChildAt(0)).getChildAt(1).performClick(); // play
        // Play is the second child of the header's first child. The wait lasts until a player
        // exists and reports playback state 4.
        waitFor("player ready", () -> vod.getPlayer() != null && vod.getPlayer().getPlaybackState() == 4);
        // The stream is the preview, with the streaming token as a query, because this account has
        // not bought the video; the content id is the failure message.
        assertTrue(vod.mediaInfo.getContentId(),
                vod.mediaInfo.getContentId().endsWith("/vod/1/preview.m3u8?token=" + AppData.streamingToken));

        View holder = vod.findViewById(R.id.containerForFullScreenVideo);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // Once playing, the full-screen holder is visible, and clicking it hides the menu wrapper.
        holder.performClick();
        assertEquals(View.GONE, vod.findViewById(R.id.menu_wrapper).getVisibility());
        // The first back press only leaves full screen: the menu returns and the crumbs still end
        // in the video title.
        vod.onBackPressed();
        assertEquals(View.VISIBLE, vod.findViewById(R.id.menu_wrapper).getVisibility());
        assertEquals(Arrays.asList("Videoteka", "Olujni grad"), crumbs(vod));
        // The second back press leaves the details and returns to the root listings.
        vod.onBackPressed();
        waitForListings(vod, "Preporučujemo", "Filmovi", "Serije", "Za djecu");
        assertEquals(Arrays.asList("Videoteka"), crumbs(vod));
    }

    @Test
    public void searchShowsResultsOrSaysNoneAndStays() {
        start(null);
        Activity home = logIn("ana", "1001", "ana2026");
        VODActivity vod = openVod(home, R.id.menu_vod_btn, VODActivity.class, "Preporučujemo");

        // The search button reveals the search field; the search icon then submits its text.
        vod.findViewById(R.id.menu_search_btn).performClick();
        ((EditText) vod.findViewById(R.id.search_text)).setText("grad");
        vod.findViewById(R.id.search_icon).performClick();
        // Results come back as a single listing named after the query, and a crumb with the query
        // is added.
        waitForListings(vod, "grad");
        assertEquals(Arrays.asList("Videoteka", "grad"), crumbs(vod));
        assertTrue(rows(vod, 0).toString().contains("[1]"));
        // The expected header text has two spaces before "for:", and the assertion message prints
        // every visible text on failure.
        assertTrue(visibleTexts(vod).toString(), visibleTexts(vod).contains("Search results from grad  for: grad"));

        EditText text = vod.findViewById(R.id.search_text);
        text.setText("nema takvog");
        // The keyboard's search action is a second way to submit. With no results a dialog shows
        // and the screen must stay as it was.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dialog dialog = waitFor("no results", () -> ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // The pause gives any late navigation time to happen, so the checks below would catch a
        // screen that changed after the dialog.
        settle(500);
        assertEquals(Arrays.asList("Videoteka", "grad"), crumbs(vod));
        // The loading overlay must be hidden again, and the previous query's listing must still be
        // the only one.
        assertEquals(View.GONE, vod.mOverlay.getVisibility());
        assertEquals(Arrays.asList("grad"), listingNames(vod));
    }

    @Test
    public void aVideoOpenedFromThePlayerIsSharedAndCast() {
        // this build's flavour (App.configureNoClient) hides the share buttons; the operators' flavours show them
        App.fbShareEnabled = true;
        App.twitterShareEnabled = true;
        // The deep link starts the app on the player screen once login is done, instead of on the
        // home screen.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/linear/2")));
        logIn("ana", "1001", "ana2026");
        MainActivity player = waitForActivity(MainActivity.class);
        RecyclerView picks = player.findViewById(R.id.rvEditorsPickListing);
        // Tapping the first editors' pick opens the VOD details for that video.
        waitFor("editors' pick", () -> picks.findViewHolderForAdapterPosition(0)).itemView.performClick();
        VODActivity vod = waitForActivity(VODActivity.class);
        VODVideoView video = waitFor("video header", () -> findVideoHeader(vod));

        vod.findViewById(R.id.fb_share).performClick();
        // ShareDialog is read for the activity and content it last showed, and the link must be a
        // video share URL.
        assertSame(vod, ShareDialog.getLastShownActivity());
        assertTrue(((ShareLinkContent) ShareDialog.getLastShownContent()).getContentUrl().toString().contains("/share/video/"));
        vod.findViewById(R.id.twitter_share).performClick();
        // step lets the click's intent go out. outsideIntents collects intents that leave the app,
        // and the newest one is the tweet.
        step();
        Intent tweet = outsideIntents.get(outsideIntents.size() - 1);
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("/share/video/"));

        ((ViewGroup) video.getChildAt(0)).getChildAt(1).performClick(); // play
        // Play is pressed as in the locked-tile test, and the player must reach state 4 before a
        // cast session starts.
        waitFor("player ready", () -> vod.getPlayer() != null && vod.getPlayer().getPlaybackState() == 4);
        String url = vod.mediaInfo.getContentId();
        // Starting a session must hand the same content id to the remote client and stop local
        // playback (playWhenReady false).
        SessionManager sessions = CastContext.getSharedInstance(vod).getSessionManager();
        RemoteMediaClient remote = sessions.startSession().getRemoteMediaClient();
        assertEquals(url, remote.getMediaInfo().getContentId());
        assertFalse(vod.getPlayer().getPlayWhenReady());
        // The cast controls are the fourth child of the header's first child and show only after
        // the session has started.
        ViewGroup controls = (ViewGroup) ((ViewGroup) video.getChildAt(0)).getChildAt(3);
        waitFor("cast controls", () -> controls.getVisibility() == View.VISIBLE);

        List<Long> progress = new ArrayList<>();
        // The receiver is registered on the app context and not exported. It records each progress
        // value, or -1 when a broadcast lacks the extra.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getLongExtra("updateProgress", -1));
            }
        }, new IntentFilter("cast_progress_updates"), Context.RECEIVER_NOT_EXPORTED);
        // A seek command to 20000 goes out on the control channel; the app must pass it to the
        // cast device, which then reports progress of at least 20000 back.
        vod.sendBroadcast(new Intent("cast_control_updates").setPackage(vod.getPackageName())
                .putExtra("doAction", "seek").putExtra("seekData", 20000L));
        waitFor("progress from the cast device", () -> progress.size() > 0 && progress.get(progress.size() - 1) >= 20000);
        // The second control child pauses, and step lets the remote client take the new state.
        controls.getChildAt(1).performClick(); // pause
        step();
        assertEquals(RemoteMediaClient.PLAYER_STATE_PAUSED, remote.getPlayerState());

        // The remote position is read before ending the session. Local playback must resume from
        // there or later, with playWhenReady back on.
        long at = remote.getApproximateStreamPosition();
        sessions.endCurrentSession(true);
        assertTrue(vod.getPlayer().getPlayWhenReady());
        assertTrue(vod.getPlayer().getCurrentPosition() + " " + at, vod.getPlayer().getCurrentPosition() >= at);
        waitFor("cast controls hidden", () -> controls.getVisibility() == View.GONE);
    }

    @Test
    public void theOverviewPageClosedAfterAPurchaseRefetchesThePurchasedList() throws Exception {
        start(null);
        Activity home = logIn("demo@demo.example", "1000", "DEMO_PASSWORD");
        // Both the purchased and the rated lists load after login; isVODPurchased answers from the
        // loaded purchased list.
        waitFor("purchased and rated lists", () -> VODData.purchasedContents != null && VODData.ratedContents != null);
        assertFalse(VODData.isVODPurchased(2));

        home.findViewById(R.id.menu_settings_btn).performClick();
        Activity settings = waitForActivity(co.quarevio.hometv.davor.settings.MainActivity.class);
        // The packages overview button opens a WebViewActivity. Its URL is the flavour's login
        // base with uuid, context=overview and the current session id.
        waitFor("overview button", () -> (View) settings.findViewById(R.id.btn_packages_overview)).performClick();
        WebViewActivity page = waitForActivity(WebViewActivity.class);
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(App.getFlavorSetting("spectarConnectLoginBaseUrl") + "?uuid="));
        assertTrue(url, url.contains("&context=overview") && url.contains("&session_id=" + AppData.sessionId));

        // The purchase happens on the server only, the way the page would do it. The app's cached
        // list still says not purchased.
        buy(2); // what the page does on the server
        assertFalse(VODData.isVODPurchased(2));
        settle(1000);
        // A second check after a second shows that asking isVODPurchased does not refetch the
        // list.
        assertFalse("no refetch on every question", VODData.isVODPurchased(2));

        // The page's JavaScript would call the bridge's close(true); the WebView runs no script
        // here, so close is found and invoked by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("spectarConnect");
        java.lang.reflect.Method close = bridge.getClass().getDeclaredMethod("close", boolean.class);
        close.setAccessible(true);
        close.invoke(bridge, true);
        // Closing with true makes the app refetch the purchased list and leave the page.
        waitFor("the purchase seen", () -> VODData.isVODPurchased(2));
        waitFor("the page left", () -> !(current() instanceof WebViewActivity));
    }

    /** Buys a video for the logged-in user on the server, as the operator's pages do. */
    static void buy(int videoId) throws Exception {
        // The service URL gets "/format/json" and is then passed through AppData.parseUrl before
        // it is opened.
        String url = AppData.parseUrl(Services.urlForServiceActionPurchase("create") + "/format/json");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(("{\"request\":{\"offer_code\":\"VOD-" + videoId + "\"}}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends VODActivity> T openVod(Activity from, int button, Class<T> cls, String firstListing) {
        from.findViewById(button).performClick();
        T vod = waitForActivity(cls);
        waitFor("listings of " + cls.getSimpleName(), () -> listingNames(vod).contains(firstListing));
        return vod;
    }

    /**
     * Waits for the exact ordered list of listing names, so extra or missing listings keep it
     * waiting.
     */
    private void waitForListings(VODActivity vod, String... names) {
        waitFor("listings " + Arrays.toString(names), () -> listingNames(vod).equals(Arrays.asList(names)));
    }

    /**
     * Waits for the latest dialog as an AlertDialog, types the PIN into its first EditText, and
     * confirms with the positive button.
     */
    private void enterPin(String pin) {
        AlertDialog dialog = waitFor("PIN popup", () -> (AlertDialog) ShadowDialog.getLatestDialog());
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    static ListView listView(VODActivity vod) {
        return vod.findViewById(R.id.lista);
    }

    /**
     * The list adapter may come wrapped in a HeaderViewListAdapter. Anything that is not a
     * VODAdapter gives null, which listingNames treats as no listings.
     */
    static VODAdapter vodAdapter(VODActivity vod) {
        ListAdapter a = listView(vod).getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        return a instanceof VODAdapter ? (VODAdapter) a : null;
    }

    static List<String> listingNames(VODActivity vod) {
        List<String> names = new ArrayList<>();
        VODAdapter a = vodAdapter(vod);
        // A null adapter ends the loop at once, so the result is an empty list rather than an
        // exception.
        for (int i = 0; a != null && i < a.getCount(); i++) names.add(a.getItem(i).getName());
        return names;
    }

    /**
     * Only TextView children are counted, so any other view in the breadcrumb bar is skipped.
     */
    static List<String> crumbs(VODActivity vod) {
        List<String> texts = new ArrayList<>();
        ViewGroup b = vod.findViewById(R.id.breadcrumbs);
        for (int i = 0; i < b.getChildCount(); i++) {
            if (b.getChildAt(i) instanceof TextView) texts.add(((TextView) b.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Taps the subcategory's tile in the category header; false while it is not shown. */
    static boolean tapCategory(VODActivity vod, String name) {
        for (int i = 0; i < listView(vod).getChildCount(); i++) {
            if (listView(vod).getChildAt(i) instanceof VODHeader) {
                VODHeader header = (VODHeader) listView(vod).getChildAt(i);
                for (int j = 0; j < header.getChildCount(); j++) {
                    if (((TextView) header.getChildAt(j).findViewById(R.id.categoryName)).getText().toString().equals(name)) {
                        return header.performItemClick(header.getChildAt(j), j, header.getAdapter().getItemId(j));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first on-screen VODVideoView, or null so that waitFor keeps polling.
     */
    static VODVideoView findVideoHeader(VODActivity vod) {
        for (int i = 0; i < listView(vod).getChildCount(); i++) {
            if (listView(vod).getChildAt(i) instanceof VODVideoView) return (VODVideoView) listView(vod).getChildAt(i);
        }
        return null;
    }

    /** The video tiles of a listing row by row, as its adapter draws them. */
    static List<List<VODItemView>> cells(VODActivity vod, int listing) {
        VODListingView view = (VODListingView) vodAdapter(vod).getView(listing, null, listView(vod));
        org.lucasr.twowayview.TwoWayView strip = (org.lucasr.twowayview.TwoWayView) view.getChildAt(1);
        List<List<VODItemView>> rows = new ArrayList<>();
        for (int i = 0; i < strip.getAdapter().getCount(); i++) {
            VODCellView cell = (VODCellView) strip.getAdapter().getView(i, null, strip);
            List<VODItemView> row = new ArrayList<>();
            for (int id : new int[]{R.id.main_vod_item, R.id.bottom_vod_item}) {
                VODItemView item = cell.findViewById(id);
                if (item.getVisibility() == View.VISIBLE && item.getTag() != null) row.add(item);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Same rows as cells, with each tile replaced by its video id.
     */
    static List<List<Integer>> rows(VODActivity vod, int listing) {
        List<List<Integer>> ids = new ArrayList<>();
        for (List<VODItemView> row : cells(vod, listing)) {
            List<Integer> r = new ArrayList<>();
            for (VODItemView item : row) r.add(((VODVideoItem) item.getTag()).getId());
            ids.add(r);
        }
        return ids;
    }

    /**
     * Throws an AssertionError naming the video instead of returning null, so a missing tile fails
     * the test at once.
     */
    static VODItemView tile(VODActivity vod, int listing, int videoId) {
        for (List<VODItemView> row : cells(vod, listing)) {
            for (VODItemView item : row) {
                if (((VODVideoItem) item.getTag()).getId() == videoId) return item;
            }
        }
        throw new AssertionError("no tile of video " + videoId);
    }
}
