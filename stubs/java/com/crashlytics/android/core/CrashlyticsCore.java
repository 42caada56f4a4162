// Stand-in for Crashlytics (CrashlyticsCore): takes the keys, log lines and exceptions it is given; nothing is
// uploaded. Not the library's code.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public void setString(String key, String value) {
    }

    public void log(String message) {
    }

    public void logException(Throwable throwable) {
    }

    public static class Builder {
        /**
         * The flag is ignored here; in Crashlytics it turns crash reporting off.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
