/*
 * Drives the app under Robolectric through login into either the home screen or a link's player,
 * then checks what the EPG service leaves behind: the channel map, the database file and its
 * stored version, the filter options and a running cleaner service. The periodic tests move the
 * main looper's clock on by 90 minutes through nextRun, which then asks the service for data and
 * waits until every day is collected, so each assertion reads the state of a finished run. State
 * outlives a test in static EPGData.channelMap, in App.getStorage() and on the server on port
 * 8089, whose retitled show is put back in a finally block.
 */
package co.quarevio.hometv.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import co.quarevio.hometv.AppTestCase;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;
import stubserver.Server;

/** The EPG service: channels, reminders, the database and the programmes of each day. */
public class EPGServiceTest extends AppTestCase {

    // The service's run and the day mapping: each Day holds the programmes of its own date.
    @Test
    public void serviceCollectsChannelsRemindersDatabaseAndEveryDay() {
        start(null);
        waitForActivity(co.quarevio.hometv.activity.LoginActivity.class);
        logIn("ana", "1001", "ana2026");
        waitForActivity(HomeActivity.class);
        waitFor("every day collected", AppTestCase::allDaysCollected);

        assertEquals(8, EPGData.channelMap.size());
        assertTrue(new File(app().getApplicationInfo().dataDir, "databases/epg_hr").isFile());
        assertTrue(App.getStorage().readLong("full-db-version", -1) > 0);
        assertEquals(4, FiltersHelper.getFiltersMenuOptions().size());
        // Checks for the cleaner service after the first full collection; running() also accepts a
        // subclass.
        assertTrue(running(EPGCleaner.class));

        // In seconds, the same unit as the programmes' start and stop, since all of them go
        // through the same formatTime call.
        long now = System.currentTimeMillis() / 1000;
        int todayNumber = Utilities.getTodaysDay().getDayNumber();
        Channel news = EPGData.channelMap.get(6L);
        for (Day day : Day.values()) {
            int n = day.getDayNumber();
            // Day numbers above zero become 0 to 6 days ahead of today: with today 3, day 5 gives
            // (5 - 3 + 7) % 7 = 2 and day 1 gives (1 - 3 + 7) % 7 = 5. Numbers of zero or below
            // count back from yesterday, so 0 gives -1 and -1 gives -2.
            int offset = n <= 0 ? n - 1 : (n - todayNumber + 7) % 7;
            String date = Utilities.formatTime(now + offset * 86400L, "yyyy-MM-dd");
            assertFalse(day.name(), news.programmesMap.get(day).isEmpty());
            for (ProgrammeItem p : news.programmesMap.get(day)) {
                // A programme belongs to the day if it starts or ends on that date, so a show that
                // crosses midnight passes in both of its days.
                assertTrue(day + " " + p.start, date.equals(Utilities.formatTime(p.start, "yyyy-MM-dd"))
                        || date.equals(Utilities.formatTime(p.stop, "yyyy-MM-dd")));
            }
        }
    }

    // The full database's version check on the service's periodic run (every 90 minutes) on a screen other than
    // the home (here the player of a link, which opens once the first run has collected the programmes):
    // newer on the server downloads it, the same version keeps the file.
    @Test
    public void databaseIsDownloadedWhenNewerAndKeptWhenTheSame() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/linear/2")));
        logIn("ana", "1001", "ana2026");
        waitForActivity(MainActivity.class);
        List<ChannelMap> answers = new ArrayList<>();
        // The callback is passed only once and collects every answer, which lets the asserts below
        // count how often it is called.
        EPGService.getSelf().getDataAsync(answers::add);
        File db = new File(app().getApplicationInfo().dataDir, "databases/epg_hr");

        assertTrue(db.isFile()); // downloaded by the first run
        long version = App.getStorage().readLong("full-db-version", 0);
        assertTrue(version > 0);
        long written = db.lastModified();
        assertEquals(1, answers.size());

        // With the version unchanged, the file must not be rewritten and the earlier callback must
        // not be answered again.
        nextRun();
        assertEquals(written, db.lastModified());
        assertEquals(1, answers.size());

        // Lowering the stored version makes the server's copy newer. The next run should download
        // it and store the server's version, which is the original value.
        App.getStorage().storeLong("full-db-version", version - 60);
        nextRun();
        assertNotEquals(written, db.lastModified());
        assertEquals(version, App.getStorage().readLong("full-db-version", 0));
    }

    // A database changed on the server is read, not only downloaded, at the next run.
    @Test
    public void changedDatabaseReachesTheProgrammesAtTheNextRun() throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("hometv://watch#/linear/2")));
        logIn("ana", "1001", "ana2026");
        waitForActivity(MainActivity.class);
        nextRun();
        // Before the server is changed, today's first programme on channel 6 carries the original
        // title.
        assertEquals("Vijesti na sat", EPGData.channelMap.get(6L).programmesMap.get(Utilities.getTodaysDay()).get(0).title);
        try {
            Server.start(8089).retitleShow("info", "Vijesti svaki sat");
            nextRun(); // the download ends after the run's first collection and starts another
            waitFor("the new title", () -> {
                ProgrammeItem first = EPGData.channelMap.get(6L).programmesMap.get(Utilities.getTodaysDay()).safeGet(0);
                return first != null && "Vijesti svaki sat".equals(first.title) ? first : null;
            });
        } finally {
            // Puts the server's title back even when the wait fails, since the server is shared
            // with later tests.
            Server.start(8089).retitleShow("info", "Vijesti na sat");
        }
    }

    /** Lets the service's next 90-minute run happen and waits until its data is collected. */
    private void nextRun() {
        settle(1100); // file times are kept in whole seconds
        // Runs every main-looper task that falls due within the next 90 minutes, which includes
        // the service's periodic run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(90));
        List<ChannelMap> got = new ArrayList<>();
        // A new callback: its answer, together with allDaysCollected, marks the end of this run's
        // collection.
        EPGService.getSelf().getDataAsync(got::add);
        waitFor("the run's collection", () -> !got.isEmpty() && allDaysCollected());
    }


    private boolean running(Class<? extends Service> cls) {
        for (Service s : services) if (cls.isInstance(s)) return true;
        return false;
    }
}
