// Stand-in for Fabric (Fabric): keeps the kits it is given and finds them again by class; the first kit of each class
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
        for (Kit kit : kits) {
            if (!instance.kits.containsKey(kit.getClass())) {
                instance.kits.put(kit.getClass(), kit);
            }
        }
        return instance;
    }

    /** The kit of that class, or null when Fabric.with has not been given one. */
    public static synchronized <T extends Kit> T getKit(Class<T> kitClass) {
        // Gives null before Fabric.with, unlike Fabric, which throws IllegalStateException there.
        return instance == null ? null : kitClass.cast(instance.kits.get(kitClass));
    }
}
