/*
 * Keeps one EPGDataCollector per Day in static state and starts them. init must run first: it
 * creates a collector for each day in order, starting from today, and a Synchronizer sized to the
 * number of collectors. Each collector's listener reports today's result through
 * Observer.onFinished and notifies the Synchronizer, whose observer then calls onFinshedAll.
 * executeAll starts every collector at once, while executeInOrder runs today's collector first and
 * starts the rest from its completion callback.
 */
package co.quarevio.hometv.epg;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;

import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EPGDataCollectorManager {
    
    public interface Observer {
        void onFinished(ChannelMap channelMap);
        void onFinshedAll(ChannelMap channelMap);
    }
    
    /**
     * Insertion order starts at today and wraps around the week, so iteration begins with today.
     */
    private static LinkedHashMap<Day, EPGDataCollector> mDataCollectors = new LinkedHashMap<>();
    private static SQLiteDatabase mDB;
    private static ChannelMap mChannelMap;

    /**
     * Shared once-only guards for the category and genre loading in EPGDataCollector; nothing in
     * this class resets them.
     */
    public static boolean  filtersCollected = false,
                    genresCollected = false;
    
    private static Observer mObserver;
    private static Day today;
    private static Synchronizer  mCollectorSync;
    
    
    /**
     * The listener reads the static today and mObserver when it completes, not when it is created,
     * so a later executeAll or executeInOrder call changes who receives the result; every
     * collector notifies mCollectorSync, so init must have run.
     */
    public static EPGDataCollector getDataCollector4Timespan(final Utilities.Timespan timespan, ChannelMap channelMap) {
        return new EPGDataCollector(mDB, channelMap, new DataCollectorListener() {
            @Override
            public void onDataCollected(ChannelMap channelMap) {
                if (timespan.day == today && mObserver != null) {
                    mObserver.onFinished(channelMap);
                }
                
                mCollectorSync.notifySync();
            }
        }, timespan);
    }
    
    public static void init(SQLiteDatabase db, ChannelMap channelMap) {
        mDB = db;
        mChannelMap = channelMap;
        
        today = Utilities.getTodaysDay();

        final Day[] dayValues = Day.values();

        final int valuesSize = dayValues.length;
        // Walks the ordinals from today up to the last Day, then from 0 up to just before today,
        // visiting each once; if Day had 14 values and today were 10, the order would be 10 to 13,
        // then 0 to 9.
        int currentDay = today.ordinal();
        // loops every day, starting with today
        while (true) {
            // without catch-up, days with index below 7 get no collector
            if (App.isCatchupActive() || currentDay >= 7) {
                Day value = dayValues[currentDay];
                Utilities.Timespan currentTimespan = Utilities.getTimespan(value);
                EPGDataCollector dataCollector4Timespan = getDataCollector4Timespan(currentTimespan, channelMap);
                mDataCollectors.put(value, dataCollector4Timespan);
            }
            
            currentDay++;
            currentDay = currentDay % valuesSize;
            
            if (currentDay == today.ordinal()) {
                // we looped through all the Days, we are done
                break;
            }
        }
        
        // Fires onFinshedAll once every collector made above has completed.
        mCollectorSync = new Synchronizer(mDataCollectors.size(), new SynchronizationObserver() {
            @Override
            public void onSynced(Synchronizer sync) {
                // Uses whichever observer is current when the sync fires; with none set, the
                // completion is dropped.
                if (mObserver != null) {
                    mObserver.onFinshedAll(mChannelMap);
                }
            }
        });
    }

    public static EPGDataCollector getDataCollector(Day day) {
        return mDataCollectors.get(day);
    }

    public static void resetDataCollector(Day day) {
        // An AsyncTask runs only once, so a day is rerun by replacing its collector with a fresh
        // one for the same timespan and map; the day must already have a collector, or this throws
        // NullPointerException.
        mDataCollectors.put(day, getDataCollector4Timespan(mDataCollectors.get(day).getTimespan(), mDataCollectors.get(day).getChannelMap()));
    }

    public static void executeAll(EPGService.IDsMap... args) {
        executeAll(null, args);
    }
    
    public static void executeAll(Observer observer, EPGService.IDsMap... args) {
        mObserver = observer;
        for (EPGDataCollector dataCollector : mDataCollectors.values()) {
            // Every collector is handed to Utilities.executeTask in the same pass, so their
            // completion order is not fixed.
            Utilities.executeTask(dataCollector, args);
        }
    }

    public static void executeInOrder(Observer observer, final EPGService.IDsMap... args) {
        mObserver = observer;

        Day todayDay = Utilities.getTodaysDay();

        // Each call makes its own pool: 3 core threads and a queue of 10, with extra threads up to
        // 128 created only once the queue is full.
        final LinkedBlockingQueue<Runnable> TASK_QUEUE = new LinkedBlockingQueue<>(10);
        final Executor executor = new ThreadPoolExecutor(3, 128, 1, TimeUnit.SECONDS, TASK_QUEUE);

        // Today's collector must exist, since with catch-up off only days from index 7 get one;
        // otherwise the calls below throw NullPointerException.
        final EPGDataCollector today = mDataCollectors.get(todayDay);
        
        if (!App.loadOnlyOne()) {
            // Today is taken out of the map while the others are chained, so cancelTasks and
            // setTaskObserver do not see it until the callback puts it back at the end of the
            // iteration order.
            mDataCollectors.remove(todayDay);

            final Day day = todayDay;
            
            today.startNextDay(new EPGDataCollector.onEnd() {
                @Override
                public void nextDays() {
                    for (EPGDataCollector dataCollector : mDataCollectors.values()) {
                        // Clearing each callback stops a chained collector from starting the chain
                        // again.
                        dataCollector.resetNextDays();
                        try {
                            // executeOnExecutor throws IllegalStateException for a task that is
                            // already running or finished; the status check and the empty catch
                            // skip such collectors.
                            if (dataCollector.getStatus() == AsyncTask.Status.PENDING) {
                                dataCollector.executeOnExecutor(executor, args);
                            }
                        } catch (IllegalStateException ex) {

                        }
                    }

                    mDataCollectors.put(day, today);
                }
            });
        }

        // With loadOnlyOne set, only today's collector runs and nothing starts the other days.
        today.executeOnExecutor(executor, args);
    }
    
    public static boolean setTaskObserver(AsyncTaskObserver observer) {
        // The local name shadows the static today, hence the qualified reference; this returns
        // false whenever today has no collector, including while executeInOrder has removed it.
        EPGDataCollector today = mDataCollectors.get(EPGDataCollectorManager.today);
        if (today == null) {
            return false;
        }
        
        today.setTaskObserver(observer);
        return true;
    }

    /**
     * Synchronized on the class; cancel(true) also allows running collectors to be interrupted.
     */
    public static synchronized void cancelTasks() {
        for (EPGDataCollector dataCollector : mDataCollectors.values()) {
            dataCollector.cancel(true);
        }
    }
}
