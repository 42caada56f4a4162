package co.quarevio.hometv.activity;

import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.ProgrammesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.exo.TrackSelectionHelper;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SafeList;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.PullToRefreshListView;
import co.quarevio.hometv.widget.UpNextListView;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.TwoStepDrawer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main player screen: player controls, subtitle and audio track popups, the
 * editors' pick listing and the programme list for the selected channel.
 */
public class MainActivity extends TouchActivity implements DrawerManagerExo, ClientProperties.PlayerActivity, SurfaceHolder.Callback, VideoAdPlayer.VideoAdPlayerCallback, AudioCapabilitiesReceiver.Listener {

    private static int ID_OFFSET;
    private static boolean created = false;
    private static float mChannelAspectRatio;
    private static long mChannelId;
    private static String mLogoUrl;
    public static boolean IS_CASTING;
    private static long pausedAt = 0;
    private static ProgrammeItem catchupData;
    public Channel mChannel;
    Handler timerHandler;
    Timer editorsPickHideTimer;
    ImageView backToLive, iv30sForward, iv30sBackward;
    ImageView pause;
    RemoteMediaClient remoteMediaClient;
    ImageView startOver;
    ImageView menu;
    Day today, tomorrow, yesterday;
    private SafeList<ProgrammeItem> todayProgrammes;
    private SafeList<ProgrammeItem> tomorrowProgrammes;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private View more;
    private View catchupMore;
    private View fbShare;
    private View twitterShare;
    private Drawer mMenuDrawer;
    private ProgrammeItem mProgramme;
    private DrawerManager drawerOpener = new DrawerManager();
    private Drawer mActiveDrawer;
    private TwoStepDrawer mBottomDrawerComposition;
    private Drawer mRightDrawer;
    private boolean videoIsPaused = false;
    private boolean canBackwardOrForward = false;
    private ImageView imgBtnMultipleAudio;
    private RecyclerView rvEditorsPickListing;
    private TextView tvEditorsPickCaption;
    private ArrayList<String> subtitlesUrls;
    private ArrayList<String> subtitlesKeys;
    PopupMenu popupSubtitles = null;
    private MenuItem miSelectedSubtitle;
    private boolean selectMkd = false;
    private boolean stopped = false;
    private boolean isEditorsPickShowed;

