// Stand-in for Crashlytics Answers (CustomEvent): a named event with string attributes. Not the library's code.
package com.crashlytics.android.answers;

public class CustomEvent {
    public CustomEvent(String eventName) {
    }

    /**
     * The key and value are dropped; the real CustomEvent keeps them as the event's attributes.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
