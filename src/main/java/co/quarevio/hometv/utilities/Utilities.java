/*
 * Static helpers shared across the app: resource and view tweaks, zip extraction with a path
 * check, date and time formatting on epoch seconds, parental-rating decisions, EPG programme
 * lookups, device queries through shell commands and reflection, and a bounded queue of image
 * download tasks. Most methods keep no state of their own and read global state from App,
 * JustData, EPGData and the stored preferences. The shared mutable state is the pictureTasks list
 * used by addPictureTask, plus the tomorrowsStart string. Time values passed between these helpers
 * are Unix seconds, turned into milliseconds only when a Date is built. The string-based rating
 * checks funnel through allowRating, which strips a trailing character such as the plus in a label
 * before comparing numbers.
 */
package co.quarevio.hometv.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.CatchupResponse;
import co.quarevio.hometv.rest.xml.Channel;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.urlimageviewhelper.PictureTask;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {
	private static String TAG = Utilities.class.getSimpleName();
	/**
	 * Queue of image tasks in the order they were added: addPictureTask appends at the end and
	 * evicts from index 0, so the first element is the oldest. The list itself has no
	 * synchronization.
	 */
	private static ArrayList<PictureTask> pictureTasks = new ArrayList<PictureTask>();

	/**
	 * Picks the resource color API by platform level: ContextCompat from API 23 on, the older
	 * Resources.getColor before that.
	 */
	public static final int getColor(Context context, int id) {
		if (Build.VERSION.SDK_INT >= 23) {
			return ContextCompat.getColor(context, id);
		}
		return context.getResources().getColor(id);

	}
	/**
	 * Drops the first three frames, which belong to the stack query and this helper, so the
	 * returned array starts near the code that called getStackTrace.
	 */
	public static StackTraceElement[] getStackTrace() {
		StackTraceElement[] s = Thread.currentThread().getStackTrace();
		StackTraceElement[] elements = new StackTraceElement[s.length - 3];
		System.arraycopy(s, 3, elements, 0, s.length-3);
		return elements;
	}
	
	/**
	 * Unregisters the receiver only if the package manager lists a receiver class of the same name
	 * for the first action. The class name is the part of toString() before the '@', which matches
	 * the default Object.toString form. Only actions[0] is queried, so calling with no actions
	 * throws ArrayIndexOutOfBoundsException. Returns false when nothing matched, and the receiver
	 * then stays registered.
	 */
	public static boolean unregisterBroadcastReceiver(BroadcastReceiver receiver, String... actions) {
		String brClassName = receiver.toString().split("@")[0];
		App app = App.getSelf();
		PackageManager pm = app.getPackageManager();
		Intent brIntent = new Intent(actions[0]);
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(brIntent, 0);
		for (ResolveInfo info : receivers) {
			if (info.activityInfo.name.equals(brClassName)) {
				app.unregisterReceiver(receiver);
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Parse the string to JSONObject. Returns null if error occures.
	 * @param jsonObjectString
	 * @return
	 */
	public static JSONObject getJsonObjectFromString(String jsonObjectString) {
		// JSONException is printed and any other Throwable, such as a NullPointerException from a
		// null argument, is swallowed; both paths reach the null return.
		try {
			return new JSONObject(jsonObjectString);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
			//ignore
		}
		return null;
	}
	
	/**
	 * The UUID and session keys are set before logException so the logged report carries them.
	 */
	public static void logExceptionToCrashlytics(Exception e) {
		Crashlytics.setString("UUID", AppData.UUID);
		Crashlytics.setString("session_id", AppData.sessionId);
		Crashlytics.logException(e);
	}
	
	/**
	 * This will copy contents of a zip file to the specified directory
	 * @param srcFile - This is full absolute path of source zip file
	 * @param destinationDirectory - This is the destination folder path where the contents will be extracted.
	 * @return true when successful and false otherwise
	 * @throws IOException
	 */
	public static boolean unzipFile(File srcFile, String destinationDirectory) throws IOException {
		
		// A null source returns false before any stream is opened. A missing file instead throws
		// FileNotFoundException from the stream constructor below, because that line sits outside
		// the try.
		if (srcFile == null) {
			return false;
		}
		
		// Copy buffer size in bytes; a new buffer of this size is made for each file entry.
		int BUFFER = 8192;
		ZipEntry entry;
		boolean success = false;
		ZipInputStream zipInputStream = null;
		zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
		try {
			// Canonical root for the containment test; the '.' child canonicalizes to the
			// directory itself.
			File destinationRoot = new File(destinationDirectory, ".");
			while ((entry = zipInputStream.getNextEntry()) != null) {
				File destFile = new File(destinationDirectory, entry.getName());
				// Each entry name is resolved against the target and rejected if its canonical
				// path leaves it: '../x' under /data/out resolves to /data/x and throws. That
				// IOException is caught below, so the caller sees false rather than an exception,
				// and files already written stay on disk.
				if (!isInsideDirectory(destinationRoot, destFile)) {
					throw new IOException("Zip entry outside of target directory: " + entry.getName());
				}
				// A directory entry needs itself to exist and a file entry needs its parent;
				// archives may omit explicit directory entries, so parents are created on demand.
				File destinationParent = entry.isDirectory() ? destFile : destFile.getParentFile();
					
				// The isDirectory check comes first because mkdirs returns false when the
				// directory already exists, which would otherwise count as a failure. The
				// FileNotFoundException is an IOException, so it also ends in a false return.
				if (!destinationParent.isDirectory() && !destinationParent.mkdirs()) {
					throw new FileNotFoundException("Failed to ensure directory: " + destinationParent.getAbsolutePath());
				}
				
				if (entry.isDirectory()) {
					continue;
				}
				
				// Existing files are overwritten. read returns -1 at the end of the current entry,
				// not the whole archive, so each inner loop copies exactly one entry.
				FileOutputStream fos = new FileOutputStream(destFile);
				try {
					int data;
					byte[] buffer = new byte[BUFFER];
					while ((data = zipInputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, data);
					}
					// success turns true once any file entry is written, so an archive holding
					// only directories, or nothing at all, returns false.
					success = true;
				}
				finally {
					fos.close();
				}
			}
		}
		catch (IOException e) {
			// Any IOException raised inside the loop, including the containment and directory
			// failures thrown above, ends extraction with false.
			zipInputStream.close();		
			return false;			
		}
		finally {
			zipInputStream.close();			
		}
		return success;
	}

	/**
	 * Compares canonical paths so '..' segments and symlinks are resolved before the test. The
	 * separator is appended before the prefix check so that a sibling such as /data/outside does
	 * not count as inside /data/out. The equals case admits the directory itself.
	 */
	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(directoryPath)) {
			return true;
		}
		String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
		return filePath.startsWith(prefix);
	}


	/**
	 * Reads this app's package info with no extra flags; returns null only if the package manager
	 * does not know the app's own package name.
	 */
	public static PackageInfo getPackageInfo() {
		Context context = App.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> task) {
		// The null cast selects the varargs overload and passes a null params array.
		executeTask(task, (Params[]) null);
	}

	public static <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> task, Params... params) {
		// Below Honeycomb execute is used. From Honeycomb on the task goes to the thread-pool
		// executor, so tasks run in parallel rather than one after another. Any exception from
		// that call, such as IllegalStateException for a task already started, is dropped and the
		// task does not run.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			task.execute(params);
		}
		else {
			try {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} catch (Exception e) {
				//ignore
			}
		}
	}

	/**
	 * Holds one day's query window: the day, plus start and end strings in 'yyyy-MM-dd HH:mm:ss'
	 * form as built by getTimespan.
	 */
	public static class Timespan {
		public Day day;
		public String start;
		public String end;
		public Timespan(Day day, String start, String end) {
			this.day = day;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Builds a day's window by shifting a base time by whole days, then formatting it with fixed
	 * 00:00:00 and 23:59:59 times. When the target is the current weekday, the current time is
	 * used unshifted; other days shift getTodaysStart by the day difference in seconds.
	 */
	public static Timespan getTimespan(Day day) {
		int targetDay = day.ordinal();
		int todaysDay = Utilities.getTodaysDay().ordinal();
		long todayApoch = Utilities.getCurrentLocalTime();
		long todaysStart = Utilities.getTodaysStart();
		long desiredStart = todayApoch;
		if (targetDay != todaysDay) {
			long diff;
			// With catch-up active, a day number of 0 or below counts back from today: 0 gives a
			// shift of -1 day and -2 gives -3 days.
			if (App.isCatchupActive() && day.getDayNumber() <= 0) {
				diff = (day.getDayNumber() - 1) * 24 * 60 * 60;
			}
			else {
				// An earlier weekday with a positive day number wraps into next week: today
				// ordinal 5 and target ordinal 1 make the target 8, so the shift is 3 days ahead.
				if (targetDay < todaysDay && day.getDayNumber() > 0) {
					targetDay += 7;
				}
				diff = (targetDay - todaysDay) * 24 * 60 * 60;
			}
			desiredStart = todaysStart + diff;
		}
		
		// Only the date part of desiredStart matters; the literal time fields in the patterns pin
		// the range to the whole local day.
		String targetDayStartTime = Utilities.formatTime(desiredStart, "yyyy-MM-dd 00:00:00");
		String targetDayEndTime =  Utilities.formatTime(desiredStart, "yyyy-MM-dd 23:59:59");
		return new Timespan(day, targetDayStartTime, targetDayEndTime);
	}
	
	public static UnitConverter getUnitConverter(Context context) {
		return UnitConverter.withContext(context);
	}
	
	@SuppressWarnings("deprecation")
	public static ViewGroup getContentView(Activity activity) {
		// android.R.id.content is the frame that holds the activity's content view.
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}
	
	public static int generateViewId() {
		return AAPTIdManager.generateViewId();
	}
	
	/**
	 * Deletes each entry directly inside dirName whose name contains 'epg_' anywhere. Non-matching
	 * files are left in place, subdirectories are not descended into, and a failed delete is only
	 * logged.
	 */
	public static void deleteEpgDatabasesFromDirectory(String dirName) {
		File directory = new File(dirName);
		
		if (directory.exists()) {
			File[] folderContent = directory.listFiles();
			Logger.e(TAG, "Files in directory: " + dirName);
			
			for (File file : folderContent) {
				Logger.e(TAG, "File: " + file);
				
				if (file.getName().contains("epg_")) {
					Logger.e(TAG, "Deleting: " + file);
					if(!file.delete()) {
						Logger.e(TAG, "File not deleted: " + file);
					}
				} 
			}
			
		}
	}
	
	/**
	 * Creates only the last path segment, since mkdir fails when the parent is missing. Returns
	 * true if anything already exists at the path, even a regular file.
	 */
	public static boolean createDirectory(String dirName) {
		File dirToCreate = new File(dirName);
		return dirToCreate.exists() || dirToCreate.mkdir() ;
	}
	
	/**
	 * Walks up level parents, so level 0 returns the view itself. Each parent is cast to View, so
	 * going above the root view of the hierarchy throws ClassCastException.
	 */
	public static View getParentAtLevel(View view, int level) {
		View parent = view;
		for (int i = 0; i < level; i++) {
			parent = (View) parent.getParent();
		}
		return parent;
	}
	
	/**
	 * Builds an array of the real runtime component type by reflection, because a generic T[]
	 * cannot be created directly; toArray fills it in list order.
	 */
	public static <T> T[] spreadList(List<T> list, Class<T> typeOfT) {
		T[] array = null;
		array = (T[]) java.lang.reflect.Array.newInstance(typeOfT, list.size());
		list.toArray(array);
		return array;
	}
	
	/**
	 * Same as spreadList for a set; the element order is the set's iteration order.
	 */
	public static <T> T[] spreadSet(Set<T> set, Class<T> typeOfT) {
		T[] array = null;
		array = (T[]) java.lang.reflect.Array.newInstance(typeOfT, set.size());
		set.toArray(array);
		return array;
	}
	
	/**
	 * Returns the map's values in iteration order, which is insertion order only when a
	 * LinkedHashMap is passed, despite the HashMap parameter type.
	 */
	public static <S, T> T[] linkedHashMap2Array(HashMap<S, T> linkedHashMap, Class<T> typeOfT) {
		T[] array = null;
		array = (T[]) java.lang.reflect.Array.newInstance(typeOfT, linkedHashMap.size());
		linkedHashMap.values().toArray(array);
		return array;
	}
	
	public static <S, T> ArrayList<T> linkedHashMap2ArrayList(HashMap<S, T> linkedHashMap, Class<T> typeOfT) {
		// Returns a new list copied from the values, in the map's iteration order.
		return new ArrayList<T>(linkedHashMap.values());
	}
	
	public static void showErrorMessage(String errorMessage) {
		showErrorMessage(errorMessage, null);
	}
	
	/**
	 * Shows an error popup with the localized title on the current activity. With no current
	 * activity the message is dropped silently and the callback never runs.
	 */
	public static void showErrorMessage(String errorMessage, BaseActivity.ErrorPopupCallback callback) {
		BaseActivity activity = App.getCurrentActivity();
		if (activity == null) {
			return;
		}
		activity.showError(L10N.getTarget("messages/lbl_error"), errorMessage, callback);
	}
	
	/**
	 * True for an empty argument list; false as soon as one argument is null.
	 */
	public static boolean eachNotNull(Object...objects) {
		for (Object o : objects) {
			if (o == null) {
				return false;
			}			
		}
		return true;
	}

	// Always hashes with SHA-1; hashingFunction is not used.
	public static String hashWith(String hashingFunction, String... str) {
		// Arguments are concatenated with no separator before hashing, so ("ab", "c") and ("a",
		// "bc") give the same hash.
		StringBuilder text = new StringBuilder();
		for (String s : str) {
			text.append(s);
		}
		String generatedHash = null;
		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] digest = mdEnc.digest(text.toString().getBytes());

			StringBuilder hashed = new StringBuilder();
			// Each digest byte becomes two lowercase hex digits, so SHA-1's 20 bytes give a
			// 40-character string. The result is null if SHA-1 is unavailable.
			for (byte b : digest) {
				hashed = hashed.append(String.format("%02x", b));
			}
			generatedHash = hashed.toString();
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "Hashing error: " + e.toString());
		}
		return generatedHash;
		
	}
	
	/**
	 * Reparses the XML through a transformer with indentation on. The indent-amount key is in the
	 * Apache xslt namespace and only takes effect on transformers that honour it. Returns null on
	 * any parse or transform failure.
	 */
	public static String prettifyXML(String input, int indent) {
        String output = null;
        
        try {
            StreamSource xmlInput = new StreamSource(new StringReader(input));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            TransformerFactory factory = TransformerFactory.newInstance();
            try {
                // Do not resolve external DTDs or stylesheets
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
                factory.setAttribute("http://javax.xml.XMLConstants/property/accessExternalStylesheet", "");
            } catch (IllegalArgumentException ignore) {
                // attributes not supported by this implementation
            }
            // newTransformer with no stylesheet gives an identity transform, which copies the
            // input and changes only its formatting.
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
            transformer.transform(xmlInput, xmlOutput);
            output = xmlOutput.getWriter().toString();
        }
        catch (Exception e) {
        	Log.e(TAG, "Error while transforming XML: " + e.toString());
        }
        return output;
	}

	/**
	 * Unix time in whole seconds. It does not depend on the timezone despite the name; the
	 * timezone only matters when formatting.
	 */
	public static long getCurrentLocalTime() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * timestamp is in seconds and is formatted in the device's default timezone and locale.
	 */
	public static String getLocalTime (long timestamp, String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(new Date(timestamp * 1000));
	}
	
	/**
	 * Written by setTomorrowsStart; no method here reads it.
	 */
	private static String tomorrowsStart;
	public static long getTomorrowsStart() {
		// Adds one day, 86400 seconds, to getTodaysStart.
		return getTodaysStart() + 24 * 60 * 60;
	}
	public static long getTodaysStart() {		
		// Returns the current epoch seconds, the same value as getCurrentLocalTime; getTimespan
		// only uses its date part.
		return System.currentTimeMillis() / 1000;
	}

	public static String getDayLabelInPast(int daysInPast) {
		// Offsets now by (daysInPast - 1) days, so 0 labels yesterday, 1 today and -1 two days
		// ago, in dd.MM. form.
		return formatTime(System.currentTimeMillis() / 1000 + (-1 + daysInPast) * 24 * 60 * 60, "dd.MM.");
	}

	public static Day getTodaysDay() {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; Day.byDayNumber maps that
		// number to a Day.
		return Day.byDayNumber(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}
	
	/**
	 * Same as formatTime but in UTC, so the result does not depend on the device timezone.
	 */
	public static String getUTCTime (long timestamp, String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return simpleDateFormat.format(new Date(timestamp * 1000));
	}
	
	public static String formatTime (long timestamp, String pattern) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(new Date(timestamp * 1000));
	}
	
	/**
	 * Parses a web-server date of the form 'EEE, dd MMM yyyy HH:mm:ss zzz' into epoch seconds.
	 * Locale.US makes the day and month names parse whatever the device language is. Returns -1
	 * for null, empty or unparsable input.
	 */
	public static long getUTCTime (String utcTime) {
		
		long timestamp;	

		if (utcTime == null || utcTime.isEmpty()) {
			return -1;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		
		Date date = null;
        try {
            date = formatter.parse(utcTime);
        } catch ( final ParseException e ) {
        	Log.e(TAG, "Error parsing web server timestamp: " + e.toString());
        	return -1;
        }
        timestamp = date.getTime() / 1000;

		return timestamp;
	}
	
	/**
	 * Unlike getUTCTime(String), this returns milliseconds, and 0 rather than -1 when parsing
	 * fails.
	 */
	public static long getTime(String timeString, String inFormat) {
		Date date = getDate(timeString, inFormat);
		if (date == null) {
			return 0;
		}
		
		return date.getTime();
	}
	
	/**
	 * Parses with US names in the default timezone, unless the pattern and input carry a zone;
	 * returns null on failure.
	 */
	public static Date getDate(String timeString, String inFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(inFormat, Locale.US);		
		
		Date date = null;
        try {
            date = formatter.parse(timeString);
        } catch ( final ParseException e ) {
        	Log.e(TAG, "Error parsing timestamp: " + e.toString());
        	return null;
        }
		return date;
	}

	/**
	 * Formats the current moment in the default timezone.
	 */
	public static String getCurrentTime (String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * Takes a fresh TextPaint's default size in pixels and divides it by scaledDensity, so the
	 * result is in sp and already allows for the user's font scale. The value is rounded to the
	 * nearest integer.
	 */
	public static int getDefaultTextSize(Context context) {
		TextPaint textPaint = new TextPaint();
		float textSizeInPixels = textPaint.getTextSize();
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		float textSizeInDips = textSizeInPixels / scaledDensity;
		return Math.round(textSizeInDips);
	}
	
	/**
	 * Uses the app context and the older theme-less Resources.getColor, unlike getColor above.
	 */
	public static int colorFromResource(int resourceId) {
		Resources res = App.getContext().getResources();
		return res.getColor(resourceId);
	}

	/**
	 * Keeps the low 24 bits, dropping alpha, as six uppercase hex digits: 0x80FF8800 gives
	 * '#FF8800'.
	 */
	public static String color2hex(int color) {
		return String.format("#%06X", (0xFFFFFF & color));
	}

	/**
	 * rootRect receives child's visible bounds and childRect receives someElement's, so the result
	 * is someElement's visible top minus child's visible top, in screen pixels.
	 */
	public static int getTopOffset(View someElement, View child) {
		Rect rootRect = new Rect(), childRect = new Rect();
		child.getGlobalVisibleRect(rootRect);
		someElement.getGlobalVisibleRect(childRect);
		return childRect.top - rootRect.top;
	}
	
	/**
	 * Lowercases the whole string, then uppercases the first character, so 'hELLO' gives 'Hello'.
	 * Empty input is returned unchanged.
	 */
	public static String capitilizeFirstLetter(String source) {
		if (source.length() == 0) return source;
		String result = source.toLowerCase();
		return result.substring(0,1).toUpperCase() + result.substring(1, result.length());
	}
	
	/**
	 * Opens a throwaway in-memory database only to ask the SQLite library for its version. The
	 * query yields one row, so the loop appends a single string.
	 */
	public static SoftwareVersion getSQLiteVersion() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
		Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);
		String sqliteVersion = "";
		while (cursor.moveToNext()) {
			sqliteVersion += cursor.getString(0);
		}
		db.close();
		
		return new SoftwareVersion(sqliteVersion);
	}
	
	/**
	 * Returns the first declared method with that name in the array returned by
	 * getDeclaredMethods. That order is unspecified, so with overloads any of them may come back.
	 * Inherited methods are not searched, and null is returned when none matches.
	 */
	public static Method getStaticMethod(Class<?> c, String name) {
		Method method = null;
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				method = m;
				break;
			}
		}
		return method;
	}
	
	/**
	 * Returns the field's type as a fully qualified class name, such as 'java.lang.String', or
	 * errorMessage when the class declares no such field.
	 */
	public static String getFieldType(Class<?> cs, String name, String errorMessage) {
		String fieldType = errorMessage;
		try {
			Field f = cs.getDeclaredField(name);
			fieldType = f.getType().getName();
		} catch (NoSuchFieldException e) {
			Log.e(TAG, e.toString());
		}
		return fieldType;
	}
	
	/**
	 * Reads the field with get(null) and casts the value to String. Any failure, such as an
	 * instance field, a private field or a non-String value, is logged and errorMessage is
	 * returned.
	 */
	public static Object getFieldValue(Class<?> cs, String name, String errorMessage) {
		Object fieldValue = errorMessage;
		try {
			Field f = cs.getDeclaredField(name);
			fieldValue = (String) f.get(null);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} 
		return fieldValue;
	}
	
	/**
	 * A key mapped to null is treated the same as an absent key and gets the default.
	 */
	public static <S, T> T getWithDefault(HashMap<S, T> linkedMap, Object key, T mFirstDefault) {
		T result;
 		result = linkedMap.get(key); 
 		if(result == null) { 
 			result = mFirstDefault; 
 		} 
 		return result;
	}
	
	/**
	 * When key is missing, falls back to the value of the key at index position in the map's
	 * iteration order. An out-of-range position is reset to 0. On an empty map with a missing key,
	 * index 0 throws ArrayIndexOutOfBoundsException.
	 */
	public static <S, T> T getWithDefault(HashMap<S, T> linkedMap, Object key, int position) {
		S[] arrayOfKeys = (S[]) linkedMap.keySet().toArray();
		if (position < 0 || position >= arrayOfKeys.length) {
			position = 0;
		}
		T result;
 		result = linkedMap.get(key); 
 		if(result == null) { 
 			result = linkedMap.get(arrayOfKeys[position]); 
 		} 
 		return result;
	}
	
	public static <S, T> T getWithFirstDefault(HashMap<S, T> linkedMap, Object key) {
		// The fallback is the value of the first key in iteration order.
		return getWithDefault(linkedMap, key, 0); 
	}

	/**
	 * Runs the 'mount' command and returns the second space-separated field of the first output
	 * line that contains 'fuse'. Returns null if the command cannot start, reading fails or no
	 * line matches.
	 */
	public static String getInternalStorage() {
		String storageName = null;
		
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("mount");
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}

		BufferedReader osResponse = new BufferedReader(new InputStreamReader(process.getInputStream()));

		String row = null;
		try {
			while ((row = osResponse.readLine()) != null) {
				if (row.contains("fuse")) {
					String[] rowValues = row.split(" ");
					if (rowValues != null && rowValues.length > 1) {
						storageName = rowValues[1];
						break;
					}
				}

			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return null;
		}
		return storageName;
	}
	
	/**
	 * Runs the command directly rather than through a shell, so pipes and redirects are not
	 * interpreted, and collects the stdout lines; stderr is not read. Returns null on a start or
	 * read failure, and an empty list when nothing is printed.
	 */
	public static ArrayList<String> executeCommand(String command) {
		ArrayList<String> buildLines = new ArrayList<String>();
		
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}

		BufferedReader osResponse = new BufferedReader(new InputStreamReader(process.getInputStream()));

		String row = null;
		try {
			while ((row = osResponse.readLine()) != null) {
				buildLines.add(row);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return null;
		}
		return buildLines;
	}
	
	/**
	 * Calls android.os.SystemProperties.get(String) by reflection. get is static, so the receiver
	 * passed to invoke is ignored. On any reflection failure it falls back to running 'getprop
	 * key' and returns the first output line.
	 */
	public static String getSystemProperty(String key) {
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);
			return (String) get.invoke(systemProperties, key);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		ArrayList<String> resultArray = executeCommand("getprop " + key);
		if (resultArray == null) {
			return null;
		}
		return resultArray.get(0);
	}
	
	/**
	 * Cuts the first line of /proc/version just before the space that precedes the first '(':
	 * 'Linux version 4.9.0 (builder) #1' gives 'Linux version 4.9.0'.
	 */
	public static String getKernelVersion() {
		ArrayList<String> resultArray = executeCommand("cat /proc/version");
		if (resultArray == null || resultArray.size() == 0) {
			return null;
		}
		String kernelVersionLine = resultArray.get(0);
		return kernelVersionLine.substring(0, kernelVersionLine.indexOf("(") - 1);
	}
	
	public static void setTomorrowsStart(String tomorrowsStart) {
		Utilities.tomorrowsStart = tomorrowsStart;
	}
	/**
	 * Shrinks the group to 1x1 through its layout params instead of changing visibility. The group
	 * must already have layout params.
	 */
	public static void hideViewGroup(ViewGroup vg) {
		ViewGroup.LayoutParams lp = vg.getLayoutParams();
		lp.height = 1;
		lp.width = 1;
		vg.requestLayout();
	}
	
	/**
	 * Restores WRAP_CONTENT in both directions, not whatever size the layout originally set.
	 */
	public static void showViewGroup(ViewGroup vg) {
		ViewGroup.LayoutParams lp = vg.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		vg.requestLayout();
	}
	
	/**
	 * Allows without comparing when parental control is off, the PIN has been entered or the 18
	 * flag is set. A null user rating is read from storage and stored in JustData. An empty
	 * program rating or an empty user rating also allows.
	 */
	public static boolean allowRating(String userRatingString, String programRatingString) {
		if (!App.isParentalActive() || JustData.isPinEntered() || JustData.rating18) {
			return true;
		}
		String userRating = userRatingString;
		if (userRating == null) {
			userRating = App.getStorage().readString("userRating", "");
			JustData.setRating(userRating);
		}
		
		String programRating = programRatingString;

		if (programRating == null || programRating.equals("")) {
			return true;
		}

		if ("".equals(userRating)) {
			return true;
		}
		
		boolean isRatingAllowed = true;

		try {
			// ratingString = "12+"
			int userRatingNumber = Integer.parseInt(userRating.length() > 1 ? userRating.substring(0, userRating.length() - 1) : userRating);
			// Both ratings lose their last character before parsing unless they are one character
			// long, so '12+' becomes 12 and '7' stays 7.
			int programRatingNumber = Integer.parseInt(programRating.length() > 1 ? programRating.substring(0, programRating.length() - 1) : programRating);
			// Allowed when the user's limit is at least the program's: user '12+' against program
			// '16+' gives 12 >= 16, which is false. Non-numeric input keeps the default of true.
			isRatingAllowed = userRatingNumber >= programRatingNumber;
		} catch (NumberFormatException error) {
			//ignore
		}

		return isRatingAllowed;
	}

	/**
	 * Hides only when program hiding is enabled and allowRating refuses; in that case the final
	 * expression returns true.
	 */
	public static boolean hide(String programRating) {
		if (!JustData.hidePrograms()) {
			return false;
		}

		boolean allowRating = allowRating(JustData.getRating(), programRating);
		return allowRating ? false : JustData.hidePrograms();
	}

	/**
	 * VISIBLE when parental control is off, the PIN is entered or allowRating passes, which also
	 * covers the 18 flag. Otherwise HIDDEN when programs are hidden, else LOCKED.
	 */
	public static ParentState getStateForRating(String programRating) {
		
		if (!App.isParentalActive() || JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}
		
		boolean allowRating = allowRating(JustData.getRating(), programRating);
		if (allowRating) {
			return ParentState.VISIBLE;
		}
		
		return JustData.hidePrograms() ? ParentState.HIDDEN : ParentState.LOCKED;
	}
	
	/**
	 * Integer variant that compares against JustData.getRatingInt directly. After the hide setting
	 * it also reads the stored 'parentalControlOn' flag, which defaults to true, and returns
	 * VISIBLE when that flag is off.
	 */
	public static ParentState getStateForRatingInt(int programRating) {
		if (!App.isParentalActive() || JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}
		
		boolean allowRating = JustData.getRatingInt() >= programRating;
		if (allowRating) {
			return ParentState.VISIBLE;
		}

		if (JustData.hidePrograms()) {
			return ParentState.HIDDEN; 
		}

		if (!App.getStorage().readBoolean("parentalControlOn", true)) {
			return ParentState.VISIBLE;
		}
		
		return ParentState.LOCKED;
	}

	/**
	 * HIDDEN or LOCKED if either the programme or the channel rating is refused; an empty rating
	 * on either side counts as allowed.
	 */
	public static ParentState getStateForRatings(String programRating, String channelRating) {

		if (!App.isParentalActive() || JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}

		String userRating = JustData.getRating();
		boolean isPogrammeAllowed = allowRating(userRating, programRating);
		boolean isChannelAllowed = allowRating(userRating, channelRating);

		return isPogrammeAllowed && isChannelAllowed ? ParentState.VISIBLE
				: JustData.hidePrograms() ? ParentState.HIDDEN : ParentState.LOCKED;
	}

	/**
	 * Here 'parentalControlOn' defaults to false, so with no stored value this returns VISIBLE,
	 * whereas getStateForRatingInt defaults it to true. The flag is checked before the PIN and the
	 * ratings.
	 */
	public static ParentState getStateForRatingsInt(int programRating, int channelRating) {

		if (!App.isParentalActive()) {
			return ParentState.VISIBLE;
		}
		
		if (!App.getStorage().readBoolean("parentalControlOn", false)) {
			return ParentState.VISIBLE;
		}
		
		if (JustData.isPinEntered()) {
			return ParentState.VISIBLE;
		}
		
		boolean isPogrammeAllowed = JustData.getRatingInt() >= programRating;
		boolean isChannelAllowed = JustData.getRatingInt() >= channelRating;

		if (isPogrammeAllowed && isChannelAllowed) {
			return ParentState.VISIBLE;
		}

		return JustData.hidePrograms() ? ParentState.HIDDEN : ParentState.LOCKED;
		
	}
	
	/**
	 * True when the rating minus its last character parses to a number above zero: '0+' gives
	 * false and '12+' gives true. A one-character rating leaves an empty string, which fails to
	 * parse and gives false.
	 */
	public static boolean showRating(String rating) {
		boolean showRating = false;
		if (rating != null && !"".equals(rating)) {
			try {

				showRating = Integer.parseInt(rating.substring(0, rating.length() - 1)) > 0;

			} catch (NumberFormatException error) {
				//ignore
			}
		}
		return showRating;
	}
	
	/**
	 * Returns the larger size when there is no current activity or it reports extra-high or
	 * extra-extra-high density, and the smaller size otherwise.
	 */
	public static int getLogoSize() {
		if (App.getCurrentActivity() == null) {
			return 90;
		}
		if (App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XHIGH || App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XXHIGH) {
			return 90;
		}
		else {
			return 56;
		}
	}
	
	/**
	 * Same density rule as getLogoSize, with list logo sizes.
	 */
	public static int getListLogoSize() {
		if (App.getCurrentActivity() == null) {
			return 170;
		}
		if (App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XHIGH || App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XXHIGH) {
			return 170;
		}
		else {
			return 78;
		}
	}
	
	/**
	 * Same density rule and the same values as getListLogoSize.
	 */
	public static int getListCoverSize() {
		if (App.getCurrentActivity() == null) {
			return 170;
		}
		if (App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XHIGH || App.getCurrentActivity().getDensity() == ScreenInfo.Density.DENSITY_XXHIGH) {
			return 170;
		}
		else {
			return 78;
		}
	}
	
	/**
	 * Finds the programme airing at now minus timeShift seconds, scanning days in the map's order
	 * and each list in order; the first match wins. start <= now < stop, so a programme ending
	 * exactly now is not current. Each list is copied and stripped of nulls before the scan.
	 */
	public static ProgrammeItem getFirstProgrammeItem(Channel channel, long timeShift) {

		LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = channel.programmesMap;

		long now = System.currentTimeMillis() / 1000 - timeShift;
		for (SafeList<ProgrammeItem> programTwoDayList : programmesMap.values()) {
			List<ProgrammeItem> copy = new ArrayList<ProgrammeItem>(programTwoDayList);
			copy.removeAll(Collections.singleton(null));
			Iterator<ProgrammeItem> it = copy.iterator();
			while (it.hasNext()) {
				ProgrammeItem programmeItem = it.next();
				if (programmeItem.stop > now && programmeItem.start <= now) {
					return programmeItem;
				}
			}
		}
		return null;
	}
	
	public static ProgrammeItem getFirstProgrammeItem(long channeljustID) {
		// Same lookup with no time shift, for a channel taken from EPGData.channelMap by id.
		// Returns null for an unknown id or when nothing is airing.
		Channel channel = EPGData.channelMap.get(channeljustID);
		if (channel == null) {
			return null;
		}
		LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = channel.programmesMap;

		long now = System.currentTimeMillis() / 1000;
		for (SafeList<ProgrammeItem> programTwoDayList : programmesMap.values()) {
			// A copy without null slots: the EPG collectors fill these lists on their own threads while the screens read them.
			List<ProgrammeItem> copy = new ArrayList<ProgrammeItem>(programTwoDayList);
			copy.removeAll(Collections.singleton(null));
			Iterator<ProgrammeItem> it = copy.iterator();
			while (it.hasNext()) {
				ProgrammeItem programmeItem = it.next();
				if (programmeItem.stop > now && programmeItem.start <= now) {
					return programmeItem;
				}
			}
		}
		return null;
	}
	
	/**
	 * Scans every Day in declaration order. In each list it takes the element after the programme
	 * airing at the shifted now, or the same element when that programme is last. The break ends
	 * only the inner loop, so a later day with its own match replaces the result. The passed
	 * programme only supplies the channel.
	 */
	public static ProgrammeItem getNextProgramme(ProgrammeItem programme, long timeShift) {
		ProgrammeItem programmeItem = null;
		if (programme == null) {
			return programmeItem;
		}
		LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = programme.channel.programmesMap;
		long now = System.currentTimeMillis() / 1000 - timeShift;
		Day[] daysList = Day.values();
		for (Day key : daysList) {
			SafeList<ProgrammeItem> programTwoDayList = programmesMap.get(key);
			
			for (int i = 0; i < programTwoDayList.size(); i++) {
				ProgrammeItem currentProgramme = programTwoDayList.get(i);
				if (currentProgramme.stop > now && currentProgramme.start <= now) {
					if (i != programTwoDayList.size() - 1) {
						programmeItem = programTwoDayList.get(i + 1);
					}
					else {
						programmeItem = programTwoDayList.get(programTwoDayList.size() - 1);
					}
					break;
				}
			}
		}
		return programmeItem;
	}
	
	/**
	 * Returns on the first match: the element before the programme airing at the shifted now, or
	 * that same element when it is first in its list. Days are scanned in declaration order, and
	 * null is returned if nothing airs.
	 */
	public static ProgrammeItem getPreviousProgramme(ProgrammeItem programme, long timeShift) {
		ProgrammeItem programmeItem = null;
		if (programme == null) {
			return programmeItem;
		}
		LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap = programme.channel.programmesMap;
		long now = System.currentTimeMillis() / 1000 - timeShift;
		
		Day[] daysList = Day.values();
		for (Day key : daysList) {
			if (programmeItem != null) {
				return programmeItem;
			}
			SafeList<ProgrammeItem> programTwoDayList = programmesMap.get(key);
			
			for (int i = 0; i < programTwoDayList.size(); i++) {
				ProgrammeItem currentProgramme = programTwoDayList.get(i);
				if (currentProgramme.stop > now && currentProgramme.start <= now) {
					if (i > 0) {
						programmeItem = programTwoDayList.get(i - 1);
					}
					else {
						programmeItem = programTwoDayList.get(0);
					}
					return programmeItem;
				}
			}
		}
		return programmeItem;
	}
	
	/**
	 * Index-based scan of one list that skips null slots. It is synchronized on the Utilities
	 * class, so it excludes only the other synchronized static methods here, such as
	 * getCatchupProgrammeItem.
	 */
	public synchronized static ProgrammeItem getFirstProgrammeItem(SafeList<ProgrammeItem> nearProgrammes) {
        if (nearProgrammes == null) return null;

		long now = System.currentTimeMillis() / 1000;
        for(int i = 0; i < nearProgrammes.size(); i++) {
            ProgrammeItem nearProgramme = nearProgrammes.get(i);
            if(nearProgramme != null) {
				if (nearProgramme.stop > now && nearProgramme.start <= now) {
					return nearProgramme;
				}
            }
        }
        return null;
    }
	
	/**
	 * Returns the first programme airing now in iteration order, matching getFirstProgrammeItem
	 * but without skipping nulls; returns null for an empty list.
	 */
	public static ProgrammeItem getLastProgrammeItem(SafeList<ProgrammeItem> nearProgrammes) {
        ProgrammeItem prevEnd = null;
		long now = System.currentTimeMillis() / 1000;
        for(int i = 0; i < nearProgrammes.size(); i++) {
            Iterator<ProgrammeItem> iterator = nearProgrammes.iterator();
            while (iterator.hasNext()) {
				prevEnd = iterator.next();
				if (prevEnd.stop > now && prevEnd.start <= now) {
					return prevEnd;
				}
			}
        }
        return null;
    }
	
	/**
	 * Matches on exact start and stop seconds against the catch-up entry. The first programme in
	 * map order and list order with both values equal is returned.
	 */
	public synchronized static ProgrammeItem getCatchupProgrammeItem(LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap, CatchupResponse catchupItem) {

        for(Day key : programmesMap.keySet()) {
			SafeList<ProgrammeItem> programTwoDayList = programmesMap.get(key);
			Iterator<ProgrammeItem> it = programTwoDayList.iterator();
            while (it.hasNext()) {
            	ProgrammeItem next = it.next();
				if (next.stop == catchupItem.catchup.getStopLong() && next.start == catchupItem.catchup.getStartLong()) {
                    return next ;
                }
            }
        }
        return null;
    }
	
	/**
	 * Returns the first Day whose list holds an item with the same dbId, or null if there is none.
	 */
	public static Day getDayOfCatchupProgrammeItem(LinkedHashMap<Day, SafeList<ProgrammeItem>> programmesMap, ProgrammeItem programmeItem) {

        for(Day key : programmesMap.keySet()) {
			SafeList<ProgrammeItem> programTwoDayList = programmesMap.get(key);
            for (ProgrammeItem next : programTwoDayList) {
                if (programmeItem.dbId == next.dbId) {
                    return key ;
                }
            }
        }
        return null;
    }
	
	/**
	 * Turns a display name into a drawable resource name by mapping a few accented letters to
	 * plain ones and spaces and hyphens to underscores: 'Nova TV-2' becomes 'Nova_TV_2'. Case is
	 * kept, so the name must match a drawable exactly. getIdentifier returns 0 when nothing
	 * matches, the same value as for empty input.
	 */
	public static int getDrawableId(Context context, String drawableString) {
		if (TextUtils.isEmpty(drawableString)) {
			return 0;
		}
		drawableString = drawableString.replace("ž", "z").replace("ć", "c").replace("č", "c").replace("đ", "d").replace(" ", "_").replace("-", "_");
		return context.getResources().getIdentifier(drawableString, "drawable", context.getPackageName());
	}
	
	/**
	 * Queues an image task, ignoring it when a queued task has the same non-null targetUrl. The
	 * limit is R.integer.pictureTasks from the current activity, or 12 without one, and
	 * doubleLimit doubles it. When the limit is exceeded, the oldest task is cancelled and
	 * removed.
	 */
	public static void addPictureTask(PictureTask pt, boolean doubleLimit) {
		// Re-creates the list if it is null; the field is also initialised when the class loads.
		if (pictureTasks == null) {
			pictureTasks = new ArrayList<>();
		}
		for (PictureTask pictureTask : pictureTasks) {
			if (pictureTask.targetUrl != null && pictureTask.targetUrl.equals(pt.targetUrl)) {
				return;
			}
		}
		pictureTasks.add(pt);
		int activeParralelAsyncTasks = 12;
		try {
			if(App.getCurrentActivity() != null){
				activeParralelAsyncTasks = App.getCurrentActivity().getResources().getInteger(R.integer.pictureTasks);
			}
		} catch (Exception ignore) {
		}
		int maxPictureTasks = doubleLimit ? 2 * activeParralelAsyncTasks : activeParralelAsyncTasks;
		// Each call adds at most one task, so evicting a single task is enough to get back to the
		// limit.
		if (pictureTasks.size() > maxPictureTasks) {
			try {
				// Drops the oldest task's URL from the library's pending downloads via reflection.
				Class<?> clazz = UrlImageViewHelper.class;
				// If the field is missing or cannot be accessed, the failure is printed and the
				// cancel and removal below still run.
				Field f = clazz.getDeclaredField("mPendingDownloads");
				f.setAccessible(true);
				Hashtable<?, ?> htable = (Hashtable<?, ?>)f.get(null);
				htable.remove(pictureTasks.get(0).targetUrl);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			pictureTasks.get(0).cancelAsyncOperation();
			pictureTasks.remove(0);
		}
	}
	
	public static void addPictureTask(PictureTask pt) {
		addPictureTask(pt, false);
	}
	
	public static boolean isNetworkAvailable(Context context) {
		boolean connected;
		// Reports only whether the default network is connected, not whether a remote host can
		// actually be reached.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		//should check null because in airplane mode it will be null
		connected = (networkInfo != null && networkInfo.isConnected());
		return connected;
	}
	
	/**
	 * Builds image-transform URLs on the host of an existing upload URL.
	 */
	public static class EPGImage {
		/**
		 * Type codes read by getId; any other value yields an empty id segment.
		 */
		public static int VIDEO_ID = 0;
		public static int EPG_ID = 1;
		
		private static String getId(int type, long id) {
			String appendToUrl = "";
			if (type == VIDEO_ID) {
				appendToUrl = "video_id/" + id;
			}
			else if (type == EPG_ID) {
				appendToUrl = "epg_program_id/" + id;
			}
			return appendToUrl;
		}
		
		/**
		 * Keeps url up to '/uploads', then appends the transform endpoint and the id segment:
		 * 'host/uploads/a.jpg' with EPG_ID and 5 gives
		 * 'host/client_api.php/image/transform/epg_program_id/5'. A url without '/uploads' makes
		 * indexOf return -1, and substring then throws.
		 */
		public static String getResizableImage(String url, int type, long id, String dimensions) {
			String appendToUrl = "";
			int indexOfUploads = url.indexOf("/uploads");
			String host = url.substring(0, indexOfUploads);
			appendToUrl = host + "/client_api.php/image/transform/";
			appendToUrl += getId(type, id);
			return appendToUrl;
		}
	}
}
