package co.quarevio.hometv.epg;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class DatabaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final static String TAG = "DatabaseAsyncTask";

    /**
     * Reads a column value from the cursor and casts it to the requested type.
     *
     * @param cursor  passed cursor to fetch field value from
     * @param outType generic type in which return value is expected to be
     * @param fieldID column name; "id" always maps to index 0
     * @param <T>     return type
     * @return casted value from the retrieved column, or null if the type is not supported
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Cursor cursor, Class<T> outType, String fieldID) {
        // Column "id" is always read from index 0 rather than looked up by name.
        int columnIndex = fieldID.equals("id") ? 0 : cursor.getColumnIndex(fieldID);
        try {
            if (outType == String.class) return (T) cursor.getString(columnIndex);
            else if (outType == Integer.class) return (T) new Integer(cursor.getInt(columnIndex));
            else if (outType == Long.class) return (T) new Long(cursor.getLong(columnIndex));
        } catch (IllegalStateException e) {
            Log.e(TAG, "Error while trying to read <" + outType.getSimpleName() + "> from column: " + fieldID + " with index: " + columnIndex);

            //Default value to empty string for the icon fields.
            if ("icon".equals(fieldID) || "icon_url".equals(fieldID)) {
                return (T) "";
            }
        }

        //Be aware of NPE!
        return null;
    }

    /**
     * Reads a column value by index and casts it to the requested type.
     *
     * @param cursor
     * @param outType
     * @param fieldIndex
     * @param <T>
     * @return casted value, or null if the type is not supported or the read fails
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Cursor cursor, Class<T> outType, int fieldIndex) {
        try {
            if (outType == String.class) return (T) cursor.getString(fieldIndex);
            else if (outType == Integer.class) return (T) new Integer(cursor.getInt(fieldIndex));
            else if (outType == Long.class) return (T) new Long(cursor.getLong(fieldIndex));
        } catch (IllegalStateException e) {
        }
        // Unsupported types and failed reads both give null, so callers cannot tell them apart.
        return null;
    }

    //Timezone is expected in the form "+HHMM" / "-HHMM".
    public static long getUTCTime(String timestamp, String timezone) {
        // The formatter parses in the device's default time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = formatter.parse(timestamp);
            TimeZone timeZoneDefault = TimeZone.getDefault();

            // Device offset at that instant, so daylight saving is taken into account.
            int offset = timeZoneDefault.getOffset(date.getTime());

            long timezoneFromDb = 0;
            // With no stored zone the parsed time is returned as is, in seconds.
            if (timezone != null && !timezone.isEmpty()) {
                char sign = timezone.charAt(0);
                // Expects at least five characters, sign then HHMM; shorter input throws
                // StringIndexOutOfBoundsException, which is not caught.
                String hours = timezone.substring(1, 3);
                String minutes = timezone.substring(3, 5);
                // Example: "+0130" gives 1*3600000 + 30*60000 = 5400000 ms.
                timezoneFromDb = Long.parseLong(hours) * 60 * 60 * 1000 + Long.parseLong(minutes) * 60 * 1000;
                if (sign == '-') {
                    timezoneFromDb *= -1;
                }
            } else {
                return date.getTime() / 1000;
            }

            // Shifts from the stored zone to the device zone. Example: device at +0200 and stored
            // "+0100" add 7200000 - 3600000 = 3600000 ms.
            long mills = date.getTime() + (offset - timezoneFromDb);

            return mills / 1000;
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing SQLite timestamp: " + e.toString());
        }
        // -1 signals an unparseable timestamp.
        return -1;
    }
}
