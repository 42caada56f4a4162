/*
 * Posts one delayed trigger to a main-looper handler. When the trigger fires, it runs whatever
 * action is set at that moment, so a burst of restarts yields a single run mDelay ms after the
 * last one.
 */
package co.quarevio.hometv.widget.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action once a given time has passed without a restart. A new timer is stopped: restart
 * starts (or starts over) the countdown and stop cancels it. The action runs on the main thread.
 */
public class IdleTimer {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelay;
    private Runnable mAction;

    /**
     * Reads mAction when it fires, not when it is posted, so a setAction after restart still takes
     * effect, and a null action makes the firing do nothing.
     */
    private final Runnable mTrigger = new Runnable() {
        @Override
        public void run() {
            if (mAction != null) {
                mAction.run();
            }
        }
    };

    private IdleTimer(long delay) {
        mDelay = delay;
    }

    /**
     * A timer that fires delay milliseconds after its last restart.
     */
    public static IdleTimer notifyAfter(long delay) {
        return new IdleTimer(delay);
    }

    public IdleTimer setAction(Runnable action) {
        mAction = action;
        return this;
    }

    public IdleTimer restart() {
        // Removing the pending trigger first keeps at most one queued: restarts at 0 and 2000 ms
        // with a 3000 ms delay give one run at 5000 ms.
        mHandler.removeCallbacks(mTrigger);
        mHandler.postDelayed(mTrigger, mDelay);
        return this;
    }

    public IdleTimer stop() {
        mHandler.removeCallbacks(mTrigger);
        return this;
    }
}
