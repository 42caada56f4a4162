package co.quarevio.hometv.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Small diagnostic functions of the player screen.
 */
public class Func {

	private static final String TAG = "Func";

	/** Logs the version of the SQLite library the EPG database is read with, and returns it. */
	public String determineSQLiteVersion() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		Cursor cursor = db.rawQuery("select sqlite_version()", null);
		String version = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		Log.d(TAG, "SQLite version: " + version);
		return version;
	}
}
