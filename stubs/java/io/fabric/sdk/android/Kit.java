// Stand-in for Fabric (Kit): the base of the kits Fabric.with starts; a kit knows the context it was started with.
// Not the library's code.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    private Context context;

    public Context getContext() {
        return context;
    }

    void start(Context context) {
        this.context = context;
    }
}
