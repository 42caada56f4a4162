/*
 * Robolectric UI tests for the TV guide on a 1280x720dp screen, run against a stub server on port
 * 8089 and driven only through clicks, text input and key actions on real views. Each test logs in
 * through openGuide, which waits until every day's data is collected before opening the guide from
 * the home menu. The helpers find views by walking only the visible view tree and matching the
 * attached_item, day or genre_id tags. The static guide state in EPGData and FiltersHelper is read
 * directly to check what the screen shows. Server settings changed by a test are restored in
 * finally blocks so the next test starts from the defaults.
 */
package co.quarevio.hometv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.DaysSelectorMenu;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.ProgrammeRow;
import stubserver.Server;


/** The TV guide, opened from the home screen's menu after login. */
@Config(qualifiers = "w1280dp-h720dp")
public class EPGGuideTest extends AppTestCase {

    // browse channels and programmes by day
    @Test
    public void guidePinsTodayAtTheRunningProgrammeAndChangesDay() {
        // The ana account sees eight channels, counted from the table's adapter rather than from
        // the column views currently attached.
        EPGActivity epg = openGuide("ana", "1001", "ana2026");
        EPGTable table = epg.findViewById(R.id.epg_channels_table);
        assertEquals(8, table.getAdapter().getCount());

        // Channel id 1 is HRT 1, and today's programmes come from its per-day map. The assertion
        // checks that the first item covers the current second, with start inclusive and stop
        // exclusive, all in epoch seconds.
        Channel hrt1 = EPGData.channelMap.get(1L);
        ProgrammeItem running = Utilities.getFirstProgrammeItem(hrt1.programmesMap.get(Utilities.getTodaysDay()));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(running.start <= now && now < running.stop);
        // rows() collects only visible rows. So row 0 being the running item means the guide pins
        // it at the top, and every later row must start at or after its stop and be at full
        // opacity.
        ChannelColumn column = column(epg, "HRT 1");
        List<ProgrammeRow> rows = rows(column);
        assertEquals(running, rows.get(0).getTag(R.id.attached_item));
        for (ProgrammeRow row : rows.subList(1, rows.size())) {
            assertTrue(((ProgrammeItem) row.getTag(R.id.attached_item)).start >= running.stop);
            assertEquals(1f, row.getAlpha(), 0f);
        }

        // "PREVIOUS" brings back the programmes that already ran today, dimmed (none while the day's first one runs).
        click(text(column, "PREVIOUS"));
        settle(200);
        // The column is looked up again after the click, so the checks read whichever column the
        // table holds now. Row 1 is the first row after the pinned one.
        ProgrammeRow first = rows(column(epg, "HRT 1")).get(1);
        // If the running programme began after midnight, earlier programmes exist today and show
        // as dimmed rows that stop by its start. For example, a 06:00 start leaves the 00:00 to
        // 06:00 items dimmed at alpha 0.7. Otherwise row 1 is still a later programme.
        if (running.start > midnight()) {
            assertTrue(((ProgrammeItem) first.getTag(R.id.attached_item)).stop <= running.start);
            assertEquals(0.7f, first.getAlpha(), 0.001f);
        } else {
            assertTrue(((ProgrammeItem) first.getTag(R.id.attached_item)).start >= running.stop);
        }

        // The day after tomorrow, from the days selector.
        Day day = Utilities.getTodaysDay().getNextDay().getNextDay();
        // daySelector compares the day tag by identity, so the Day returned by getNextDay must be
        // the same instance the menu was built with.
        click(daySelector(epg, day));
        settle(300);
        ProgrammeItem shown = (ProgrammeItem) rows(column(epg, "HRT 1")).get(0).getTag(R.id.attached_item);
        assertEquals(hrt1.programmesMap.get(day).get(0), shown);
        // The first programme shown must end on the calendar date two days ahead. For example, now
        // on the 10th plus 2 * 86400 seconds formats as the 12th.
        assertEquals(Utilities.formatTime(now + 2 * 86400, "yyyy-MM-dd"), Utilities.formatTime(shown.stop, "yyyy-MM-dd"));
    }

