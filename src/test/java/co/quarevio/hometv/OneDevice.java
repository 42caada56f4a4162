/*
 * Robolectric shadow of Settings.Secure whose getString answers the ANDROID_ID key with one fixed
 * string and hands every other key to the stock shadow, so every test run reports the same device
 * identifier.
 */
package co.quarevio.hometv;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * One device for all tests (registered in robolectric.properties): a fixed ANDROID_ID, so that the server stand-in, which keeps its devices
 * across tests, sees the same device each time instead of a new one counting against the user's limit.
 */
@Implements(Settings.Secure.class)
public class OneDevice extends ShadowSettings.ShadowSecure {

    @Implementation
    protected static String getString(ContentResolver resolver, String name) {
        if (Settings.Secure.ANDROID_ID.equals(name)) {
            return "robolectric-test-device";
        }
        // Other keys keep the stock shadow's behaviour unchanged.
        return ShadowSettings.ShadowSecure.getString(resolver, name);
    }
}
