/*
 * Robolectric tests of the home screens and the main menu. Each test starts the app through
 * AppTestCase.start, logs in, then polls with waitFor until tiles, texts or activities appear,
 * because data from the server on port 8089 arrives asynchronously. The private helpers at the end
 * walk the view tree: collect gathers views of one class depth-first, tiles and channelIds build
 * on it, viewTagged finds a VOD item by title, and pinDialog with enterPin drive the PIN popup.
 * HrtFlavour is a shadow that one test registers so the flavour setting selects the HRT home.
 */
package co.quarevio.hometv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.adapter.TileView;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODVideoItem;
import stubserver.Server;

/** Home, HRT home and the main menu, after login from the app's start. */
public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsRecommendedChannelsWithTheirProgrammesAndATapOpensThePlayer() {
        start(null);
        // logIn returns the activity reached after login; the cast expects this flavour to open
        // HomeActivity.
        HomeActivity home = (HomeActivity) logIn("demo@demo.example", "1000", "DEMO_PASSWORD");

        waitForProgrammes(home);
        String db = SpectarRestClient.Database.getSecondDbName();
        // The test also requires the second EPG database file to exist on disk before it goes on
        // to the player.
        waitFor("the full EPG database", () -> app().getDatabasePath(db).exists());

        // Clicks the tile bound to channel 2; the player must receive that id as the channelId
        // extra, where 0 means the extra is absent.
        tile(home, 2).performClick();
        MainActivity player = waitForActivity(MainActivity.class);
        assertEquals(2L, player.getIntent().getLongExtra("channelId", 0));
    }

    /** The EPG service's periodic run collects into the channel list it fetched, also when that list answers after the reminders. */
    @Test
    public void tilesKeepTheirProgrammesAfterARunWhoseChannelListAnswersLate() throws Exception {
        start(null);
        HomeActivity home = (HomeActivity) logIn("ana", "1001", "ana2026");
        // Lets the first full collection finish, then keeps the current channel map so its later
        // replacement can be detected by identity.
        waitFor("the service's refresh", AppTestCase::allDaysCollected);
        Object before = EPGData.channelMap;
        // Makes the server on port 8089 hold back answers to /channel/list by the given 3000, so
        // the run's channel list arrives after its other requests.
        Server.start(8089).answerLate("/channel/list", 3000);
        try {
            // Advancing the main looper's clock by 90 minutes is meant to reach the service's
            // periodic run; the test then waits until that run has put a new object in
            // EPGData.channelMap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
            waitFor("the run's channel list", () -> EPGData.channelMap != before);
        } finally {
            // The finally block clears the delay with a null path and 0, so later tests get prompt
            // answers even when this one fails.
            Server.start(8089).answerLate(null, 0);
        }
        // Passes only if the tiles still show programme times after the late channel list was
        // swapped in.
        waitForProgrammes(home);
    }

    @Test
    public void searchFiltersTilesByChannelOrProgrammeAndTellsWhenNothingMatches() {
        start(null);
        HomeActivity home = (HomeActivity) logIn("demo@demo.example", "1000", "DEMO_PASSWORD");
        waitForProgrammes(home);
        // The EPG service shows the home screen afresh once it has collected every day.
        waitFor("the service's refresh", AppTestCase::allDaysCollected);
        SearchView search = home.findViewById(R.id.svChannelSearch);
        View nothingFound = home.findViewById(R.id.search_result_overlay);

        // setQuery with submit false filters as typed; this query must leave exactly channel 8's
        // tile.
        search.setQuery("glazba", false);
        waitFor("only Glazba TV's tile", () -> channelIds(home).equals(List.of(8L)));

        search.setQuery("zzz", false);
        // A query that matches nothing must leave no tiles and show the no-results overlay.
        waitFor("no tile", () -> channelIds(home).isEmpty());
        assertEquals(View.VISIBLE, nothingFound.getVisibility());

        // Clearing the query must bring back more than one tile and hide the overlay as GONE, not
        // merely INVISIBLE.
        search.setQuery("", false);
        waitFor("all tiles again", () -> channelIds(home).size() > 1);
        assertEquals(View.GONE, nothingFound.getVisibility());
    }

    @Test
    public void aRatedTileAsksForThePinBeforeThePlayerOpens() {
        // Parental control is the user's own switch in the settings, kept on the device; marko turned it
        // on in an earlier session. The PIN entered then counts only until the next login.
        co.quarevio.hometv.application.App.getStorage().storeBoolean("parentalControlOn", true);
        start(null);
        HomeActivity home = (HomeActivity) logIn("marko", "1002", "marko2026");
        waitForProgrammes(home);

        tile(home, 3).performClick(); // Kino Plus, 16+ for a 12+ user
        // A wrong PIN must keep HomeActivity in front; enterPin then waits for the popup to be
        // showing again for the second attempt.
        enterPin("1111");
        assertTrue(current() instanceof HomeActivity);
        enterPin("4321");

        // Only the right PIN opens the player, and with the rated channel's id 3.
        MainActivity player = waitForActivity(MainActivity.class);
        assertEquals(3L, player.getIntent().getLongExtra("channelId", 0));
    }

    @Test
    public void hrtHomeShowsChannelsVodClockAndWeatherAndOpensAVideo() {
        start(null);
        HomeActivity home = (HomeActivity) logIn("demo@demo.example", "1000", "DEMO_PASSWORD");
        home.startActivity(new Intent(home, HRTHomeActivity.class)); // as App.getHomeActivityClass() gives it
        HRTHomeActivity hrt = waitForActivity(HRTHomeActivity.class);

        ViewGroup vod = hrt.findViewById(R.id.home_vod_table);
        // Waits both for rows in the VOD table and for channel tiles anywhere in the window.
        waitFor("VOD rows", () -> vod.getChildCount() > 0 && !tiles(hrt).isEmpty());
        // The clock counts as shown once its whole text is two digits, a colon and two digits,
        // e.g. 09:45.
        waitFor("the clock", () -> String.valueOf(((android.widget.TextView) hrt.findViewById(R.id.current_time)).getText()).matches("\\d\\d:\\d\\d"));
        waitFor("the weather", () -> visibleTexts(hrt).contains("Zagreb"));

        // viewTagged searches the VOD table for a view whose tag is a VODVideoItem with exactly
        // this title; waitFor retries while it returns null.
        View video = waitFor("a video", () -> viewTagged(vod, "Ljeto na otoku"));
        video.performClick();
        VODActivity vodScreen = waitForActivity(VODActivity.class);
        waitFor("the video's page", () -> visibleTexts(vodScreen).contains("Ljeto na otoku"));
    }

    /** The flavour setting of an HRT build: HRTHomeActivity is the home screen. */
    @Implements(App.class)
    public static class HrtFlavour extends ShadowApplication {
        @Implementation
        protected static String getFlavorSetting(String name) {
            // Looks the setting up as a string resource of the same name in the app's package.
            Context c = RuntimeEnvironment.getApplication();
            int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
            // HomeActivity_class always answers HRTHomeActivity; other names give their string, or
            // null when getIdentifier finds no such resource and returns 0.
            return "HomeActivity_class".equals(name) ? "HRTHomeActivity" : id == 0 ? null : c.getString(id);
        }
    }

    @Test
    @Config(shadows = HrtFlavour.class)
    public void hrtHomeAsTheBuildsHomeShowsTheProgrammesOnItsChannelTiles() {
        start(null);
        logIn("demo@demo.example", "1000", "DEMO_PASSWORD");
        HRTHomeActivity hrt = waitForActivity(HRTHomeActivity.class);
        // A tile passes once any TextView inside it starts with a time, e.g. "20:15 News";
        // anything may follow the time.
        waitFor("tiles with programme times", () -> tiles(hrt).stream().anyMatch(t -> {
            List<TextView> texts = new ArrayList<>();
            collect(t, TextView.class, texts);
            return texts.stream().anyMatch(v -> v.getText().toString().matches("\\d\\d:\\d\\d.*"));
        }));
    }

    @Test
    public void hrtHomeOpensTheVideoOfADeepLink() {
        // The launch intent carries a deep link whose fragment names a video; after login and
        // opening the HRT home, the VOD screen must open for it without any click.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/video/film/2/ljeto-na-otoku")));
        HomeActivity home = (HomeActivity) logIn("marko", "1002", "marko2026");
        home.startActivity(new Intent(home, HRTHomeActivity.class));

        VODActivity vodScreen = waitForActivity(VODActivity.class);
        waitFor("the video's page", () -> visibleTexts(vodScreen).contains("Ljeto na otoku"));
    }

    @Test
    public void mainMenuOpensEachScreenAndBackReturnsHome() {
        start(null);
        HomeActivity home = (HomeActivity) logIn("demo@demo.example", "1000", "DEMO_PASSWORD");
        View menu = home.findViewById(R.id.menu_main);
        // The menu starts hidden and the toggle button must show it.
        assertEquals(View.GONE, menu.getVisibility());
        home.findViewById(R.id.menu_toggle_btn).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        home.findViewById(R.id.menu_epg_btn).performClick();
        EPGActivity guide = waitForActivity(EPGActivity.class);
        // Opening a screen from the menu finishes home, so the test waits for that before pressing
        // back.
        waitFor("home finished", () -> home.isFinishing() || home.isDestroyed());
        guide.onBackPressed(); // the first back closes the guide's reminders panel
        guide.onBackPressed();
        // Back from the guide brings up a HomeActivity again, on which the NPVR button must be
        // visible.
        HomeActivity back = waitForActivity(HomeActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.menu_npvr_btn).getVisibility());

        // The two arrays are parallel: the button at index i must open the activity class at index
        // i.
        int[] buttons = {R.id.menu_vod_btn, R.id.menu_mycity_btn, R.id.menu_myschool_btn, R.id.menu_pgp_btn,
                R.id.menu_npvr_btn, R.id.menu_settings_btn};
        Class<?>[] screens = {VODActivity.class, MyCityActivity.class, MySchoolActivity.class, PgpActivity.class,
                NpvrRecordingsActivity.class, co.quarevio.hometv.davor.settings.MainActivity.class};
        BaseActivity from = back;
        // Each screen is opened from the previous one, so every screen must carry these menu
        // buttons and be a BaseActivity for the cast.
        for (int i = 0; i < buttons.length; i++) {
            from.findViewById(buttons[i]).performClick();
            Class<?> screen = screens[i];
            // The supplier yields the current activity only once it is of the expected class and
            // null before, so waitFor waits for the switch.
            from = (BaseActivity) waitFor(screen.getSimpleName(), () -> screen.isInstance(current()) ? current() : null);
        }
        from.findViewById(R.id.menu_home_btn).performClick();
        waitForActivity(HomeActivity.class);
    }

    @Test
    public void theMenuOffersTheVodSectionsOfTheUsersPackagesOnly() {
        start(null);
        Activity home = logIn("marko", "1002", "marko2026"); // without the PGP package
        // The menu is checked only after VOD categories have loaded, since which sections show
        // depends on the user's packages.
        waitFor("the VOD categories", () -> !VODData.noData());
        home.findViewById(R.id.menu_vod_btn).performClick();
        VODActivity vod = waitForActivity(VODActivity.class);
        assertEquals(View.GONE, vod.findViewById(R.id.menu_pgp_btn).getVisibility());
        assertEquals(View.VISIBLE, vod.findViewById(R.id.menu_mycity_btn).getVisibility());
        assertEquals(View.VISIBLE, vod.findViewById(R.id.menu_vod_btn).getVisibility());
    }

    // ---------------------------------------------------------------------------------------------

    private void waitForProgrammes(HomeActivity home) {
        // A programme time counts only when a whole visible text has the form 12:30.
        waitFor("tiles with programme times", () -> visibleTexts(home).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
    }

    private AlertDialog pinDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts as the PIN popup only while it is an AlertDialog that is
        // showing; otherwise null lets waitFor retry.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    private void enterPin(String pin) {
        AlertDialog dialog = waitFor("the PIN popup", this::pinDialog);
        List<EditText> fields = new ArrayList<>();
        // The PIN goes into the first EditText in the dialog's view; step afterwards lets the
        // click's effects run before the caller checks them.
        collect(org.robolectric.Shadows.shadowOf(dialog).getView(), EditText.class, fields);
        fields.get(0).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step();
    }

    private TileView tile(HomeActivity home, long channelId) {
        // Retries until a tile bound to the given channel id is present; PlayerTestCase.channelOf
        // reads the channel a tile shows.
        return waitFor("the tile of channel " + channelId, () -> {
            for (TileView t : tiles(home)) {
                if (PlayerTestCase.channelOf(t).id == channelId) {
                    return t;
                }
            }
            return null;
        });
    }

    private static List<Long> channelIds(android.app.Activity a) {
        // Ids in tile order; an empty list means no tiles are shown.
        List<Long> ids = new ArrayList<>();
        for (TileView t : tiles(a)) {
            ids.add(PlayerTestCase.channelOf(t).id);
        }
        return ids;
    }

    private static View viewTagged(View v, String title) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match.
        if (v.getTag() instanceof VODVideoItem && title.equals(((VODVideoItem) v.getTag()).getTitle())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = viewTagged(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<TileView> tiles(android.app.Activity a) {
        List<TileView> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), TileView.class, out);
        return out;
    }

    private static <T> void collect(View v, Class<T> cls, List<T> out) {
        // A matching view is added without descending into it, so a match nested inside another
        // match is not collected.
        if (cls.isInstance(v)) {
            out.add(cls.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), cls, out);
            }
        }
    }
}