    // filter by category, and the filter state
    @Test
    public void filtersHideTheirCategoryAndAreSavedOnTheServer() throws Exception {
        EPGActivity epg = openGuide("ana", "1001", "ana2026");
        FiltersMenu menu = epg.findViewById(R.id.epg_filters_menu);
        List<String> names = new ArrayList<>();
        // Each menu child is searched for its first visible TextView to read the button's label.
        // The order is checked as shown.
        for (int i = 0; i < menu.getChildCount(); i++) names.add(((TextView) find(menu.getChildAt(i), TextView.class)).getText().toString());
        assertEquals("[Sve, Film, Serija, Sport, Dokumentarni]", names.toString());
        click(epg.findViewById(R.id.epg_btn_filters));
        // Tomorrow is chosen because the film checked below is in that day's list.
        click(daySelector(epg, Utilities.getTodaysDay().getNextDay()));
        settle(300);
        assertTrue(titles(column(epg, "HRT 1")).contains("Posljednji vlak"));

        // filterButton matches the genre_id tag, so 1 is Film. Turning it off must both clear it
        // in FiltersHelper and hide the film's rows.
        click(filterButton(menu, 1)); // Film off
        settle(300);
        assertFalse(FiltersHelper.isFilterActiveById(1));
        assertFalse(titles(column(epg, "HRT 1")).contains("Posljednji vlak"));
        assertTrue(titles(column(epg, "HRT 1")).contains("Obiteljske tajne"));
        // Saving happens asynchronously, so profile() is polled until the server's copy lists the
        // remaining ids. The ids are 2, 3 and 5, with no 4 among the menu's genres.
        waitFor("active_filters saved with the user update", () -> profile().contains("<active_filters>2,3,5</active_filters>"));

        // "Sve" turns them all on, and, when all are on, all off: nothing in a category is left.
        click(filterButton(menu, -1));
        settle(300);
        assertTrue(FiltersHelper.isAllActive());
        assertTrue(titles(column(epg, "HRT 1")).contains("Posljednji vlak"));
        click(filterButton(menu, -1));
        settle(300);
        // Filter 2 is checked as a sample of every filter being off.
        assertFalse(FiltersHelper.isFilterActiveById(2));
        assertEquals(View.VISIBLE, epg.findViewById(R.id.noresults_overlay).getVisibility());
        click(filterButton(menu, -1));
        settle(300);
        waitFor("all filters saved", () -> profile().contains("<active_filters>1,2,3,5</active_filters>"));
    }

    // the profile's active filters are the start state of a device with no stored choice
    @Test
    public void profileFiltersStartTheGuide() throws Exception {
        Server.start(8089).setProfile("ana", "active_filters", "1,3"); // the next test starts with none again
        FiltersMenu menu = openGuide("ana", "1001", "ana2026").findViewById(R.id.epg_filters_menu);
        // Only ids 1 and 3 from the server profile may start selected, and 2 and 5 must start off.
        for (int id : new int[]{1, 2, 3, 5}) assertEquals("filter " + id, id == 1 || id == 3, filterButton(menu, id).isSelected());
    }

    // search titles, and a filter change during a search keeps searching (the live term, not a stale copy)
    @Test
    public void searchShowsMatchingTitlesAndTheNoResultsOverlay() {
        EPGActivity epg = openGuide("ana", "1001", "ana2026");
        click(epg.findViewById(R.id.epg_btn_filters));
        settle(400);
        EditText search = epg.findViewById(R.id.search_text);
        List<String> before = titles(column(epg, "HRT 1"));
        assertTrue(search.requestFocus());
        shadowOf(epg).setCurrentFocus(search); // Robolectric's activity does not follow the window's focus
        // The term is set and the keyboard's search action is fired directly, because there is no
        // real soft keyboard to press.
        search.setText("vlak");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(300);
        List<String> titles = titles(column(epg, "HRT 1"));
        assertTrue(titles.contains("Posljednji vlak"));
        assertFalse(titles.contains("Obiteljske tajne"));
        // A channel with no matching title leaves the table, so column() returns null for HRT 2.
        assertNull(column(epg, "HRT 2"));
        int found = titles.size();
        assertTrue(found >= 2);

        // Toggling Sport must keep the same count of matches. That shows the live search term is
        // still applied after a filter change.
        click(filterButton(epg.findViewById(R.id.epg_filters_menu), 3)); // Sport off, still searching
        settle(300);
        assertEquals(found, titles(column(epg, "HRT 1")).size());
        click(filterButton(epg.findViewById(R.id.epg_filters_menu), 3)); // Sport on again
        settle(300);

        // Focus is set again before the second search, which is started from the search icon
        // instead of the editor action.
        search.requestFocus();
        shadowOf(epg).setCurrentFocus(search);
        search.setText("nema takvog naslova");
        click(epg.findViewById(R.id.search_icon));
        settle(300);
        assertEquals(View.VISIBLE, epg.findViewById(R.id.noresults_overlay).getVisibility());

        // Clearing must hide the overlay and bring back exactly the titles shown before searching.
        click(epg.findViewById(R.id.search_clear));
        settle(300);
        assertEquals(View.GONE, epg.findViewById(R.id.noresults_overlay).getVisibility());
        assertEquals(before, titles(column(epg, "HRT 1")));
    }

