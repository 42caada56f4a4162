// Stand-in for Crashlytics Answers (Answers): one per process (Answers comes with Crashlytics, so the app never passes it
// to Fabric); keeps the events it is given, nothing is uploaded. Not the library's code.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers instance = new Answers();

    private final List<CustomEvent> events = new ArrayList<>();

    private Answers() {
    }

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }

    /** Stand-in only: the events logged so far, oldest first. */
    public synchronized List<CustomEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }
}
