/*
 * Holds one static SQLiteDatabase reference that setDB stores and getDB returns, null until set.
 */
package co.quarevio.hometv.davor;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHelper {

	
	private static SQLiteDatabase mDB;
	
	public static SQLiteDatabase getDB()
	{
		if(mDB==null)
			return null;
		else
		return mDB;
	}
	public static void setDB(SQLiteDatabase database)
	{
		mDB = database;
	}

}
