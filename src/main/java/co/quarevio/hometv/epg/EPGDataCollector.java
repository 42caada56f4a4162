/*
 * Loads one day's programme guide from a local SQLite EPG database into a shared channel map as a
 * background task. doInBackground first registers programme categories and genres, each only once
 * per process through static flags on EPGDataCollectorManager. It then queries the programmes of
 * the requested EPG channels that start or stop inside the day's time window, builds a
 * ProgrammeItem for each row, and appends it to that day's list on every channel mapped to that
 * EPG channel. Finally it applies FiltersHelper to the day. Progress is published as a percentage
 * of rows read, and on completion the observer, the listener and then an optional next-days
 * callback run in that order. A failure cancels the manager's tasks, closes the database and
 * resyncs it.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.Categories;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parameters are the requested channel pairs, progress is a percentage of rows read, and the
 * result is the same ChannelMap passed to the constructor, filled in place.
 */
public class EPGDataCollector extends DatabaseAsyncTask<EPGService.IDsMap, Float, ChannelMap> {

    private static final String TAG  = "EPGDataCollector";

    /**
     * Called at the end of onPostExecute; EPGDataCollectorManager.executeInOrder uses it to start
     * the other days only after today's collector has finished.
     */
    public interface onEnd {
        void nextDays();
    }

    private ChannelMap mChannelMap;
    private DataCollectorListener mListener;
    private SQLiteDatabase mDB;
    private Day mDay;
    private String mStartTime;
    private String mEndTime;
    /**
     * Kept whole so EPGDataCollectorManager.resetDataCollector can build a replacement collector
     * for the same day.
     */
    private Utilities.Timespan timespan;
    private AsyncTaskObserver mTaskObserver;
    /**
     * Null unless set through startNextDay; resetNextDays clears it so that a collector started by
     * the chain does not start the chain again.
     */
    private onEnd nextDays;

    public Utilities.Timespan getTimespan() {
        return timespan;
    }

    public ChannelMap getChannelMap() {return mChannelMap;}

    /**
     * Day, start and end are copied out of timespan once here; start and end are later bound as
     * string arguments in the time-window condition of the programme query.
     */
    public EPGDataCollector(SQLiteDatabase db, ChannelMap channelMap, DataCollectorListener listener, Utilities.Timespan timespan, AsyncTaskObserver taskObserver) {
        this.timespan = timespan;
        mDB = db;
        mChannelMap = channelMap;
        mListener = listener;
        mDay = timespan.day;
        mStartTime = timespan.start;
        mEndTime = timespan.end;
        mTaskObserver  = taskObserver;
    }

    public EPGDataCollector(SQLiteDatabase db, ChannelMap channelMap, DataCollectorListener listener, Utilities.Timespan timespan) {
        this(db, channelMap, listener, timespan, null);
    }

    /**
     * Only one callback is kept, and a later call replaces it.
     */
    public void startNextDay(onEnd react) {
        nextDays = react;
    }

    public void resetNextDays() {
        nextDays = null;
    }

    public void setTaskObserver(AsyncTaskObserver taskObserver) {
        mTaskObserver = taskObserver;
    }

    @Override
    protected void onPreExecute() {
        if (mTaskObserver != null) {
            mTaskObserver.onPreExecute();
        }
    }

