/*
 * Backs a channel's programme list, optionally hiding programmes that have already started when
 * the list is for today. Both the constructor and resetData copy the given list and, for today
 * only, count the programmes whose start lies after the current time. getCount and getItem use
 * that count to skip the started entries while previous ones are hidden. getItem also flags each
 * item as old. getView recycles or inflates a ProgrammeRow, shows either a lock or the title,
 * marks the programme held in StaticsHelper.activeProgramme as selected, and sets the row's old
 * state.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.ProgrammeList;
import co.quarevio.hometv.widget.ProgrammeRow;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends ItemAdapter<ProgrammeItem> {

    /**
     * Number of programmes whose start is after the current time, counted only when the list is
     * for today; it stays 0 for any other day.
     */
    private int futureCount = 0;
    private int totalCount = 0;
    private boolean showPrevious = false;
    private boolean isToday = false;
    protected List<ProgrammeItem> mProgrammes = new ArrayList<>();
    private ChannelColumn mChannelColumn;
    private Day day;

    public ChannelAdapter(Context context, List<ProgrammeItem> programmes, ChannelColumn column,
                          boolean showPrev, boolean isToday, Day day) {
        super(context, programmes);

        totalCount = programmes.size();
        futureCount = 0;
        this.day = day;

        showPrevious = showPrev;
        this.isToday = isToday;

        // Start times are compared in seconds, so the millisecond clock is divided by 1000. The
        // count is taken once, so a programme that begins later still counts as future until
        // resetData runs.
        if (isToday) {
            long now = System.currentTimeMillis() / 1000;
            for (ProgrammeItem item : programmes) {
                if (item.start > now) {
                    futureCount++;
                }
            }
        }

        mProgrammes = new ArrayList<ProgrammeItem>(programmes);
        mChannelColumn = column;
    }

    @Override
    public int getCount() {
        // Example: with 10 programmes, 4 of them in the future and previous hidden, the list
        // reports 4 rows.
        if (!showPrevious && isToday) {
            return futureCount;
        } else {
            return totalCount;
        }
    }

    @Override
    public ProgrammeItem getItem(int position) {

        if (!showPrevious && isToday) {
            // With 10 programmes and 4 in the future, position 0 maps to index 6, the first future
            // one. With previous shown, index 3 gets isOld true because 3 < 6. On any other day
            // futureCount is 0, so every item gets isOld true, and getView ignores that flag for
            // such days.
            position += totalCount - futureCount;
        }

        // The list is assumed sorted by start. The first totalCount - futureCount entries are the
        // ones that already started.
        mProgrammes.get(position).isOld = position < (totalCount - futureCount);
        return mProgrammes.get(position);
    }

    public void resetData(List<ProgrammeItem> programmes, ChannelColumn channelColumn, boolean showPrev,
                          boolean isToday, Day day) {
        if (mProgrammes == null) {
            mProgrammes = new ArrayList<ProgrammeItem>();
        }
        showPrevious = showPrev;
        this.isToday = isToday;
        this.day = day;
        // The adapter's copy of the old list is emptied; the caller's lists are left as they are.
        mProgrammes.clear();

        totalCount = programmes.size();
        futureCount = 0;

        if (isToday) {
            long now = System.currentTimeMillis() / 1000;
            for (ProgrammeItem item : programmes) {
                if (item.start > now) {
                    futureCount++;
                }
            }
        }

        mProgrammes = new ArrayList<ProgrammeItem>(programmes);
        mChannelColumn = channelColumn;

        notifyDataSetChanged();
    }

    /**
     * This changes what getCount and getItem return but does not notify, so the list only shows
     * the change after the caller refreshes it.
     */
    public void setShowPrevious(boolean showPrev) {
        this.showPrevious = showPrev;
    }

    public boolean isShowPrevious() {
        return this.showPrevious;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ProgrammeRow view = null;

        // A convertView of another type is passed on as null so a fresh row is inflated. The
        // parent must be a ProgrammeList, or the cast throws.
        if (convertView instanceof ProgrammeRow) {
            view = (ProgrammeRow) convertView;
        }

        return getView(index, view, (ProgrammeList) parent);
    }

    private View getView(int index, ProgrammeRow convertView, ProgrammeList parent) {

        if (convertView == null) {
            convertView = (ProgrammeRow) LayoutInflater.from(mContext).
                    inflate(R.layout.epg_upcoming_programme_row, parent, false);
        }

        ProgrammeItem item = getItem(index);

        convertView.setTag(R.id.attached_item, item);
        convertView.setChannel(mChannelColumn);

        String title = "";
        // A hidden programme shows the lock with an empty title, but its start time and category
        // icon are still populated.
        if (item.hide) {
            convertView.showlock();
            title = "";
        } else {
            convertView.showProgramm();
            title = item.title;
        }

        convertView.populate(item.start, title, item.getCategoryIconUrl());

        // The row of the active programme is selected and kept in StaticsHelper.usedView. Every
        // other row is explicitly deselected because a recycled row may still carry an earlier
        // selection.
        if (StaticsHelper.activeProgramme != null && item.id.equals(StaticsHelper.activeProgramme.id)) {
            convertView.select(true, false);
            StaticsHelper.usedView = convertView;
        } else {
            convertView.select(false, false);
        }

        if (isToday) {
            convertView.setIsOld(item.isOld);
        } else {
            // Outside today, every row of a day numbered 0 or below is shown as old, and no row of
            // a later day is.
            if (day.getDayNumber() <= 0) {
                convertView.setIsOld(true);
            } else {
                convertView.setIsOld(false);
            }
        }
        return convertView;
    }

}
