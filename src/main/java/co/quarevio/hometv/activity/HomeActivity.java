/*
 * Shows the home screen as a horizontal strip of channel cover tiles, with a search field that
 * filters them. onCreate wires the menus, the language, the optional loader overlay and the search
 * listeners. onStart starts the full EPG database sync once. It then either builds a
 * CoverTilesAdapter straight from EPGData.channelMap, when both the recommended and the full
 * channel maps are already filled, or downloads the recommended list asynchronously and builds the
 * tiles from that. Static fields carry the live instance, the selected cover position and the
 * one-time loader flag across activity instances, and next() hides the loader on every loading
 * path.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.CoverTilesAdapter;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.Categories;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.ChannelMap;
import co.quarevio.hometv.epg.DataRequester;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGDatabaseHelper;
import co.quarevio.hometv.epg.RecommendedChannelsHelper;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.lucasr.twowayview.TwoWayView;

public class HomeActivity extends BaseActivity {
    private static String TAG = "HomeActivity";

    private TwoWayView 		coverTable;

    private CoverTilesAdapter adapter;

    /**
     * Points at the currently created instance so static callers can reach it through getSelf. It
     * is set in onCreate and cleared in onDestroy, so it is null outside that span.
     */
    private static HomeActivity self = null;
    /**
     * Selected tile index, kept static so it survives recreation of the activity; onStart and
     * refreshAdapter pass it to setSelection.
     */
    private static int 			coverPosition = 0;

    private SearchView svChannelSearch;

    /**
     * When true, the next onCreate inflates and shows the loader overlay and then clears the flag,
     * so later instances skip the loader until other code sets it back to true.
     */
    public static boolean showLoading = true;

    /**
     * Asks the adapter currently attached to the cover table, not the adapter field, to redraw;
     * does nothing before onStart has attached a CoverTilesAdapter.
     */
    public void notifyDataSetChanged() {
        if (coverTable != null && coverTable.getAdapter() != null && coverTable.getAdapter() instanceof CoverTilesAdapter) {
            CoverTilesAdapter adapter = (CoverTilesAdapter) coverTable.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands a new channel map to the attached CoverTilesAdapter; the call is silently ignored
     * while no such adapter is set.
     */
    public void notifyCoverTilesAdapterDataChanged(ChannelMap map) {
        if (coverTable != null && coverTable.getAdapter() != null && coverTable.getAdapter() instanceof CoverTilesAdapter) {
            CoverTilesAdapter adapter = (CoverTilesAdapter) coverTable.getAdapter();
            adapter.setData(map);
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // Language fallback order is the stored app-lang value, else the flavor's default_language
        // setting, else the default_app_language string resource.
        String defaultApplicationLanguage = App.getFlavorSetting("default_language");
        if( defaultApplicationLanguage == null || defaultApplicationLanguage.isEmpty() ) {
            defaultApplicationLanguage = getString(R.string.default_app_language);
        }

        SelectorMenu menuToggle = (SelectorMenu) findViewById(R.id.menu_toggle);
        this.setupActivityToggle(menuToggle);

        final SelectorMenu menuView = (SelectorMenu) findViewById(R.id.menu_main);
        this.setupActivitySelector(menuView);

        self = this;

        Log.e(TAG, "onCreate Intent:"+ getIntent());
        Log.e(TAG, "onCreate check Browsable intent: " + App.browsableIntent);
        // A pending browsable intent from App replaces the launch intent, so getIntent here and
        // later in onStart return it.
        if (App.browsableIntent != null) {
            setIntent(App.browsableIntent);
        }
        Intent intent = getIntent();

        Log.e(TAG, "Intent after checking for browsable intent:"+ intent);

        String currentLanguage = App.getStorage().readString("app-lang", defaultApplicationLanguage);
        L10N.selectLanguage(currentLanguage);
        TextView menuCaptionView = (TextView) findViewById(R.id.menu_caption);
        if (menuCaptionView != null) {
            menuCaptionView.setText(L10N.getTarget("home/lbl_title","Home"));
        }
        if(showLoading) {
            this.mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
            showOverlay();
            showLoading = false;
        }

        svChannelSearch = (SearchView) findViewById(R.id.svChannelSearch);
        if (svChannelSearch != null) {
            svChannelSearch.setVisibility(View.VISIBLE);

            // Typing filters the tiles live, and submitting applies the same filter and then takes
            // focus off the search field. Both return false while no adapter exists, which is the
            // case until onStart builds one.
            svChannelSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (adapter == null) return false;
                    adapter.filterData(query);
                    svChannelSearch.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (adapter == null)
                        return false;

                    adapter.filterData(newText);
                    return true;
                }
            });
            // Closing the search clears the filter with an empty query; returning false lets
            // SearchView still run its own close behaviour.
            svChannelSearch.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    if (adapter == null)
                        return false;

                    adapter.filterData("");
                    return false;
                }
            });

        }


        coverTable = (TwoWayView) findViewById(R.id.home_cover_table);
        coverTable.setOverScrollMode(TwoWayView.OVER_SCROLL_NEVER);

        // Tiles are spaced 2 dp apart, converted to pixels for the current screen density.
        coverTable.setItemMargin(Utilities.getUnitConverter(App.getContext()).dp2px(2));

        // preload category icons, cached for two days
        for( Categories.Category category : Categories.categoriesMap.values()) {
            UrlImageViewHelper.loadUrlDrawable(this, category.getIcon(64), 172800000L);
        }

        if (EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0 && EPGData.channelMap != null && EPGData.channelMap.size() > 0) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (coverTable.getAdapter() != null) {
            Log.d("HomeActivity", "Not empty adapter");
        } else {
            Log.d("HomeActivity", "Empty adapter");
        }
        // The base tile height is the shorter screen side, computed before any branch so the async
        // callback below can capture it as a final value.
        final int finalHeight = getHeightForAdapter();
        // The full EPG sync runs only when the channel map exists and loading was not flagged as
        // skipped. dbLoaded is set right after the sync call, so later onStart calls log instead
        // of syncing again. A skipped load resets its flag, so the next onStart tries again.
        if (EPGData.channelMap != null && !EPGDatabaseHelper.dbLoadingSkipped) {
            if (!EPGDatabaseHelper.dbLoaded) {
                Logger.e(TAG, "Loading full EPG.");
                SpectarRestClient.Database.setSecondDbUrl(AppData.dbUrl);
                SpectarRestClient.Database.setURL(null);
                EPGDatabaseHelper.getHelper().syncSecondDatabase();

                EPGDatabaseHelper.dbLoaded = true;
            } else {
                Logger.e(Logger.Tags.APP_STARTING_TIME, "full EPG loaded.");
            }
        } else {
            EPGDatabaseHelper.dbLoadingSkipped = false;
        }
        // With both maps already filled, the tiles are built from the full channel map at once and
        // the saved cover position is restored; otherwise the recommended list is fetched first.
        if (EPGData.recommendedChannelsMap != null && EPGData.recommendedChannelsMap.size() > 0 && EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
            Log.d("Testing", "HomeActivity / Automatically start filling");
            Intent intent = getIntent();
            Log.e(TAG, "onStart intent: " + intent);
            final View errorOverlay = findViewById(R.id.error_overlay);

            // Tile height is the shorter screen side minus the top drawer size; for example, a
            // 1920x1080 screen with a 60 px drawer gives 1080 - 60 = 1020 px.
            adapter = new CoverTilesAdapter(this, EPGData.channelMap,
                    finalHeight - getBaseContext().getResources().getDimensionPixelSize(R.dimen.top_drawer_size));
            coverTable.setAdapter(adapter);
            coverTable.setSelection(getCoverPosition());
            errorOverlay.setVisibility(View.GONE);

            next();

        } else {
            final Handler handler = new Handler();
            // Posting to a Handler created here defers the download request until after onStart
            // has returned on this thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("HomeScreen", "started recommended channel list download");
                    RecommendedChannelsHelper.getDataAsync(new DataRequester() {
                        @Override
                        public void onDataObtained(ChannelMap recommendedChannelsMap) {
                            Log.d("HomeScreen", "obtained recommended channel list download");
                            final View errorOverlay = findViewById(R.id.error_overlay);
                            // A non-empty download is stored globally and shown as tiles; unlike
                            // the first branch, no saved cover position is restored here.
                            if (recommendedChannelsMap.size() > 0) {
                                EPGData.recommendedChannelsMap = recommendedChannelsMap;
                                adapter = new CoverTilesAdapter(HomeActivity.this, EPGData.recommendedChannelsMap,
                                        finalHeight - getBaseContext()
                                        .getResources().getDimensionPixelSize(R.dimen.top_drawer_size));
                                coverTable.setAdapter(adapter);
                                errorOverlay.setVisibility(View.GONE);
                                next();
                                return;
                            } else {
                                // An empty list shows the error overlay, and a stream URL is set
                                // from the first channel only if MainActivity has none yet.
                                errorOverlay.setVisibility(View.VISIBLE);
                                // fall back to the first channel as the initial stream
                                if (EPGData.channelMap != null && EPGData.channelMap.size() > 0) {
                                    Channel defaultChannel = EPGData.channelMap.toArray()[0];
                                    if (defaultChannel != null) {
                                        // The pattern removes every whitespace character,
                                        // including ones inside the URL, so a value with a
                                        // trailing newline or embedded spaces becomes one unbroken
                                        // string.
                                        String url = defaultChannel.streamUrl.replaceAll("\\s*", "");
                                        long channelID = defaultChannel.id;
                                        String channelLogo = defaultChannel.getLogoUrl();
                                        float aspectRatio = defaultChannel.getAspectRatio();


                                        if (MainActivity.getStreamUrl() == null) {
                                            Log.i("HomeScreen", "Setting initial stream url [" + url + "]");
                                            MainActivity.setStreamUrl(url, channelID, channelLogo, aspectRatio);
                                        }
                                    }
                                }
                                // The loader is hidden on this path too, so the overlay does not
                                // stay up after an empty result.
                                next();
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Returns the shorter side of the default display: a 1920x1080 screen gives 1080, and a
     * 1080x1920 portrait screen also gives 1080.
     */
    private int getHeightForAdapter() {
        Display display = getWindowManager().getDefaultDisplay();
        ScreenInfo screen = new ScreenInfo(display);
        int width = screen.getWidth();
        int height = screen.getHeight();
        int finalHeight = 0;
        if (width >= height) {
            finalHeight = height;
        } else {
            finalHeight = width;
        }
        return finalHeight;
    }

    /**
     * Shared end step for every loading path; it hides the loader overlay.
     */
    private void next() {
        hideOverlay();
    }

    @Override
    protected void onDestroy() {
        Log.d("Acitvity test:","onDestroy");
        // Clearing the static reference keeps getSelf from returning a destroyed activity.
        self = null;
        if (adapter != null) {
            adapter = null;
        }
        super.onDestroy();
    }


    /**
     * Rebuilds the tiles from the full channel map, even if recommended channels were shown
     * before, then restores the saved cover position and hides the loader.
     */
    public void refreshAdapter() {
        final int finalHeight = getHeightForAdapter();
        adapter = new CoverTilesAdapter(HomeActivity.this, EPGData.channelMap,
                    finalHeight - getBaseContext()
                    .getResources().getDimensionPixelSize(R.dimen.top_drawer_size));
            coverTable.setAdapter(adapter);
            coverTable.setSelection(getCoverPosition());

            next();
    }

    public static HomeActivity getSelf() {
        return self;
    }

    public static void setCoverPosition(int coverPosition) {
        HomeActivity.coverPosition = coverPosition;
    }

    public static int getCoverPosition() {
        return coverPosition;
    }


}
