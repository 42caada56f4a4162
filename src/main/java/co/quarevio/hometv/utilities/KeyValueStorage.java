/*
 * Wraps one SharedPreferences instance with typed store and read pairs. Each store opens its own
 * editor and calls apply, so the in-memory value changes at once while the disk write is queued
 * asynchronously. Reads return the given default when the key is absent.
 */
package co.quarevio.hometv.utilities;

import android.content.SharedPreferences;

/**
 * Typed reads and writes of the app's preferences.
 */
public class KeyValueStorage {

	private final SharedPreferences mPrefs;

	public KeyValueStorage(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public SharedPreferences getPrefs() {
		return mPrefs;
	}

	public void storeString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public String readString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void storeBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	public boolean readBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void storeLong(String key, long value) {
		mPrefs.edit().putLong(key, value).apply();
	}

	public long readLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void storeInteger(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
	}

	public int readInteger(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}
}
