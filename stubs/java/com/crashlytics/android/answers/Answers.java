// Stand-in for Crashlytics Answers (Answers): one per process (Answers comes with Crashlytics, so the app never passes it
// to Fabric); takes the events it is given, nothing is uploaded. Not the library's code.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instance = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
    }
}
