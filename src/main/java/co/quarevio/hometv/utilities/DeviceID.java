/*
 * Returns ANDROID_ID when it is usable, and otherwise a random UUID that is stored once in private
 * preferences and read back on later calls.
 */
package co.quarevio.hometv.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id of this device: ANDROID_ID, or, when the device has none (or the one id shared
 * by many old devices), a random UUID kept in preferences.
 */
public final class DeviceID {

	private static final String PREFS = "device_id";
	private static final String KEY = "id";
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	public static String getID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty id and the BROKEN_ANDROID_ID value both fall through to the stored UUID.
		if (!TextUtils.isEmpty(id) && !BROKEN_ANDROID_ID.equals(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is persisted before it is returned.
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
