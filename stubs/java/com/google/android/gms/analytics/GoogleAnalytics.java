// Stand-in for Google Analytics (GoogleAnalytics): one per process; makes Trackers that keep their hits (nothing is sent
// anywhere). Not the library's code.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Seconds between dispatches of queued hits. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /**
     * The tracking id is ignored, and no hit is ever dispatched, whatever the period.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