    /**
     * Fills the lists for mDay on every channel in mChannelMap. Each channel must already hold a
     * list for mDay, because the clearing loop calls clear() on it directly, so a missing entry
     * throws and ends up in doInBackground's catch.
     */
    private void collectAllProgramsData(EPGService.IDsMap... args) {
        Log.d(TAG, "[" + mDay + "] Collecting programmes between: " + mStartTime + " - " + mEndTime);

        Log.d("Testing", "EPGDataCollector / Started collectAllProgramsData for " + mDay);

        // With no requested channels the method returns before the clearing step, so the day's
        // lists keep their previous contents.
        if (args.length == 0) {
            return;
        }

        // Where part for selected channels
        String selChannels = "";
        // One placeholder per requested entry, separated by commas: three args give "?, ?, ?"; a
        // repeated channel ID simply repeats a placeholder.
        int i = 0;
        for (EPGService.IDsMap arg: args) {
            i++;
            selChannels += "?";
            if (i < args.length) {
                selChannels += ", ";
            }
        }

        // A programme matches when its start or its stop lies inside the window, both ends
        // inclusive; rows are returned sorted by the "start" column passed to query as the order.
        String query_selection = "epg_channel_id IN (" + selChannels + ")"
                + " AND "
                + "( (start >= ? AND start <= ?) OR (stop >= ? AND stop <= ?) )";

        int index = 0;
        // Argument order must follow the placeholders: the channel IDs first, then start and end
        // for the start range, then start and end again for the stop range. With 2 channels the
        // array has 6 slots.
        String[] query_selArgs = new String[args.length + 4];
        for (EPGService.IDsMap arg : args) {
            query_selArgs[index++] = String.valueOf(arg.channelID);
        }
        query_selArgs[index++] = mStartTime;
        query_selArgs[index++] = mEndTime;
        query_selArgs[index++] = mStartTime;
        query_selArgs[index++] = mEndTime;

        Log.d("Testing", "EPGDataCollector / Creating SQLiteQueryBuilder, setting tables");

        SQLiteQueryBuilder sqlQueryBuilder = new SQLiteQueryBuilder();
        sqlQueryBuilder.setTables("epg_program");

        Log.d("Testing", "EPGDataCollector / Querying database");

        // This day's old entries are dropped before refilling, so rerunning a collector replaces
        // the day instead of adding duplicates; other days are not touched.
        for (Channel channel: mChannelMap.values()) {
            List<ProgrammeItem> programmeItems = channel.programmesMap.get(mDay);
            programmeItems.clear();
        }

        Log.d("Testing", "EPGDataCollector / Got count");

        // Maps each EPG channel ID to every video channel ID that requested it, so one database
        // row can be added to several channels; e.g. args (5,100) and (5,101) give 5 -> [100,
        // 101].
        HashMap<Long, List<Long>> requestedChannelIds = new HashMap<>();
        for (EPGService.IDsMap idsMap : args) {
            long channel = idsMap.channelID;
            long video = idsMap.videoID;
            List<Long> channelIDsList = requestedChannelIds.get(channel);
            if (channelIDsList == null) {
                channelIDsList = new ArrayList<>();
                channelIDsList.add(video);
                requestedChannelIds.put(channel, channelIDsList);
            } else {
                channelIDsList.add(video);
            }
        }

        Cursor c = null;
        // If the database is null or closed, no query runs, c stays null, and the day's lists stay
        // empty after the clearing step above.
        if (mDB != null && mDB.isOpen()) {
            c = sqlQueryBuilder.query(mDB, null, query_selection, query_selArgs, null, null, "start");
        }

        Log.d("Testing", "EPGDataCollector / Finished database query");

        Log.d(TAG, "[" + mDay + "] queried database");
        if (c != null && !c.isClosed()) {
            Log.d("Testing", "EPGDataCollector / starting while loop");
            int columnEpgChannelId = -1,
                    columnProgramId = -1,
                    columnId = -1,
                    columnStart = -1,
                    columnStop = -1,
                    columnTitle = -1,
                    columnTimezone = -1,
                    columnEpisodeNum = -1,
                    columnSeason = -1,
                    columnEpisode = -1,
                    columnPart = -1,
                    columnPartsNum = -1,
                    columnStarRating = -1,
                    columnDate = -1,
                    columnSubTitle = -1,
                    columnOriginalTitle = -1,
                    columnDisableCatchup = -1,
                    columnRating = -1,
                    columnCategoryID = -1,
                    columnDescription = -1;

            while (c.moveToNext()) {
                // Column positions are looked up once, on the first row, since every row of the
                // cursor has the same columns; getColumnIndex returns -1 for an absent column, and
                // the matching field below is then left unset.
                if (columnEpgChannelId == -1) {
                    columnEpgChannelId = c.getColumnIndex("epg_channel_id");
                    columnProgramId = c.getColumnIndex("program_id");
                    columnId = c.getColumnIndex("id");
                    columnStart = c.getColumnIndex("start");
                    columnStop = c.getColumnIndex("stop");
                    columnTitle = c.getColumnIndex("title");
                    columnRating = c.getColumnIndex("rating");
                    columnCategoryID = c.getColumnIndex("epg_program_category_id");
                    columnDescription = c.getColumnIndex("description");
                    columnEpisodeNum = c.getColumnIndex("episode_num");
                    columnSeason = c.getColumnIndex("season");
                    columnEpisode = c.getColumnIndex("episode");
                    columnPart = c.getColumnIndex("part");
                    columnPartsNum = c.getColumnIndex("parts_num");
                    columnDate = c.getColumnIndex("date");
                    columnStarRating = c.getColumnIndex("star_rating");
                    columnSubTitle = c.getColumnIndex("sub_title");
                    columnOriginalTitle = c.getColumnIndex("original_title");
                    columnDisableCatchup = c.getColumnIndex("disable_catchup");
                    columnTimezone = c.getColumnIndex("timezone");
                }

                // The query's IN filter only returns requested channel IDs, so this lookup finds
                // the list built above.
                Long epgChannelId = getValue(c, Long.class, columnEpgChannelId);
                List<Long> channelIds = requestedChannelIds.get(epgChannelId);

                ProgrammeItem item = new ProgrammeItem();
                if (columnId > -1) {
                    item.dbId = getValue(c, Long.class, columnId);
                }
                if (columnProgramId > -1) {
                    item.id = getValue(c, String.class, columnProgramId);
                }
                if (columnTimezone > -1) {
                    item.timezone = getValue(c, String.class, columnTimezone);
                }
                if (columnStart > -1) {
                    // timezone is read first because both start and stop are passed through
                    // getUTCTime together with it.
                    item.start = getUTCTime(getValue(c, String.class, columnStart), item.timezone);
                }
                if (columnStop > -1) {
                    item.stop = getUTCTime(getValue(c, String.class, columnStop), item.timezone);
                }
                if (columnTitle > -1) {
                    item.title = getValue(c, String.class, columnTitle);
                }
                if (columnEpisodeNum > -1) {
                    item.rawEpisodeInfo = getValue(c, String.class, columnEpisodeNum);
                }
                if (columnSeason > -1) {
                    item.seasonNum = getValue(c, String.class, columnSeason);
                }
                if (columnEpisode > -1) {
                    item.episodeNum = getValue(c, String.class, columnEpisode);
                }
                if (columnPart > -1) {
                    item.partNum = getValue(c, String.class, columnPart);
                }
                if (columnPartsNum > -1) {
                    item.partsNum = getValue(c, String.class, columnPartsNum);
                }
                if (columnStarRating > -1) {
                    item.starRating = getValue(c, String.class, columnStarRating);
                }
                if (columnDate > -1) {
                    item.date = getValue(c, Integer.class, columnDate);
                }
                if (columnSubTitle > -1) {
                    item.episodeName = getValue(c, String.class, columnSubTitle);
                }
                if (columnOriginalTitle > -1) {
                    item.originalTitle = getValue(c, String.class, columnOriginalTitle);
                }
                if (columnDisableCatchup > -1) {
                    item.disableCatchup = getValue(c, String.class, columnDisableCatchup);
                }
                if (columnRating > -1) {
                    item.ageRating = getValue(c, String.class, columnRating);
                    try {
                        if (item.ageRating != null) {
                            // Only ratings that end in "+" give a number: "12+" sets ageRatingInt
                            // to 12, while a value such as "X+" leaves it unchanged, because the
                            // parse error is swallowed.
                            if (item.ageRating.endsWith("+")) {
                                String substring = item.ageRating.substring(0, item.ageRating.length() - 1);
                                item.ageRatingInt = Integer.parseInt(substring);
                            }
                        }
                    } catch (Exception e) {}
                }
                if (columnCategoryID > -1) {
                    item.categoryID = getValue(c, Integer.class, columnCategoryID);
                }
                // Name and icon are looked up even when the category column is absent, using
                // whatever categoryID the new item holds by default.
                item.categoryName = Categories.getCategoryNameById(item.categoryID);
                item.categoryIcon = Categories.getCategoryIconById(item.categoryID);
                if (columnDescription > -1) {
                    item.description = getValue(c, String.class, columnDescription);
                }
                // The same item object goes to every mapped channel, so item.channel ends up
                // pointing at the last channel in the list; an exception for one video ID, such as
                // a null channel, skips only that channel.
                for (Long videoId : channelIds) {
                    try {
                        item.channel = mChannelMap.get(videoId);
                        mChannelMap.get(videoId).programmesMap.get(mDay).add(item);
                    } catch (Exception e) {}
                }

                // Progress in percent of the rows read.
                publishProgress((c.getPosition() + 1) * 100f / c.getCount());
            }

            Logger.e("Testing", "EPGDataCollector / Finished parsing programs for " + mDay + " Coursor size: " + (c.isClosed() ? "Cursor closed" : c.getCount()));

            c.close();
        }
    }

