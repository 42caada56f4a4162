/*
 * Loads a programme's actor, director and writer names from the local EPG database on a background
 * thread, then refreshes a Credits widget with them. doInBackground takes the ProgrammeItem, the
 * Credits view and an optional MainActivity, and it queries only while the item's emptyCredits
 * flag is set. onPostExecute updates the activity's credits and repopulates the widget. The static
 * loadCredits can also be called directly to fill an item synchronously.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;

import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.widget.base.Credits;

public class LoadCredits extends AsyncTask {
	Credits mCredits;
	ProgrammeItem mItem;
	MainActivity activity;
	
	@Override
	protected Object doInBackground(Object... params) {
		mItem = (ProgrammeItem)params[0];
		mCredits = (Credits)params[1];
		
		// A third argument is optional; when it is present, onPostExecute clears
		// MainActivity.emptyCredits and asks that activity to fill its credits.
		if (params.length == 3)
			activity = (MainActivity)params[2];
		
		if (mItem == null) {
			return null;
		}

		// An item that is already loaded skips the query, but onPostExecute still runs and
		// repopulates the widget from the lists the item already holds.
		if (mItem.emptyCredits == false) {
			return null;
		}
		
		loadCredits(mItem);
		
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (isCancelled())
			return;
		
		if (activity != null) {
			MainActivity.emptyCredits = false;
			activity.fillCredits();
		}
		
		// The widget is populated only while the foreground activity is MainActivity or
		// EPGActivity.
		if (mCredits != null && mItem != null && (App.getCurrentActivity() instanceof MainActivity || App.getCurrentActivity() instanceof EPGActivity)) {
			App.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mCredits.populate(mItem);
					mCredits.requestLayout();
					mCredits.invalidate();
				}
	         });
		}
	}
	
	public static void loadCredits(ProgrammeItem item) {
		if (item.emptyCredits) {
			// The flag is cleared before querying, so later calls for the same item never query
			// again, even if this query throws.
			item.emptyCredits = false;
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	        // The outer LEFT JOIN keeps one row for a programme with no credits; that row has a
	        // null type and matches none of the branches below.
	        qb.setTables("epg_program LEFT JOIN (epg_program_has_credit LEFT JOIN credit ON (epg_program_has_credit.credit_id = credit.id)) ON (epg_program.id = epg_program_id)");
	        try {
				// Rows are ordered by last_name, so each list comes out sorted by surname, e.g.
				// Adams before Brown.
				Cursor cursor = qb.query(EPGDatabaseHelper.getHelper().getReadableDatabase(), new String[] {"epg_program.id, first_name, last_name, type", }, "epg_program.id = ?", new String[]{String.valueOf(item.dbId)}, null, null, "last_name");

				if (cursor != null) {
		            while (cursor.moveToNext()) {
		            	String type = getValue(cursor, String.class, "type");
		            	// The constant is compared first, so a null type is skipped without error;
		            	// any type other than these three is ignored.
		            	if ("actor".equals(type))
		            		item.actors.add(getValue(cursor, String.class, "first_name")+" "+getValue(cursor, String.class, "last_name"));
		            	else if ("director".equals(type))
		            		item.directors.add(getValue(cursor, String.class, "first_name")+" "+getValue(cursor, String.class, "last_name"));
		            	else if ("writer".equals(type))
		            		item.writers.add(getValue(cursor, String.class, "first_name")+" "+getValue(cursor, String.class, "last_name"));
		            }
					cursor.close();
				}
			} catch (Exception e) {
				Log.e("error", "Error collecting credits for given programme!", e);
			}
		}
	}
	
	/**
	 * Columns are looked up by name, except "id", which always maps to column 0. Only String,
	 * Integer and Long are read; any other class returns null.
	 */
	protected static <T> T getValue(Cursor cursor, Class<T> clazz, String what) {
		int idx = what.equals("id") ? 0 : cursor.getColumnIndex(what);
		
		if (clazz == String.class) {
			return clazz.cast(cursor.getString(idx));
		}
		if (clazz == Integer.class) {
			return clazz.cast(cursor.getInt(idx));
		}
		if (clazz == Long.class) {
			return clazz.cast(cursor.getLong(idx));
		}
		
		return null;
	}
}
