// Stand-in for Fabric (Fabric): starts the kits it is given and finds them again by class; the first kit of each class
// counts. Not the library's code.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static Fabric instance;

    private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (Kit kit : kits) {
            if (!instance.kits.containsKey(kit.getClass())) {
                kit.start(app);
                instance.kits.put(kit.getClass(), kit);
            }
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /** The started kit of that class, or null when Fabric.with has not been given one. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        return instance == null ? null : kitClass.cast(instance.kits.get(kitClass));
    }
}