    // programme details
    @Test
    public void programmeDetailsShowCreditsGenresAndShare() {
        EPGActivity epg = openGuide("ana", "1001", "ana2026");
        click(daySelector(epg, Utilities.getTodaysDay().getNextDay()));
        settle(300);
        ChannelColumn column = column(epg, "HRT 1");
        ProgrammeRow news = null, film = null;
        for (ProgrammeRow r : rows(column)) {
            ProgrammeItem p = (ProgrammeItem) r.getTag(R.id.attached_item);
            if ("Dnevnik".equals(p.title)) news = r;
            // The film is picked by its 7200-second (two-hour) length, so another showing of the
            // same title with a different length is not matched.
            if ("Posljednji vlak".equals(p.title) && p.stop - p.start == 7200) film = r;
        }
        click(news); // details without an original title or a star rating, then the film's in the same column
        settle(300);
        click(film);
        // waitFor repeats the supplier while it returns null, so this waits for the details column
        // to be built.
        View details = waitFor("details", () -> column.getDetailsColumn());
        assertEquals("Posljednji vlak", ((TextView) details.findViewById(R.id.epg_details_title)).getText().toString());
        assertEquals("Film", ((TextView) details.findViewById(R.id.epg_details_category_type)).getText().toString());
        assertEquals("16+", ((TextView) details.findViewById(R.id.epg_details_rating)).getText().toString());
        // 7200 seconds gives 2 hours and 0 minutes, in this exact spacing.
        assertEquals(" 2h  0min", ((TextView) details.findViewById(R.id.epg_details_duration)).getText().toString());
        assertEquals("The Last Train, 2021", ((TextView) details.findViewById(R.id.epg_details_series_original_title)).getText().toString());
        assertEquals("7.4/10", ((TextView) details.findViewById(R.id.epg_details_star_rating)).getText().toString());
        assertTrue(details.findViewById(R.id.epg_details_series_original_title).isShown());
        assertTrue(details.findViewById(R.id.epg_details_star_rating).isShown());
        TextView genres = details.findViewById(R.id.epg_details_programme_type);
        // The genres text fills in later, so the supplier returns null while the text is empty.
        assertEquals("Akcija, Triler", waitFor("genres", () -> genres.getText().length() > 0 ? genres.getText().toString() : null));
        waitFor("credits", () -> visibleTexts(epg).toString().contains("Mia Novak"));

        // This build's flavour (App.configureNoClient) has Facebook and Twitter sharing off.
        assertEquals(View.GONE, details.findViewById(R.id.fb_share).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.twitter_share).getVisibility());
    }

    // live from the column header, catch-up from the details of a programme that ran
    @Test
    public void playLiveAndCatchupFromTheGuide() {
        EPGActivity epg = openGuide("ana", "1001", "ana2026");
        // The header play button opens the player on that column's channel, id 2 for HRT 2.
        click(column(epg, "HRT 2").findViewById(R.id.channel_btn_play));
        MainActivity player = waitForActivity(MainActivity.class);
        assertEquals(2L, MainActivity.getChannelId());

        // Backing out of the player returns to home, and the guide is reopened as a new
        // EPGActivity, so the old reference is not used.
        player.onBackPressed();
        click(waitForActivity(co.quarevio.hometv.activity.HomeActivity.class).findViewById(R.id.menu_epg_btn));
        EPGActivity back = waitForActivity(EPGActivity.class);
        settle(300);
        click(daySelector(back, Day.PASTDAY1));
        settle(300);
        // Row 1 of a past day is used, whose programme has already ended and so can offer
        // catch-up.
        ProgrammeRow past = rows(column(back, "HRT 1")).get(1);
        ProgrammeItem item = (ProgrammeItem) past.getTag(R.id.attached_item);
        click(past);
        View details = waitFor("details", () -> column(back, "HRT 1").getDetailsColumn());
        assertEquals(View.VISIBLE, details.findViewById(R.id.epg_play_catchup_btn).getVisibility());
        click(details.findViewById(R.id.epg_play_catchup_btn));
        waitForActivity(MainActivity.class);
        assertEquals(1L, MainActivity.getChannelId());
        // The player starts the given number of seconds in the past, from now back to the
        // programme's start, with 5 seconds of slack. For example, a start 30 hours ago gives
        // 108000.
        assertEquals(System.currentTimeMillis() / 1000 - item.start, MainActivity.timeInPast, 5);
    }

    // The catch-up window: HRT 1 keeps 7 days, HRT 2 48 hours.
    @Test
    public void catchupIsOfferedOnlyInsideTheChannelsWindow() {
        EPGActivity epg = openGuide("ana", "1001", "ana2026");
        click(daySelector(epg, Day.PASTDAY3)); // three days back
        settle(300);
        ChannelColumn hrt1 = column(epg, "HRT 1");
        // Row 2 of a day three back is inside HRT 1's seven-day window, so catch-up is shown for
        // it.
        ProgrammeRow row = rows(hrt1).get(2);
        click(row);
        View details = waitFor("details", () -> hrt1.getDetailsColumn());
        assertEquals(View.VISIBLE, details.findViewById(R.id.epg_play_catchup_btn).getVisibility());

        ChannelColumn hrt2 = column(epg, "HRT 2");
        click(rows(hrt2).get(2));
        View details2 = waitFor("details", () -> hrt2.getDetailsColumn());
        // The same day is outside HRT 2's 48-hour window, so catch-up is hidden. The reminder
        // button is also gone for a programme that has passed.
        assertEquals(View.GONE, details2.findViewById(R.id.epg_play_catchup_btn).getVisibility());
        assertEquals(View.GONE, details2.findViewById(R.id.epg_reminder_btn).getVisibility());
    }

    // a channel above the user's rating is locked until the PIN is entered; so is a programme.
    @Test
    public void lockedChannelAndProgrammeOpenWithThePin() {
        EPGActivity epg = openGuide("marko", "1002", "marko2026");
        ChannelColumn kino = column(epg, "Kino Plus");
        View lock = kino.findViewById(R.id.lockView);
        // For marko, Kino Plus is above the user's rating, so its lock overlay shows.
        assertEquals(View.VISIBLE, lock.getVisibility());
        click(daySelector(epg, Utilities.getTodaysDay().getNextDay()));
        settle(300);
        // A hidden programme's row title is empty, so the row is found by an empty title among
        // future programmes.
        ProgrammeRow film = row(column(epg, "HRT 1"), "", true); // a locked row shows no title
        assertTrue(((ProgrammeItem) film.getTag(R.id.attached_item)).hide);
        click(film);
        // Clicking a hidden row must not open details.
        assertNull(column(epg, "HRT 1").getDetailsColumn());

        click(lock);
        // Two PINs are entered in turn, and each call first waits until the latest dialog is a
        // showing AlertDialog. Only after both are entered must the channel lock and the hidden
        // title clear.
        enterPin("1111");
        enterPin("4321");
        settle(300);
        assertEquals(View.GONE, column(epg, "Kino Plus").findViewById(R.id.lockView).getVisibility());
        assertTrue(titles(column(epg, "HRT 1")).contains("Posljednji vlak"));
    }

    // reminders and reminder matching: set on a coming programme, listed in the panel, removed from it.
    @Test
    public void setAndRemoveAReminder() {
        EPGActivity epg = openGuide("demo@demo.example", "1000", "DEMO_PASSWORD");
        click(daySelector(epg, Utilities.getTodaysDay().getNextDay()));
        settle(300);
        ChannelColumn column = column(epg, "Dječji Kanal");
        // Row 3 on tomorrow's list is a programme still to come, so the reminder button is
        // offered.
        ProgrammeRow row = rows(column).get(3);
        ProgrammeItem item = (ProgrammeItem) row.getTag(R.id.attached_item);
        click(row);
        View details = waitFor("details", () -> column.getDetailsColumn());
        View button = details.findViewById(R.id.epg_reminder_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        click(button);
        // Setting a reminder is asynchronous. The reminder map, keyed by the programme's dbId,
        // must then hold this very item.
        waitFor("reminder set", () -> item.hasReminder);
        assertEquals(item, EPGData.reminderMap.get(item.dbId).programme);
        // Child 1 of the reminder button shows its set state through selection.
        assertTrue(((ViewGroup) button).getChildAt(1).isSelected());

        click(epg.findViewById(R.id.epg_btn_reminders));
        // The reminders panel must list the title and hide its empty-list message.
        settle(500);
        assertTrue(visibleTexts(epg).contains(item.title));
        assertEquals(View.GONE, epg.findViewById(R.id.epg_reminders_msg).getVisibility());
        // The first reminder button in the panel's table is clicked. That is this reminder's
        // button, because it is the only one set in this test.
        click(find(epg.findViewById(R.id.epg_reminders_table), R.id.epg_reminder_btn));
        waitFor("reminder removed", () -> !item.hasReminder && EPGData.reminderMap.get(item.dbId) == null);
    }

    // Reminder matching: after the service's next run (new channel list, reminders and programmes) the
    // reminder is found again on its programme by the programme's database id, on a day collected late.
    @Test
    public void reminderIsMatchedToItsProgrammeAfterTheServiceRuns() throws Exception {
        EPGActivity epg = openGuide("demo@demo.example", "1000", "DEMO_PASSWORD");
        Day day = Utilities.getTodaysDay();
        // Five days ahead, a day collected late in the run, is used.
        for (int i = 0; i < 5; i++) day = day.getNextDay();
        click(daySelector(epg, day));
        settle(300);
        ChannelColumn column = column(epg, "HRT 2");
        click(rows(column).get(4));
        View details = waitFor("details", () -> column.getDetailsColumn());
        // The item is read from row 4 again after the details open.
        ProgrammeItem item = (ProgrammeItem) rows(column).get(4).getTag(R.id.attached_item);
        click(details.findViewById(R.id.epg_reminder_btn));
        waitFor("reminder set", () -> item.hasReminder);

        // A screen other than home also checks the database, and its answer collects at once: a check answered before the
        // reminders collects without them (EPGDatabaseHelper's createSynchronizer(1), left as it is), so it answers late here.
        Server.start(8089).answerLate("/epg/", 2000);
        ProgrammeItem again;
        try {
            // The main looper is idled 90 minutes so the service's next run comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
            List<ChannelMap> got = new ArrayList<>();
            // The callback records that the next run delivered its ChannelMap.
            EPGService.getSelf().getDataAsync(got::add);
            final Day shown = day;
            // The supplier returns null until that run's data and every day are in. It then
            // searches HRT 2's list for a programme with the same dbId that has its reminder set.
            again = waitFor("the next run's data with the reminder", () -> {
                if (got.isEmpty() || !allDaysCollected()) return null;
                for (ProgrammeItem p : EPGData.channelMap.get(2L).programmesMap.get(shown)) if (p.dbId == item.dbId && p.hasReminder) return p;
                return null;
            });
        } finally {
            // Late answers are turned off again even on failure, so later tests are not delayed.
            Server.start(8089).answerLate(null, 0);
        }
        // The found programme is a different object, so the reminder was attached by dbId to the
        // rebuilt programme, and the map now points to that new object.
        assertTrue(again != item && again.hasReminder);
        assertEquals(again, EPGData.reminderMap.get(item.dbId).programme);

        // The details column still open from before is used to remove the reminder.
        click(details.findViewById(R.id.epg_reminder_btn)); // removed again
        waitFor("reminder removed", () -> EPGData.reminderMap.get(item.dbId) == null);
    }

    // the EPG service on an open guide: a show renamed on the server reaches the guide's rows after the service's next run.
    @Test
    public void retitledShowReachesTheOpenGuideAtTheNextRun() throws Exception {
        EPGActivity epg = openGuide("ana", "1001", "ana2026");
        try {
            // The show is renamed on the stub server while the guide stays open.
            Server.start(8089).retitleShow("info", "Vijesti svaki sat");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
            waitFor("the new title collected", () -> {
                // safeGet may give null when the list is empty, so the supplier checks for null
                // before reading the title.
                ProgrammeItem first = EPGData.channelMap.get(6L).programmesMap.get(Utilities.getTodaysDay()).safeGet(0);
                return allDaysCollected() && first != null && "Vijesti svaki sat".equals(first.title);
            });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // EPGCleaner's next pass refreshes the open guide
            settle(300);
            // Only the new title may remain in the column after the refresh.
            assertNotNull(text(column(epg, "Vijesti 24"), "Vijesti svaki sat"));
            assertNull(text(column(epg, "Vijesti 24"), "Vijesti na sat"));
        } finally {
            // The old title is restored even on failure, so later tests see the server's defaults.
            Server.start(8089).retitleShow("info", "Vijesti na sat");
        }
    }

    // ---- helpers ----

    private EPGActivity openGuide(String user, String subscriber, String pass) {
        start(null);
        logIn(user, subscriber, pass);
        // The guide is opened only after every day is collected, so the tests can read EPGData
        // with no further wait.
        waitFor("every day collected", AppTestCase::allDaysCollected);
        click(current().findViewById(R.id.menu_epg_btn));
        EPGActivity epg = waitForActivity(EPGActivity.class);
        settle(300);
        return epg;
    }


    private void click(View v) {
        // A missing view fails as an assertion rather than as a null pointer error inside
        // performClick.
        assertNotNull(v);
        v.performClick();
        step();
    }

    private void enterPin(String pin) {
        AlertDialog dialog = waitFor("PIN popup", () -> {
            // The supplier returns null until the latest dialog is an AlertDialog that is showing.
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    private String profile() {
        // The profile URL is built from the current session id and access token. The \A delimiter
        // makes next() read the whole response.
        try (java.util.Scanner s = new java.util.Scanner(new java.net.URL("http://127.0.0.1:8089/client_api.php/user/profile/session_id/"
                + co.quarevio.hometv.AppData.sessionId + "/access_token/" + co.quarevio.hometv.AppData.accessToken + "/").openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (Exception e) {
            // Any failure yields an empty string, so the callers' contains checks stay false and
            // waitFor keeps polling.
            return "";
        }
    }

    /**
     * Only the table's attached children are searched, each matched on the channel name in its
     * attached_item tag. Null means no such column is shown.
     */
    private static ChannelColumn column(EPGActivity epg, String name) {
        EPGTable table = epg.findViewById(R.id.epg_channels_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            Channel c = (Channel) table.getChildAt(i).getTag(R.id.attached_item);
            if (name.equals(c.name)) return (ChannelColumn) table.getChildAt(i);
        }
        return null;
    }

    private static List<ProgrammeRow> rows(View column) {
        List<ProgrammeRow> out = new ArrayList<>();
        // Only visible rows are returned, because collect skips hidden subtrees.
        collect(column.findViewById(R.id.epg_channel_programmes_list), ProgrammeRow.class, out);
        return out;
    }

    private static List<String> titles(View column) {
        List<String> out = new ArrayList<>();
        // A null column gives an empty list, so a channel hidden by search reads as having no
        // titles.
        if (column == null) return out;
        for (ProgrammeRow r : rows(column)) {
            TextView t = r.findViewById(R.id.epg_upcomming_programme_row_title);
            if (t != null) out.add(t.getText().toString()); // the pinned running programme is left out
        }
        return out;
    }

    /**
     * With future set, the programme must start strictly after the current second.
     */
    private static ProgrammeRow row(View column, String title, boolean future) {
        long now = System.currentTimeMillis() / 1000;
        for (ProgrammeRow r : rows(column)) {
            ProgrammeItem p = (ProgrammeItem) r.getTag(R.id.attached_item);
            TextView t = r.findViewById(R.id.epg_upcomming_programme_row_title);
            if (t != null && title.equals(t.getText().toString()) && (!future || p.start > now)) return r;
        }
        return null;
    }

    private static View text(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        // The first visible TextView whose whole text equals the argument is returned.
        for (TextView t : all) if (text.equals(t.getText().toString())) return t;
        return null;
    }

    private static View daySelector(EPGActivity epg, Day day) {
        DaysSelectorMenu menu = epg.findViewById(R.id.epg_days_selector);
        for (int i = 0; i < menu.getChildCount(); i++) if (menu.getChildAt(i).getTag(R.id.day) == day) return menu.getChildAt(i);
        return null;
    }

    private static View filterButton(View menu, int id) {
        ViewGroup g = (ViewGroup) menu;
        // Boxing the id and calling equals matches an Integer tag and stays false for views with
        // no tag.
        for (int i = 0; i < g.getChildCount(); i++) if (Integer.valueOf(id).equals(g.getChildAt(i).getTag(R.id.genre_id))) return g.getChildAt(i);
        return null;
    }

    private static View find(View root, int id) {
        return root.findViewById(id);
    }

    private static <T> View find(View root, Class<T> cls) {
        List<View> out = new ArrayList<>();
        // The first match comes from a depth-first walk in which the root itself counts.
        collect(root, cls, out);
        return out.isEmpty() ? null : out.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View v, Class<?> cls, List<T> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so hidden or gone rows
        // and texts never reach any helper.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (cls.isInstance(v)) out.add((T) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), cls, out);
    }
}
