/*
 * Shows one channel's programmes as a list and manages three header views above the adapter rows:
 * a channel header with logo and play button, a current-programme card with cover image and
 * progress, and a "previous" text row. The two large headers are inflated once, cached in fields,
 * and refreshed on later calls through view holders stored as their tags. The previous row is
 * removed and re-added after the card so that it stays the last header. Clicking it unwraps the
 * ChannelAdapter and tells it to show earlier programmes. Drag moves can be swallowed while
 * interaction is disabled.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.JustData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.adapter.ChannelAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.ProgressIndicator;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class ProgrammeList extends ListView {
    /**
     * Shared by every list. When a URL image finishes loading, it hides the view stored as the
     * ImageView's tag. addFirstProgramme stores the loading spinner there. An ImageView without a
     * View tag is left unchanged.
     */
    static UrlImageViewCallback imageViewCallback = new UrlImageViewCallback() {
        @Override
        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
            if (imageView.getTag() instanceof View) {
                ((View) imageView.getTag()).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Kept for inflating headers and for the play flow, which casts it to BaseActivity. That flow
     * therefore needs the list to live in a BaseActivity.
     */
    private Context mContext;

    private Drawable mLoader;

    /**
     * These stay null until first built. hideFirstProgramme sets mFirstProgramme back to null, so
     * the next addFirstProgramme inflates a fresh card.
     */
    private FrameLayout mChannelHeader = null;
    private ProgrammeRow mFirstProgramme = null;
    private TextView showPrevious = null;

    /**
     * While true, dispatchTouchEvent drops ACTION_MOVE events. Dragging cannot scroll the list,
     * but down and up events still arrive, so taps work.
     */
    private boolean disableInteracting = false;

    public void setDisableInteracting(boolean state) {
        disableInteracting = state;
    }

    public ProgrammeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgrammeList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs when the "previous" row is tapped. It takes the row out of the headers and marks the
     * Channel stored in its tag by addChannelHeader. It then asks the adapter to show previous
     * programmes and redraw. The list's adapter must be a ChannelAdapter, either directly or
     * wrapped.
     */
    private OnClickListener previousClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A non-null parent means the row is currently attached as a header. If it is
            // detached, there is nothing to remove.
            if (showPrevious.getParent() != null) removeHeaderView(showPrevious);
            if (v.getTag() instanceof Channel) {
                ((Channel) v.getTag()).showPrevious = true;
            }
            // After header views are added, ListView reports a HeaderViewListAdapter wrapper, so
            // the ChannelAdapter has to be unwrapped first. Without headers, the adapter is used
            // directly.
            if (getAdapter() instanceof HeaderViewListAdapter) {
                ((ChannelAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).setShowPrevious(true);
                ((ChannelAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            } else if (getAdapter() instanceof ChannelAdapter) {
                ((ChannelAdapter) getAdapter()).setShowPrevious(true);
                ((ChannelAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
    };

    private void init(Context context) {
        this.setDividerHeight(1);
        mContext = context;
        mLoader = context.getResources().getDrawable(R.drawable.loader_150);

        showPrevious = new TextView(context);
        // Makes the row full width and 30dp tall, converted to pixels. The AbsListView params type
        // is needed because the row becomes a list child.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UnitConverter.withContext(context).dp2px(30f).intValue());
        showPrevious.setLayoutParams(layoutParams);
        showPrevious.setGravity(Gravity.CENTER);
        // Uses the localized label when one exists and the fixed English text otherwise.
        showPrevious.setText(L10N.getTarget("epg/lbl_previous", "PREVIOUS"));
    }

    /**
     * Returns 0 while any header is still visible, and the raw first visible position otherwise.
     * With three headers, a first visible position of 2 gives 0. A first visible position of 5
     * gives 5, with no header offset subtracted.
     */
    public int getFirstPosition() {
        int firstPosition = getFirstVisiblePosition();
        if (firstPosition <= getHeaderViewsCount() - 1) {
            firstPosition = 0;
        }
        return firstPosition;
    }

    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    class ChannelHeaderHolder {
        public ImageView channelLogo;
        public ImageView playBtn;
    }

    /**
     * Builds the channel header on the first call and refreshes it in place after that. epg_id is
     * stored on the play button under R.id.channel_id. eml_domain is the prefix of the logo URL.
     */
    public void addChannelHeader(Channel channel, long epg_id, String eml_domain) {
        ChannelHeaderHolder headerHolder = new ChannelHeaderHolder();

        boolean isViewNew = false;

        if (mChannelHeader == null) {
            isViewNew = true;

            // Inflating against this list with attachToRoot false gives the view list layout
            // params. It is added as a header only at the end of the method.
            mChannelHeader = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.programme_list_header, this, false);
            headerHolder.channelLogo = (ImageView) mChannelHeader.findViewById(R.id.channel_logo);

            headerHolder.playBtn = (ImageView) mChannelHeader.findViewById(R.id.channel_btn_play);
        } else {
            // When the header is reused, its holder comes from the tag written on a previous call.
            headerHolder = (ChannelHeaderHolder) mChannelHeader.getTag();
        }

        // If the layout lacks the logo or the play button, the method stops before tagging or
        // adding the header.
        if (!Utilities.eachNotNull(headerHolder.channelLogo, headerHolder.playBtn)) return;

        // The logo is cached for 10 days, which is 864,000,000 ms.
        Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(headerHolder.channelLogo, eml_domain + "/tasks/thumbnail_h/height/" + Utilities.getLogoSize(), null, 10 * 24 * 60 * 60 * 1000L));

        headerHolder.playBtn.setTag(R.id.channel_id, epg_id);

        // The age rating and parental state come from the first of today's programmes. With no
        // programmes they stay at 0 and UNKOWN.
        int rating = 0;
        ParentState parentState = ParentState.UNKOWN;
        ProgrammeItem currentEPG = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
        if (currentEPG != null) {
            rating = currentEPG.ageRatingInt;
            parentState = currentEPG.getParentState();
        }

        // The play button shows only for an available channel whose current programme is not
        // HIDDEN. LOCKED and UNKOWN states still show it, and the PIN check decides on click.
        if (channel.isAvailable()) {
            if (parentState == ParentState.HIDDEN) {
                headerHolder.playBtn.setVisibility(INVISIBLE);
            } else {
                headerHolder.playBtn.setVisibility(VISIBLE);
            }

            // The rating is copied into a final local so the anonymous listener can capture it.
            final int finalRating = rating;
            headerHolder.playBtn.setOnClickListener(new OnClickListener() {
                private static final String TAG = "EPGScreen";

                @Override
                public void onClick(final View v) {
                    // A channel without a stream URL ignores the tap.
                    if (channel.streamUrl == null) {
                        return;
                    }

                    // Removes every whitespace character from the URL before use.
                    final String streamUrl = channel.streamUrl.replaceAll("\\s*", "");
                    // The channel values are read once at tap time. The PIN callback then uses
                    // these snapshots rather than the channel's later state.
                    final long channelId = channel.id;
                    final String logoUrl = channel.getLogoUrl();
                    final float channelAspectRatio = channel.getAspectRatio();
                    int channelRating = channel.getRatingInt();

                    ((BaseActivity) mContext).enterPinInt(5, finalRating, channelRating, channel.isAdultChannel(), new BaseActivity.PopupCallback() {
                        @Override
                        public void onSuccess() {
                            // A correct PIN on an adult channel clears the app-wide adult lock
                            // flag.
                            if (channel.isAdultChannel()) {
                                App.adultContentLocked = false;
                            }
                            // The stream is handed to MainActivity twice: through its static
                            // setter and as the "stream-url" intent extra.
                            MainActivity.setStreamUrl(streamUrl, channelId, logoUrl, channelAspectRatio);
                            Intent intent = new Intent(App.getContext(), MainActivity.class);
                            intent.putExtra("stream-url", streamUrl);
                            mContext.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });

                }
            });
        } else {
            headerHolder.playBtn.setVisibility(INVISIBLE);
        }

        // The tag is rewritten on every call so the next call can recover the holder.
        mChannelHeader.setTag(headerHolder);

        // The header is added only when it was inflated in this call. Repeated calls just refresh
        // the cached view.
        if (isViewNew) {
            addHeaderView(mChannelHeader);
        }
        showPrevious.setTag(channel);//když se klikne, potřebuju tam předat ten channel
    }

    class FirstProgrammeHolder {
        public ViewGroup infoBlock;
        public ImageView coverImage;
        public TextField title;
        public TextField startTime;
        public TextField endTime;

        public ProgressIndicator progressIndicator;
        public ImageView iconCategory;
    }

    /**
     * Removes the current-programme card. In catchup mode it also decides what happens to the
     * previous row. With forceHide true the row is removed. With forceHide false a detached row is
     * attached, and an attached row is left where it is.
     */
    public void hideFirstProgramme(boolean forceHide) {

        if (mFirstProgramme != null) {
            // Clearing the field makes the next addFirstProgramme inflate and add a new card.
            removeHeaderView(mFirstProgramme);
            mFirstProgramme = null;
        }

        if (App.isCatchupActive()) {
            if (showPrevious != null) {
                if (showPrevious.getParent() == null) {
                    // The listener is set every time the row is attached. Removing before adding
                    // keeps the row from being listed twice as a header.
                    showPrevious.setOnClickListener(previousClickListener);
                    if (!forceHide) {
                        removeHeaderView(showPrevious);
                        addHeaderView(showPrevious);
                    }
                }

                // forceHide also removes a row that was already attached before this call.
                if (showPrevious.getParent() != null && forceHide) {
                    removeHeaderView(showPrevious);
                }
            }
        }


    }

    /**
     * Builds or refreshes the current-programme card and returns it. It returns null when the
     * programme is HIDDEN, in which case the card is removed through hideFirstProgramme. It also
     * returns null when the layout lacks a required view. The previous row is then placed
     * according to forceHide and the channel's catchup support.
     */
    public ProgrammeRow addFirstProgramme(ProgrammeItem programme, ChannelColumn channelColumn, boolean forceHide) {
        switch (programme.getParentState()) {
            case HIDDEN:
                hideFirstProgramme(forceHide);
                return null;
        }

        // The channel's live image is preferred. An empty one falls back to the programme's own
        // image.
        String imageUri = programme.channel.liveImageUrl;
        if (imageUri == null || "".equals(imageUri)) {
            imageUri = programme.getImageUri();
        }

        String title = programme.title;
        long startTime = programme.start;
        long endTime = programme.stop;
        // A stored progress above 0 is used as is. Otherwise progress is calculated from the
        // programme.
        int progress = programme.progress > 0 ? programme.progress : programme.calculateProgress();

        boolean isViewNew = false;
        FirstProgrammeHolder viewHolder = new FirstProgrammeHolder();

        if (mFirstProgramme == null) {
            isViewNew = true;

            mFirstProgramme = (ProgrammeRow) LayoutInflater.from(mContext).inflate(R.layout.programme_list_first_programme, this, false);
            viewHolder.infoBlock = (ViewGroup) mFirstProgramme.findViewById(R.id.channel_current_programme_info);
            viewHolder.coverImage = (ImageView) mFirstProgramme.findViewById(R.id.channel_current_programme_cover_image);
            viewHolder.title = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_title);
            viewHolder.startTime = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_start);
            viewHolder.endTime = (TextField) mFirstProgramme.findViewById(R.id.channel_current_programme_end);

            viewHolder.progressIndicator = (ProgressIndicator) mFirstProgramme.findViewById(R.id.channel_current_programme_progress);
            // The indicator is disabled once, when the card is first inflated.
            if (viewHolder.progressIndicator != null) viewHolder.progressIndicator.disable();

            viewHolder.iconCategory = (ImageView) mFirstProgramme.findViewById(R.id.programme_icon);
        } else {
            viewHolder = (FirstProgrammeHolder) mFirstProgramme.getTag();
        }

        if (!Utilities.eachNotNull(viewHolder.coverImage, viewHolder.title, viewHolder.startTime, viewHolder.endTime, viewHolder.progressIndicator)) {
            return null;
        }

        // programme.start is in seconds, so the current time is divided by 1000 to compare. For a
        // programme that has not started, the live channel image is shown, the info block is
        // hidden, and clicks on the card are ignored through showDetails.
        if (programme.start > System.currentTimeMillis() / 1000) {
            imageUri = programme.channel.liveImageUrl;
            viewHolder.infoBlock.setVisibility(View.INVISIBLE);
            mFirstProgramme.showDetails = false;
        } else {
            viewHolder.infoBlock.setVisibility(View.VISIBLE);
        }

        // The live image chosen just above may be empty, so the programme image is the fallback
        // again.
        if (imageUri == null || "".equals(imageUri)) {
            imageUri = programme.getImageUri();
        }

        // The image height follows a 1.775 width-to-height ratio, so a width of 355 px gives 200
        // px. If the width is within 10 px of JustData.homeImgWidth, the stored home image size is
        // used instead. For example, 355 against 360 is a gap of 5, so 360 by homeImgHeight is
        // used.
        int width = mContext.getResources().getDimensionPixelOffset(R.dimen.epg_channel_column_width);
        int height = (int) (width / 1.775f);
        if (Math.abs(width - JustData.homeImgWidth) < 10) {
            width = JustData.homeImgWidth;
            height = JustData.homeImgHeight;
        }
        ((View) viewHolder.coverImage.getParent()).getLayoutParams().height = height;
        ((View) viewHolder.coverImage.getParent()).requestLayout();

        // The spinner over the cover shows only while the cover has no drawable. A refresh that
        // already shows an image keeps it hidden.
        View progressBarOver = mFirstProgramme.findViewById(R.id.progressBar);
        if (viewHolder.coverImage.getDrawable() == null) {
            progressBarOver.setVisibility(View.VISIBLE);
        } else {
            progressBarOver.setVisibility(View.GONE);
        }

        if (imageUri != null) {
            // the callback hides the progress bar stored as the cover image tag
            viewHolder.coverImage.setTag(progressBarOver);
            // Requests a cropped thumbnail at the computed size, cached for 120,000 ms, which is 2
            // minutes. imageViewCallback hides the spinner once it loads.
            Utilities.addPictureTask(UrlImageViewHelper.setUrlDrawable(viewHolder.coverImage, imageUri + "/tasks/thumbnail_crop/width/" + width + "/height/" + height, null, 120000, imageViewCallback));
        } else {
            // With no image at all, the spinner is hidden and any old cover is cleared.
            progressBarOver.setVisibility(View.GONE);
            viewHolder.coverImage.setImageDrawable(null);
        }

        viewHolder.title.setText(title);
        viewHolder.startTime.setText(Utilities.getLocalTime(startTime, "HH:mm"));
        viewHolder.endTime.setText(Utilities.getLocalTime(endTime, "HH:mm"));

        // Remaining-time branding is applied first. Catchup or non-catchup branding is then
        // layered on, depending on the channel.
        viewHolder.progressIndicator.applyBrandingForProgressRemainingTime();

        if (programme.channel.isCatchupEnabled()) {
            viewHolder.progressIndicator.applyBrandingForCatchupChannels();
        } else {
            viewHolder.progressIndicator.applyBrandingForNonCatchupChannels();
        }

        viewHolder.progressIndicator.setPercent(progress);

        // The category icon is cached for 5 days, which is 432,000,000 ms.
        UrlImageViewHelper.setUrlDrawable(viewHolder.iconCategory, programme.getCategoryIconUrl(), null, 5 * 24 * 60 * 60 * 1000L);

        // The holder tag allows reuse on the next call. The attached_item tag is what
        // ProgrammeRow.performClick reads as its programme.
        mFirstProgramme.setTag(viewHolder);
        mFirstProgramme.setTag(R.id.attached_item, programme);

        // The row uses this column to show and hide programme details when clicked.
        mFirstProgramme.setChannel(channelColumn);

        // States without a case here, such as UNKOWN, leave the lock view as it was.
        switch (programme.getParentState()) {
            case HIDDEN:
                mFirstProgramme.hideProgramm();
                break;
            case VISIBLE:
                mFirstProgramme.showProgramm();
                break;
            case LOCKED:
                mFirstProgramme.showlock();
                break;
        }

        if (isViewNew) {
            addHeaderView(mFirstProgramme);
        }

        // The previous row ends up attached only when forceHide is false and the channel has
        // catchup enabled. Remove-then-add moves it after the card. For a detached row with both
        // conditions met, the first block attaches it and the second block moves it again, so it
        // stays attached and last. In every other case the second block removes it.
        if (App.isCatchupActive()) {
            if (showPrevious.getParent() == null) {
                showPrevious.setOnClickListener(previousClickListener);
                if (!forceHide && programme.channel.isCatchupEnabled()) {
                    removeHeaderView(showPrevious);
                    addHeaderView(showPrevious);
                }
            }

            if (showPrevious.getParent() != null) {
                if (!forceHide && programme.channel.isCatchupEnabled()) {
                    removeHeaderView(showPrevious);
                    addHeaderView(showPrevious);
                } else {
                    removeHeaderView(showPrevious);
                }
            }
        }


        return mFirstProgramme;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only moves are swallowed while disabled. Returning true consumes the event, so the list
        // never sees it.
        if ((ev.getAction() == MotionEvent.ACTION_MOVE) && (disableInteracting)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
