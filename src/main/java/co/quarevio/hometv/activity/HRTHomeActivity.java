/*
 * Home screen activity that fills a cover-tile table with recommended channels and a VOD listing,
 * then hides the loading overlay. onStart creates a Synchronizer that waits for two notifications:
 * one from the channel path (cached EPGData maps or an async RecommendedChannelsHelper download)
 * and one from the VOD path (getCategories, initVod, the EvaluateData background task or their
 * failure branches). Once both have arrived, the observer renders both parts and may attach a
 * weather adapter to the carousel. onCreate also reads a deep link from the launch intent or
 * App.browsableIntent; it either stores a channel and programme id or fetches a video and opens
 * VODActivity. A static instance reference and a clock timer are kept only between their matching
 * lifecycle calls.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.adapter.VODListingAdapter;
import co.quarevio.hometv.adapter.WeatherAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.davor.Categories;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.DataRequester;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.RecommendedChannelsHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.weather.TownWeather;
import co.quarevio.hometv.utilities.ParentState;
import co.quarevio.hometv.utilities.SynchronizationObserver;
import co.quarevio.hometv.utilities.Synchronizer;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.Services.Services;
import co.quarevio.hometv.vod.VOD;
import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.VODType;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.vod.iVODHolder;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.AutoCarousel;
import co.quarevio.hometv.widget.base.RotatingImageView;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.VODListingPagerView;
import co.quarevio.hometv.widget.base.VODListingView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class HRTHomeActivity extends BaseActivity {

    private static String TAG = "HRTHomeActivity";
    /**
     * Set in onCreate and cleared in onDestroy, so getSelf returns null when no home activity
     * exists.
     */
    private static HRTHomeActivity sInstance;
    private AutoCarousel carousel;

    private CoverTilesAdapter adapter;
    private TwoWayView mCoverTable;
    private FrameLayout vodHolderView;
    /**
     * Filled in onStart, either from the cached EPGData map or from the async download, and read
     * by the observer once both notifications are in.
     */
    private ChannelMap channelMap;
    /**
     * Stays null when the VOD path fails or EvaluateData returns null; the observer then skips
     * showVOD and shows only the channels.
     */
    private iVODHolder vodHolder;
    /**
     * Replaced on every onStart, so notifications from a previous start go to the old instance.
     */
    private Synchronizer synchronizer;

    /**
     * Static, so it keeps its value across activity instances in the process: only the first
     * onCreate shows the loader overlay.
     */
    public static boolean showLoading = true;
    /**
     * Filled only from a "/linear" deep link; 0 and "" mean no link was given.
     */
    private long intentChannelId = 0;
    private String intentProgrammeID = "";

    /**
     * Tile height in pixels from a dimension resource, handed to CoverTilesAdapter in
     * showChannelMap.
     */
    private int finalHeight;

    Timer timer = new Timer();

    /**
     * Runs once the Synchronizer built with a count of 2 has been notified twice: once for the
     * channel map and once for the VOD holder. showVOD is skipped while vodHolder is still null.
     */
    SynchronizationObserver observer = new SynchronizationObserver() {

        @Override
        public void onSynced(Synchronizer synchronizer) {
            // Undoes the keep-screen-on flag added in onStart, so the screen may sleep once
            // loading has finished.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showChannelMap(channelMap);
            if (vodHolder != null) showVOD(vodHolder);

            Log.e(TAG, "Observer onSynced hiding overlay");
            hideOverlay();

            Log.e(TAG, "Observer onSynced hiding overlay");

            // The carousel gets weather tiles only when the flavor setting is on and WeatherData
            // holds entries; otherwise it keeps whatever adapter it had.
            if(App.isActiveFlavorSetting("enable_weather_widget") && WeatherData.containsData()) {

                ArrayList<TownWeather> list = WeatherData.getList();

                WeatherAdapter adapter = new WeatherAdapter(HRTHomeActivity.this,  list);

                carousel.setAdapter(adapter);


            }
        }
    };
    /**
     * Has no effect until showChannelMap has installed a CoverTilesAdapter on the table.
     */
    public void notifyDataSetChanged() {
        if(mCoverTable!=null && mCoverTable.getAdapter()!=null &&  mCoverTable.getAdapter() instanceof CoverTilesAdapter) {
            ((CoverTilesAdapter)mCoverTable.getAdapter()).notifyDataSetChanged();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.e(TAG, "onCreate");

        sInstance = this;

        Log.e(TAG, "onCreate Intent:" + getIntent()) ;
        Log.e(TAG, "onCreate check Browsable intent: " + App.browsableIntent);

        // A link that App stored earlier replaces the launch intent, so it is handled here; the
        // field is cleared after parsing.
        if (App.browsableIntent != null) {
            setIntent(App.browsableIntent);
        }

        Intent intent = getIntent();

        Log.e(TAG, "Intent after checking for browsable intent:" + intent) ;

        if (intent!=null && intent.getAction() == Intent.ACTION_VIEW || (intent.getCategories()!=null && intent.getCategories().contains(Intent.CATEGORY_BROWSABLE))) {
            Uri data = intent.getData() != null ? intent.getData() : Uri.EMPTY;

            String scheme = data.getScheme();
            String host = data.getHost();
            String fragment = data.getEncodedFragment() != null ? data.getEncodedFragment() : "";
            String path = data.getEncodedPath();
            String query = data.getEncodedQuery();
            List<String> params = data.getPathSegments();

            // Example: fragment "/linear/12?p=abc" splits into "", "linear", "12?p=abc", which
            // gives channel "12" and programme "abc" (the text after the first "=").
            if(fragment.startsWith("/linear")) {
                Log.e(TAG, "URI starts with /linear should start player");
                String[] segments = TextUtils.split(fragment, "/");

                if (segments.length > 2 && segments[2].indexOf("?") >= 0) {
                    String channel = segments[2].substring(0, segments[2].indexOf("?"));
                    String programme = segments[2].substring(segments[2].indexOf("=")+1);

                    try {
                        // If the channel is not numeric, both intent fields keep their defaults,
                        // because the programme is assigned only after a successful parse.
                        intentChannelId = Integer.parseInt(channel);
                        intentProgrammeID = programme.trim();
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Invalid channel in link: " + channel);
                    }
                }


            } else if(fragment.startsWith("/video")) {
                Log.e(TAG, "URI starts with /video should start VOD player");
                String[] segments = TextUtils.split(fragment, "/");
                // Expects exactly five segments with the video id at index 3; for example,
                // "/video/a/42/b" splits into "", "video", "a", "42", "b", so the id is 42.
                if(segments.length == 5) {

                    String id = segments[3];

                    SpectarRestClient.VOD.getVideoByID(Integer.parseInt(id), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            // Turns the raw string into a JSONObject and passes it to the object
                            // overload, so both response forms share one path.
                            onSuccess(Utilities.getJsonObjectFromString(response));
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            if(response.has("video")) {
                                try {
                                    JSONArray list = response.getJSONArray("video");
                                    // Only the first entry of the "video" array is opened.
                                    VODVideoItem video = Services.getGson().fromJson(list.get(0).toString(), VODVideoItem.class);
                                    if(video!=null) {
                                        openVodHolder(video);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        @Override
                        public void onFailure(Throwable e, String response) {
                            showError(L10N.getTarget("messages/lbl_error", "Greška"), "Content not found.");
                        }
                    });
                }
            }

            // Reset so the same action is not handled again
            App.browsableIntent = null;
        }

        // The analytics screen view is sent before super.onCreate and before the layout is set.
        App.getDefaultTracker().setScreenName("Lobby Activity");
        App.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);

        // The flavor setting is used first and the string resource second; a stored "app-lang"
        // value then overrides both at selectLanguage.
        String defaultLang = App.getFlavorSetting("default_language");

        if(defaultLang == null || defaultLang.isEmpty()) {
            defaultLang = getString(R.string.default_app_language);
        }

        setContentView(R.layout.hrt_home);

        vodHolderView = (FrameLayout) findViewById(R.id.home_vod_table);

        carousel = (AutoCarousel)findViewById(R.id.carousel);

        View menu = findViewById(R.id.menu_wrapper);

        Log.e(TAG, "onCreate menu: " + menu);

        // Must run before any L10N lookup in this method, such as the caption text below.
        L10N.selectLanguage(App.getStorage().readString("app-lang", defaultLang));

        TextView caption = (TextView) findViewById(R.id.menu_caption);

        if (caption != null) {
            caption.setText(L10N.getTarget("home/lbl_title", "Home"));
        }

        // The loading overlay is shown only once, controlled by showLoading
        if(showLoading) {
            // Inflates the loader into mOverlay before showOverlay is called; the observer's
            // hideOverlay removes it once both notifications arrive.
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);

            Log.e(TAG, "onCreate trying application branding: " + AppData.appBranding);
            if(AppData.appBranding != null && AppData.appBranding.foregroundColor != null && !AppData.appBranding.foregroundColor.contains("/")) {
                ((RotatingImageView)mOverlay.findViewById(R.id.loader)).getDrawable();
            }

            showOverlay();

            showLoading = false;
        }

        setupActivityToggle((SelectorMenu) findViewById(R.id.menu_toggle));

        setupActivitySelector((SelectorMenu) findViewById(R.id.menu_main));

        mCoverTable = (TwoWayView) findViewById(R.id.home_channel_table);
        mCoverTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Leaves one density-independent pixel between tiles, converted to pixels for this screen.
        mCoverTable.setItemMargin(Utilities.getUnitConverter(App.getContext()).dp2px(1));

        Collection<Categories.Category> categories = Categories.categoriesMap.values();

        // Preload category icons, cached for two days
        for (final Categories.Category item : categories) {
            UrlImageViewHelper.loadUrlDrawable(this, item.getIcon(64), 172800000L);
        }

        // Read here so the value exists before onStart can build the tile adapter.
        finalHeight = (int) getResources().getDimension(R.dimen.hrt_home_channel_height);

    }

    @Override
    protected void onPause() {

        Log.e(TAG, "onPause");

        super.onPause();

        // Stops clock updates while the activity is not in the foreground.
        if(timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onResume() {

        Log.e(TAG, "onResume");

        super.onResume();

        // A cancelled java.util.Timer cannot be scheduled again, so each resume creates a new one.
        // It runs at once and then every 20000 ms (20 s).
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // TimerTask runs on the Timer's background thread, so the view updates are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ((TextView)findViewById(R.id.current_date)).setText(Utilities.getCurrentTime("dd.MM.yyyy"));
                        ((TextView)findViewById(R.id.current_time)).setText(Utilities.getCurrentTime("HH:mm"));
                    }
                });





            }
        },0,20000);

    }

    @Override
    protected void onStart() {

        Log.e(TAG, "onStart");

        // Keeps the screen on while data loads; the observer clears the flag after the sync.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onStart();

        // The count of 2 matches the two notifiers: getCategories for VOD and the branch below for
        // channels.
        synchronizer = new Synchronizer(2, observer);
        getCategories();

        // The cached path is taken only when both the recommended map and the full channel map are
        // non-empty; otherwise the recommended list is downloaded.
        if(EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0
                && EPGData.channelMap != null && EPGData.channelMap.size() > 0) {

            Log.d("Testing", "HomeActivity / Automatically start filling");

            findViewById(R.id.error_overlay_channel).setVisibility(View.GONE);
            channelMap = EPGData.recommendedChannelsMap;
            synchronizer.notifySync();

        } else {

            // Posting defers the download start until onStart has returned; the runnable still
            // runs on the main thread.
            android.os.Handler handler = new android.os.Handler();
            handler.post(new Runnable(){
                public void run(){
                    Log.d(TAG, "started recommended channel list download");

                    RecommendedChannelsHelper.getDataAsync(new DataRequester() {

                        @Override
                        public void onDataObtained(ChannelMap map) {
                            channelMap = map;
                            synchronizer.notifySync();
                        }
                    });
                }
            });
        }

    }

    @Override
    protected void onDestroy() {

        Log.e(TAG, "onDestroy");

        sInstance = null;

        if (adapter != null) {
            adapter = null;
        }

        super.onDestroy();
    }

    public static HRTHomeActivity getSelf() {
        return sInstance;
    }

    /**
     * ##########################################################################
     * # VOD Handling
     * ##########################################################################
     */

    private void getCategories() {

        // Categories are cached in VODData, so later starts skip the network request.
        if (VODData.getMainCategory() != null) {
            // We already obtained categories... go on to show VOD
            initVod(VODData.getMainCategory());
            return;
        }

        SpectarRestClient.VOD.getCategories(new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                onSuccess(Utilities.getJsonObjectFromString(response));
            }

            @Override
            public void onSuccess(JSONObject response) {

                // These early returns send no VOD notification, so the observer is not reached for
                // this start.
                if (response == null) return;
                JSONArray data = response.optJSONArray("categories");

                if (data == null) return;
                // A TypeToken is needed because Gson cannot recover the generic list element type
                // from a plain class.
                VODData.categories = (ArrayList<VODCategory>) Services.getGson().fromJson(data.toString(), new TypeToken<ArrayList<VODCategory>>() {}.getType());
                initVod(VODData.getMainCategory());
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                // On failure the VOD notification is sent without a holder, so the channels are
                // still shown.
                showError("Notice", response);
                synchronizer.notifySync();
            }
        });
    }

    private void initVod(final iVODHolder vodHolder) {

        // A holder that already carries its VOD counts as finished and notifies at once.
        if (vodHolder.getVOD() != null) {
            this.vodHolder = vodHolder;
            synchronizer.notifySync();
            return;
        }

        // Without a network connection an error is shown and the VOD notification is sent
        // without a holder.
        if (!Utilities.isNetworkAvailable(getBaseContext())) {
            showError(L10N.getTarget("messages/lbl_error"), L10N.getTarget("messages/lbl_error_no_internet_connection"));
            synchronizer.notifySync();
        }

        else {

            SpectarRestClient.VOD.getVODbyUrl(vodHolder.getUrl(), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    onSuccess(Utilities.getJsonObjectFromString(response));
                }

                @Override
                public void onSuccess(JSONObject response) {

                    Log.e(TAG, "initVod getVodByUrl onSuccess");
                    // Parsing the response into model objects happens in EvaluateData, off the
                    // main thread; its onPostExecute sends the notification.
                    new EvaluateData().execute(new Object[]{response, vodHolder});
                }

                @Override
                public void onFailure(Throwable throwable, String response) {

                    // Hides the loader right away on failure; the observer calls hideOverlay again
                    // after the notification below.
                    hideOverlay();
                    Log.e(TAG, "initVod hiding overlay");
                    if (response != null) showError("Notice", response);

                    else showError("Notice", "Problem opening VOD.");
                    synchronizer.notifySync();
                }
            });
        }
    }

    private void showVOD(final iVODHolder iVODHolder) {

        iVODListing iListingView;

        // Only the first listing of the VOD is shown. PAGER gets a pager view at pager height;
        // SINGLE_NARROW gets poster height; SINGLE_WIDE and every other type get thumb height.
        final VODListing jVODListing = iVODHolder.getVOD().getListings().get(0);
        if(jVODListing.getType() == VODListing.Type.PAGER) {
            iListingView = new VODListingPagerView(this);
            View view = (View) iListingView;
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, VODData.getPagerHeight(this)));
        }
        else {
            iListingView = new VODListingView(this, new VODListingAdapter(this, jVODListing));
            View view = (View) iListingView;

            int height;
            if (jVODListing.getType() == VODListing.Type.SINGLE_WIDE) {
                height = VODData.getThumbItemHeight(this);
            } else if (jVODListing.getType() == VODListing.Type.SINGLE_NARROW) {
                height = VODData.getPosterItemHeight(this);
            } else {
                height = VODData.getThumbItemHeight(this);
            }

            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        iListingView.saveData();

        iListingView.setListing(jVODListing, new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Each tile carries its VODVideoItem as the view tag; untagged views ignore
                // clicks.
                if (view.getTag() == null) return;

                final VODVideoItem videoItem = (VODVideoItem) view.getTag();
                // HIDDEN items ignore clicks, VISIBLE ones open directly, and any other parent
                // state needs the PIN dialog first. A failed PIN does nothing.
                if(videoItem.getParentState() == ParentState.HIDDEN) {
                    return;
                }
                if (videoItem.getParentState() == ParentState.VISIBLE && videoItem.getParentState() == ParentState.VISIBLE) {
                    openVodHolder(videoItem);
                } else {
                    enterPin(3, new PopupCallback() {
                        @Override
                        public void onSuccess() {
                            openVodHolder(videoItem);
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }
        }, false);
        // Clearing first means a repeated sync replaces the listing instead of stacking another
        // one.
        vodHolderView.removeAllViews();
        vodHolderView.addView((View) iListingView);
    }

    private void openVodHolder(VODVideoItem item) {
        // The item travels to VODActivity as the "video" extra.
        Intent i = new Intent(this, VODActivity.class);

        i.putExtra("video", item);
        startActivity(i);
    }

    /**
     * ##########################################################################
     * # Channel Handling
     * ##########################################################################
     */

    private class EvaluateData extends AsyncTask<Object, Object, iVODHolder> {

        @SuppressWarnings("unchecked")
        @Override
        protected iVODHolder doInBackground(Object... args) {

            // Expects exactly a JSONObject and an iVODHolder; any other input yields null, which
            // onPostExecute stores so that showVOD is skipped.
            if (args.length != 2)
                return null;

            JSONObject response = (JSONObject) args[0];
            iVODHolder data = (iVODHolder) args[1];

            if (response == null || data == null)
                return null;

            // The whole response becomes the VOD model, whatever the holder type.
            VOD vod = Services.getGson().fromJson(response.toString(), VOD.class);

            // For a VIDEO holder, the first item of the "video" array replaces the incoming
            // holder, so the VOD is attached to the fetched item.
            if (data.getType() == VODType.VIDEO) {

                JSONArray list = response.optJSONArray("video");

                if (list != null && list.length() > 0) {
                    try {
                        VODVideoItem item = Services.getGson().fromJson(list.get(0).toString(), VODVideoItem.class);
                        data = item;
                    } catch (JSONException e) {
                        // Continue with incoming holder data
                    }
                }
            }

            data.setVOD(vod);
            return data;
        }

        @Override
        protected void onPostExecute(iVODHolder data) {

            // Runs on the UI thread, so the field write and the sync notification happen there.
            vodHolder = data;
            synchronizer.notifySync();
        }
    }

    private void showChannelMap(ChannelMap channelMap) {

        Log.d(TAG, "obtained recommended channel list download");

        View errorView = findViewById(R.id.error_overlay_channel);

        // With no recommended channels, the error view is shown and no tiles are built.
        if ((channelMap == null) || (channelMap.size() == 0)) {

            errorView.setVisibility(View.VISIBLE);

            // Try to autoselect from available channels
            if(EPGData.channelMap != null && EPGData.channelMap.size() > 0) {

                // Falls back to the first channel of the full map as the player's initial stream.
                Channel channel = EPGData.channelMap.toArray()[0];
                if (channel != null) {
                    // The regex removes every whitespace character from the stream URL.
                    String streamUrl = channel.streamUrl.replaceAll("\\s*","");
                    long channelId = channel.id;
                    String logoUrl = channel.getLogoUrl();
                    float aspectRatio = channel.getAspectRatio();

                    // Only sets a stream when none is set yet, so an existing choice is kept.
                    if (MainActivity.getStreamUrl() == null) {
                        Log.i(TAG, "Setting initial stream url [" + streamUrl + "]");
                        MainActivity.setStreamUrl(streamUrl, channelId, logoUrl, aspectRatio);
                    }
                }
            }
            return;

        } else {

            // Storing the map globally lets the next onStart take the cached path and skip the
            // download.
            EPGData.recommendedChannelsMap = channelMap; // Make it a global object

            adapter = new CoverTilesAdapter(this, EPGData.recommendedChannelsMap, finalHeight);

            mCoverTable.setAdapter(adapter);

            errorView.setVisibility(View.GONE);
        }

    }
}