    private void startEditorsPickHideTimer() {
        timerHandler = new Handler();
        editorsPickHideTimer = new Timer();
        // After ten seconds the listing is hidden; Timer runs on a background thread, so the hide
        // is posted to the Handler, created here on the calling thread, before touching views.
        editorsPickHideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideEditorsPickListing();
                    }
                });
            }
        }, 10000L);

    }

    /**
     * Cancelling the old timer before starting a new one keeps only one pending hide, so each show
     * restarts the full ten seconds.
     */
    private void resetEditorsPickHideTimer() {
        if (editorsPickHideTimer != null) {
            editorsPickHideTimer.cancel();
            editorsPickHideTimer.purge();
        }
        startEditorsPickHideTimer();
    }

    private void hideEditorsPickListing() {

        if (tvEditorsPickCaption != null) {
            tvEditorsPickCaption.setVisibility(View.GONE);
        }
        if (rvEditorsPickListing != null) {
            rvEditorsPickListing.setVisibility(View.GONE);
        }
    }


    private void toggleEditorsPick() {
        if (rvEditorsPickListing != null) {
            // The caption is read without a null check, so it is assumed to exist whenever the
            // listing does; both must be hidden for a toggle to show them.
            if ((rvEditorsPickListing.getVisibility() == View.GONE || rvEditorsPickListing.getVisibility() == View.INVISIBLE)
                    && (tvEditorsPickCaption.getVisibility() == View.GONE || tvEditorsPickCaption.getVisibility() == View.INVISIBLE)) {
                tvEditorsPickCaption.setVisibility(View.VISIBLE);
                rvEditorsPickListing.setVisibility(View.VISIBLE);
                resetEditorsPickHideTimer();
            } else {
                tvEditorsPickCaption.setVisibility(View.GONE);
                rvEditorsPickListing.setVisibility(View.GONE);
            }
        }
    }

    private boolean isEditorsPickShowed() {
        if (rvEditorsPickListing == null) {
            return false;
        }
        boolean isShowed = false;


        if (rvEditorsPickListing.getVisibility() == View.VISIBLE) {
            isShowed = true;
        }
        return isShowed;
    }

    public void showMultipleAudioPopup(View view) {
        Logger.e("MobileTVMainActivity", "showMultipleAudioPopup");
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // The view's tag must hold an integer renderer index; a non-numeric tag throws
            // NumberFormatException.
            trackSelectionHelper.showSelectionDialog(this, "", mappedTrackInfo, Integer.parseInt(view.getTag().toString()), view);
        }
    }

    public void showSubtitlesPopup(View view) {
        Logger.e("MobileTVMainActivity", "showSubtitlesPopup view:" + view);

        popupSubtitles = new PopupMenu(this, view);
        Menu menu = popupSubtitles.getMenu();
        if (subtitlesKeys != null) {
            String userSelectedLocale = App.getStorage().readString("subtitleLanguage", "");
            int indexMkd = -1;
            for (int i = 0; i < subtitlesKeys.size(); i++) {
                String key = subtitlesKeys.get(i);
                if (key.equalsIgnoreCase("mkd")) {
                    // The id of the mkd entry is kept so it can be picked automatically when
                    // selectMkd is set.
                    indexMkd = i + ID_OFFSET;
                } else if (key.equalsIgnoreCase("sqi")) {
                    key = "alb";
                } else if (key.equalsIgnoreCase("srb")) {
                    key = "srp";
                }
                // Item id is the list index plus ID_OFFSET; click handling subtracts the same
                // offset to find the URL.
                MenuItem menuItem = menu.add(0, i + ID_OFFSET, 0, key).setCheckable(true);
                if (miSelectedSubtitle != null) {
                    if (miSelectedSubtitle.getItemId() == menuItem.getItemId()) {
                        menuItem.setChecked(true);
                    }
                } else if (userSelectedLocale.equals(key) || i == 0) {
                    menuItem.setChecked(true);
                }
            }
            // In this mode the mkd track is started directly and the popup is not shown; selectMkd
            // is cleared afterwards either way.
            if (selectMkd && indexMkd != -1 && subtitlesUrls != null) {
                miSelectedSubtitle = menu.findItem(indexMkd);
                startStream(subtitlesUrls.get(indexMkd - ID_OFFSET), mChannelId, mLogoUrl, mChannelAspectRatio);
            }
            popupSubtitles.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String url = null;
                    if (MainActivity.this.subtitlesUrls != null) {
                        miSelectedSubtitle = item;
                        url = subtitlesUrls.get(item.getItemId() - ID_OFFSET);
                        startStream(url, mChannelId, mLogoUrl, mChannelAspectRatio);
                    }
                    Logger.e("MobileTVMainActivity", "showSubtitlesPopup url: " + url);
                    // The popup reference is dropped after any choice, so a later call always
                    // builds a fresh menu.
                    popupSubtitles = null;
                    return true;
                }
            });
        }
        if (!selectMkd) {
            popupSubtitles.show();
        }
        selectMkd = false;
    }

    private boolean onTrackItemClick(MenuItem item, int mediaTrackType) {
        return player != null;
    }

    private String buildTrackName(Format format) {
        String trackName = "";
        if (MimeTypes.isAudio(format.containerMimeType)) {
            trackName = format.language;
        }

        // Non-audio formats and audio without a language are both named "unknown".
        return trackName == null || trackName.length() == 0 ? "unknown" : trackName;
    }

    /**
     * Initialization of the TV Application fragment graphics
     */
    private void initHRTApp() {
        more = findViewById(R.id.more);
        catchupMore = findViewById(R.id.catchup_more);
        startOver = (ImageView) findViewById(R.id.start_over);
        pause = (ImageView) findViewById(R.id.pause);
        backToLive = (ImageView) findViewById(R.id.live);
        fbShare = findViewById(R.id.fb_share);
        twitterShare = findViewById(R.id.twitter_share);
        menu = (ImageView) findViewById(R.id.menu);
        // Seek buttons are never looked up while this flag is false, so iv30sBackward and
        // iv30sForward stay null.
        canBackwardOrForward = false;

        if (canBackwardOrForward) {
            iv30sBackward = (ImageView) findViewById(R.id.iv30sBackward);
            iv30sForward = (ImageView) findViewById(R.id.iv30sForward);
        }

        if (isCatchup()) {
            backToLive.setVisibility(View.VISIBLE);
        } else {
            backToLive.setVisibility(View.GONE);
        }
        // Start Over button functionality
        startOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                videoIsPaused = false;
                pause.setImageResource(R.drawable.channel_pause);
                // Resetting pausedAt makes the restart play from the programme start rather than a
                // saved pause point.
                pausedAt = 0;
                backToLive.setVisibility(View.VISIBLE);
                if (isCatchup()) {
                    startProgrammeItem(catchupData);
                } else if (mProgramme != null) {
                    startProgrammeItem(mProgramme);
                }
            }
        });
        // Pause button functionality
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While casting, pause and play go to the remote client and the local player is
                // not touched.
                if (MainActivity.IS_CASTING) {
                    if (remoteMediaClient.isPlaying()) {
                        remoteMediaClient.pause();
                        pause.setImageResource(R.drawable.channel_play);
                    } else {
                        remoteMediaClient.play();
                        pause.setImageResource(R.drawable.channel_pause);
                    }
                } else if (player != null) {
                    if (videoIsPaused == false) {
                        pausePlay();
                    } else {
                        resumePlay();
                    }
                } else {
                    // With no local player, pressing pause prepares one, passing whether playback
                    // should start.
                    preparePlayer(!videoIsPaused);
                }
            }
        });
        // Back To Live button functionality
        backToLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCatchupData();
                videoIsPaused = false;
                startStreamByChannelId(getChannelId());
                videoIsPaused = false;
                pause.setImageResource(R.drawable.channel_pause);
            }
        });
        if (menu != null) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any open shelf in the bottom drawer is closed before the menu drawer opens;
                    // if another drawer is active, it is closed first and the menu drawer queued
                    // as next.
                    if (!mBottomDrawerComposition.isShelfClosed()) {
                        mBottomDrawerComposition.closeAll();
                    }
                    if (mActiveDrawer == null) {
                        mMenuDrawer.open();
                    } else if (mActiveDrawer != mMenuDrawer) {
                        drawerOpener.setNextDrawer(mMenuDrawer).closeActive();
                    }
                }
            });
        }

    }

    private void initProgrammesListForChannel(long aChannelId) {
        today = Utilities.getTodaysDay();
        tomorrow = today.getNextDay();
        yesterday = today.getPreviousDay();

        final UpNextListView programmesList = (UpNextListView) mRightDrawer.findViewById(R.id.next_programmes);
        programmesList.setAdapter(null);
        programmesList.resetDays();
        programmesList.setTextPullToRefresh(L10N.getTarget("video/lbl_pull_to_load", "Pull to load previous day"));
        programmesList.setTextReleaseToRefresh(L10N.getTarget("video/lbl_release_to_load", "Release to load previous day"));
        programmesList.setTextRefreshing(L10N.getTarget("video/lbl_loading_epg", "Loading..."));
        Channel channel;
        if (EPGData.channelMap == null) {
            return;
        } else if (EPGData.channelMap.get(aChannelId) == null) {
            channel = getChannelByEpgId(aChannelId);
        } else {
            channel = EPGData.channelMap.get(aChannelId);
        }
        if (channel == null) {
            return;
        }
        mChannel = channel;
        final Channel finalChannel = mChannel;

        programmesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!finalChannel.isCatchupEnabled()) {
                    return;
                }

                if (parent == null) {
                    return;
                }
                // The list has a header row, so the adapter's items sit one position further on
                // than the clicked row index; position + 1 realigns them.
                ProgrammeItem programmeItem = (ProgrammeItem) parent.getItemAtPosition(position + 1);//position + 1 because of the header item

                // Compared with programme start and stop, which are in epoch seconds.
                long secondsNow = System.currentTimeMillis() / 1000L;
                if (programmeItem != null && !programmeItem.isOutOfCatchupAvailability()) {

                    // An item is started only if it has already begun or ended and has a database
                    // id; an id of 0 is never played.
                    if ((programmeItem.stop <= secondsNow || programmeItem.start <= secondsNow)
                            && programmeItem.dbId != 0) {
                        startProgrammeItem(programmeItem);
                        closeActiveDrawer();
                    }
                }
            }
        });
        todayProgrammes = channel.programmesMap.get(today);
        tomorrowProgrammes = channel.programmesMap.get(tomorrow);
        final SafeList<ProgrammeItem> todayProgrammes = this.todayProgrammes;
        final SafeList<String> programmeListHeader = new SafeList<String>();
        final SafeList<SafeList<ProgrammeItem>> programmeList = new SafeList<SafeList<ProgrammeItem>>();
        SafeList<ProgrammeItem> list = new SafeList<ProgrammeItem>();

        // Despite the name this holds the current epoch time in seconds, not seconds since
        // midnight; only today's programmes starting now or later go into the NEXT UP list.
        long secondsFromMidnight = System.currentTimeMillis() / 1000L;
        for (ProgrammeItem programme : this.todayProgrammes) {
            if (programme.getParentState() != ParentState.HIDDEN && channel.getParentState() != ParentState.HIDDEN) {
                if (programme.start >= secondsFromMidnight) {
                    list.add(programme);
                }
            }
        }
        // todayProgrammes.safeGet on index size()-1 yields null for an empty day; with no last
        // programme there is no boundary for appending tomorrow's items, so the list is left
        // without an adapter.
        ProgrammeItem lastElement = todayProgrammes.safeGet(todayProgrammes.size() - 1);
        if (lastElement == null) {
            return;
        }
        ProgrammeItem firstEl = Utilities.getFirstProgrammeItem(channel.todayProgrammes);
        // Nothing is shown when the channel has no first programme for today and the upcoming list
        // is empty.
        if ((firstEl == null && (list.size() == 0 || (ProgrammeItem) list.get(0) == null))) {
            return;
        }
        String[] time = Utilities.getLocalTime(System.currentTimeMillis(), "HH:mm").split(":");
        int hour = Integer.parseInt(time[0]);
        // Iterates over a copy of tomorrow's list, so the loop works on a snapshot of the day's
        // programmes.
        ArrayList<ProgrammeItem> list1 = new ArrayList<>(tomorrowProgrammes);
        for (ProgrammeItem programmeItem : list1) {
            // Only tomorrow's items starting at or after today's last stop are appended, so an
            // item spanning midnight that appears in both days' lists is not shown twice.
            if (programmeItem.start >= lastElement.stop
                    && programmeItem.getParentState() != ParentState.HIDDEN
                    && channel.getParentState() != ParentState.HIDDEN) {
                time = Utilities.getLocalTime(programmeItem.start, "HH:mm").split(":");
                int startHour = Integer.parseInt(time[0]);
                int startMin = Integer.parseInt(time[1]);
                // Appending stops at the first of tomorrow's programmes that starts after the
                // current hour or after 06:00 local time; for example at 02:xx an item starting at
                // 03:00 ends the loop, and at any hour an item at 06:01 does.
                if (startHour > hour || startHour == 6 && startMin > 0 || startHour > 6) {
                    break;
                }
                list.add(programmeItem);
            }
        }

        programmeList.add(list);
        programmeListHeader.add(L10N.getTarget("video/lbl_next", "NEXT UP"));

        final ProgrammesAdapter adapter = new ProgrammesAdapter(MainActivity.this, programmeListHeader, programmeList, isCatchup());
        if (!isCatchup()) {
            programmesList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {//if playing a catchup
            programmesList.setAdapter(adapter);
            Day currentDayOfCatchup = Utilities.getDayOfCatchupProgrammeItem(channel.programmesMap, catchupData);
            if (currentDayOfCatchup != null) {
                programmesList.currentDay = currentDayOfCatchup.getDayNumber();
                ArrayList<Day> daysCatchup = currentDayOfCatchup.getNextDaysCatchup(channel.programmesMap);
                // Each day is inserted at index 0 below, so reversing first leaves the days in
                // their original order at the top of the list.
                Collections.reverse(daysCatchup);
                for (Day day : daysCatchup) {
                    SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
                    SafeList<ProgrammeItem> items = channel.programmesMap.get(day);
                    long seconds = System.currentTimeMillis() / 1000L;
                    for (ProgrammeItem programmeItem1 : items) {
                        // Today's and following days stop at the first programme that starts in
                        // the future, so only already aired items are offered for catchup.
                        if (programmeItem1.start > seconds) {
                            break;
                        }
                        l.add(programmeItem1);
                    }
                    if (day.compareTo(today) == 0) {
                        programmeListHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
                    } else {
                        programmeListHeader.add(0, day.label());
                    }
                    programmeList.add(0, l);
                    adapter.notifyDataSetChanged();
                }
                // Compared by reference, so this branch runs only when both calls return the same
                // Day instance.
                if (currentDayOfCatchup == Utilities.getTodaysDay()) {
                    programmesList.setNewDay(0);
                } else {
                    programmesList.setNewDay();
                }
            }
        }

        if (!channel.isCatchupEnabled()) {
            // Empty texts hide the pull-to-load prompts for channels without catchup; the refresh
            // listener is still set.
            programmesList.setTextPullToRefresh(""); //hide pull to refresh option
            programmesList.setTextReleaseToRefresh("");
            programmesList.setTextRefreshing("");
        }


        final Channel finalChannel2 = channel;
        final long finalSecondsFromMidnight1 = secondsFromMidnight;
        programmesList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isCatchup()) {//if not catchup programme - pull to refresh is for today's programmes
                    // Day 2 here stands for today in the list's own day counting; the first pull
                    // adds the part of today that has already aired, items before the captured
                    // start time.
                    if (programmesList.getCurrentDay() == 2) {
                        SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
                        for (ProgrammeItem programmeItem : MainActivity.this.todayProgrammes) {
                            if (finalChannel2.getParentState() == ParentState.HIDDEN || programmeItem.getParentState() == ParentState.HIDDEN) {
                                continue;
                            }
                            if (programmeItem.start >= finalSecondsFromMidnight1) {
                                // Stops at the first item starting at or after the time captured
                                // when the list was built, which assumes today's items are in
                                // start order.
                                break;
                            }
                            l.add(programmeItem);
                        }
                        programmesList.setNewDay();
                        programmeListHeader.add(0, L10N.getTarget("culture/lbl_today", "Today"));
                        programmeList.add(0, l);
                        adapter.notifyDataSetChanged();
                    } else {
                        Day prevDay = programmesList.getPreviousDay();
                        if (prevDay == null) {
                            programmesList.onRefreshComplete();
                            return;
                        }
                        SafeList<ProgrammeItem> items = finalChannel.programmesMap.get(prevDay);
                        SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
                        for (ProgrammeItem programmeItem : items) {
                            if (programmeItem.getParentState() == ParentState.HIDDEN || finalChannel.getParentState() == ParentState.HIDDEN) {
                                continue;
                            }
                            l.add(programmeItem);
                        }
                        // An empty or fully hidden previous day adds no section, though the day
                        // cursor still moves back through setNewDay below.
                        if (l.size() > 0) {
                            programmeListHeader.add(0, prevDay.label());
                            programmeList.add(0, l);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    programmesList.setNewDay();
                    programmesList.onRefreshComplete();
                } else {// if it is for catchup programmes
                    Day prevDay = programmesList.getPreviousDay();
                    if (prevDay == null) {
                        programmesList.onRefreshComplete();
                        return;
                    }
                    SafeList<ProgrammeItem> items = finalChannel.programmesMap.get(prevDay);
                    SafeList<ProgrammeItem> l = new SafeList<ProgrammeItem>();
                    for (ProgrammeItem programmeItem : items) {
                        if ((programmeItem.getParentState() == ParentState.HIDDEN || finalChannel.getParentState() == ParentState.HIDDEN)) {
                            continue;
                        }
                        l.add(programmeItem);
                    }
                    if (l.size() > 0) {
                        programmeListHeader.add(0, prevDay.label());
                        programmeList.add(0, l);
                        adapter.notifyDataSetChanged();
                    }
                    programmesList.setNewDay();
                    programmesList.onRefreshComplete();
                }
            }
        });
    }

    private void tryToShowMultipleAudioButton() {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        int trackCount = trackSelectionHelper.getAudioTrackCount(info);
        // The multiple audio button is shown only when more than one audio track exists.
        if (trackCount > 1) {
            imgBtnMultipleAudio.setVisibility(View.VISIBLE);
        } else {
            imgBtnMultipleAudio.setVisibility(View.GONE);
        }
        Logger.e("MobileTVMainActivity", "Trying to show MA button player:" + player + " track count: " + trackCount + " ");
    }

    private void setupScaling(View scale) {
        if (scale == null) {
            return;
        }

        boolean forceFullscreen = App.getStorage().readBoolean("forceFullscreen", false);

        if (forceFullscreen) {
            scale.setVisibility(View.GONE);
            return;
        }

        scale.setVisibility(View.VISIBLE);

        scale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }

            private boolean isSelected(View button) {
                boolean result = button.isSelected();

                button.setSelected(!result);

                return result;
            }
        });
    }

    private void checkSubscription() {
        openVideo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
        // Setup runs only while the static flag is false, so it applies across instances of this
        // activity.
        if (!created) {
            initChannelList();
            initDrawers();
            initProgrammesListForChannel(getChannelId());
            initQuickLook();
            openVideo();
        }
    }

}
