/*
 * Shows reminders as detail cards in a TwoWayView, ordered by start time. The constructor and
 * update each take a snapshot of a ReminderMap into a sorted array that getCount, getItem and
 * getView read, while the map itself decides whether the empty message is shown. The adapter
 * observes its own notifications, so each notifyDataSetChanged, including the one in update, runs
 * onDataChanged. getView fills a freshly inflated view from the reminder and its programme, and
 * starts background loads when credits or genres are missing.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.LoadCredits;
import co.quarevio.hometv.epg.LoadGenres;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.OnMovementListener;
import co.quarevio.hometv.widget.ReminderRemoveButton;
import co.quarevio.hometv.widget.base.Credits;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Arrays;
import java.util.Comparator;

import org.lucasr.twowayview.TwoWayView;

public class EPGRemindersAdapter extends BaseAdapter {

    private Context mContext;
    private Reminder[] mReminders;
    private View mBackground;
    private View mMsg;
    private DataSetObserver mDataObserver;
    private ReminderMap mRemindersReal;
    private int mLayout;
    private String urlStart;
    private boolean isRealReminder=false;
    private int mHeight=0, mWidth=0;

    public EPGRemindersAdapter(Context context, ReminderMap reminders,int layout, View background, View msg) {
        mBackground = background;
        mMsg = msg;
        mContext = context;
        mRemindersReal = reminders;
        // A null map gives an empty array, so getCount returns 0 until update runs.
        mReminders = (reminders == null) ? new Reminder[0] : reminders.toArray();
        Arrays.sort(mReminders,new QuickComparator());
        // Only the details reminder layout counts as a real reminder, which adds the channel logo
        // in getView.
        mLayout=layout;
        if(layout==R.layout.epg_item_details_reminder)
            isRealReminder=true;

        // Keeps the part of the image base URL before "/uploads" and appends a fixed transform
        // path. A null base leaves just the path, since substring(0, 0) is empty.
        urlStart=AppData.epgImagesBaseUrl;
        int end=0;
        if(urlStart==null){
            urlStart="";
            end=0;
        }
        else
            end=urlStart.indexOf("/uploads");
        urlStart=urlStart.substring(0,end);
        urlStart=urlStart+"/client_api.php/image/transform/video_id/";

        mWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_details_column_width);

        // The image height keeps a fixed ratio to the column width, e.g. 568 px wide gives 568 *
        // 640 / 1136 = 320 px.
        mHeight = (int)((float)mWidth * 640f / 1136f);

        // Registered on this adapter itself, so the empty message is refreshed after every data
        // change.
        mDataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataChanged();
                super.onChanged();
            }
        };
        registerDataSetObserver(mDataObserver);
    }

    public int getCount() {
        return ((mReminders == null) ? 0 : mReminders.length);
    }

    public Reminder getItem(int position) {
        return mReminders[position];
    }

    public long getItemId(int id) {
        return 0;
    }

    class ViewHolder {
        public ReminderRemoveButton reminderBtn;
        public ImageView programmePhoto;
        public TextView programmeTitle;
        public TextView programmeTime;
        public TextView programmeType;
        public ImageView categoryIcon;
        public TextView categoryType;
        public TextView rating;
        public Credits credits;
        public TextView ratingTitle;
        public ImageView clock, circle;
    }

    /**
     * The parent must be a TwoWayView. convertView is ignored, and a new view and holder are built
     * on each call.
     */
    public View getView(int position, View view, ViewGroup parent) {
        TwoWayView teView=((TwoWayView)parent);
        Reminder reminder = getItem(position);
        View v = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        ViewHolder holder;
        holder = new ViewHolder();
        RelativeLayout reminderBtnLayout=(RelativeLayout)v.findViewById(R.id.epg_reminder_btn);
        // The remove button is built around this reminder's button layout and is given this
        // adapter.
        holder.reminderBtn = new ReminderRemoveButton(reminderBtnLayout, reminder, this);
        holder.programmePhoto = (ImageView)v.findViewById(R.id.epg_details_image);
        holder.programmeTitle = (TextView)v.findViewById(R.id.epg_details_title);
        holder.programmeTime = (TextView)v.findViewById(R.id.epg_details_time);
        holder.programmeType = (TextView)v.findViewById(R.id.epg_details_programme_type);
        holder.categoryIcon = (ImageView)v.findViewById(R.id.epg_details_category_icon);
        holder.categoryType = (TextView)v.findViewById(R.id.epg_details_category_type);
        holder.rating = (TextView)v.findViewById(R.id.epg_details_rating);
        holder.circle = (ImageView) v.findViewById(R.id.circleReminder);
        holder.clock = (ImageView) v.findViewById(R.id.clockReminder);
        holder.credits = (Credits)v.findViewById(R.id.credits_layout);
        holder.ratingTitle = (TextView)v.findViewById(R.id.epg_details_rating_title);

        v.setTag(holder);

        // Credits load in the background only when the programme has no actors, no directors and
        // no writers.
        if (reminder.programme != null && reminder.programme.actors.size() == 0 && reminder.programme.directors.size() == 0 && reminder.programme.writers.size() == 0) {
            LoadCredits loadCredits = new LoadCredits();
            loadCredits.execute(reminder.programme, holder.credits);
        }

        // Stays hidden until a non-empty genre string is set below.
        holder.programmeType.setVisibility(View.GONE);

        holder.clock.setSelected(true);
        holder.circle.setSelected(true);
        holder.clock.setAlpha(1.0f);

        if(isRealReminder){
            ImageView logo=(ImageView) v.findViewById(R.id.channel_logo);
            // The logo URL is the channel logo plus a thumbnail path sized by
            // Utilities.getLogoSize.
            UrlImageViewHelper.setUrlDrawable(logo, reminder.channelLogoUrl+"/tasks/thumbnail_h/height/"+ Utilities.getLogoSize(), null, 864000000L);
        }


        TextField desc = (TextField)v.findViewById(R.id.epg_details_description);

        // Covers ending in the no-thumbnail image are not requested; others are cropped to mWidth
        // by mHeight.
        if(!reminder.coverImageUrl.endsWith("/uploads/no_thumbnail.jpg")) {
            UrlImageViewHelper.setUrlDrawable(holder.programmePhoto, reminder.coverImageUrl + "/tasks/thumbnail_crop/width/" + mWidth + "/height/" + mHeight);
        }

        if (reminder.title == null) {
            holder.programmeTitle.setText("");
        } else {
            holder.programmeTitle.setText(reminder.title);
        }

        // The date is compared with today's date in the same format. A match replaces it with a
        // fixed label, so the row reads that label, a comma and the HH:mm start time.
        String dateString = Utilities.formatTime(reminder.start, "dd.MM.yyyy.");
        if(dateString != null && dateString.equals(Utilities.formatTime(Utilities.getCurrentLocalTime(),"dd.MM.yyyy."))){
            dateString="Danas";
        }
        holder.programmeTime.setText(dateString + ", " + Utilities.getLocalTime(reminder.start, "HH:mm"));

        if (reminder.programme != null && reminder.programme.categoryName != null)
            holder.categoryType.setText(reminder.programme.categoryName);

        if (reminder.programme != null && reminder.programme.ageRating != null)
            holder.rating.setText(reminder.programme.ageRating);


        // Genres come from a background load when they are marked empty, otherwise from the genre
        // names; without a programme, the reminder's own category text is used.
        if (reminder.programme != null) {
            if (reminder.programme.emptyGenres) {
                LoadGenres loadGenres = new LoadGenres();
                loadGenres.execute(reminder.programme, holder.programmeType);
            } else {
                holder.programmeType.setText(FiltersHelper.getGenreNamesString(reminder.programme.genres));
                if (holder.programmeType.getText() != null && !"".equals(holder.programmeType.getText())) {
                    holder.programmeType.setVisibility(View.VISIBLE);
                } else {
                    holder.programmeType.setVisibility(View.GONE);
                }
            }
        } else {
            holder.programmeType.setText(reminder.category);
        }

        desc.setText(reminder.description);

        desc.requestLayout();

        // The rating and its title appear only for a positive numeric age rating.
        if(reminder.programme!=null && reminder.programme.ageRatingInt>0){
            holder.rating.setVisibility(View.VISIBLE);
            holder.ratingTitle.setVisibility(View.VISIBLE);
        }
        else{
            holder.rating.setVisibility(View.GONE);
            holder.ratingTitle.setVisibility(View.GONE);
        }

        // The category icon is shown only when the programme provides an icon URL.
        String iconUrl=null;
        if (reminder.programme != null) {
            iconUrl = reminder.programme.getCategoryIconUrl();
        }

        if (iconUrl == null) {
            holder.categoryIcon.setVisibility(View.GONE);
        } else {

            UrlImageViewHelper.setUrlDrawable(holder.categoryIcon, iconUrl);
            holder.categoryIcon.setVisibility(View.VISIBLE);

        }
        // The movement listener goes directly on a ScrollView root, otherwise on the root's first
        // child, which requires the root to be a ViewGroup.
        if (v instanceof ScrollView) {
            v.setOnTouchListener(new OnMovementListener(mContext, teView));
        } else {
            ((ViewGroup) v).getChildAt(0).setOnTouchListener(new OnMovementListener(mContext, teView));


        }
        return v;
    }

    /**
     * Re-reads the shared reminder map; a null map leaves mReminders null, which getCount treats
     * as empty.
     */
    public void update() {
        mRemindersReal = EPGData.reminderMap;
        mReminders = (mRemindersReal == null) ? null : mRemindersReal.toArray();
        if (mReminders != null)
            Arrays.sort(mReminders,new QuickComparator());
        notifyDataSetChanged();
    }

    /**
     * Reads the map rather than the array; INVISIBLE keeps the message's space in the layout.
     */
    private void onDataChanged(){
        if(mRemindersReal==null || mRemindersReal.size()==0){
            if(mMsg!=null)
                mMsg.setVisibility(View.VISIBLE);
        }
        else{
            if(mMsg!=null)
                mMsg.setVisibility(View.INVISIBLE);
        }

    }

    public class QuickComparator implements Comparator<Reminder>{

        @Override
        public int compare(Reminder reminder, Reminder second) {
              // Sorts ascending by start; Long.compareTo avoids the overflow that a subtraction
              // could give.
              return Long.valueOf(reminder.start).compareTo(second.start);
        }
    }
}
