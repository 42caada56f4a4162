/*
 * Drives the video-on-demand screen. It builds a browsable list of categories, search results and
 * single videos, plays a chosen video locally through an ExoPlayerImpl, and hands playback to a
 * cast device when a cast session is connected. Navigation runs through setVOD, which shows an
 * item that already holds data, or downloads it, parses it off the UI thread in EvaluateData and
 * lets showVOD swap the list adapter and header. Breadcrumb taps call setVOD again, and a back
 * press goes first to the video header, then to the breadcrumbs. Cast state is shared through
 * static flags on this class and MainActivity, and cast control commands arrive as broadcasts that
 * are handled only while casting.
 */
package co.quarevio.hometv.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.VODAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODBreadcrumbs;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODHeader;
import co.quarevio.hometv.vod.VODSearchItem;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.ScrollDisabledListView;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.Toggler;
import co.quarevio.hometv.widget.base.VODVideoView;

import com.facebook.share.widget.ShareDialog;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the surface callback so the player draws on surface_view, the audio-capabilities
 * listener registered in setupPlayer, and the player listener whose state changes are forwarded to
 * the single StateChangeListener.
 */
public class VODActivity extends BaseActivity implements SurfaceHolder.Callback, AudioCapabilitiesReceiver.Listener, ExoPlayerImpl.Listener
{


    private static final String TAG = "VODActivity";

    /**
     * Holds the level being shown. showVOD swaps its header between vodHeader for a category and
     * vodVideoHeader for a single video.
     */
    private ScrollDisabledListView vod;
    private VODHeader vodHeader;
    private VODVideoView vodVideoHeader;
    private VODAdapter mAdapter;
    private VODBreadcrumbs breadcrumbs;

    private boolean shouldRedrawVideoView = true;

    public void setRedrawVideoView(boolean shouldRedrawVideoView){
        this.shouldRedrawVideoView = shouldRedrawVideoView;
    }

    private ExpandableFrame expandFrame;

    private Toggler searchButton;

    private EditText searchEditText;

    private ImageView searchImageView;

    private ImageView searchClearImageView;

    /**
     * Static, so it outlives this activity. search sets it from the typed text, and setVOD sets it
     * to the item name for a search level and clears it for any other level that has a URL.
     */
    public static String searchTerm = null;
    private ImageButton tvClosePopUp = null;
    private WebView wvPopup = null;
    /**
     * Read in loadPopupAd to choose between filling the popup web view and making the popup
     * container invisible.
     */
    private boolean popupAdEnabled = false;

    private View fbShare;
    private View twitterShare;

    // CASTING...
    public static boolean IS_CAST_PLAYING = false;
    /**
     * Set by onSessionStarted when media was already prepared. It is cleared when doCastLoad
     * resumes at CURRENT_POSITION and when the session ends.
     */
    public static boolean IS_CAST_AFTER_PLAY = false;
    /**
     * Position passed to the cast device on the next load, in milliseconds as MediaLoadOptions
     * expects. Zero means load from the default start, and doCastLoad resets it to zero after
     * using it.
     */
    public static long CURRENT_POSITION = 0;
    /**
     * A single intent is reused for every progress broadcast. doCastLoad's listener overwrites its
     * updateProgress extra before each send.
     */
    Intent castProgress = new Intent("cast_progress_updates");
    /**
     * Built in preparePlayer for the URL being played. onSessionStarted loads to the device only
     * when it is set, and onSessionEnded clears it.
     */
    MediaInfo mediaInfo;
    MediaQueueItem mediaItem;
    private MediaRouteButton mMediaRouteButton;
    private CastContext mCastContext;
    private CastStateListener mCastStateListener;

    private CastSession castSession;
    private BroadcastReceiver castControlReceiver = null;
    private SessionManager mSessionManager;
    private final SessionManagerListener mSessionManagerListener =
            new SessionManagerListenerImpl();

    private RemoteMediaClient remoteMediaClient;
    /**
     * Last progress reported by the cast device. onSessionEnding seeks local playback to it, and
     * onSessionEnded resets it to zero.
     */
    private long remotePlayPosition;
    // END CASTING...

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Init SessionManager for casting:
        try {
            // Fetched before super.onCreate. Any failure to get the shared cast context is
            // reported and leaves the manager null, and onResume and onPause check for null before
            // using it.
            mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
        } catch (Exception e){
            SpectarRestClient.reportExceptionToCrashlytics(e, "Failed to instantiate VOD cast SessionManager: " + e.getMessage(), null);
            mSessionManager = null;
        }
        // End init SessionManager...

        super.onCreate(savedInstanceState);

        App.getDefaultTracker().setScreenName("VOD Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.vod_layout);

        // MEDIA ROUTE BUTTON STUFF !!!!!!!---------------------------------------------------------------------------------
        mMediaRouteButton = findViewById(R.id.media_route_button_two);
        // Binds the button to the cast framework. Its visibility is then driven by the cast state
        // checks below.
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);

