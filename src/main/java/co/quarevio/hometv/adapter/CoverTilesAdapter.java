/*
 * Supplies a horizontally scrolling TwoWayView with columns of channel cover tiles, where each
 * adapter position is one vertical column of mRows tiles. The constructor sizes the tiles from the
 * height it is given and the configured row count, publishes that size to JustData, and fills
 * mChannels from the channel map through prepareData. setData and filterData replace that list
 * later. getView binds each tile to its channel's first programme, works out the parental state,
 * and stores it in view tags along with the stream URL, list index and rating. coverListener reads
 * those tags back on a click, asks the activity for a PIN and, on success, sets MainActivity's
 * stream and starts it.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.davor.SetupElements;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.LockView;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.PictureTask;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class CoverTilesAdapter extends BaseAdapter {

    private Context mContext;
    private ChannelMap mChannelMap;
    private List<Channel> mChannels = new ArrayList<Channel>();
    /**
     * Tiles per column. The constructor replaces this default with the configured home row count,
     * and both getCount and getView split the channel list by it.
     */
    private int mRows = 2;
    /**
     * These sizes are static, so values computed by the first instance are kept by every later
     * one. The constructor only computes height and width while they are still 0, but the
     * LINEAR_VOD_MIX branch overwrites the width on every construction.
     */
    private static int mWidth;
    private static int mHeight;
    private static int imageWidth;
    private static int imageHeight;
    /**
     * Two minutes in milliseconds, the cache time for cover images; logos use ten days or longer.
     */
    final long cacheDuration = 1000 * 60 * 2;

    public CoverTilesAdapter(Context context, ChannelMap channelMap, int height) {

        Log.d("pictureTasks", "covertiles");
        mContext = context;
        mChannelMap = channelMap;
        mRows = new SetupElements(context).getHomeRows();
        this.height = height;

        // Example: a height of 720 with two rows gives mHeight 360 and mWidth (int)(360 * 1.775) =
        // 639.
        if (mHeight == 0) {
            mHeight = height / mRows;
            imageHeight = mHeight;
        }
        if (mWidth == 0) {
            mWidth = (int) (mHeight * 1.775);
            imageWidth = mWidth;
        }
        if (App.getHomeScreenType() == App.HomeScreenType.LINEAR_VOD_MIX) {
            mWidth = (int) context.getResources().getDimension(R.dimen.hrt_home_channel_width);
            imageWidth = mWidth;
            imageHeight = mHeight;

        }
        // These two checks shrink only the size requested from the image server, not the tile
        // itself. A width of 639 passes the first check and becomes 319 x 180 in the second. A
        // width of 1065 (height 600) becomes 355 x 200 and stops there. A width of 1500 goes
        // through both checks: 500, then 250.
        if (imageWidth > 700) {
            imageWidth = imageWidth / 3;
            imageHeight = imageHeight / 3;
        }

        if (imageWidth > 400) {
            imageWidth = imageWidth / 2;
            imageHeight = imageHeight / 2;
        }


        // The tile size, not the reduced image request size, is what gets shared.
        JustData.homeImgWidth = mWidth;
        JustData.homeImgHeight = mHeight;

        prepareData();
    }

    /**
     * The width and height are the reduced request sizes computed in the constructor.
     */
    private String getCoverImageUrl(Channel channel) {
        return channel.liveImageUrl + "/tasks/thumbnail_fix/width/" + imageWidth
                + "/height/" + imageHeight + "/format/thumbnail";
    }

    private String getLogoUrl(Channel channel) {
        return channel.getLogoUrl();
    }

    /**
     * Prefetches every cover and logo into UrlImageViewHelper's cache, using the same two-minute
     * cover duration that getView passes for covers. Logos are kept ten days here (10 * 24 * 60 *
     * 60 * 1000 ms).
     */
    private void downloadAllImages() {
        for (Channel channel : mChannels) {
            String coverImageUrl = getCoverImageUrl(channel);
            if (coverImageUrl != null) {
                UrlImageViewHelper.loadUrlDrawable(mContext, coverImageUrl, cacheDuration);
            }
            UrlImageViewHelper.loadUrlDrawable(mContext, getLogoUrl(channel), 10 * 24 * 60 * 60 * 1000);
        }
    }

    private void prepareData() {
        // Without a channel map the list stays empty and getCount returns 0.
        if (mChannelMap == null) {
            return;
        }
        if (mChannels == null) {
            mChannels = new ArrayList<Channel>();
        }
        mChannels.clear();
        for (Channel channel : mChannelMap.toArray()) {
            try {
                ProgrammeItem programmeItem = Utilities.getFirstProgrammeItem(channel.programmes);
                // A channel is kept only when it is available, is not hidden itself, and its first
                // programme is either absent or not hidden.
                if (channel.isAvailable() && channel.getParentState() != ParentState.HIDDEN &&
                        (programmeItem == null || programmeItem.getParentState() != ParentState.HIDDEN)) {
                    mChannels.add(channel);
                }
            } catch (Exception e) {
                try {
                    if (channel.getParentState() != ParentState.HIDDEN) {
                        mChannels.add(channel);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * The whole map from toArrayList is taken as is, without the availability and hidden checks
     * that prepareData applies.
     */
    public void setData(ChannelMap channelMap) {
        if (channelMap != null) {
            mChannels = channelMap.toArrayList();
            notifyDataSetChanged();
        }
    }

    /**
     * The caller's list object itself becomes the adapter's data, so changes the caller makes
     * later to it appear after the next notify.
     */
    public void setData(List<Channel> data) {
        if (data != null) {
            mChannels = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Searches the global EPGData.channelMap rather than mChannelMap, matching the lowercased
     * filter as a substring of the channel name or of the current programme's title. Only
     * available channels qualify. Example: "news" matches "World News". An empty result still
     * replaces the data, which empties the grid, and shows the no-result overlay. A null or empty
     * filter restores the full map and hides the overlay.
     */
    public void filterData(String filter) {
        if (filter != null && !filter.isEmpty()) {
            List<Channel> filtered = new ArrayList<Channel>();
            filter = filter.toLowerCase();
            for (Channel channel : EPGData.channelMap.toArray()) {
                if (channel.isAvailable())
                    if (channel.name.toLowerCase().contains(filter) ||
                            (channel.getCurrentProgramme() != null && channel.getCurrentProgramme().title.toLowerCase().contains(filter))) {
                        filtered.add(channel);
                    }
            }
            if (filtered.size() == 0) {
                showMessagePopUp();
            } else {

                hideMessagePopUp();
            }
            this.setData(filtered);
        } else {
            this.setData(EPGData.channelMap);
            hideMessagePopUp();
        }
    }

    /**
     * The overlay can only be reached when the context is a HomeActivity; for any other context
     * nothing happens.
     */
    private void showMessagePopUp() {
        if (mContext instanceof HomeActivity) {
            View popUp = ((HomeActivity) mContext).findViewById(R.id.search_result_overlay);
            if (popUp != null) {
                popUp.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideMessagePopUp() {
        if (mContext instanceof HomeActivity) {
            View popUp = ((HomeActivity) mContext).findViewById(R.id.search_result_overlay);
            if (popUp != null) {
                popUp.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getCount() {
        // Counts columns, not channels: 5 channels in 2 rows give ceil(2.5) = 3.
        return (int) Math.ceil((float) mChannels.size() / mRows);
    }

    @Override
    public Channel getItem(int position) {
        // Takes an index into mChannels, meaning one tile, not a column position; getView and
        // coverListener both pass tile indexes.
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d("pictureTasks", "position: " + position);

        LinearLayout view = (LinearLayout) convertView;
        // Without a context the recycled view is returned untouched, and it may be null.
        if (mContext == null) {
            return view;
        }
        if (view == null) {
            view = new LinearLayout(mContext);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setBackgroundColor(Color.parseColor("#2b2b2b"));
            // With the weight sum set to mRows and each tile weighted 1, every tile takes 1/mRows
            // of the column height even when the column holds fewer tiles.
            view.setLayoutParams(new TwoWayView.LayoutParams(mWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            view.setWeightSum(mRows);
        }
        //remove extra on item
        View extra = view.findViewWithTag(View.class);
        if (extra != null) {
            view.removeView(extra);
        }

        // Example: position 2 with 5 channels in 2 rows gives start 4 and end 5, which is a single
        // tile.
        int start = position * mRows;
        int end = Math.min(start + mRows, mChannels.size());
        for (int i = start; i < end; i++) {
            TileView child = (TileView) view.getChildAt(i - start);
            final ViewHolder holder;
            if (child == null) {
                if (App.getHomeScreenType() == App.HomeScreenType.LINEAR_VOD_MIX) {
                    // The tile is inflated without a parent, so its layout params are set next:
                    // full width, zero height, weight 1.
                    child = (TileView) LayoutInflater.from(mContext).inflate(R.layout.hrthome_cover_tile, null);
                } else {
                    child = (TileView) LayoutInflater.from(mContext).inflate(R.layout.home_cover_tile, null);
                }
                child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                view.addView(child);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) child.findViewById(R.id.channel_cover);
                holder.channelLogo = (ImageView) child.findViewById(R.id.channel_logo);
                holder.programmeTitle = (TextField) child.findViewById(R.id.programme_title);
                holder.startTime = (TextField) child.findViewById(R.id.programme_start);

                holder.progressIndicator = (ProgressIndicator) child.findViewById(R.id.progress_indicator);
                child.setTag(holder);
            } else {
                holder = (ViewHolder) child.getTag();
            }
            // These views are looked up on every bind rather than held in the ViewHolder. The
            // progress bar may be absent, which is checked below.
            View epg_next_programme = child.findViewById(R.id.epg_next_programme);
            View gradient_holder = child.findViewById(R.id.gradient_holder);
            LockView lockView = (LockView) child.findViewById(R.id.lockView);
            View progressBar = child.findViewById(R.id.progressBar);

            final Channel channel = getItem(i);
            child.setTag(R.id.attached_item, channel);
            ProgrammeItem currentProgramme = Utilities.getFirstProgrammeItem(channel.programmes);

            if (currentProgramme == null) {
                // When the channel's own programme list yields nothing, the programme is looked up
                // by channel id instead.
                currentProgramme = Utilities.getFirstProgrammeItem(channel.id);
            }
            String ageRating = "-1";
            int ageRatingInt = 0;

            // Start times are in seconds. A programme that has not started yet is treated as
            // absent, so the tile shows the channel name, "--:--" and zero progress, with rating
            // 0.
            if (currentProgramme != null && currentProgramme.start < System.currentTimeMillis() / 1000) {
                ageRating = currentProgramme.ageRating;
                ageRatingInt = currentProgramme.ageRatingInt;

                holder.programmeTitle.setText(currentProgramme.title);

                if (App.getHomeScreenType() == App.HomeScreenType.LINEAR_VOD_MIX) {
                    // The mixed layout shows a range, for example "20:15 - 21:00", while the other
                    // layout shows only the start.
                    holder.startTime.setText(Utilities.formatTime(currentProgramme.start, "HH:mm") + " - " + Utilities.formatTime(currentProgramme.stop, "HH:mm"));
                } else {
                    holder.startTime.setText(Utilities.formatTime(currentProgramme.start, "HH:mm"));
                }

                holder.startTime.setVisibility(View.VISIBLE);
                if (holder.progressIndicator != null) {
                    holder.progressIndicator.setPercent(currentProgramme.calculateProgress());
                }

            } else {
                holder.programmeTitle.setText(channel.name);
                holder.startTime.setText("--:--");
                if (holder.progressIndicator != null) {
                    holder.progressIndicator.setPercent(0);
                }
            }
            // Seeds MainActivity's stream with the first tile of the first column, and only while
            // no stream is set. The replaceAll call strips all whitespace from the URL. If that
            // throws, for example on a null stream URL, the channel id, logo and aspect ratio are
            // still set with a null URL.
            if (MainActivity.getStreamUrl() == null && position == 0 && i == start) {
                try {
                    MainActivity.setStreamUrl(channel.streamUrl.replaceAll("\\s*", ""), channel.id, channel.getLogoUrl(), channel.getAspectRatio());
                } catch (Exception e) {
                    MainActivity.setStreamUrl(null, channel.id, channel.getLogoUrl(), channel.getAspectRatio());
                }
            }
            // The state comes from the programme rating (0 when there is none) and the channel
            // rating. An adult channel is then forced to LOCKED when parental control is active
            // and neither a PIN nor adult content is enabled, and also whenever
            // App.adultContentLocked is set.
            ParentState state = Utilities.getStateForRatingsInt(ageRatingInt, channel.getRatingInt());

            if (App.isParentalActive() && !JustData.isPinEntered() && !JustData.isAdultEnable() && channel.isAdultChannel()) {
                state = ParentState.LOCKED;
            }
            if (channel.isAdultChannel() && App.adultContentLocked) {
                state = ParentState.LOCKED;
            }
            // LOCKED and HIDDEN look the same: the next-programme panel is hidden, the lock is
            // shown, and the gradient is removed outside the mixed layout. VISIBLE restores all
            // three.
            switch (state) {
                case LOCKED:
                    epg_next_programme.setVisibility(View.INVISIBLE);
                    lockView.showLock();
                    if (App.getHomeScreenType() != App.HomeScreenType.LINEAR_VOD_MIX) {
                        gradient_holder.setBackgroundDrawable(null);
                    }
                    break;
                case HIDDEN:
                    epg_next_programme.setVisibility(View.INVISIBLE);
                    lockView.showLock();
                    if (App.getHomeScreenType() != App.HomeScreenType.LINEAR_VOD_MIX) {
                        gradient_holder.setBackgroundDrawable(null);
                    }
                    break;
                case VISIBLE:
                    epg_next_programme.setVisibility(View.VISIBLE);
                    lockView.showProgram();
                    if (App.getHomeScreenType() != App.HomeScreenType.LINEAR_VOD_MIX) {
                        gradient_holder.setBackgroundDrawable(mContext.getResources()
                                .getDrawable(R.drawable.epg_current_info_gradient));
                    }
                    break;
            }
            try {
                // This overwrites the channel stored in attached_item earlier with the
                // whitespace-stripped stream URL that coverListener reads. channel_id holds the
                // list index i, not the channel's id. A null stream URL makes replaceAll throw,
                // and the catch then removes the click listener, so the tile cannot be clicked.
                child.setTag(R.id.attached_item, channel.streamUrl.replaceAll("\\s*", "") );
                child.setTag(R.id.channel_id, i);
                child.setTag(R.id.parent_state, state);
                child.setTag(R.id.rating, ageRatingInt);
                child.setTag(R.id.cover_position, position);
                child.setOnClickListener(coverListener);

            } catch (Exception e) {
                child.setOnClickListener(null);
            }

            // Logos are cached for Integer.MAX_VALUE milliseconds. Each returned task is kept in
            // the holder and registered through Utilities.addPictureTask.
            holder.logoImageDownload = UrlImageViewHelper.setUrlDrawable(holder.channelLogo, getLogoUrl(channel), null, Integer.MAX_VALUE);
            Utilities.addPictureTask(holder.logoImageDownload);

            if (progressBar != null) {
                // The progress bar is stored in the cover image's tag so that callback can hide it
                // when the load finishes. If a drawable is already in place, the bar is hidden at
                // once.
                holder.coverImage.setTag(progressBar);
                holder.coverImageDownload = UrlImageViewHelper.setUrlDrawable(holder.coverImage,
                        getCoverImageUrl(channel), null, cacheDuration, callback);
                Utilities.addPictureTask(holder.coverImageDownload);
                if (holder.coverImage.getDrawable() != null) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        int added = end - start;
        int totalChildren = view.getChildCount();
        // Only a recycled column that held more tiles than this one reaches here. The surplus
        // tiles are dropped and one black filler tagged View.class takes the freed space until the
        // next bind removes it. A freshly created column with fewer tiles gets no filler.
        if (totalChildren > added) {
            view.removeViews(added, totalChildren - added);
            View extra2 = new View(mContext);
            extra2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            extra2.setBackgroundColor(Color.parseColor("#000000"));
            extra2.setTag(View.class);
            view.addView(extra2);
        }
        return view;
    }

    UrlImageViewCallback callback = new UrlImageViewCallback() {
        @Override
        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {

            // Only a View stored in the tag by getView is hidden; an image without that tag is
            // left alone.
            if (imageView.getTag() instanceof View) {
                View view = (View) imageView.getTag();
                view.setVisibility(View.GONE);
            }
        }
    };
    private int height;
    View.OnClickListener coverListener = new View.OnClickListener() {
        private static final String TAG = "HomeScreen";

        @Override
        public void onClick(final View v) {

            // These tags are read back from getView. channelId is the list index given to getItem,
            // not the channel's own id.
            final Integer coverPosition = (Integer) v.getTag(R.id.cover_position);
            final Integer channelId = (Integer) v.getTag(R.id.channel_id);
            final String finalStreamUrl = (String) v.getTag(R.id.attached_item);

            final Channel channel = getItem(channelId);
            // Hidden or unavailable tiles ignore clicks, while locked ones go on to the PIN
            // prompt.
            if (v.getTag(R.id.parent_state) == ParentState.HIDDEN || !channel.isAvailable()) {
                return;
            }
            HomeActivity.setCoverPosition(coverPosition);

            ((BaseActivity) mContext).enterPinInt(
                    5,
                    ((Integer) v.getTag(R.id.rating)).intValue(),
                    channel.getRatingInt(),
                    channel.isAdultChannel(),
                    new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {
                            // Passing the prompt for an adult channel clears
                            // App.adultContentLocked, so adult tiles are no longer forced to
                            // LOCKED by that flag on their next bind. The stream is set before
                            // MainActivity starts with the channel id as an extra.
                            if (channel.isAdultChannel())
                                App.adultContentLocked = false;
                            MainActivity.setStreamUrl(
                                    finalStreamUrl,
                                    channel.id,
                                    channel.getLogoUrl(),
                                    channel.getAspectRatio());

                            Intent i = new Intent(App.getContext(), MainActivity.class);
                            i.putExtra("channelId", channel.id);
                            mContext.startActivity(i);

                        }

                        @Override
                        public void onFailure() {
                            // A failed prompt only logs an empty message, and the tile stays where
                            // it is.
                            Log.d("", "");
                        }
                    });


        }
    };

    /**
     * Views of one cover tile, kept in the tile's tag, and the image loads running for it.
     */
    static class ViewHolder {
        ImageView coverImage;
        ImageView channelLogo;
        TextField programmeTitle;
        TextField startTime;
        ProgressIndicator progressIndicator;
        /**
         * The tasks returned by setUrlDrawable are replaced on every bind of this tile.
         */
        PictureTask logoImageDownload;
        PictureTask coverImageDownload;
    }

}
