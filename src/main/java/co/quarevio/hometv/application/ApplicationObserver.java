/*
 * Tracks which BaseActivity is current by combining Android activity lifecycle callbacks with
 * focus callbacks from those activities, and derives an execution state and a focus state from
 * them. onActivityCreated registers this object as the new activity's focus listener and remembers
 * the activity that was current; onActivityStarted makes the new one current, reports RUNNING and
 * finishes the remembered one. When the current activity loses focus, a delayed task is posted
 * that calls App.killApp unless a later focus gain or a BaseActivity being created or started sets
 * keepAlive first. Execution-state changes reach the single ApplicationStateListener as
 * previous/new pairs.
 */
package co.quarevio.hometv.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.FocusChangeListener;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.service.ServiceManager;

class ApplicationObserver implements Application.ActivityLifecycleCallbacks, FocusChangeListener {

    private static final String TAG = "ApplicationObserver";

    /**
     * Changed only through notifyExecState, so the listener sees every transition starting from
     * NOT_RUNNING.
     */
    private           ExecutionState mState         = ExecutionState
            .NOT_RUNNING;
    /**
     * Holds the activity that was current when a new BaseActivity was created; it is finished and
     * cleared once the new one starts.
     */
    private           BaseActivity             mPrevActivity             = null;
    private           BaseActivity             mCurrentActivity          = null;
    /**
     * Stays null until the current activity first gains or loses focus.
     */
    protected         FocusState               mFocusState;
    private           FocusObserver            mFocusObserver;
    private           ApplicationStateListener mApplicationStateListener;
    /**
     * Set in onActivityCreated when another activity is already current, and consumed in
     * onActivityStarted.
     */
    private           boolean                  finishPreviousActivity    =
            false;

    public BaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public BaseActivity getPreviousActivity() {
        return mPrevActivity;
    }

    public void setApplicationStateListener(ApplicationStateListener
                                                    listener) {
        mApplicationStateListener = listener;
    }

    public void removeApplicationStateListener(ApplicationStateListener
                                                       listener) {
        // Clears whichever listener is registered, whatever the argument is.
        mApplicationStateListener = null;
    }

    public void setFocusObserver(FocusObserver listener) {
        mFocusObserver = listener;
    }

    public void removeFocusObserver() {
        mFocusObserver = null;
    }

    @Override
    public void onFocused(BaseActivity activity) {
        // Any focus gain cancels a pending kill, even one from an activity that is not current.
        keepAlive = true;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (activity != mCurrentActivity) {
            return;
        }
        FocusState prevState = mFocusState;
        mFocusState = FocusState.FOCUSED;
        Logger.i(TAG, "Application focused");
        // The observer hears only about recovery from plain UNFOCUSED; regaining focus after
        // BACKGROUND_UNFOCUSED, LOCK_UNFOCUSED or with a null state does not call it.
        if (mFocusObserver != null && FocusState.UNFOCUSED.equals(
                prevState)) {
            mFocusObserver.onFocused(activity);
        }
    }

