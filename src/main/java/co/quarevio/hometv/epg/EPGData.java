/*
 * Holds app-wide static EPG state: the full channel map, recommended channels, reminders,
 * recordings and a list of favourite ids. Helpers find the longest catch-up window in days and
 * empty one day's programmes across all channels. attachReminders links stored reminders to
 * programmes by database id and starts credit and genre loading for each match. The clear methods
 * empty the existing collections in place instead of replacing them, so references held elsewhere
 * see the change.
 */
package co.quarevio.hometv.epg;

import android.database.Cursor;

import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.SafeList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class EPGData {

    /**
     * Main channelMap holding entire set of currently available channels
     */
    public static ChannelMap channelMap;
    public static ChannelMap recommendedChannelsMap;

    public static ReminderMap reminderMap = new ReminderMap(new ArrayList<Reminder>());
    public static ReminderMap recordedMap;

    public static List<Long> favoriteList = new ArrayList<>();

    public static int getCatchupDuration() {
        if(channelMap == null) {
            return 0;
        }
        // The result is in days. Hour-based catch-up uses integer division, so 36 hours counts as
        // 1 day and anything under 24 hours as 0. Other units are ignored.
        int max = 0;
        for (Channel channel : channelMap.values()) {
            if(channel.catchup != null && "days".equals(channel.catchup.durationUnit) && channel.catchup.duration > max) {
                max = channel.catchup.duration;
            } else if(channel.catchup != null && "hours".equals(channel.catchup.durationUnit) && (channel.catchup.duration / 24) > max) {
                max = channel.catchup.duration / 24;
            }
        }
        return max;
    }

    /**
     * Requires channelMap to be set and every channel to hold a list for this day. A null map or
     * missing list causes a NullPointerException.
     */
    public static void removeDataForDay(Day day) {
        for (Channel channel : channelMap.values()) {
            channel.programmesMap.get(day).clear();
        }
    }

    /**
     * Attaches all of the reminders from reminderMap to their target programmes.
     */
    public static void attachReminders() {
        for (Channel channel : channelMap.toArray()) {
            // Locks each channel's programmes map while walking its day lists, so other code
            // synchronizing on the same map cannot change it mid-loop.
            synchronized (channel.programmesMap) {
                for (Map.Entry<Day, SafeList<ProgrammeItem>> programmesDayList : channel.programmesMap.entrySet()) {
                    for (ProgrammeItem programme : programmesDayList.getValue()) {
                        Reminder attachedReminder = reminderMap.get(programme.dbId);

                        // Programmes without a match are reset to false, so a reminder dropped
                        // from reminderMap stops showing on its programme.
                        if (attachedReminder == null) {
                            programme.hasReminder = false;
                        } else {
                            programme.hasReminder = true;
                            programme.reminder = attachedReminder;
                            attachedReminder.programme = programme;
                            // Links both ways, so the reminder can reach its programme. The
                            // description is unescaped from HTML entities, for example &amp;
                            // becomes &.
                            attachedReminder.description = StringEscapeUtils.unescapeHtml(attachedReminder.description);
                            // Each match starts two separate async tasks, one for credits and one
                            // for genres of that programme.
                            new LoadCredits().execute(attachedReminder.programme, null);
                            new LoadGenres().execute(attachedReminder.programme, null);
                        }
                    }
                }
            }
        }
    }

    //Generic handler of all data.
    protected static <T> T getValue(Cursor cursor, Class<T> outType, String fieldID) {

        // "id" always reads index 0. Unlike the catching variant in DatabaseAsyncTask, a failed
        // read propagates here, and an unsupported type returns null.
        int columnIndex = fieldID.equals("id") ? 0 : cursor.getColumnIndex(fieldID);
        if (outType == String.class) return (T) cursor.getString(columnIndex);
        else if (outType == Integer.class) return (T) new Integer(cursor.getInt(columnIndex));
        else if (outType == Long.class) return (T) new Long(cursor.getLong(columnIndex));

        //Be aware of NPE!
        return null;
    }

    public static void clearReminderMap() {
        // Each clear method tolerates a null field and empties the collection rather than
        // assigning a new one.
        if (reminderMap != null) {
            reminderMap.clear();
        }
    }

    public static void clearChannelMap() {
        if (channelMap != null) {
            channelMap.clear();
        }
    }

    public static void clearRecommendedChannelsMap() {
        if (recommendedChannelsMap != null) {
            recommendedChannelsMap.clear();
        }
    }

    public static void clearFavoriteList() {
        if (favoriteList != null) {
            favoriteList.clear();
        }
    }
}
