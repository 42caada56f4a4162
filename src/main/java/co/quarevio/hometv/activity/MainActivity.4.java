package co.quarevio.hometv.activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ClientProperties;
import co.quarevio.hometv.davor.Item;
import co.quarevio.hometv.davor.MyListAdapter;
import co.quarevio.hometv.davor.MyListItem;
import co.quarevio.hometv.davor.ScrollingListView;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.player.exo.TrackSelectionHelper;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.widget.PopupLayout;
import co.quarevio.hometv.widget.UpNextListView;
import co.quarevio.hometv.widget.base.Drawer;
import co.quarevio.hometv.widget.base.IdleTimer;
import co.quarevio.hometv.widget.base.Shelf;
import co.quarevio.hometv.widget.base.TwoStepDrawer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import java.util.ArrayList;

public class MainActivity extends TouchActivity implements DrawerManagerExo, ClientProperties.PlayerActivity, SurfaceHolder.Callback, VideoAdPlayer.VideoAdPlayerCallback,  AudioCapabilitiesReceiver.Listener {

    public static boolean canRunAd = true;
    public static boolean filledCredits = false;
    public static boolean emptyCredits = false;

    private ScrollingListView mChannelList;
    private MyListAdapter mChannelListAdapter;

    private LinearLayout mCredits;
    private Drawer mLeftDrawer;
    private Drawer mMenuDrawer;
    private Drawer mRightDrawer;
    private Drawer mBottomDrawer;
    private Drawer mTopDrawer;
    private TwoStepDrawer mBottomDrawerComposition;
    private ProgrammeItem mProgramme;

    private DrawerManager drawerOpener = new DrawerManager();

    private View more;

    private int channelPosition;

    private Timeline.Window window;

    private Drawer mActiveDrawer;

    View progress;

    private boolean videoIsPaused = false;

    private MenuDrawerListenerExo mMenuManager;

    PopupMenu popupSubtitles = null;

    private float firstX;
    private MotionEvent touched;
    private boolean swiping = false;

    private TrackSelectionHelper trackSelectionHelper;