        try {
            // A second lookup of the shared context. A failure here leaves it null, which turns
            // off the button updates and remote loading, since each of those uses checks for null.
            mCastContext = CastContext.getSharedInstance(this);
        } catch (Exception e) {
            mCastContext = null;
        }
        if (mCastContext != null) Log.i("VOD TEST", "MP.CAST VOD - inside \"onCreate\" ... TEST! STAGE: 0 - VARIABLE CHECK: castState; " + mCastContext.getCastState());
        // At start the button is forced visible only when some device is available. Otherwise it
        // keeps its layout visibility until the listener reacts.
        if (mCastContext != null && mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE) {
            if (mMediaRouteButton != null) mMediaRouteButton.setVisibility(View.VISIBLE);
        }
        // Registered in onResume and removed in onPause, so the button follows device availability
        // only while the activity is in front. A state with no devices hides it, and any other
        // state shows it again if it was gone.
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                if (mMediaRouteButton == null) {
                    return;
                }
                if (newState == CastState.NO_DEVICES_AVAILABLE) {
                    mMediaRouteButton.setVisibility(View.GONE);
                } else {
                    if (mMediaRouteButton.getVisibility() == View.GONE) {
                        mMediaRouteButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // END MEDIA ROUTE BUTTON STUFF !!!!!!!-----------------------------------------------------------------------------

        mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);

        // Both calls must follow setContentView because they look up views in the inflated layout.
        // setupPlayer also registers the audio receiver that onDestroy unregisters.
        loadPopupAd();
        setupPlayer();

        Log.e("VODActivity", "Intent:" + getIntent());
        if(getIntent() != null && getIntent().getCategories() != null && getIntent().getCategories().contains(Intent.CATEGORY_BROWSABLE))
        {
            Log.e("VODActivity", "Activity started with implicit intent category BROWSABLE!");
        }

        // A video passed in the intent takes priority over the top category, and it is also the
        // only item the share buttons act on.
        VODVideoItem newVideo = null;
        if(getIntent().hasExtra("video")) {
            newVideo = (VODVideoItem) getIntent().getSerializableExtra("video");

            // A video without a URL gets one built from its id with the {vsc} placeholder. For id
            // 42 that gives {vsc}/video/42, which downloadVod passes through AppData.parseUrl.
            if(newVideo != null && newVideo.getUrl() == null) newVideo.setUrl("{vsc}/video/" + newVideo.getId());

            // Clears the intent after reading it, so later getIntent calls return null until
            // onNewIntent stores a new one.
            this.setIntent(null);
        }

        searchEditText = findViewById(R.id.search_text);
        searchImageView = findViewById(R.id.search_icon);
        searchClearImageView = findViewById(R.id.search_clear);

        // Clearing only empties the field. The list stays on the level it shows.
        searchClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchEditText.getText().toString();
                search(text);
            }
        });

        setupActivityToggle((SelectorMenu) findViewById(R.id.menu_toggle), true);
        setupActivitySelector((SelectorMenu) findViewById(R.id.menu_main));

        vod = findViewById(R.id.lista);

        searchButton = (Toggler)findViewById(R.id.menu_search_btn);
        // Each tap empties the field, hides the keyboard and toggles the expandable frame, then
        // copies the frame's active state onto the button's selected state.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                searchEditText.setText("");

                expandFrame.toggle();

                if(expandFrame.isActive()) {
                    if(!searchButton.isSelected()) searchButton.setSelected(true);
                } else {
                    searchButton.setSelected(false);
                }
            }
        });

        // Only the keyboard's search action starts a search. Other editor actions return false, so
        // the system handles them.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEditText.getText().toString();
                    search(text);
                    return true;
                }
                return false;
            }
        });

        // Assigned here, after the search listener that uses it was set. That works because the
        // listener reads the field only when tapped.
        expandFrame = (ExpandableFrame) findViewById(R.id.vod_search_expand);
        // An empty footer of vod_margin height leaves space below the last row.
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.vod_margin)));
        vod.addFooterView(footer);
        // The video header is built once, with the screen width, the menu wrapper and the
        // full-screen container. showVOD attaches it as the list header only for video levels.
        vodVideoHeader = new VODVideoView(this, getWidth());
        vodVideoHeader.setMenu(findViewById(R.id.menu_wrapper));
        vodVideoHeader.setVideoHolder((FrameLayout) findViewById(R.id.containerForFullScreenVideo));
        vodHeader = new VODHeader(this);
        breadcrumbs = (VODBreadcrumbs) findViewById(R.id.breadcrumbs);
        // Each crumb carries its level in its tag. Tapping one shows that level again without the
        // loader and without pushing another crumb; an untagged crumb is ignored.
        breadcrumbs.addOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getTag() == null) return;

                iVODHolder vd = (iVODHolder) v.getTag();
                setVOD(vd, false, false);
            }
        });

        // A low velocity scale slows flings of the list to a tenth of the normal speed.
        vod.setVelocityScale(0.1f);

        vod.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                Logger.e("VODActivity", "onScrollStateChanged view: " + view.toString() + " item count: " +
                        vod.getCount() + " " + vod.getHeaderViewsCount() + " " + vod.getFooterViewsCount() + " " + vod.getChildCount());
                Logger.e("VODActivity", "onScroll() totalItemCount/visibleItemCount " + totalItemCount + "/" + visibleItemCount + " firstVisibleItem: " + firstVisibleItem);

                // While row 0, where the header sits, is visible, the video header is redrawn.
                // Once it has scrolled past, only the player position is corrected.
                if (firstVisibleItem == 0)
                    vodVideoHeader.redraw();
                else
                    vodVideoHeader.correctPlayerPosition();
            }
        });



        fbShare = findViewById(R.id.fb_share);

        // The share buttons appear only when the app allows them and the screen was opened with a
        // video. They keep sharing that video even after the user moves to another level.
        if(fbShare != null)
        {
            if (App.showFBShare() && newVideo != null)
            {
                fbShare.setVisibility(View.VISIBLE);

                final VODVideoItem videoItem = newVideo;

                fbShare.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                            // The dialog is shown on this activity.
                            ShareDialog.show(VODActivity.this, videoItem.getShareLinkContent());
                    }
                });
            }
            else
                {
                fbShare.setVisibility(View.GONE);
            }
        }

        twitterShare = findViewById(R.id.twitter_share);

        if(twitterShare != null)
        {
            if (App.showTwitterShare() && newVideo != null)
            {
                twitterShare.setVisibility(View.VISIBLE);

                final VODVideoItem videoItem = newVideo;

                twitterShare.setOnClickListener(new View.OnClickListener()
                {


                    @Override
                    public void onClick(View v)
                    {

                        TweetComposer.Builder builder = new TweetComposer.Builder(App.getContext());

                        // The summary budget is 162 minus the share URL length. With a
                        // 40-character URL the budget is 122, so a 200-character summary becomes
                        // its first 122 characters, trimmed, followed by "...".
                        if(videoItem.getSummary() == null || !videoItem.getSummary().isEmpty()) {

                            int twitterMaxAllowedLength = 162;
                            int maxAllowedSummaryLength = twitterMaxAllowedLength - videoItem.getShareUrl().length();
                            String description = (videoItem.getSummary() != null && videoItem.getSummary().length() >= maxAllowedSummaryLength) ?
                                    videoItem.getSummary().substring(0, maxAllowedSummaryLength).trim() + "..." : "";

                            builder.text(description + "\n");

                            // If the share URL does not parse as a URL, it is passed to the
                            // builder as text instead.
                            try {
                                builder.url(new URL(videoItem.getShareUrl().trim()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                builder.text(videoItem.getShareUrl().trim());
                            }
                        } else {
                            try {
                                builder.url(new URL(videoItem.getShareUrl().trim()));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                                builder.text(videoItem.getShareUrl().trim());
                            }
                        }

                        builder.show();
                    }
                });
            }
            else
            {
                twitterShare.setVisibility(View.GONE);
            }
        }

        // The loader overlay stays up until a level is shown or the categories response arrives.
        showOverlay();

        // Order of choice: the intent's video, then a top category that can already be resolved,
        // then the cached category list. Categories are downloaded only when that cache is empty.
        if(newVideo != null) setVOD(newVideo);
        else if(getTopCategory() != null) showTopCategory();
        else
        {
            if (VODData.categories == null || VODData.categories.size() == 0)
            {
                getCategories();
            }
            else
            {
                removeOverlay();

                showTopCategory();
            }
        }
    }

    /**
     * When the popup is enabled, loads fixed inline HTML into the web view and wires the close
     * button to hide both views. Otherwise the popup container, if the layout has one, is made
     * invisible.
     */
    private void loadPopupAd(){
        if(popupAdEnabled){
            tvClosePopUp = findViewById(R.id.tvClosePopUp);
            wvPopup = findViewById(R.id.wvPopup);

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
                    "<a href='https://ads.example/adserver/www/delivery/ck.php?oaparams=2__bannerid=8__zoneid=10__cb=627741159f__oadest=https%3A%2F%2Fadvertiser.example' target='_blank'><img src='https://ads.example/adserver/www/images/8084892d38eb64b61906e8ffa3fa0323.png' width='100%' height='100%' alt='' title='' border='0' /></a><div id='beacon_627741159f' style='position: absolute; left: 0px; top: 0px; visibility: hidden;'><img src='https://ads.example/adserver/www/delivery/lg.php?bannerid=8&amp;campaignid=1&amp;zoneid=10&amp;cb=627741159f' width='0' height='0' alt='' style='width: 0px; height: 0px;' /></div>\n" +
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
            if(findViewById(R.id.rl_popup_ad) != null) findViewById(R.id.rl_popup_ad).setVisibility(View.INVISIBLE);
        }
    }

    private View shutterView;
    private AspectRatioFrameLayout aspectVideoFrame;
    private SurfaceView surfaceView;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    /**
     * Looks up the player views and registers for surface and audio callbacks. The player itself
     * is created later, by preparePlayer.
     */
    private void setupPlayer()
    {
        shutterView = findViewById(R.id.shutter);
        aspectVideoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
        audioCapabilitiesReceiver.register();
    }

    /**
     * Null or empty text skips the search but still hides the keyboard. Other text is URL-encoded
     * into a {vsc}/video_title/ path and shown with the loader and a new crumb; for example "news
     * today" becomes {vsc}/video_title/news+today.
     */
    private void search(String text)
    {
        if(text != null && text.length() > 0) {
            VODActivity.searchTerm = text;
            setVOD(new VODSearchItem("{vsc}/video_title/" + URLEncoder.encode(text), text), true, true);
        }

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void getCategories()
    {
        // Skips the request when the static cache already has categories.
        if (VODData.categories != null && VODData.categories.size() > 0) return;

        SpectarRestClient.VOD.getCategories(new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                // The string overload parses the body and reuses the JSON overload.
                JSONObject ob = Utilities.getJsonObjectFromString(response);
                onSuccess(ob);
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                // A null body leaves the overlay up. A body without a categories array removes the
                // overlay but shows nothing.
                if (response == null) return;

                JSONArray arr = response.optJSONArray("categories");

                removeOverlay();

                if (arr == null) return;

                // Gson fills the shared static cache that getTopCategory and the header's item
                // clicks read through VODData.
                VODData.categories = Services.getGson().fromJson(arr.toString(), new TypeToken<ArrayList<VODCategory>>(){}.getType());

                showTopCategory();
            }

            @Override
            public void onFailure(Throwable e, String response)
            {
                showError("Notice", response);
            }
        });
    }

    /**
     * Attaches the category header with a click handler that opens a category by its row id. It
     * then pushes the top category as the first crumb and shows it without the loader or a second
     * crumb.
     */
    private void showTopCategory()
    {
        AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        vodHeader.setLayoutParams(p);

        vodHeader.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id)
            {
                setVOD(VODData.getCategoryByID((int) id));
            }
        });

        vod.addHeaderView(vodHeader);

        breadcrumbs.addBreadcrumb(getTopCategory(), true);

        setVOD(getTopCategory(), false, false);
    }


    /**
     * The public overloads default to showing the loader and pushing a crumb.
     */
    public void setVOD(iVODHolder vd)
    {
        setVOD(vd, true);
    }

    public void setVOD(iVODHolder vd, boolean displayLoader)
    {
        setVOD(vd, displayLoader, true);
    }

    private void setVOD(final iVODHolder vd, final boolean displayLoader, final boolean addBreadcrumb)
    {
        // The video header is detached first, on every call, even when nothing is shown
        // afterwards.
        if (vodVideoHeader != null)
        {
            vodVideoHeader.setDetachFromWindow(true);
            vodVideoHeader.detachFromWindow();
        }

        // An item without a URL can be neither shown nor downloaded, so only the overlay is
        // hidden.
        if(vd == null || vd.getUrl() == null)
            hideOverlay();
        else
        {
            if(vd.getType() == VODType.SEARCH)
                searchTerm = vd.getName();
            else
                searchTerm = null;

            // Local playback stops on each navigation to a level that has a URL.
            releasePlayer();

            // Items that already hold their data are shown at once. Others are fetched, with the
            // loader only when asked for, and with an error popup instead of a request when there
            // is no network.
            if (vd.containsData())
            {
                showVOD(vd, addBreadcrumb);
            }
            else
            {
                if(displayLoader)
                    showOverlay();

                if (!Utilities.isNetworkAvailable(getBaseContext()))
                {
                    this.showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
                }
                else
                    downloadVod(vd, addBreadcrumb);
            }
        }
    }

    /**
     * Resolves the item URL through AppData.parseUrl and hands the JSON and the original item to
     * EvaluateData. A failure hides the loader and shows the server text, or a fixed message when
     * there is none.
     */
    private void downloadVod(final iVODHolder vd, final boolean addBreadcrumb)
    {
        SpectarRestClient.VOD.getVODbyUrl(AppData.parseUrl(getVodUrl(vd)), new JsonHttpResponseHandler()
        {

            @Override
            public void onSuccess(String response)
            {
                JSONObject ob = Utilities.getJsonObjectFromString(response);
                onSuccess(ob);
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                new EvaluateData(addBreadcrumb).execute(response, vd);
            }

            @Override
            public void onFailure(Throwable e, String response)
            {
                hideOverlay();

                String responseToDisplay = response;
                if(responseToDisplay == null){
                    responseToDisplay = "Problem opening VOD.";
                }
                showError(L10N.getTarget("messages/lbl_popup_error_title"), responseToDisplay);
            }
        });
    }

    /**
     * Parses the response off the UI thread and shows the result on it. The crumb flag is kept
     * from the navigation that started the download.
     */
    private class EvaluateData extends AsyncTask<Object, Object, iVODHolder>
    {

        private boolean addBreadcrumb = false;

        public EvaluateData(boolean addBreadcrumb)
        {
            this.addBreadcrumb = addBreadcrumb;
        }

        @Override
        protected iVODHolder doInBackground(Object... data)
        {
            // Expects exactly the response and the item. Any other count, or a null in either,
            // yields null, which showVOD ignores.
            if(data.length != 2) return null;

            JSONObject ob = (JSONObject) data[0];
            iVODHolder vd = (iVODHolder) data[1];

            if (ob == null || vd == null) return null;

            // The whole response is parsed as a VOD and attached to the item returned below.
            VOD result = Services.getGson().fromJson(ob.toString(), VOD.class);

            // For a video, the first element of the video array replaces the item with a fuller
            // copy that keeps the original URL. A missing or empty array, or a JSON error, keeps
            // the original item.
            if (vd.getType() == VODType.VIDEO)
            {
                JSONArray arr = ob.optJSONArray("video");

                iVODHolder temp;

                if (arr != null && arr.length() > 0)
                {
                    try {
                        temp = Services.getGson().fromJson(arr.get(0).toString(), VODVideoItem.class);

                        ((VODVideoItem)temp).setUrl(((VODVideoItem) data[1]).getUrl());
                        vd = temp;

                    } catch(JSONException e){
                    }
                }
            }

            vd.setVOD(result);

            return vd;
        }

        @Override
        protected void onPostExecute(iVODHolder data)
        {
            if (data instanceof VODSearchItem)
            {

                // A search with no listings shows a message and stays on the level shown (its crumb
                // was never added) instead of showing an empty list.
                if (((VODSearchItem) data).vod.getListings().isEmpty())
                {
                    showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("epg/lbl_epg_no_results", "Nije pronađen nijedan rezultat."));
                    hideOverlay();
                    return;
                }
            }

            // Non-search results, and null results, come straight here. showVOD returns early on
            // null.
            showVOD(data, addBreadcrumb);
        }
    }

    /**
     * Sends an analytics event for the level type, optionally pushes a crumb and builds a fresh
     * adapter. After 200 ms it swaps in the adapter and the header that suits the type.
     */
    private void showVOD(iVODHolder vd, boolean addBreadcrumb)
    {
        if (vd == null) return;

        App.getDefaultTracker().send(new HitBuilders.EventBuilder().setCategory("VOD").setAction("Category").setLabel("Category: " + vd.getType().toString()).build());

        if (addBreadcrumb)
            breadcrumbs.addBreadcrumb(vd);

        mAdapter = new VODAdapter(this, vd);
        mAdapter.addOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Rows without a tag are ignored. A hidden video does nothing, a visible one opens
                // at once, and any other parental state opens only after enterPin, called with 3,
                // reports success.
                if(v.getTag() == null) return;

                final VODVideoItem vod = (VODVideoItem)v.getTag();

                if(vod.getParentState() == ParentState.HIDDEN) return;

                if(vod.getParentState() == ParentState.VISIBLE)
                {
                    setVOD(vod);
                } else {
                    enterPin(3, new PopupCallback() {
                        @Override
                        public void onSuccess() {
                            setVOD(vod);
                        }

                        @Override
                        public void onFailure() {}
                    });
                }
            }
        });

        // The swap runs 200 ms later on the list's queue. Both headers are removed before the
        // matching one is added, so a level never shows both, and any type other than category or
        // video gets no header.
        vod.postDelayed(new Runnable() {
            @Override
            public void run() {
                vodVideoHeader.setDetachFromWindow(true);
                vod.setAdapter(mAdapter);
                vod.removeHeaderView(vodHeader);
                vod.removeHeaderView(vodVideoHeader);
                hideOverlay();

                // The breadcrumbs scroll their parent a further 100 ms after the swap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        breadcrumbs.scrollParent();
                    }
                }, 100);

                switch (vd.getType())
                {
                    case CATEGORY:
                        vodHeader.setParentCategory(((VODCategory) vd).getId());
                        vod.addHeaderView(vodHeader);
                        break;

                    case VIDEO:
                        vodVideoHeader.setVideoItem(((VODVideoItem) vd));
                        vod.addHeaderView(vodVideoHeader);

                        break;
                }
            }
        }, 200);
    }

    /**
     * The video header gets the back press first. Only if it declines do the breadcrumbs step
     * back, and false is returned when neither handles it.
     */
    @Override
    public boolean onBackKeyPressed()
    {

        return (vodVideoHeader != null && vodVideoHeader.backPress()) || breadcrumbs.backPress();
    }


    /**
     * HRT builds take a fixed catalog category, and other builds take the main category. The
     * result is read from the static cache, and onCreate checks it for null before using it.
     */
    protected VODCategory getTopCategory()
    {
        if(App.getCurrentType() == App.Type.HRT)
            return VODData.getTopCategory("catalog://videoteka");
        else
            return VODData.getMainCategory();
    }

    public void restart() {
        breadcrumbs.restart();
    }

    public String getVodUrl(iVODHolder vod) {
        return vod.getUrl();
    }

    /**
     * Only one listener is kept, so a new call replaces the previous one.
     */
    public void addStateChangeListener(StateChangeListener listener) {
        this.listener = listener;
    }

    public ExoPlayerImpl getPlayer() {
        return this.player;
    }

    /**
     * Marks the video header for detach and releases the player if one exists. Clearing the field
     * makes the next preparePlayer build a new player.
     */
    public void releasePlayer() {
        if (vodVideoHeader != null)
        {
            vodVideoHeader.setDetachFromWindow(true);
        }
        Logger.e("VODActivity", "releasePlayer");
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Creates a player only when none exists, seeking it to 0 and marking it for prepare, so
     * prepare runs once per new player. It then binds the surface, sets play-when-ready and builds
     * cast media for the same URL, which is loaded remotely when casting.
     */
    public void preparePlayer(boolean playWhenReady, String videoUrl) {
        if (player == null) {
            player = new ExoPlayerImpl(getRendererBuilder(videoUrl));
            player.addListener(this);

            player.seekTo(0);
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }

        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);

        // CAST PLAYER STUFF....--------------------------------------------------------------------------
        mediaInfo = new MediaInfo.Builder(videoUrl).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("video/x-unknown").build();
        mediaItem = new MediaQueueItem.Builder(mediaInfo).build();

        // A connected current session sets the shared casting flag and, on first use, caches its
        // remote client.
        if(mCastContext != null)
            if(mCastContext.getSessionManager().getCurrentCastSession() != null)
                if(mCastContext.getSessionManager().getCurrentCastSession().isConnected()){
                    MainActivity.IS_CASTING = true;
                    if(remoteMediaClient == null) remoteMediaClient = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                }

        // IS_CASTING may already be on from a session event, so loading runs whenever that flag is
        // set and a client is cached. doCastLoad then pauses the local player that was just
        // prepared.
        if(MainActivity.IS_CASTING && remoteMediaClient != null) doCastLoad();
        // END CAST PLAYER STUFF....--------------------------------------------------------------------------


    }

    /**
     * URLs containing .mpd use the DASH builder with Widevine licence requests, and every other
     * URL is treated as HLS. For example, a.m3u8 goes to HLS and b.mpd?x=1 goes to DASH.
     */
    public ExoPlayerImpl.RendererBuilder getRendererBuilder(String videoUrl) {
        String userAgent = Util.getUserAgent(this, "AndroidApp");
        if (videoUrl.contains(".mpd")) {
            return new DashRendererBuilder(this, userAgent, videoUrl, new WidevineMediaDrmCallback(AppData.widevineLicenceUrl));
        } else {
            return new HlsRendererBuilder(this, userAgent, videoUrl);
        }
    }

    private ExoPlayerImpl player;
    private boolean playerNeedsPrepare;

    public void removePlayer() {
        releasePlayer();
    }

    /**
     * Stops playback and stores the new intent. The list is not changed here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        setIntent(intent);
    }

    /**
     * Cast listeners are attached before super.onResume, and the current session is taken when a
     * session manager exists.
     */
    @Override
    public void onResume() {
        // CAST CONTEXT STUFF ##########################################
        if (mCastContext != null) {
            mCastContext.addCastStateListener(mCastStateListener);
        }

        if (mSessionManager != null)
        {
            castSession = mSessionManager.getCurrentCastSession();
            mSessionManager.addSessionManagerListener(mSessionManagerListener);
        }
        // END CAST CONTEXT STUFF #####################################

        super.onResume();

        // Undoes the backgrounded flag that onPause may set.
        if (player != null)
            player.setBackgrounded(false);

        //// CAST STUFF....
        if (MainActivity.IS_CASTING){
            if(castControlReceiver == null){
                castControlReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Each broadcast carries a doAction extra, and the local player is paused
                        // first. play toggles the remote playback, seek jumps to seekData, and
                        // seekForward and seekBackward move 15000 ms from the approximate stream
                        // position.
                        final String doAction = String.valueOf(intent.getExtras().get("doAction"));
                        if (MainActivity.IS_CASTING) {
                            if (player != null) player.setPlayWhenReady(false);
                            switch (doAction) {
                                case "play": {
                                    Log.i("CAST TEST","MP.CAST CAST VOD - onReceive equals PLAY");
                                    if (remoteMediaClient.isPlaying()) {
                                        remoteMediaClient.pause();
                                        IS_CAST_PLAYING = false;
                                    }
                                    else{
                                        remoteMediaClient.play();
                                        IS_CAST_PLAYING = true;
                                    }
                                    break;
                                }
                                case "seek": {
                                    Log.i("CAST TEST","MP.CAST CAST VOD - onReceive equals SEEK");
                                    // The seekData extra has to hold a Long, since it is unboxed
                                    // straight into a long.
                                    long seekData = (Long) intent.getExtras().get("seekData");
                                    remoteMediaClient.seek(seekData);
                                    break;
                                }
                                case "seekForward": {
                                    Log.i("CAST TEST","MP.CAST CAST VOD - onReceive equals SEEK_FORWARD");
                                    remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() + 15000L);
                                    break;
                                }
                                case "seekBackward": {
                                    Log.i("CAST TEST","MP.CAST CAST VOD - onReceive equals SEEK_BACKWARD");
                                    remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() - 15000L);
                                    break;
                                }
                            }
                        }
                    }
                };

            }
            // The receiver is created once and kept in the field, then registered for
            // "cast_control_updates" while casting is on; onPause and onSessionEnded unregister it
            // and clear the field.
            registerReceiver(castControlReceiver, new IntentFilter("cast_control_updates"));
        }

        // END CAST STUFF.


        if(vodVideoHeader != null && vodVideoHeader.isFullScreen()) {
            // On API 19 and above, immersive sticky mode hides the navigation and status bars
            // while the header is full screen. Older versions only dim them with low-profile mode.
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    /**
     * Mirrors onResume: removes the cast listeners and the control receiver and drops the session
     * reference. It then pauses the player, or marks it backgrounded when background audio is
     * enabled.
     */
    @Override
    public void onPause() {

        // CAST CONTEXT STUFF ##########################################
        if (mCastContext != null) {
            mCastContext.removeCastStateListener(mCastStateListener);
        }
        super.onPause();

         if(mSessionManager != null)
            mSessionManager.removeSessionManagerListener(mSessionManagerListener);

        if (castControlReceiver != null) {
            unregisterReceiver(castControlReceiver);
            castControlReceiver = null;
        }

        castSession = null;
        // enableBackgroundAudio returns false here, so the player is paused unless a subclass
        // overrides it.
        if (!enableBackgroundAudio()) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else {
            if (player != null) {
                player.setBackgrounded(true);
            }
        }
    }

    /**
     * Unregisters the audio receiver from setupPlayer, releases the player and clears the shared
     * browsable intent. Any exception from emptying the breadcrumb stack is swallowed, so
     * super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
        if(App.browsableIntent != null) App.browsableIntent = null;

        try{
            breadcrumbs.emptyStack();
        } catch(Exception exc){}
        super.onDestroy();
    }

    // SurfaceHolder.Callback implementation

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * A new surface is handed to an existing player. preparePlayer also sets the surface, which
     * covers both orders of player and surface creation.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    /**
     * The player is told to clear its surface when the surface is destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.blockingClearSurface();
        }
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        if (player == null) {
            return;
        }
    }

    // ExoPlayerImpl.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        // Other values are ignored.
        switch (playbackState) {
            // Each listed state is logged and passed to the matching method of the single
            // listener, when one is set.
            case ExoPlayer.STATE_IDLE:
                Log.d("preparePlayer", "state idle");

                if (listener != null)
                    listener.onIdle();

                break;
            case ExoPlayer.STATE_PREPARING:
                Log.d("preparePlayer", "state preparing");

                if (listener != null)
                    listener.onPreparing();

                break;
            case ExoPlayer.STATE_BUFFERING:
                Log.d("preparePlayer", "state buffering");

                if (listener != null)
                    listener.onBuffering();

                break;
            case ExoPlayer.STATE_READY:
                Log.d("preparePlayer", "state ready");

                if (listener != null)
                    listener.onReady();

                break;
            case ExoPlayer.STATE_ENDED:
                Log.d("preparePlayer", "state ended");

                if (listener != null)
                    listener.onEnded();

                break;
        }
    }

    @Override
    public void onError(Exception e) {}

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The width is scaled by the pixel aspect ratio. For 1920x1080 with a ratio of 1.0 the
        // frame gets about 1.78, and a zero height falls back to 1 instead of dividing by zero.
        aspectVideoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    /**
     * Stops local playback and loads the current media on the cast device.
     */
    private void doCastLoad(){
        // Pausing local playback first keeps both players from running at once.
        if (player != null) player.setPlayWhenReady(false);

        IS_CAST_PLAYING = true;
        // A non-zero CURRENT_POSITION starts the device there and is then reset, together with
        // IS_CAST_AFTER_PLAY. Otherwise the media loads from its default start.
        if(CURRENT_POSITION != 0){
            MediaLoadOptions options = new MediaLoadOptions.Builder().setPlayPosition(CURRENT_POSITION).build();
            remoteMediaClient.load(mediaInfo, options);
            CURRENT_POSITION = 0;
            IS_CAST_AFTER_PLAY = false;
        }
        else {

            remoteMediaClient.load(mediaInfo);
        }

            // The listener fires every 1000 ms. It stores the position for onSessionEnding and
            // broadcasts it as updateProgress on cast_progress_updates.
            remoteMediaClient.addProgressListener((progress, duration) -> {
                this.remotePlayPosition = progress;
                castProgress.putExtra("updateProgress", progress);
                sendBroadcast(castProgress);
            }, 1000);
    }

    /**
     * Decides in onPause between pausing the player and marking it backgrounded. Here it always
     * returns false.
     */
    protected boolean enableBackgroundAudio() {
        return false;
    }

    /**
     * Class for listening changes of player state
     */
    public static interface StateChangeListener {

        public void onReady();

        public void onBuffering();

        public void onIdle();

        public void onPreparing();

        public void onEnded();

    }

    /**
     * A single listener, set by addStateChangeListener and read by onStateChanged.
     */
    public StateChangeListener listener;

    /**
     * Reacts to cast session lifecycle changes.
     */
    private class SessionManagerListenerImpl implements SessionManagerListener{

            /**
             * Sets the shared casting flag as soon as a session begins, before any remote client
             * exists.
             */
            @Override
            public void onSessionStarting(Session session) {

                Log.i("SESSION TEST", "MP.CAST VOD*** SESSION STARTING !!!!!!! isCasting = true");
                MainActivity.IS_CASTING = true;
            }

            /**
             * Takes the remote client from the now current session and, if media was prepared,
             * loads it with IS_CAST_AFTER_PLAY set. It then registers a control receiver that
             * works like the one in onResume and refreshes the options menu.
             */
            @Override
            public void onSessionStarted(Session session, String sessionId) {
                Log.i("SESSION TEST", "MP.CAST VOD*** SESSION STARTED !!!!!!!");
                remoteMediaClient = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient();

                // Try to play video
                if(mediaInfo != null){
                    IS_CAST_AFTER_PLAY = true;
                    doCastLoad();
                }

                if(castControlReceiver == null){
                    castControlReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            final String doAction = String.valueOf(intent.getExtras().get("doAction"));
                            if(MainActivity.IS_CASTING) {
                                if (player != null) player.setPlayWhenReady(false);
                                switch (doAction) {
                                    case "play": {
                                        if (remoteMediaClient.isPlaying()) {
                                            remoteMediaClient.pause();
                                            IS_CAST_PLAYING = false;
                                        }
                                        else{
                                            remoteMediaClient.play();
                                            IS_CAST_PLAYING = true;
                                        }
                                        break;
                                    }
                                    case "seek": {
                                        long seekData = (Long) intent.getExtras().get("seekData");
                                        remoteMediaClient.seek(seekData);
                                        break;
                                    }
                                    case "seekForward": {
                                        remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() + 15000L);
                                        break;
                                    }
                                    case "seekBackward": {
                                        remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() - 15000L);
                                        break;
                                    }
                                }
                            }
                        }
                    };
                }
                registerReceiver(castControlReceiver, new IntentFilter("cast_control_updates"));
                invalidateOptionsMenu();
            }

            @Override
            public void onSessionStartFailed(Session session, int error) {

            }

            @Override
            public void onSessionEnding(Session session) {
                Log.i("SESSION TEST", "MP.CAST VOD*** SESSION ENDING !!!!!!!");

                // Resume local playback from the remote position.
                if(player != null){
                    // remotePlayPosition holds the last progress from doCastLoad's listener, or 0
                    // if no progress has arrived.
                    player.seekTo(remotePlayPosition);
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                invalidateOptionsMenu();
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {

            }

            @Override
            public void onSessionSuspended(Session session, int reason) {

            }

            /**
             * Resets the shared cast flags and position and drops the prepared media, so a later
             * session loads nothing until preparePlayer runs again. The control receiver is
             * removed as in onPause.
             */
            @Override
            public void onSessionEnded(Session session, int error) {
                Log.i("SESSION TEST", "MP.CAST VOD*** SESSION ENDED !!!!!!!");

                MainActivity.IS_CASTING = false;
                IS_CAST_PLAYING = false;
                IS_CAST_AFTER_PLAY = false;
                remotePlayPosition = 0;
                mediaInfo = null;
                if(castControlReceiver != null){
                    unregisterReceiver(castControlReceiver);
                    castControlReceiver = null;
                }
            }

            @Override
            public void onSessionResuming(Session session, String s) {
                Log.i("SESSION TEST", "MP.CAST VOD*** SESSION RESUMING !!!!!!!");
            }
        }

}
