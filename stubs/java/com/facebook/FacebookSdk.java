// Stand-in for the Facebook SDK (FacebookSdk): initialising is immediate and tells the callback at once. Not the
// library's code.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    /**
     * Ignores the id; the SDK keeps it for its calls.
     */
    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