    /**
     * Registers each row of epg_program_category_set with Categories, and a row whose
     * use_as_filter is 1 also becomes a filter with the category's first icon. This is skipped
     * when mDB is null, and the shared flag is set even when the table is empty, so later
     * collectors skip it too.
     */
    private void collectCategories() {
        if (!EPGDataCollectorManager.filtersCollected && mDB != null) {
            SQLiteQueryBuilder sqlQueryBuilder = new SQLiteQueryBuilder();
            sqlQueryBuilder.setTables("epg_program_category_set");
            Cursor c = sqlQueryBuilder.query(mDB, null, null, null, null, null, null);

            if (c != null && !c.isClosed() && c.getCount() != 0) {
                while (c.moveToNext()) {
                    Integer use_as_filter = getValue(c, Integer.class, "use_as_filter");

                    Integer id = getValue(c, Integer.class, "id");
                    String name = getValue(c, String.class, "name");
                    String icon = getValue(c, String.class, "icon");

                    Categories.Category category = Categories.addCategory(id, name, icon);

                    if (use_as_filter == 1) {
                        FiltersHelper.addFilter(id, name, category.getIcon(0));
                    }
                }
            }
            if (c != null) {
                c.close();
            }

            EPGDataCollectorManager.filtersCollected = true;
        }
    }