    private View.OnTouchListener scrollListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Scrolling the menu counts as activity and keeps drawers from closing on idle.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Drawer.restartTimer();
            }
            return false;
        }
    };

    /**
     * After 25 seconds without a restart the idle timer reports an error; a successful channel
     * click restarts it.
     */
    private IdleTimer sIdleTimer = IdleTimer.notifyAfter(25000)
            .setAction(new Runnable() {
                @Override
                public void run() {
                    errorOccurred();
                }
            });

    /**
     * Reloads the channel items into the existing adapter and recomputes channelPosition once the
     * data arrives.
     */
    public void refreshAdapter(){
        Item items = new Item(getApplicationContext(), new Item.DataObserver(){

            @Override
            public void onDataObtained(Object item) {
                ArrayList<MyListItem> its = (ArrayList<MyListItem>) item;
                for (MyListItem it: its){
                    // Records the row of the playing channel, offset by fromTop() so it matches
                    // row indexes used by scrollToProgram; if the channel is absent the old
                    // position stays.
                    if (it.channelId == getChannelId()){
                        channelPosition = its.indexOf(it)+mChannelList.fromTop();
                    }
                }
            }
        });
        mChannelListAdapter.refreshItems(items.getItems());
        mChannelList.requestLayout();
    }

    /**
     * Builds the channel list adapter and its touch and click handling; the view lookup happens
     * only the first time.
     */
    public void initChannelList(){
        if(mChannelList == null){
            mChannelList = (ScrollingListView)findViewById(R.id.lista);
        }
        final ArrayList<MyListItem> items = new Item(getApplicationContext(), new Item.DataObserver(){

            @Override
            public void onDataObtained(Object item) {
                ArrayList<MyListItem> its = (ArrayList<MyListItem>) item;
                for (MyListItem it: its){
                    if (it.channelId == getChannelId()){
                        channelPosition = its.indexOf(it)+mChannelList.fromTop();
                    }
                }
            }
        }).getItems();

        // When Item returns no channels, the EPG channel map, if loaded, is used instead.
        if (items.size() == 0 && EPGData.channelMap != null){
            mChannelListAdapter = new MyListAdapter(MainActivity.this, EPGData.channelMap.toArrayList());
        } else {
            mChannelListAdapter = new MyListAdapter(MainActivity.this, items);
        }

        mChannelList.setAdapter(mChannelListAdapter);

        mChannelList.setOverlayTouchHandler(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A copy of the down event is kept because the original may be recycled
                        // after dispatch, and it is replayed only if the touch becomes a swipe.
                        touched = MotionEvent.obtain(event);
                        firstX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Once swiping, every move goes straight to the list until the finger
                        // lifts.
                        if (swiping) {
                            mChannelList.onTouchEvent(event);
                            break;
                        }
                        // A horizontal move of more than 5 px turns the touch into a swipe; the
                        // saved ACTION_DOWN is replayed first so the list sees a complete gesture
                        // starting at the original point.
                        if (Math.abs(event.getX() - firstX) > 5) {
                            swiping = true;
                            mChannelList.onTouchEvent(touched);
                            mChannelList.onTouchEvent(event);
                            break;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A swipe ends on ACTION_UP without selecting a channel; only a touch that
                        // never passed the 5 px threshold counts as a tap.
                        if (swiping) {
                            swiping = false;
                            mChannelList.onTouchEvent(event);
                            break;
                        }
                        // The pressed state is shown briefly and cleared 10 ms later so the tap
                        // gives visible feedback.
                        v.setPressed(true);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        v.setPressed(false);
                                    }
                                }, 10);
                            }
                        });

                            MyListItem item = null;
                            // With an empty adapter there is no current item, so the tap changes
                            // nothing and item stays null.
                            if (mChannelListAdapter.getItems().size() > 0) {
                                item = (MyListItem) mChannelListAdapter.getItems().get(mChannelList.getCurrentProgram());
                            }

                            final MyListItem listItem = item;

                        // The channel switches only when the tapped item differs from the playing
                        // channel; if enterPinInt returns false, a PIN popup decides and onSuccess
                        // performs the switch.
                        if (item != null && getChannelId() != item.channelId && !enterPinInt(5, item.ratingInt, item.channelRatingInt, item.isAdultChannel, new PopupCallback() {

                            @Override
                            public void onSuccess() {
                                canRunAd = true;
                                videoIsPaused = false;
                                if (listItem.isAdultChannel){
                                    App.adultContentLocked = false;
                                }
                                resetCatchupData();
                                // The stored position adds fromTop() so it matches the list's own
                                // row indexing, which scrollToProgram expects.
                                channelPosition = mChannelList.getCurrentProgram()+mChannelList.fromTop();
                                setStreamUrl(listItem.streamUrl, listItem.channelId, listItem.icon, listItem.aspectRatio);

                                showOverlay(listItem.icon);
                                checkSubscription();
                                initQuickLook(getChannelId());
                                initProgrammesListForChannel((listItem).channelId);
                            }

                            @Override
                            public void onFailure() {
                                removeOverlay();
                            }
                        })) {
                            showOverlay(item.icon);
                        }
                        return true;
                    }
                    default: {
                        return true;
                    }
                }
                return true;
            }
        });

        mChannelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Row indexes include fromTop() leading rows, so they are subtracted to get an
                // index into items; for example with fromTop() = 2, row 5 maps to items[3].
                final int id = i - mChannelList.fromTop();
                // Taps on the leading rows or past the end of items are ignored.
                if (id >= 0 && id < items.size()){
                    final MyListItem item = items.get(id);

                    mChannelList.scrollToProgram(i);
                    if (getChannelId() != item.channelId && !enterPinInt(5, item.ratingInt, item.channelRatingInt, item.isAdultChannel, new PopupCallback() {

                        @Override
                        public void onSuccess() {
                            canRunAd = true;
                            videoIsPaused = false;
                            if (item.isAdultChannel){
                                App.adultContentLocked = false;
                            }
                            resetCatchupData();
                            sIdleTimer.restart();
                            // Here i is already a row index, so it is stored as is without adding
                            // fromTop().
                            channelPosition = i;
                            setStreamUrl(item.streamUrl, item.channelId, item.icon, item.aspectRatio);
                            showOverlay(item.icon);
                            checkSubscription();
                            initQuickLook(getChannelId());
                            initProgrammesListForChannel(item.channelId);
                        }

                        @Override
                        public void onFailure() {
                            removeOverlay();
                        }
                    })) {
                        showOverlay(item.icon);
                    }
                }
            }
        });
    }

    /**
     * Finds the drawers and wires their listeners; the order of addStateListener calls sets the
     * order listeners are registered, and all drawers except the menu and bottom ones are used
     * without a null check.
     */
    private void initDrawers(){

        mLeftDrawer = (Drawer)findViewById(R.id.left_drawer);
        mTopDrawer = (Drawer)findViewById(R.id.top_drawer);
        mMenuDrawer = (Drawer)findViewById(R.id.menu_drawer);
        mRightDrawer = (Drawer)findViewById(R.id.right_drawer);

        if (mMenuDrawer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMenuDrawer.getLayoutParams();
            params.topMargin = 0;
            mMenuDrawer.setLayoutParams(params);
        }
        UpNextListView nextprograms = (UpNextListView)mRightDrawer.findViewById(R.id.next_programmes);
        nextprograms.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Drawer.restartTimer();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        ScrollView menuScroll = (ScrollView) mMenuDrawer.findViewById(R.id.menu_drawer_scroll);
        if (menuScroll != null) menuScroll.setOnTouchListener(scrollListener);

        // Keeps the channel list scrolled to the playing channel whenever the left drawer opens or
        // closes.
        mLeftDrawer.addStateListener(new Drawer.StateListener() {

            @Override
            public void onOpen(Drawer drawer) {
                mChannelList.scrollToProgram(channelPosition);
            }

            @Override
            public void onOpened(Drawer drawer) {
                mChannelList.scrollToProgram(channelPosition);
                ((PopupLayout)findViewById(R.id.more)).close();
            }

            @Override
            public void onClosed(Drawer drawer) {
                mChannelList.scrollToProgram(channelPosition);
            }
        });

        mBottomDrawer = (Drawer)findViewById(R.id.bottom_drawer);

        if (mBottomDrawer != null) {
            mBottomDrawer.addStateListener(new Drawer.StateListener() {

                @Override
                public void onOpen(Drawer drawer) {
                }

                @Override
                public void onOpened(Drawer drawer) {
                }

                @Override
                public void onClosed(Drawer drawer) {
                    if (trackSelectionHelper != null) trackSelectionHelper.removeSelectionDialog();
                    if (popupSubtitles != null) popupSubtitles.dismiss();
                }
            });
        }

        Shelf shelf = (Shelf)findViewById(R.id.programmes_listing);
        // The bottom drawer and the programme shelf are combined so they can be shown, hidden and
        // closed together.
        mBottomDrawerComposition = TwoStepDrawer.generateFrom(mBottomDrawer, shelf);

        Drawer.StateListener listener = new Drawer.StateListener() {

            @Override
            public void onOpen(Drawer drawer) {
                Drawer.restartTimer();
                // Opening any drawer other than the bottom one hides the bottom composition so the
                // two don't overlap.
                if (drawer != mBottomDrawer) mBottomDrawerComposition.hide();
                setActiveDrawer(drawer);
                Logger.d("MobileTVMainActivity", "mActiveDrawer = " + drawer.toString() + " ==> " + drawer.getTagStr() + " opened");
                if (drawer == mBottomDrawer) {
                    ((PopupLayout)findViewById(R.id.more)).open();
                } else {
                    ((PopupLayout)findViewById(R.id.more)).close();
                }
            }

            @Override
            public void onClosed(Drawer drawer) {
                if (trackSelectionHelper != null) trackSelectionHelper.removeSelectionDialog();
                // When a non-bottom drawer closes, the bottom composition is shown again.
                if (drawer != mBottomDrawer) mBottomDrawerComposition.show();
                ((PopupLayout)findViewById(R.id.more)).close();
                hideRecordButtons();
                setActiveDrawer(null);
                mBottomDrawerComposition.closeAll();
                Logger.d("MobileTVMainActivity", "mActiveDrawer = null ==> all drawers closed");
            }
        };

        mLeftDrawer.addStateListener(listener);
        mTopDrawer.addStateListener(listener);
        mMenuDrawer.addStateListener(listener);
        mBottomDrawer.addStateListener(listener);
        mRightDrawer.addStateListener(listener);

        mLeftDrawer.addStateListener(drawerOpener);
        mTopDrawer.addStateListener(drawerOpener);
        mMenuDrawer.addStateListener(drawerOpener);
        mBottomDrawer.addStateListener(drawerOpener);
        mRightDrawer.addStateListener(drawerOpener);

        // After the drawer idle period the active drawer closes; the bottom drawer is closed
        // through its composition so the shelf closes too, and the top drawer always closes.
        Drawer.setOnIdleCallback(new Drawer.IdleCallback() {

            @Override
            public void onIdle() {
                Logger.v("MobileTVMainActivity", "Drawer idle period elapsed...");
                if (mActiveDrawer != null){
                    if (mActiveDrawer == mBottomDrawer) {
                        mBottomDrawerComposition.closeAll();
                    } else {
                        mActiveDrawer.close();
                    }
                }
                if (mTopDrawer != null) mTopDrawer.close();
            }
        });

        // Only menu types 1 and 2 create a menu manager; with any other value mMenuManager stays
        // null and null is registered as a listener.
        if (App.getMenuType() == 1){
            mMenuManager = new MenuDrawerListenerExo(this, mTopDrawer);
        } else if (App.getMenuType() == 2){
            mMenuManager = new MenuDrawerListenerExo(this, mMenuDrawer);
        }

        mLeftDrawer.addStateListener(mMenuManager);
        mTopDrawer.addStateListener(mMenuManager);
        mMenuDrawer.addStateListener(mMenuManager);
        mBottomDrawer.addStateListener(mMenuManager);
        mRightDrawer.addStateListener(mMenuManager);


        // Each bringToFront call raises that drawer above the previous ones, so the right drawer
        // ends up on top.
        mLeftDrawer.bringToFront();
        mTopDrawer.bringToFront();
        mMenuDrawer.bringToFront();
        mBottomDrawer.bringToFront();
        mRightDrawer.bringToFront();

        // Toggling visibility after invalidate makes the overlay relayout above the drawers just
        // brought to front.
        if (mOverlay != null) {
            mOverlay.invalidate();
            mOverlay.setVisibility(View.GONE);
            mOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the credits view once per programme; it returns early while filledCredits is set, when
     * emptyCredits is set, or if the view or programme is missing.
     */
    public void fillCredits() {
        if (emptyCredits || mCredits == null || mProgramme == null) return;

        if (filledCredits) return;

        removeProgress();

        // The flags are static, so they also stop other instances from refilling until something
        // resets them.
        filledCredits = true;
        emptyCredits = false;

        mCredits.removeAllViews();
        // A list whose first entry is a single space is treated as empty and gets no section.
        if (mProgramme.actors != null && mProgramme.actors.size() > 0 && !" ".equals(mProgramme.actors.get(0))) {

            TextView title1 = new TextView(getBaseContext());
            title1.setText(L10N.getTarget("video/lbl_actors", "Actors"));
            title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            title1.setGravity(Gravity.CENTER_VERTICAL);


            TextView cuurentProgrammeInfo1 = new TextView(getBaseContext());
            StringBuilder builder1 = new StringBuilder();
            cuurentProgrammeInfo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            int i = 0;
            // Names are joined one per line; for example two actors give "A\nB".
            for (String s : mProgramme.actors) {
                if (i == 0) {
                    builder1.append(s);
                } else {
                    builder1.append("\n").append(s);
                }
                i++;
            }

            cuurentProgrammeInfo1.setText(builder1.toString());
            cuurentProgrammeInfo1.setTextColor(getBaseContext().getResources().getColor(R.color.white));
            // Section titles are 24 dp high, converted to pixels for the current screen density.
            mCredits.addView(title1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(MainActivity.this).dp2px(24f).intValue()));
            mCredits.addView(cuurentProgrammeInfo1);
        }
        if (mProgramme.directors != null && mProgramme.directors.size() > 0 && !" ".equals(mProgramme.directors.get(0))) {

            TextView title1 = new TextView(getBaseContext());
            title1.setText(L10N.getTarget("video/lbl_director", "Director"));
            title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            title1.setGravity(Gravity.CENTER_VERTICAL);


            TextView cuurentProgrammeInfo1 = new TextView(getBaseContext());
            StringBuilder builder1 = new StringBuilder();
            cuurentProgrammeInfo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            int i = 0;
            for (String s : mProgramme.directors) {
                if (i == 0) {
                    builder1.append(s);
                } else {
                    builder1.append("\n").append(s);
                }
                i++;
            }

            cuurentProgrammeInfo1.setText(builder1.toString());
            cuurentProgrammeInfo1.setTextColor(getBaseContext().getResources().getColor(R.color.white));
            mCredits.addView(title1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(MainActivity.this).dp2px(24f).intValue()));
            mCredits.addView(cuurentProgrammeInfo1);
        }
        if (mProgramme.writers != null && mProgramme.writers.size() > 0 && !" ".equals(mProgramme.writers.get(0))) {

            TextView title1 = new TextView(getBaseContext());
            title1.setText(L10N.getTarget("video/lbl_writer", "Writer"));
            title1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            title1.setGravity(Gravity.CENTER_VERTICAL);


            TextView cuurentProgrammeInfo1 = new TextView(getBaseContext());
            StringBuilder builder1 = new StringBuilder();
            cuurentProgrammeInfo1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            int i = 0;
            for (String s : mProgramme.writers) {
                if (i == 0) {
                    builder1.append(s);
                } else {
                    builder1.append("\n").append(s);
                }
                i++;
            }

            cuurentProgrammeInfo1.setText(builder1.toString());
            cuurentProgrammeInfo1.setTextColor(getBaseContext().getResources().getColor(R.color.white));
            mCredits.addView(title1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConverter.withContext(MainActivity.this).dp2px(24f).intValue()));
            mCredits.addView(cuurentProgrammeInfo1);
        }
    }

    public void removeProgress(){
        if (progress == null) return;
        progress.setVisibility(View.GONE);
    }

    public void showProgress(){
        if (progress == null) return;
        progress.setVisibility(View.VISIBLE);
    }

    public void initProgrammesItem() {

        initProgrammesListForChannel(getChannelId());
    }

    public void initQuickLook() {
        initQuickLook(getChannelId());
    }

    private long getPlayerWindowStartTimeSeconds() {
        // Converts milliseconds to whole seconds, dropping the remainder; for example 90500 ms
        // gives 90.
        return window.windowStartTimeMs / 1000;
    }

}