    @Override
    public void onFocusLost(BaseActivity activity) {
        if (activity != mCurrentActivity) {
            return;
        }
        keepAlive = false;
        if (handler == null) {
            handler = new Handler();
        }
        // Drops the earlier pending kill so that at most one is queued.
        handler.removeCallbacks(runnable);
        // The task rechecks keepAlive when it runs, because callbacks in between may have set it;
        // the delay posted below is 3 * 60 * 60 * 1000 = 10,800,000 ms.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (keepAlive) {
                    return;
                }
                App.killApp();
            }
        };

        boolean isHomeActivity = activity instanceof HRTHomeActivity;
        // wait 3 hours before killing the app.
              handler.postDelayed(runnable, 3 * 60 * 60 * 1000);

        // Only RUNNING informs the focus observer; PAUSED and STOPPED report an execution state
        // instead, and any other state leaves mFocusState unchanged.
        switch (mCurrentActivity.getState()) {
            case RUNNING:
                mFocusState = FocusState.UNFOCUSED;
                Logger.i(TAG, "Application lost focus");
                if (mFocusObserver != null) {
                    mFocusObserver.onFocusLost(activity);
                }
                break;

            case PAUSED:
                mFocusState = FocusState.BACKGROUND_UNFOCUSED;
                Logger.i(TAG, "Application sent to background");
                notifyExecState(ExecutionState.BACKGROUND_STOPPED);
                break;

            case STOPPED:
                mFocusState = FocusState.LOCK_UNFOCUSED;
                Logger.i(TAG, "Application stopped due to screen lock");
                notifyExecState(ExecutionState.FOREGROUND_STOPPED);
                break;

            default:
                break;
        }
    }

    /**
     * Static, so it is shared by every instance and read by the posted task; true blocks the kill.
     */
    private static boolean keepAlive = true;

    @Override
    public void onActivityCreated(Activity activity, Bundle
            savedInstanceState) {
        Logger.e(TAG, "Activity Created: " + activity);
        // Activities that are not BaseActivity never become current and never reset the kill timer
        // here.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        keepAlive = true;
        if (handler != null)
            handler.removeCallbacks(runnable);
        runnable = null;
        if (mCurrentActivity == null) {
            Logger.i(TAG, "Application started");
        }
        // The activity current at creation time becomes the one to finish after the new activity
        // starts.
        mPrevActivity = mCurrentActivity;
        if (mPrevActivity != null) {
            finishPreviousActivity = true;
        }
        Logger.i(TAG, "Created activity: " + activity);

        ((BaseActivity) activity).setFocusChangeListener(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.e(TAG, "Activity Started: " + activity);
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        keepAlive = true;
        Logger.i(TAG, "Started activity: " + activity);

        mCurrentActivity = ((BaseActivity) activity);

        // Reads the state before it is overwritten with RUNNING, so returning from
        // BACKGROUND_STOPPED restores AppData while returning from FOREGROUND_STOPPED only logs.
        switch (mState) {
            case BACKGROUND_STOPPED:
                Logger.i(TAG, "Application brought to front");
                AppData.restore(false);
                break;
            case FOREGROUND_STOPPED:
                Logger.i(TAG, "Application resumed due to screen wake-up");
                break;
            default:
                break;
        }

        notifyExecState(ExecutionState.RUNNING);

        // The old activity is finished only after its replacement has started and become current,
        // so its later destroy callback falls through the check in onActivityDestroyed.
        if (finishPreviousActivity) {
            Logger.i(TAG, "Finished previous activity: " + mPrevActivity);
            mPrevActivity.finish();
            mPrevActivity = null;
            finishPreviousActivity = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.e(TAG, "Activity Resumed: " + activity);
        // Services start only when ServiceManager.runOnResume is set and the process importance
        // value is at most IMPORTANCE_FOREGROUND, since lower values mean more important.
        if (ServiceManager.runOnResume && App.getProcessImportance() <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            ServiceManager.startAllServices();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.e(TAG, "Activity Paused: " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.e(TAG, "Activity Stopped: " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle
            outState) {
        Logger.e(TAG, "Activity SaveInstanceState: " + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.e(TAG, "Activity Destroyed: " + activity);
        // Destroying any activity other than the current one, such as the finished previous one,
        // does not end the application.
        if (activity != mCurrentActivity) {
            return;
        }
        Logger.i(TAG, "Application terminated");
        // App terminated
        notifyExecState(ExecutionState.NOT_RUNNING);
        App.getSelf().onDestroy();
    }

    /**
     * Runs even when the state does not change, so every start sends RUNNING to RUNNING to the
     * listener.
     */
    private void notifyExecState(ExecutionState state) {
        ExecutionState prevState = mState;
        mState = state;
        if (mApplicationStateListener != null) {
            mApplicationStateListener.onStateChanged(prevState, mState);
        }
    }

    /**
     * Created lazily in onFocusLost, bound to the looper of the thread that first calls it.
     */
    private Handler handler;
    private Runnable runnable;
}
