/*
 * Runs the programme guide screen: a scrolling table of channel columns for one selected day, with
 * a day selector, a genre filter menu, a text search box and an expandable reminders panel. Filter
 * taps, search text and day changes all end in filterProgrammes, which filters the shared
 * EPGData.channelMap for mCurrentDay and toggles a no-results overlay; the EPGAdapter is then
 * re-prepared and notified. Picking a day whose EPGDataCollector has not finished runs that
 * collector and switches the table when it posts back. The search term is kept in a static field
 * so a new instance restores and replays it, and a background thread refreshes the clock each
 * minute through the UI thread.
 */
package co.quarevio.hometv.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGAdapter;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.adapter.StaticsHelper;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.AsyncTaskObserver;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGDataCollector;
import co.quarevio.hometv.epg.EPGDataCollectorManager;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.Filter;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.L;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.DaysSelectorMenu;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.OverlayLayout;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.Toggler;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

public class EPGActivity extends BaseActivity implements FrameManager.Observer {

    private static final String TAG = "EPG";
    /**
     * Static, so it outlives the activity: written from the search box in onPause and onDestroy,
     * then read back by setupSearch and onAttachedToWindow to restore and replay the last search.
     */
    private static String searchTerm = "";
    /**
     * Label view of the selected day in the days selector; set in setupDaysSelector and on each
     * day tap, and null-checked by the reminders button and back key handling.
     */
    private TextView mSelectedViewCurrentDay;
    // header
    private TextField mTimeField;
    private Toggler mFiltersBtn;
    private Toggler mRemindersBtn;
    // table
    private EPGTable mEPGTable;
    private OverlayLayout mSearchOverlay;
    View menu;
    // filters menu
    private ExpandableFrame mFiltersMenuContainer;
    // reminders
    private ExpandableFrame mRemindersFrame;
    /**
     * Built in setupFrames with the reminders frame as its fixed frame; this activity is its
     * observer and receives onFixedFrameOpen and onFixedFrameClosed.
     */
    private FrameManager mFrameManager;
    private TwoWayView remindersTable;
    private EPGRemindersAdapter epgRemindersAdapter;
    private View remindersBg;
    private View remindersMsg;
    // search
    private EditText mSearch;
    private View mClearSearchTerm;
    private ImageView mSearchIcon;
    // search view touchable areas
    private Rect mSearchArea;
    private Rect mSearchIconArea;
    private Rect mClearSearchArea;
    // navigation
    private Day mCurrentDay;
    /**
     * Set in onCreate and again in onStart; compared by ordinal with mCurrentDay to tell the
     * adapter whether the shown day is today, and by reference to decide whether the shown day's
     * data may be dropped.
     */
    private Day mToday;
    private OverlayLayout mRemindersOverlay;
    private boolean doClockThread;
    /**
     * Runs CountDownRunner; started in onCreate, interrupted and cleared in onDestroy.
     */
    Thread timeThread = null;
    /**
     * Read only by loadPopupAd; while false, the popup container is made invisible instead of
     * loaded.
     */
    private boolean popupAdEnabled = false;
    private ImageButton tvClosePopUp;
    private WebView wvPopup;
    /**
     * True from onCreate until two seconds after setupDaysSelector; while true, onStart skips
     * resetting to today, so the onStart that follows onCreate does not redo the selector setup.
     */
    private boolean collectingDays = false;

    /**
     * Hides the soft keyboard using the window token of the currently focused view, so callers
     * invoke it only while a view holds focus. Turning focusability off drops the focus; turning
     * touch-mode focusability back on, which also makes the view focusable again, lets a later tap
     * focus it.
     */
    private void removeFocus(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        v.setFocusable(false);
        v.setFocusableInTouchMode(true);
    }

