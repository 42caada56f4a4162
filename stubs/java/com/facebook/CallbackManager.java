// Stand-in for the Facebook SDK (CallbackManager): what the activity hands its results to. Nothing here starts a Facebook
// activity, so no result belongs to the SDK; logins end through LoginManager's stand-in calls. Not the library's code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns true when the result belonged to the SDK. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, unlike the SDK's manager, which claims the results of its own
                    // request codes.
                    return false;
                }
            };
        }
    }
}