    /**
     * Registers each genre row with FiltersHelper; the shared flag is set whether or not the
     * cursor held rows, so the table is read once per process.
     */
    private void collectGenres() {
        if (EPGDataCollectorManager.genresCollected) {
            return;
        }

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("genre");
        Cursor c = sqLiteQueryBuilder.query(mDB, null, null, null, null, null, null);

        if (c != null && !c.isClosed()) {
            while (c.moveToNext()) {
                Integer id = getValue(c, Integer.class, "id");
                String name = getValue(c, String.class, "name");
                FiltersHelper.addGenre(id, name);
            }
            c.close();
        }

        EPGDataCollectorManager.genresCollected = true;

        Log.d(TAG, "Genres collected!");
    }

    /**
     * Order matters: categories must be registered before programme rows look up their names and
     * icons, and filterOutProgrammes runs only after the day's lists are filled.
     */
    @Override
    protected ChannelMap doInBackground(EPGService.IDsMap... args) {
        try {
            collectCategories();
            collectGenres();
            collectAllProgramsData(args);
            FiltersHelper.filterOutProgrammes(mChannelMap, mDay);

            Log.d(TAG, "[" + mDay + "] Programmes between: " + mStartTime + " - " + mEndTime + " collected!");
        } catch (Exception e) {
            Log.e(TAG, "Error while collecting data from EPG db!", e);

            // Cancels every collector still held by the manager, including this one when it is in
            // that map; a cancelled AsyncTask gets onCancelled instead of onPostExecute, so
            // neither the listener nor the next-days chain runs.
            EPGDataCollectorManager.cancelTasks();

            Exception crashlyticsE = null;
            // Close DB connection
            try {
                // A failure while closing is kept so that its message can be attached to the crash
                // report together with the original exception.
                if (mDB != null) {
                    mDB.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Closing DB failed with exception: ", ex);
                crashlyticsE = ex;
            }

            Logger.e(TAG, "1. Db name: " +  SpectarRestClient.Database.getDBName());
            Logger.e(TAG, "2. Db name: " +  SpectarRestClient.Database.getSecondDbName());

            // Sync database
            if (SpectarRestClient.Database.getDBName() != null) {
                // Each database is resynced only when its name is set, and the main one is first
                // marked "db-dirty" in storage.
                App.getStorage().storeBoolean("db-dirty", true);
                EPGDatabaseHelper.getHelper().syncDatabase();
            }

            // Sync second database
            if (SpectarRestClient.Database.getSecondDbName() != null) {
                // The second database's stored version is reset to -1 before its sync is started.
                App.getStorage().storeLong("full-db-version", -1L);
                EPGDatabaseHelper.getSecondDbHelper().syncSecondDatabase();
            }

            if (crashlyticsE != null) {
                Crashlytics.setString("Second exc", crashlyticsE.getMessage());
            }

            Utilities.logExceptionToCrashlytics(e);
        }
        // The map is returned even after a failure, so a task that was not cancelled still reports
        // whatever was collected.
        return mChannelMap;
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        // Only the first value of each publishProgress call is forwarded.
        if (mTaskObserver != null && values.length >= 1) {
            mTaskObserver.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected void onPostExecute(ChannelMap channelMap) {
        // Null only when the collector was built with a null map; then no callback runs, including
        // the next-days chain.
        if (channelMap == null) {
            return;
        }

        if (mTaskObserver != null) {
            mTaskObserver.onPostExecute();
        }
        if (mListener != null) {
            mListener.onDataCollected(channelMap);
        }
        // Continue with the remaining days
        if (nextDays != null) {
            // Runs last, so the next days start only after the listener has received this day's
            // data.
            nextDays.nextDays();
        }
    }
}