    /**
     * Called from the clock thread; the text is set inside runOnUiThread because views may only be
     * changed on the UI thread. The time is written as HH:mm, e.g. 09:05, and any exception leaves
     * the previous time on screen.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    String currentTime = Utilities.formatTime(Utilities.getCurrentLocalTime(), "HH:mm");
                    mTimeField.setText(currentTime);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sees every touch before the views do. When the search box has focus and a finger goes down
     * outside the box, its icon and its clear button, the keyboard is hidden and focus dropped; in
     * all cases the event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() == mSearch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The three rectangles are measured once, on the first qualifying touch, in global
            // screen coordinates so they match getRawX and getRawY, and are reused afterwards.
            if (mSearchArea == null || mSearchIconArea == null) {
                mSearchArea = new Rect();
                mSearch.getGlobalVisibleRect(mSearchArea);
                mSearchIconArea = new Rect();
                mSearchIcon.getGlobalVisibleRect(mSearchIconArea);
                mClearSearchArea = new Rect();
                mClearSearchTerm.getGlobalVisibleRect(mClearSearchArea);
            }
            int touchedX = Math.round(ev.getRawX());
            int touchedY = Math.round(ev.getRawY());
            if (mSearchArea.contains(touchedX, touchedY) || mSearchIconArea.contains(touchedX, touchedY) || mClearSearchArea.contains(touchedX, touchedY)) {
                return super.dispatchTouchEvent(ev);
            } else {
                removeFocus(mSearch);
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * When popupAdEnabled is set, enables JavaScript and wide-viewport scaling on the popup
     * WebView, loads a fixed HTML banner into it and makes the close button hide both the WebView
     * and itself.
     */
    private void loadPopupAd() {
        if (popupAdEnabled) {
            tvClosePopUp = (ImageButton) findViewById(R.id.tvClosePopUp);
            wvPopup = (WebView) findViewById(R.id.wvPopup);
            wvPopup.getSettings().setJavaScriptEnabled(true);
            wvPopup.getSettings().setLoadWithOverviewMode(true);
            wvPopup.getSettings().setUseWideViewPort(true);
            wvPopup.setWebChromeClient(new WebChromeClient());
            wvPopup.loadData("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'>\n" +
                    "<head>\n" +
                    "<title>Advertisement</title>\n" +
                    "<style type='text/css'>\n" +
                    "body {margin:0; height:100%; background-color:transparent; width:100%; text-align:center;}\n" +
                    "</style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<a href='https://ads.example/adserver/www/delivery/ck.php?oaparams=2__bannerid=8__zoneid=10__cb=627741159f__oadest=https%3A%2F%2Fshop.example' target='_blank'><img src='https://ads.example/adserver/www/images/8084892d38eb64b61906e8ffa3fa0323.png' width='100%' height='100%' alt='' title='' border='0' /></a><div id='beacon_627741159f' style='position: absolute; left: 0px; top: 0px; visibility: hidden;'><img src='https://ads.example/adserver/www/delivery/lg.php?bannerid=8&amp;campaignid=1&amp;zoneid=10&amp;cb=627741159f' width='0' height='0' alt='' style='width: 0px; height: 0px;' /></div>\n" +
                    "</body>\n" +
                    "</html>", "text/html", null);
            tvClosePopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wvPopup.setVisibility(View.GONE);
                    tvClosePopUp.setVisibility(View.GONE);
                }
            });
        } else {
            // The layout may lack the popup container, hence the null check before hiding it.
            if (findViewById(R.id.rl_popup_ad) != null)
                findViewById(R.id.rl_popup_ad).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics gets the screen view before the layout is inflated.
        App.getDefaultTracker().setScreenName("EPG Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        setContentView(R.layout.epg);

        // Runs after setContentView, since it looks up the popup views by id.
        loadPopupAd();

        if (App.isVodActive()) {
            removeVOD();
        }

        TextView caption = (TextView) findViewById(R.id.menu_caption);
        if (caption != null) {
            caption.setText(L10N.getTarget("epg/lbl_title", "EPG"));
        }
        Log.d(TAG, "get today days");
        // mCurrentDay starts as today, so the first adapter is built for today's listings.
        mToday = Utilities.getTodaysDay();
        mCurrentDay = mToday;
        Log.d(TAG, "GOT today days");
        //Adding overlay
        mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);

        //Starting thread for Time
        mTimeField = (TextField) findViewById(R.id.epg_top_menu_time_field);

        // The clock thread updates mTimeField at once and then every minute until onDestroy
        // interrupts it.
        CountDownRunner runner = new CountDownRunner();
        timeThread = new Thread(runner);

        timeThread.start();

        (findViewById(R.id.epg_back_button)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EPGActivity.this.performActionBack();
                    }
                }
        );

        mEPGTable = (EPGTable) findViewById(R.id.epg_channels_table);
        // When a channel column goes to the scrap heap its programme details are hidden, so a
        // recycled column starts with them closed.
        mEPGTable.setRecyclerListener(new TwoWayView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChannelColumn channelColumn = (ChannelColumn) view;
                final EPGAdapter.ViewHolder holder = (EPGAdapter.ViewHolder) channelColumn.getTag();
                channelColumn.hideProgrammeDetails();
            }
        });
        mEPGTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The last argument marks the shown day as today, which holds because mCurrentDay was just
        // set to mToday.
        mEPGTable.setAdapter(new EPGAdapter(this, EPGData.channelMap, mCurrentDay, mEPGTable, true));
        // The no-results overlay sits beside the table and is found through the table's parent;
        // filterProgrammes shows or hides it.
        mSearchOverlay = (OverlayLayout) ((ViewGroup) mEPGTable.getParent()).findViewById(R.id.noresults_overlay);

        mFiltersMenuContainer = (ExpandableFrame) findViewById(R.id.epg_filters_menu_container);
        Log.d(TAG, "start setuping");
        setupEPGFilters();
        // Set before building the days selector so an onStart arriving within two seconds does not
        // rebuild it.
        collectingDays = true;
        setupDaysSelector();
        menu = findViewById(R.id.epg_top_menu);
        // Order matters: setupFrames wraps mRemindersBtn, so setupButtons runs first, and the
        // reminders lookups below read from mRemindersFrame, which setupFrames assigns.
        setupButtons();
        // Setup animation frames
        setupFrames();
        setupSearch();
        Log.d(TAG, "end setuping");
        // Reminders
        remindersTable = (TwoWayView) findViewById(R.id.epg_reminders_table);
        remindersTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        remindersBg = mRemindersFrame.findViewById(R.id.reminders_table_bg);
        remindersMsg = mRemindersFrame.findViewById(R.id.epg_reminders_msg);
        // First reminders adapter, without a message view; onFixedFrameOpen replaces it with one
        // that has remindersMsg when the panel opens.
        epgRemindersAdapter = new EPGRemindersAdapter(this, EPGData.reminderMap, R.layout.epg_item_details_reminder, remindersBg, null);
        remindersTable.setAdapter(epgRemindersAdapter);
    }

    /**
     * 600 ms after the window attaches, replays a saved search and clicks the filters button when
     * a term was restored or not every filter is active. Exceptions raised here are swallowed.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!FiltersHelper.isAllActive() || (searchTerm != null && !"".equals(searchTerm))) {
                        if (searchTerm != null && !"".equals(searchTerm))
                            onEPGSearch(searchTerm);
                        mFiltersBtn.performClick();
                    }
                } catch (Exception e) {
                }
            }
        }, 600);
    }

    /**
     * Starts a new intent for the class of the activity stored by App.getPreviousActivity and
     * returns true; returns false when none is stored.
     */
    @Override
    public boolean goBack() {
        if (App.getPreviousActivity() == null)
            return false;
        Intent intent = new Intent(App.getPreviousActivity(), App.getPreviousActivity().getClass());
        startActivity(intent);
        return true;
    }

    private void setupSearch() {
        mClearSearchTerm = findViewById(R.id.search_clear);
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mSearch = (EditText) findViewById(R.id.search_text);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear button; text becoming empty, by deleting or
                // through the clear button, runs onEPGSearch with an empty term so the unsearched
                // listings return.
                if (s.length() > 0) {
                    mClearSearchTerm.setVisibility(View.VISIBLE);
                } else {
                    onEPGSearch("");
                    Log.d(TAG, "EPG search triggered!");
                }
            }
        });
        // Only the keyboard's search action runs the search; onEPGSearch returns true, so focus is
        // then dropped. Returning false leaves the IME's own handling in place.
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (onEPGSearch(mSearch.getText().toString())) {
                            removeFocus(v);
                        }
                        break;
                }
                return false;
            }
        });
        mClearSearchTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearch.setText("");
            }
        });
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The icon is full opacity while the box has focus and half opacity otherwise.
                if (hasFocus) {
                    mSearchIcon.setAlpha(1.0f);
                    if (mSearch.getText().length() > 0) {
                        mClearSearchTerm.setVisibility(View.VISIBLE);
                    }
                } else {
                    mSearchIcon.setAlpha(0.5f);
                }
            }
        });
        // With focus, the icon submits the search and drops focus. Without it, a synthetic down
        // and up tap at the box's right edge (x = width - 1, y = 0), 100 ms apart, focuses the box
        // as a user tap would.
        mSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearch.hasFocus()) {
                    removeFocus(mSearch);
                    onEPGSearch(mSearch.getText().toString());
                } else {
                    long downTime = SystemClock.uptimeMillis();
                    long eventTime = downTime + 100;
                    mSearch.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, mSearch.getWidth() - 1, 0, 0));
                    mSearch.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime + 100, MotionEvent.ACTION_UP, mSearch.getWidth() - 1, 0, 0));
                }
            }
        });

        // Setting the saved term fires afterTextChanged, which for non-empty text only shows the
        // clear button; the search itself is replayed in onAttachedToWindow.
        try {
            if (searchTerm != null && !searchTerm.isEmpty())
                mSearch.setText(searchTerm);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the filter menu from FiltersHelper and, on each selection, updates filter state, sends
     * it to the server when a profile is set, then re-filters and redraws the table.
     */
    private void setupEPGFilters() {
        final FiltersMenu filtersMenu = (FiltersMenu) mFiltersMenuContainer.findViewById(R.id.epg_filters_menu);

        // The filter row takes the branding menu colour only when branding is loaded and defines
        // one.
        if (AppData.appBranding != null && AppData.appBranding.isAvailableMenuBackgroundColor()) {
            LinearLayout llFilters = (LinearLayout) mFiltersMenuContainer.findViewById(R.id.llFiltersSelection);
            if (llFilters != null)
                llFilters.setBackgroundColor(AppData.appBranding.getMenuBackgroundColor());
        }

        filtersMenu.addFilterOptions(FiltersHelper.getFiltersMenuOptions());
        filtersMenu.setSelectionListener(new SelectorMenu.SelectionListener() {
            @Override
            public void onSelected(View view) {
                // A genre_id tag of -1 marks the all entry, which flips every filter together: all
                // active becomes all inactive, otherwise all become active, and the menu selectors
                // are set to match. Any other entry follows the tapped view's selected flag.
                if (((Integer) view.getTag(R.id.genre_id)).intValue() == -1) {
                    L.d("Kliknuo: SVE!!!");
                    if (FiltersHelper.isAllActive()) {
                        FiltersHelper.setAllInActive();
                        filtersMenu.deselectAllSelectors();
                    } else {
                        FiltersHelper.setAllActive();
                        filtersMenu.selectAllSelectors();
                    }
                } else {
                    Filter filter = FiltersHelper.getFilterById((Integer) view.getTag(R.id.genre_id));
                    L.d("Kliknuo: " + filter.getName());
                    if (view.isSelected()) {
                        filter.setActive();
                    } else {
                        filter.setInactive();
                    }
                }
                // Filter changes go to the server only when a profile id is known.
                if (AppData.profileId != null)
                    SpectarRestClient.User.updateFilters(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), null);
                // Runs after the filter change so the overlay and the prepared rows reflect the
                // new filter set; prepareData is told whether a search term is set.
                filterProgrammes();
                ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(FiltersHelper.searchTerm));
                ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the day entries, picks the label for today, optionally centres the catch-up range,
     * and installs the handler that loads and shows a tapped day.
     */
    private void setupDaysSelector() {
        Log.d("daysSelector", "started days selector");
        final DaysSelectorMenu daysSelector = (DaysSelectorMenu) findViewById(R.id.epg_days_selector);
        // Clearing first lets onStart call this again without duplicating days; today is then
        // marked current.
        daysSelector.clean();
        daysSelector.setCurrent(Utilities.getTodaysDay());
        try {
            // Defaults to the first entry's label and moves to any entry whose label reads today
            // or danas, ignoring case; the last match wins, and lookup errors are ignored.
            mSelectedViewCurrentDay = (TextView) ((ViewGroup) daysSelector.getChildAt(0)).getChildAt(0);
            for (int i = 0; i < daysSelector.getChildCount(); i++) {
                if ("today".equals(((TextView) ((ViewGroup) daysSelector.getChildAt(i)).getChildAt(0)).getText().toString().toLowerCase())
                        || "danas".equals(((TextView) ((ViewGroup) daysSelector.getChildAt(i)).getChildAt(0)).getText().toString().toLowerCase())) {
                    mSelectedViewCurrentDay = (TextView) ((ViewGroup) daysSelector.getChildAt(i)).getChildAt(0);
                }
            }
        } catch (Exception e) {
        }
        // With the flavour setting and catch-up both on, the scroll runs after layout via post so
        // widths are known. Scroll x is half the selector width minus half the viewport plus one
        // day width, e.g. 1400, 600 and 100 give 700 - 300 + 100 = 500.
        if (App.isActiveFlavorSetting("enable_catchup_view_offset") && App.isCatchupActive()) {
            daysSelector.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < EPGData.getCatchupDuration() / 2; i++) {
                        int w = daysSelector.getChildAt(0).getWidth();
                    }
                    int w = daysSelector.getWidth();
                    int scrollViewWidth = ((HorizontalScrollView) daysSelector.getParent()).getWidth();
                    ((HorizontalScrollView) daysSelector.getParent()).scrollTo((w / 2) - (scrollViewWidth / 2) + daysSelector.getChildAt(0).getWidth(), 0);
                }
            });
        }
        daysSelector.setSelectionListener(new SelectorMenu.SelectionListener() {
            @Override
            public void onSelected(View view) {
                // Scroll to top and reset focus channel
                mEPGTable.setSelection(0);
                // While a search term is set, the filters menu is expanded and its button marked
                // selected after a day tap.
                if (!TextUtils.isEmpty(mSearch.getText())) {
                    mFiltersMenuContainer.expand();
                    mFiltersBtn.setSelected(true);
                }

                // In load-only-one mode, leaving a day other than today discards its collector and
                // its data from EPGData.
                if (App.loadOnlyOne() && mCurrentDay != Utilities.getTodaysDay()) {
                    EPGDataCollectorManager.resetDataCollector(mCurrentDay);
                    EPGData.removeDataForDay(mCurrentDay);
                }

                // The new day comes from the tapped view's day tag, before the collector lookup
                // below.
                mCurrentDay = (Day) view.getTag(R.id.day);
                mSelectedViewCurrentDay = (TextView) ((ViewGroup) view).getChildAt(0);
                if (mRemindersFrame.isExpanded())
                    mRemindersFrame.shrink();
                // Reset and trigger data processor
                EPGDataCollector collector = EPGDataCollectorManager.getDataCollector(mCurrentDay);

                // Without a collector the method stops here: mCurrentDay has changed but the table
                // is not switched.
                if (collector == null)
                    return;

                // A finished collector means the day's data is present, so the table switches at
                // once. Otherwise the loader overlay shows, the collector runs over (channel id,
                // EPG channel id) pairs for each channel in the map, and its post-execute callback
                // switches the day and hides the overlay.
                if (collector.getStatus() == AsyncTask.Status.FINISHED) {
                    switchDay();
                } else {

                    if (collector.getStatus() == AsyncTask.Status.FINISHED) {
                    } else {
                        showOverlay();
                        List<EPGService.IDsMap> mIDsMaps = new ArrayList<>();
                        for (Channel c : EPGData.channelMap.toArray()) {
                            mIDsMaps.add(new EPGService.IDsMap(c.id, c.epgChannelId));
                        }
                        Utilities.executeTask(collector, Utilities.spreadList(mIDsMaps, EPGService.IDsMap.class));
                        collector.setTaskObserver(new AsyncTaskObserver() {
                            @Override
                            public void onPostExecute() {
                                switchDay();
                                hideOverlay();
                            }
                        });
                    }
                }
            }
        });

        // Clears collectingDays two seconds after setup; see onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                collectingDays = false;
            }
        }, 2000);
    }

    /**
     * Re-filters for mCurrentDay, then resets the existing adapter for that day or builds a new
     * one if the table has none. Nothing is redrawn once the activity is finishing.
     */
    private void switchDay() {
        filterProgrammes();
        if (isFinishing())
            return;
        // onDestroy sets the table to null; here it is looked up again with the same recycler
        // listener as in onCreate, and any failure abandons the switch.
        if (mEPGTable == null) {
            try {
                mEPGTable = (EPGTable) findViewById(R.id.epg_channels_table);
                mEPGTable.setRecyclerListener(new TwoWayView.RecyclerListener() {
                    @Override
                    public void onMovedToScrapHeap(View view) {
                        ChannelColumn channelColumn = (ChannelColumn) view;
                        final EPGAdapter.ViewHolder holder = (EPGAdapter.ViewHolder) channelColumn.getTag();
                        channelColumn.hideProgrammeDetails();
                    }
                });
            } catch (Exception e) {
                return;
            }
        }
        // The today flag compares ordinals, e.g. both ordinal 3 gives true; the last flag tells
        // the adapter whether a search term is set.
        if (mEPGTable.getAdapter() != null) {
            Log.d("MyDebug", "Calling this first (null)");
            ((EPGAdapter) mEPGTable.getAdapter()).resetAdapter(mCurrentDay, mCurrentDay.ordinal() == mToday.ordinal(), !TextUtils.isEmpty(FiltersHelper.searchTerm));
            ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();
        } else {
            Log.d("MyDebug", "Calling this first");
            mEPGTable.setAdapter(new EPGAdapter(EPGActivity.this, EPGData.channelMap, mCurrentDay, mEPGTable, mCurrentDay.ordinal() == mToday.ordinal()));
        }
    }

    /**
     * Registers the reminders frame as the manager's fixed frame with this activity as observer,
     * and wraps mRemindersBtn and the manager into the frame's expansion listener, so
     * mRemindersBtn must already be set.
     */
    private void setupFrames() {
        mRemindersFrame = (ExpandableFrame) findViewById(R.id.epg_reminders_container);
        mFrameManager = FrameManager.withFixed(mRemindersFrame);
        mFrameManager.setObserver(this);
        mRemindersFrame.setExpansionListener(ExpansionObserver.wrap(mRemindersBtn, mFrameManager));
    }

    private void setupButtons() {
        mFiltersBtn = (Toggler) findViewById(R.id.epg_btn_filters);
        mFiltersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If reminders are open, they are toggled closed and the filters menu is opened if
                // closed, with the button selected; otherwise the manager shrinks the fixed frame
                // and the filters menu toggles.
                if (mRemindersFrame.isExpanded()) {
                    mRemindersFrame.toggle();
                    if (!mFiltersMenuContainer.isExpanded())
                        mFiltersMenuContainer.toggle();
                    mFiltersBtn.setSelected(true);
                } else {
                    mFrameManager.shrinkFixedFrame();
                    mFiltersMenuContainer.toggle();
                }
            }
        });

        mRemindersBtn = (Toggler) findViewById(R.id.epg_btn_reminders);
        mRemindersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filters are closed first; if reminders are open while a search term is set,
                // filters are expanded again. Reminders then toggle and the focused channel's
                // programme details are hidden.
                mFiltersMenuContainer.shrink();
                mFiltersBtn.setSelected(false);
                if (mSelectedViewCurrentDay != null && mRemindersFrame.isExpanded() && !TextUtils.isEmpty(mSearch.getText())) {
                    mFiltersMenuContainer.expand();
                    mFiltersBtn.setSelected(true);
                }
                mRemindersFrame.toggle();
                if (mEPGTable.getFocusedChannel() != null)
                    mEPGTable.getFocusedChannel().hideProgrammeDetails();
            }
        });
    }

    /**
     * The overlay shows when FiltersHelper.filterOutProgrammes returns false for the shared
     * channel map and mCurrentDay, and hides when it returns true.
     */
    public void filterProgrammes() {
        if (!FiltersHelper.filterOutProgrammes(EPGData.channelMap, mCurrentDay))
            mSearchOverlay.setVisibility(View.VISIBLE);
        else
            mSearchOverlay.setVisibility(View.GONE);
    }

    /**
     * Stores the term in FiltersHelper.searchTerm, which the other refresh paths read, then
     * re-filters and rebuilds the table; an empty term means no search. Returns true in every
     * case.
     */
    private boolean onEPGSearch(String term) {
        Log.i(TAG, "Searching EPG data for: " + term);
        FiltersHelper.searchTerm = term;
        filterProgrammes();
        ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(term));
        ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();
        return true;
    }

    /**
     * The search key runs the same handler as a tap on the filters button and is always consumed.
     */
    @Override
    public boolean onSearchKeyPressed() {
        mFiltersBtn.performClick();
        return true;
    }

    /**
     * Consumes back only to close an open reminders panel; otherwise returns false.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (mSelectedViewCurrentDay != null && mRemindersFrame.isExpanded()) {
            mRemindersFrame.shrink();
            return true;
        }
        return false;
    }

    /**
     * Called when the reminders frame opens: clears the active programme, finds the background and
     * message views if needed, shows the message when there are no reminders or no map, and
     * installs a fresh adapter over the current reminders.
     */
    @Override
    public void onFixedFrameOpen(ExpandableFrame fixedFrame) {
        StaticsHelper.activeProgramme = null;
        if (remindersBg == null)
            remindersBg = fixedFrame.findViewById(R.id.reminders_table_bg);
        if (remindersMsg == null) {
            remindersMsg = fixedFrame.findViewById(R.id.epg_reminders_msg);
        }
        if (EPGData.reminderMap != null) {
            remindersMsg.setVisibility(EPGData.reminderMap.size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            remindersMsg.setVisibility(View.VISIBLE);
        }
        if (remindersTable == null)
            remindersTable = (TwoWayView) fixedFrame.findViewById(R.id.epg_reminders_table);
        epgRemindersAdapter = new EPGRemindersAdapter(this, EPGData.reminderMap, R.layout.epg_item_details_reminder, remindersBg, remindersMsg);
        remindersTable.setAdapter(epgRemindersAdapter);
    }

    /**
     * After the frame closes, a table without an adapter gets one over an empty ReminderMap, so
     * refreshEPGRemindersAdapter then finds an adapter to cast and notify.
     */
    @Override
    public void onFixedFrameClosed(ExpandableFrame fixedFrame) {
        if (remindersTable == null)
            remindersTable = (TwoWayView) fixedFrame.findViewById(R.id.epg_reminders_table);
        if (remindersTable.getAdapter() == null) {
            epgRemindersAdapter = new EPGRemindersAdapter(this, new ReminderMap(new ArrayList<>()), R.layout.epg_item_details_reminder, remindersTable, null);
            remindersTable.setAdapter(epgRemindersAdapter);
        }
    }

    /**
     * Redraws only; use refreshEPGBottomsUP when rows must be prepared again.
     */
    public void refreshEPG() {
        ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();
    }

    public void refreshEPG(Day day) {
        ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged(day);
    }

    public void refreshEPGRemindersAdapter() {
        ((EPGRemindersAdapter) remindersTable.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Full rebuild: swaps in the current EPGData.channelMap, prepares rows with the search flag,
     * re-filters for mCurrentDay and redraws.
     */
    public void refreshEPGBottomsUP() {
        ((EPGAdapter) mEPGTable.getAdapter()).changeChannelMap(EPGData.channelMap);
        ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(FiltersHelper.searchTerm));
        ((EPGAdapter) mEPGTable.getAdapter()).getCount();
        filterProgrammes();
        refreshEPG();
    }

    /**
     * Same rebuild without swapping the channel map, notifying the adapter for the given day only.
     */
    public void refreshEPGBottomsUP(Day day) {
        ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(FiltersHelper.searchTerm));
        ((EPGAdapter) mEPGTable.getAdapter()).getCount();
        filterProgrammes();
        refreshEPG(day);
    }

    /**
     * Saves the box text into the static searchTerm so a later instance can restore it; on any
     * error the saved term becomes empty.
     */
    @Override
    protected void onPause() {
        try {
            searchTerm = String.valueOf(mSearch.getText());
        } catch (Exception e) {
            searchTerm = "";
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            searchTerm = String.valueOf(mSearch.getText());
        } catch (Exception e) {
            searchTerm = "";
        }
        // switchDay checks for this null and looks the table up again.
        mEPGTable = null;
        // Interrupting ends CountDownRunner's loop, including while it sleeps.
        if (timeThread != null) {
            timeThread.interrupt();
            timeThread = null;
        }
        // In load-only-one mode, data for a non-today day still shown at exit is dropped, as on a
        // day change.
        if (mCurrentDay != mToday && App.loadOnlyOne()) {
            EPGData.removeDataForDay(mCurrentDay);
        }
        StaticsHelper.activeProgramme = null;
        StaticsHelper.usedView = null;

        try {
            // Clears showPrevious on each channel in the shared map; errors here are ignored so
            // the destroy still completes.
            for (Channel channel : EPGData.channelMap.toArray()) {
                channel.showPrevious = false;
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Outside the two seconds after onCreate, resets to today and, when the table exists, rebuilds
     * the days selector and refreshes the table for today, so a screen returned to later shows the
     * current day.
     */
    @Override
    protected void onStart() {
        Log.e(TAG, "onStart");
        Log.e(TAG, "onStart getIntent():" + getIntent());
        if (!collectingDays) {
            mToday = Utilities.getTodaysDay();
            mCurrentDay = mToday;
            if (mEPGTable != null) {
                setupDaysSelector();
                refreshEPGBottomsUP(mToday);
            }
        }
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the loader overlay on every resume.
        removeOverlay();
    }

    /**
     * The menu key is consumed and does nothing on this screen.
     */
    @Override
    public boolean onMenuKeyPressed() {
        return true;
    }

    /**
     * Loops until its thread is interrupted: updates the clock, then sleeps 60 000 ms. An
     * interrupt during sleep throws InterruptedException, which clears the flag, so the catch sets
     * it again for the loop test to see and exit; other exceptions are ignored and the loop goes
     * on.
     */
    class CountDownRunner implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(60 * 1000); // Pause of 1 Minute
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }
}
