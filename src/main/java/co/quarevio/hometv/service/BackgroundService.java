/*
 * Drives a subclass's periodic work. The first onStartCommand posts one task to the main looper,
 * the task calls run and reposts itself after getRepeatDelay, and onDestroy removes it. mScheduled
 * stops repeated start commands from adding a second chain. mFirstExecution is read and cleared
 * before each run, so only the first call sees true.
 */
package co.quarevio.hometv.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import co.quarevio.hometv.debbuging.Logger;

/**
 * A service that runs its work on the main thread's Handler once started and then again every
 * getRepeatDelay() ms until it is stopped; the first run is told so.
 */
public abstract class BackgroundService extends Service {

    private Handler mHandler;
    private boolean mScheduled = false;
    private boolean mFirstExecution = true;

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            boolean first = mFirstExecution;
            mFirstExecution = false;
            // Exceptions are caught so that a failed run still reaches the repost below and the
            // schedule keeps going.
            try {
                BackgroundService.this.run(first);
            } catch (Exception e) {
                Logger.e(getClass().getSimpleName(), "Background run failed", e);
            }
            mHandler.postDelayed(this, getRepeatDelay());
        }
    };

    protected abstract void run(boolean firstExecution);

    protected abstract long getRepeatDelay();

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mScheduled) {
            mScheduled = true;
            mHandler.post(mTask);
        }
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTask);
        }
        mScheduled = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
