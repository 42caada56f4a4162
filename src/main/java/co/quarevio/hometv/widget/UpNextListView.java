/*
 * Adds a day counter to the pull-to-refresh list: callers step it with setNewDay or set it
 * directly, and getPreviousDay turns it into a Day.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;

import co.quarevio.hometv.utilities.Day;

/**
 * The player's list of coming programmes, which loads earlier days when pulled down. It counts
 * days its own way: TODAY_UPCOMING (2) while only the coming programmes are listed, then the day
 * number (Day.getDayNumber) of the next earlier day to load, 0 for yesterday down to -6.
 */
public class UpNextListView extends PullToRefreshListView {

    public static final int TODAY_UPCOMING = 2;

    /**
     * Public, so it can also be changed without the setters.
     */
    public int currentDay = TODAY_UPCOMING;

    public UpNextListView(Context context) {
        super(context);
    }

    public UpNextListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpNextListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Back to the coming programmes only.
     */
    public void resetDays() {
        currentDay = TODAY_UPCOMING;
    }

    /**
     * One day further back.
     */
    public void setNewDay() {
        // No lower bound is enforced here.
        currentDay--;
    }

    public void setNewDay(int day) {
        currentDay = day;
    }

    public int getCurrentDay() {
        return currentDay;
    }

    /**
     * The earlier day to load next, or null when there is none left in the guide.
     */
    public Day getPreviousDay() {
        // TODAY_UPCOMING (2) and 1 both give null; only 0 and below are passed to Day.byDayNumber,
        // for example -1 for the day before yesterday.
        if (currentDay > 0) {
            return null;
        }
        return Day.byDayNumber(currentDay);
    }
}
