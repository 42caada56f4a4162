/*
 * Loads a programme's genre ids from the local EPG database on a background thread, then shows the
 * genre names in a TextView. doInBackground takes the ProgrammeItem, the genre TextView and
 * optional title or icon views. It queries only while the item's emptyGenres flag is set.
 * onPostExecute writes the names and shows or hides the genre view and its title, depending on
 * whether any names resulted.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.activity.EPGActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.model.ProgrammeItem;

public class LoadGenres extends AsyncTask {
	TextView mGenres;
	TextView mGenresTitle;
	ImageView mGenreIcon;
	ProgrammeItem mItem;
	
	@Override
	protected Object doInBackground(Object... params) {
		mItem = (ProgrammeItem)params[0];
		mGenres = (TextView)params[1];
		// The title view is read only when exactly three arguments are passed; with four, only the
		// icon field is filled.
		if (params.length == 3)
			mGenresTitle = (TextView)params[2];
		if (params.length == 4)
			mGenreIcon = (ImageView)params[3];
		
		if (mItem == null) {
			return null;
		}

		if (mItem.emptyGenres == false) {
			return null;
		}
		
		loadGenres(mItem);
		
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (isCancelled())
			return;
		
		if (mGenres != null && mItem != null && (App.getCurrentActivity() instanceof MainActivity || App.getCurrentActivity() instanceof EPGActivity)) {
			App.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGenres.setText(FiltersHelper.getGenreNamesString(mItem.genres));
					// An empty name string hides both views with GONE, so they take no layout
					// space; otherwise both are made visible.
					if (mGenres.getText() != null && !"".equals(mGenres.getText())) {
						mGenres.setVisibility(View.VISIBLE);
						if (mGenresTitle != null)
							mGenresTitle.setVisibility(View.VISIBLE);
					}
					else {
						mGenres.setVisibility(View.GONE);
						if (mGenresTitle != null)
							mGenresTitle.setVisibility(View.GONE);
					}
					mGenres.requestLayout();
					mGenres.invalidate();
				}
	         });
		}
	}
	
	public static void loadGenres(ProgrammeItem mItem) {
		// The flag is cleared only after the cursor is fully read, so a query that throws leaves
		// it set and a later call tries again.
		if (mItem.emptyGenres) {
        	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // The LEFT JOIN returns one row even for a programme with no genres; that row's
            // genre_id is null.
            qb.setTables("epg_program LEFT JOIN epg_program_has_genre ON (epg_program.id = epg_program_has_genre.epg_program_id) ");
            try {
				Cursor cursor = qb.query(EPGDatabaseHelper.getHelper().getReadableDatabase(), new String[] {"epg_program_has_genre.genre_id" }, "epg_program.id = ?", new String[]{String.valueOf(mItem.dbId)}, null, null, null);
				
				if (cursor != null) {
		            while (cursor.moveToNext()) {
		            	// Rows whose genre_id reads as 0 are skipped, so the empty joined row adds
		            	// nothing to the list.
		            	if (getValue(cursor, Integer.class, "genre_id") == 0)
		            		continue;
		            	
		            	mItem.genres.add(getValue(cursor, Integer.class, "genre_id"));
		            }
		            mItem.emptyGenres = false;
					cursor.close();
				}
			} catch (Exception e) {
				Log.e("error", "Error collecting genres for given programme!", e);
			}
		}
	}
	
	/**
	 * Columns are looked up by name, except "id", which maps to column 0. Only String, Integer and
	 * Long are read; other classes return null.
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
