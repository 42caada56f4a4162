// Stand-in for Firebase Analytics (FirebaseAnalytics): one per process; the app only fetches it. Not the library's code.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * context goes unused here, and the instance cannot log events, unlike Firebase's.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
