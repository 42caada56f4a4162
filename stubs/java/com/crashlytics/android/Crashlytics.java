// Stand-in for Crashlytics (Crashlytics): a Fabric kit; its static calls go to the core of the kit Fabric.with started,
// and are dropped before that, as nothing is there to take them. Not the library's code.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void setString(String key, String value) {
        Crashlytics kit = getInstance();
        // With no kit, the call is dropped here, whereas Crashlytics throws IllegalStateException
        // when called before Fabric.with.
        if (kit != null) {
            kit.core.setString(key, value);
        }
    }

    public static void log(String message) {
        Crashlytics kit = getInstance();
        if (kit != null) {
            kit.core.log(message);
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = getInstance();
        if (kit != null) {
            kit.core.logException(throwable);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return core == null ? new Crashlytics() : new Crashlytics(core);
        }
    }
}
