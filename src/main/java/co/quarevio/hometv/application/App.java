/*
 * Holds the one process-wide Application instance in a static field and serves its context,
 * preference storage, version and device id through static getters, which return null until
 * onCreate has run. onCreate sets things up in order: storage (wiped when the stored version
 * differs), crash reporting and a chained uncaught-exception handler, the activity observer, a
 * Volley queue with an in-memory image cache, a network-change receiver, reminder URLs, social
 * SDKs and Fresco, and finally client identification. Flavor settings are string resources looked
 * up by reflection, and they pick the login type and the home activity. Static fields hold feature
 * flags and the nPVR reminder list that updateNpvrReminders refreshes. onDestroy and killApp both
 * shut down the background services.
 */
package co.quarevio.hometv.application;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import androidx.multidex.MultiDexApplication;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.R;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.activity.HomeActivity;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.client.Network;
import co.quarevio.hometv.davor.settings.ActiveDevicesSettings;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGCleaner;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.model.NpvrReminders;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.service.ServiceManager;
import co.quarevio.hometv.utilities.DeviceID;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODVideoItem;
import co.quarevio.hometv.widget.recyclers.MyRecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main point of use to access Application Context or Storage
 *
 * Call the App.getContext or App.getStorage as a replacement for those methods
 */
public final class App extends MultiDexApplication implements Thread.UncaughtExceptionHandler
{
	/**
	 * Created in onCreate on top of mRequestQueue, with an in-memory cache keyed by URL; null
	 * before then.
	 */
	public ImageLoader mImageLoader;
	/**
	 * Created lazily by getRequestQueue and shared by both addToRequestQueue overloads and
	 * cancelPendingRequests.
	 */
	public com.android.volley.RequestQueue mRequestQueue;
	/**
	 * Set once in onCreate from getApplicationContext; getContext and getFlavorSetting depend on
	 * it.
	 */
	private Context mAppContext;
    /**
     * mVer is the package versionName and decides whether preferences are wiped; mDeviceId comes
     * from DeviceID in onCreate.
     */
    private String mDeviceId, mVer;
	//data saved into preferences
	private KeyValueStorage mAppStorage;

	private final static String ERROR_REPORT = "/HomeTV_error_reports.dat";

	// Tag for message logging
    private final static String TAG = "HomeTVApp";

	/** All static unless specified otherwise methods deals with this instance */
	private static App sInstance;

	/** Storage key for shared preferences of the application */
    public static final String PREFS_NAME = App.APP_NAME + "-prefs-storage";

	/**
	 * File under getFilesDir shared by setupErrorReporting, obtainErrorReports and
	 * saveErrorReports; those methods need onCreate to have assigned it first.
	 */
	private File errorReports;
	/**
	 * The handler that was the default before onCreate installed this one; uncaughtException
	 * passes every crash on to it after logging.
	 */
	private static Thread.UncaughtExceptionHandler sDefaultUEH;
	private String lastUsername;

	/**
	 * Static feature flags read through the static getters below; configureApp overwrites the two
	 * share flags at startup.
	 */
	public static boolean catchupActive = true;
	public static boolean vodActive = true;
	public static boolean epgActive = true;
	public static boolean fbShareEnabled = true;
	public static boolean twitterShareEnabled = true;
	public static boolean epgFilterIcons = true;
	public static boolean isActive = false;
	public static boolean adultContentLocked = true;

	private Network.StateChangeReceiver mNetworkStateChangeReceiver;

	/**
	 * Registered for activity lifecycle callbacks in onCreate; focus state and the current and
	 * previous activities are read from it.
	 */
	private ApplicationObserver appObserver = new ApplicationObserver();

	private FirebaseAnalytics firebaseAnalytics;

	/**
	 * Returns true if the file already exists or creation succeeds, and false only when
	 * createNewFile throws IOException.
	 */
	private boolean setupErrorReporting() {
		if (this.errorReports.exists())
			return true;
		try {
			errorReports.createNewFile();
			return true;
		} catch (IOException e) {
			Logger.e(TAG, "Error creating error reports!");
			return false;
		}
	}

    public FirebaseAnalytics getFirebaseAnalytics(){
        return this.firebaseAnalytics;
    }

    public static final String APP_NAME = "HomeTV";

    /**
     * While false, onDestroy logs the session out when both the session id and the access token
     * are set.
     */
    public static boolean keepUserLoggedIn = false;
    /**
     * Stays null until setEditorsPickVideos is called; the list is stored as given.
     */
    private ArrayList<VODVideoItem> editorsPickVideos;
    public ArrayList<VODVideoItem> getEditorsPickVideos() {
        return editorsPickVideos;
    }

    public void setEditorsPickVideos(ArrayList<VODVideoItem> editorsPickVideos) {
        this.editorsPickVideos = editorsPickVideos;
    }

    public static boolean isCatchupActive() {
        return catchupActive;
    }

    public static boolean isVodActive() {
        return vodActive;
    }

    public static boolean isEpgActive() {
        return epgActive;
    }

    public static boolean showFBShare() {
        return fbShareEnabled;
    }

    public static boolean showTwitterShare() {
        return twitterShareEnabled;
    }

    public static boolean showEpgFilterIcons() {
        return epgFilterIcons;
    }

    /**
     * Reads the parental control flag kept in AppData, not a flag held here.
     */
    public static boolean isParentalActive() {
        return AppData._parental_control;
    }

    /**
     * Get instance of Application Context
     * @return
     */
	public static App getSelf()
	{
		// Null before onCreate assigns the instance.
		return sInstance;
	}

	public ApplicationObserver getApplicationObserver(){
		return this.appObserver;
	}

	public boolean isAppInFocus(){
		// True only while the observer's focus state is FOCUSED.
		return appObserver.mFocusState == FocusState.FOCUSED;
	}

	/**
	 * Get application wide storage instance
	 * @return
	 */
	public static KeyValueStorage getStorage()
	{
		// The null check lets callers such as setLastUsername and isUserLogged work safely before
		// onCreate has run.
		if (sInstance == null)
		{
			return null;
		}
		return sInstance.mAppStorage;
	}

	public static String getVersion()
	{
		if (sInstance == null)
		{
			return null;
		}
		return sInstance.mVer;
	}

	public static String getDeviceId_2()
	{
		if (sInstance == null)
		{
			return null;
		}
		return sInstance.mDeviceId;
	}

	/**
	 * Retrieves application context object
	 * @return
	 */
	public static Context getContext()
	{
		if (sInstance == null)
		{
			return null;
		}
		return sInstance.mAppContext;
	}

	public static BaseActivity getCurrentActivity() {
		try {
			// Any Throwable gives null, including the NullPointerException raised while sInstance
			// is still unset.
			return sInstance.appObserver.getCurrentActivity();
		} catch (Throwable e) {
			return null;
		}
	}
    public static BaseActivity getPreviousActivity() {
        try {
            return sInstance.appObserver.getPreviousActivity();
        } catch (Throwable e) {
            return null;
        }
    }

	/**
	 * Holder for reference to SettingsListed view
	 */
	public static ActiveDevicesSettings activeDeviceSettingsView;

    public static Intent browsableIntent;

	/**
	 * Holder for reference to SettingsListed view
	 * @return
     *
	 */
	public static ActiveDevicesSettings getActiveDeviceSettingsView() {
		if(activeDeviceSettingsView != null)
			return activeDeviceSettingsView;
		else
			return null;
	}

    /**
     * Retrieves a unique {@link com.android.volley.RequestQueue}
     *
     * @return A {@link RequestQueue}
     */
    public RequestQueue getRequestQueue() {
        // onCreate calls this first, so later callers get the same queue, built on the application
        // context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public RequestQueue getRequestQueueWithLargerThreadPoolSize() {
        // Builds and starts a new queue on every call, with a disk cache in the "volley" cache
        // directory and two network threads. It is separate from mRequestQueue, so the caller owns
        // it and cancelPendingRequests does not reach it. getContext must be non-null.
        File cacheDir = new File(App.getContext().getCacheDir(), "volley");
        BasicNetwork network = new BasicNetwork(new HurlStack());
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, 2);
        queue.start();
        return queue;
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     *
     * @param req
     */
    public <T> void addToRequestQueue(Request<T> req)
    {
        // Tagging with TAG lets cancelPendingRequests(TAG) cancel it along with other
        // untagged-by-caller requests.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Adds the specified request to the global queue, if tag is specified
     * then it is used else Default TAG is used.
     *
     * @param req
     * @param tag
     */
    public <T> void addToRequestQueue(Request<T> req, String tag)
    {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     * @param tag
     */
    public void cancelPendingRequests(Object tag)
    {
        // Before the queue exists there is nothing to cancel.
        if (mRequestQueue != null)
        {
            mRequestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader (){
        return mImageLoader;
    }

    public static void updateNpvrReminders() {
        // The session id and access token go in as path segments after recordingsListUrl, which
        // onCreate sets. On success the response replaces npvrReminders; on error the message is
        // logged and the old list stays.
        String nPvrRecordingsUrl = recordingsListUrl
                + "/session_id/" + AppData.sessionId
                + "/access_token/" + AppData.accessToken
                + "/reminder_type/npvr_reminder"
                + "/format/json";
        Log.e(TAG, "nPVR recordings list url: " + nPvrRecordingsUrl);
        App.getSelf().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, nPvrRecordingsUrl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "onResponse: " + response.toString());
                try {
                    // Only a probe: if "reminder" is already an array the catch is skipped and the
                    // response is parsed as it is.
                    response.getJSONArray("reminder");
                } catch (JSONException e) {
                    Log.e(TAG, "Reminders in JSON aren't array");
                    // A single reminder arrives as an object, so it is wrapped in a one-element
                    // array for Gson to map into the list, e.g. {"reminder":{…}} becomes
                    // {"reminder":[{…}]}.
                    JSONArray remArray = new JSONArray();
                    try {
                        JSONObject remObject = response.getJSONObject("reminder");
                        remArray.put(remObject);
                        if(remArray.length() > 0){
                            if(response.remove("reminder") != null){
                                if(!response.has("reminder")){
                                    response.put("reminder", remArray);
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // If "reminder" is neither an array nor an object, for example when it is
                        // absent, the method returns and npvrReminders is left unchanged.
                        return;
                    }
                    e.printStackTrace();
                }
                try {
                    // If deserialization throws, npvrReminders keeps its earlier value.
                    npvrReminders = new Gson().fromJson(response.toString(), NpvrReminders.class);
                }catch (Exception e){
                    Log.e(TAG, "Error deserializing nPVR reminders e: " + e);
                }
                Log.e(TAG, "npvrRecordings after deserialization: " + npvrReminders);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse: " + error.toString());
            }
        }), "NpvrListRequest");
    }

    /**
     * Null until the first successful list response; getPvrReminderByProgrammeId reads it.
     */
    public static NpvrReminders npvrReminders;
    /**
     * Both URLs are built in onCreate from the client_api_base_url flavor setting.
     */
    public static String recordingsListUrl;
    public static String deleteReminderUrl;
    public static boolean isCreatingRpvrReminder = false;

    public static NpvrReminders.Reminder getPvrReminderByProgrammeId (long progId){
        if(npvrReminders == null){
            return null;
        }
        // The id is compared as a decimal string, so 1234 matches a reminder whose programme id is
        // "1234". The first match is returned; null comes back when no list is loaded or nothing
        // matches.
        String progid = String.valueOf(progId);
        for(NpvrReminders.Reminder r : npvrReminders.getReminder()){
            if(r.getProgrameId().equals(progid)){
                return r;
            }
        }
        return null;
    }



	public boolean obtainErrorReports() {

		try {
			FileInputStream fileInputStream = new FileInputStream(
					this.errorReports);
			ObjectInputStream myObjectInputStream = new ObjectInputStream(
					fileInputStream);
			// Reads the format saveErrorReports writes: an int count, then that many serialized
			// Request objects appended to reportsQueue. Any exception, such as an empty file or an
			// unknown class, logs and returns false, and entries read before the failure stay
			// queued.
			int size = myObjectInputStream.readInt();
			for (int i = 0; i < size; i++) {
				SpectarRestClient.Error.Request r = (SpectarRestClient.Error.Request) myObjectInputStream.readObject();
				SpectarRestClient.Error.reportsQueue.offer(r);
			}
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "Error reading error reports!");
		}
		return false;
	}

	public boolean saveErrorReports() {

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(
					this.errorReports);
			ObjectOutputStream myObjectOutputStream = new ObjectOutputStream(
					fileOutputStream);
			// Overwrites the file with the queue size followed by each Request. A non-serializable
			// entry makes writeObject throw, and false is returned.
			myObjectOutputStream.writeInt(SpectarRestClient.Error.reportsQueue.size());
			for (SpectarRestClient.Error.Request error : SpectarRestClient.Error.reportsQueue) {
				myObjectOutputStream.writeObject(error);
			}
			// flush buffered data to the file
			myObjectOutputStream.close();
			return true;
		} catch (Exception e) {
			Logger.e(TAG, "Error reading error reports!");
		}
		return false;
	}

	public String setLastUsername(String name) {

		// Stored under "last-username". Returns the name, or null without storing anything when
		// storage is not ready. The lastUsername field is not touched.
		KeyValueStorage s = getStorage();
		if (s == null)
			return null;
		s.storeString("last-username", name);
		return name;
	}

	public String getLastUsername() {
		KeyValueStorage s = getStorage();
		if (s == null)
			return null;
		return s.readString("last-username", null);

	}

	/**
     * configure facebook sdk
     */
	public static void configureFacebook() {

	        // The application id has to be set before sdkInitialize reads it.
	        FacebookSdk.setApplicationId(FACEBOOK_APP_ID);
	        FacebookSdk.sdkInitialize(getContext());
    }
	public static void configureTwitter() {
		// Uses the static key and secret below; getContext must already be set, as it is when
		// onCreate calls this.
		final TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		Twitter.initialize(new TwitterConfig.Builder(App.getContext()).twitterAuthConfig(authConfig).build());
	}

	// Facebook app key which is used in facebook authentication
    public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

	private static final boolean loadOnlyOne = false;
	private static final boolean showTill6am = false;
	
	// enums for login to distinguish login type
    public enum LoginType {
        /**
         * getLoginType maps the LoginActivity_type flavor setting onto these values.
         */
        STANDARD, FACEBOOK, JWT, CGT, SPECTAR_CONNECT
    }

	public enum HomeScreenType {
		LINEAR_CHANNEL_SCREENSHOTS, LINEAR_VOD_MIX
	}

    /**
     * Apps current type
     */
    public enum Type
    {
        SPECTAR,
        HRT
    }

    /**
     * Method that determines actual type of the app
     * @return
     */
    public static Type getCurrentType()
    {
        // Fixed to HRT, so getAppLogoDrawable and getMainColor always take their HRT branch.
        return Type.HRT;
    }

    public static LoginType getLoginType()
	{
		// The setting must exist, because a null from getFlavorSetting makes the string switch
		// throw NullPointerException. An unlisted value such as "EMAIL" gives STANDARD.
		switch (getFlavorSetting("LoginActivity_type"))
        {
            case "JWT":
                return LoginType.JWT;
            case "CGT":
                return LoginType.CGT;
            case "FACEBOOK":
                return LoginType.FACEBOOK;
            case "SPECTAR_CONNECT":
            	return LoginType.SPECTAR_CONNECT;
            default:
                return LoginType.STANDARD;
        }
	}

	public static HomeScreenType getHomeScreenType ()
	{
		return HomeScreenType.LINEAR_CHANNEL_SCREENSHOTS;
	}

	/**
	 * Get attribute value that matches with the name provided
	 * @param name
	 * @return
	 */
	public static String getFlavorSetting(String name)
	{
		try {
			// Finds the static field with that name in the generated R.string class, reads its
			// resource id and resolves the string through the app context; "LoginActivity_type",
			// for example, reads R.string.LoginActivity_type. A missing field prints the stack
			// trace and returns null.
			Field field = R.string.class.getField(name);
			return getContext().getString(field.getInt(null));
		} catch (IllegalAccessException e) {
		    e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
	}

	public static Boolean isActiveFlavorSetting(String name) {
        // Only an exact "true" counts; the setting must exist, since the result of
        // getFlavorSetting is dereferenced.
        return getFlavorSetting(name).equals("true");
    }

    public static boolean isUserLogged() {
		KeyValueStorage s = getStorage();
		if(s == null) {
            return false;
        }
        // The user counts as logged in when the "user-logged" flag is set or either social login
        // flag is set. The Spectar Connect flag is checked before Facebook, and the label serves
        // only the log line.
        boolean loggedInConfigFile = App.getStorage().readBoolean("user-logged", false);
		String loginMethod = getStorage().readBoolean("logged_with_spectar_connect", false) ? "with Spectar Connect" : getStorage().readBoolean("logged_with_facebook", false) ? "With Facebook" : "Not logged in";
		boolean isLogged = loggedInConfigFile || !loginMethod.equals("Not logged in");
		Logger.e(TAG, "User logged in? " + loginMethod);

		return isLogged;

	}

 /**
     * Retrieves Activity class that will be used for location of main activity.
     * @return
     */
    public static Class getHomeActivityClass()
    {
        String homeScreenClassName = getFlavorSetting("HomeActivity_class");
        // Any other name falls back to HomeActivity, the same as "HomeActivity"; a missing setting
        // is not allowed here.
        if (homeScreenClassName.equals("HomeActivity"))
        {
            return HomeActivity.class;
        }
        else if (homeScreenClassName.equals("HRTHomeActivity"))
        {
            return HRTHomeActivity.class;
        }
        else
        {
            return HomeActivity.class;
        }
    }

    public static int getAppLogoDrawable()
	{
		if (getCurrentType() == Type.HRT)
		{
			return R.drawable.app_logo;
		}
		else
		{
			return R.drawable.logo274x55;
		}
	}

    public static int getMainColor()
	{
		switch (getCurrentType())
		{
			case HRT:
				return Color.parseColor("#ff0000");
			default:
				return Color.parseColor("#ffffff");
		}
	}
    public static int getMenuType() {
        return 1;
    }

    @Override
    public void onCreate() {

		// On re-entry the method runs onDestroy and returns without calling super.onCreate.
		if (sInstance != null)
		{
			Logger.e(TAG, "ON_CREATE reenter");
			/* application is already initialised, so it must not be loaded again */
			this.onDestroy();
			return;
		}

        /* setup retrieval of global application context instance */
		sInstance = this;
		if (mAppContext == null)
        {
			mAppContext = this.getApplicationContext();
        }

        /* Setup persistent storage */
		mAppStorage = new KeyValueStorage(
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));

        firebaseAnalytics = FirebaseAnalytics.getInstance(mAppContext);

        // Used by buildHttpDataSourceFactory, so player data sources must be built after this
        // point.
        userAgent = Util.getUserAgent(this, "AndroidApp");

        // Set up Crashlytics
		Crashlytics crashlyticsKit = new Crashlytics.Builder()
				.core(new CrashlyticsCore.Builder().disabled(false).build())
				.build();
        Fabric.with(this, crashlyticsKit, new Crashlytics());
        // The saved handler is the one in place after Fabric set up its kit; this app is then put
        // in front of it so each crash is logged first and then delegated.
        sDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
		MyRecyclerView.shouldAutoHide = true;

        mVer = Utilities.getPackageInfo().versionName;

		/* clear stored preferences if version was changed */
		if(!getStorage().readString("app-ver", "").equals(mVer))
        {
			// A version change wipes every preference, including the login flags and stored
			// credentials. A missing "app-ver" reads as "", so the first run clears too; commit
			// writes synchronously before the new version is stored.
			getStorage().getPrefs().edit().clear().commit();
        }
		// Written after the clear so the next launch with the same version keeps its preferences.
		App.getStorage().storeString("app-ver", mVer);

        /* Generate a unique device id */
		mDeviceId = DeviceID.getID(getContext());

        /* setup a file for stored error reports */
		this.errorReports = new File(getFilesDir() + "/error_reports.dat");
		// The result is ignored; a failure is only logged.
		this.setupErrorReporting();

		// Registered before any activity starts so getCurrentActivity and isAppInFocus have data.
		this.registerActivityLifecycleCallbacks(this.appObserver);

		/* Setup volley for HTTP and caching HTTP objects like images */
        mRequestQueue = getRequestQueue();
        mImageLoader = new ImageLoader(this.mRequestQueue,
				new ImageLoader.ImageCache()
		{
			// sizeOf is not overridden, so the limit of 20 counts bitmaps, not bytes, and the
			// least recently used entry is evicted first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap (String url)
			{
				return this.cache.get(url);
			}

			@Override
			public void putBitmap (String url, Bitmap bitmap)
			{
				Log.e(TAG, "Putting bitmap to cache urL:" + url);
				this.cache.put(url, bitmap);
			}
		});

		/* setup connection change receiver */
		this.mNetworkStateChangeReceiver = new Network.StateChangeReceiver();
		final IntentFilter mNetworkStateIntentFilter = new IntentFilter();
		mNetworkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkStateIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Listens for connectivity and Wi-Fi state changes; onDestroy unregisters it.
		this.registerReceiver(this.mNetworkStateChangeReceiver, mNetworkStateIntentFilter);

        // The parts are joined as they are, so the base URL must end with a separator; a base of
        // ".../api/" gives ".../api/client_api.php/reminder/list".
        recordingsListUrl = App.getFlavorSetting("client_api_base_url") + "client_api.php/reminder/list";
        deleteReminderUrl = App.getFlavorSetting("client_api_base_url") + "client_api.php/reminder/delete";

        // configureApp goes through configureNoClient and turns off both share flags; the other
        // configure methods are not called from onCreate.
        this.configureApp();
		this.configureTwitter();
		Fresco.initialize(this);

        /* identify the client */
		Starter.identifyClientWithRetrofit();
		// The superclass setup runs last, after all of the app's own initialisation.
		super.onCreate();
	}

	private void configureApp() {
		configureNoClient();
	}

	private void configureSupernova() {
		fbShareEnabled = false;
		twitterShareEnabled = false;
	}

	private void configureRts() {
		fbShareEnabled = true;
		twitterShareEnabled = true;
	}

	private void configureEronet() {
		//General settings for Eronet clients
		fbShareEnabled = true;
		twitterShareEnabled = true;
	}

	private void configureMkt() {
		fbShareEnabled = true;
		twitterShareEnabled = true;
	}

    private void configureNoClient() {
        fbShareEnabled = false;
        twitterShareEnabled = false;
    }

    /**
     * Application has no onDestroy lifecycle callback, so this runs only when called explicitly,
     * as on the re-entry path in onCreate. It drops the tracker, kills this package's background
     * processes, logs out unless the user is kept logged in, and stops services.
     */
    public void onDestroy() {

        mTracker = null;

        ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(getSelf().getPackageName());

        if(!keepUserLoggedIn && AppData.sessionId != null && AppData.accessToken != null) { // sign out user unless they chose to stay logged in
            SpectarRestClient.User.logout(AppData.sessionId, null);
        }

        /* deinit network state change listener */
        if (this.mNetworkStateChangeReceiver != null)
		{
			// unregisterReceiver throws when the receiver is not registered; the exception is
			// swallowed so service shutdown still runs.
			try {
				this.unregisterReceiver(mNetworkStateChangeReceiver);
			} catch (Exception e){
			}
        }
        /* stop services that would otherwise be still running */
		ServiceManager.stopService(EPGService.class);
		ServiceManager.stopService(SpectarDataService.class);
		ServiceManager.stopService(UserDataUpdater.class);
		ServiceManager.stopService(ReminderListUpdater.class);
		ServiceManager.stopService(FavoriteListUpdater.class);
	}

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        if(getCurrentActivity() != null)
        {
        	if (getCurrentActivity() instanceof MainActivity)
			{
			}
        }

		// Logged before delegating so the message is written before the saved handler finishes
		// handling the crash.
		Logger.e(TAG, "Application terminated!", e);
		sDefaultUEH.uncaughtException(t, e);
    }

    public static void killApp() {

		// Sets "app_killed" only when there is a current activity and it is not the login screen.
		if(getCurrentActivity() != null && !(getCurrentActivity() instanceof LoginActivity)) {
			App.getStorage().storeBoolean("app_killed", true);
		}
		try {
			ServiceManager.stopService(EPGService.class);
			ServiceManager.stopService(SpectarDataService.class);
			ServiceManager.stopService(UserDataUpdater.class);
			ServiceManager.stopService(ReminderListUpdater.class);
			ServiceManager.stopService(FavoriteListUpdater.class);
			ServiceManager.stopService(EPGCleaner.class);

			isActiveFlavorSetting("enable_weather_widget").booleanValue();

			if(App.getCurrentActivity()!= null)
				App.getCurrentActivity().finish();

			// System.exit(0) ends the process. An exception in any earlier step is swallowed and
			// skips the exit.
			System.runFinalization();
			System.exit(0);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onTrimMemory(int level) {
		String onTrimMemoryDesc;
		// Only turns the level into a name for the log line; values not listed get the default
		// label.
		switch(level){
			case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
				onTrimMemoryDesc = "TRIM_MEMORY_BACKGROUND";
				break;
			case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
				onTrimMemoryDesc = "TRIM_MEMORY_COMPLETE";
				break;
			case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
				onTrimMemoryDesc = "TRIM_MEMORY_MODERATE";
				break;
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
				onTrimMemoryDesc = "TRIM_MEMORY_RUNNING_CRITICAL";
				break;
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
				onTrimMemoryDesc = "TRIM_MEMORY_RUNNING_LOW";
				break;
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
				onTrimMemoryDesc = "TRIM_MEMORY_RUNNING_MODERATE";
				break;
			case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
				onTrimMemoryDesc = "TRIM_MEMORY_UI_HIDDEN";
				break;
			default:
				onTrimMemoryDesc = "This level isn't lilsted in ComponentCallbacks2 class";
		}
		Logger.e("HomeTVApp", "onTrimMemory: level: " + level + " and that's: " + onTrimMemoryDesc);
		super.onTrimMemory(level);
	}

    public static String getEmailUsernameFromStorage() {
        // Each stored-value getter returns the stored string or null when absent, and needs
        // onCreate to have run, since getStorage is dereferenced directly.
        return App.getStorage().readString("emailusername", null) == null ? null : App.getStorage().readString("emailusername", null);
    }

    public static String getPasswordFromStorage() {
        return App.getStorage().readString("password", null) == null ? null : App.getStorage().readString("password", null);
    }

    public static String getSubscriberIdFromStorage() {
        return App.getStorage().readString("subscriberId", null) == null ? null : App.getStorage().readString("subscriberId", null);
    }

    public static String getUsernameFromStorage() {
        return App.getStorage().readString("username", null) == null ? null : App.getStorage().readString("username", null);
    }

    public static String getEmailFromStorage() {
        return App.getStorage().readString("email", null) == null ? null : App.getStorage().readString("email", null);
    }

    /**
     * Set up translations for the devices that have different locale set as their defaults
     */
	public void setupTranslations ()
	{

	}

    protected String userAgent;

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Wraps the HTTP factory so non-HTTP URIs are served by the default sources and HTTP ones
        // carry userAgent, with the same bandwidth meter for both.
        return new DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    public DataSource.Factory buildManifestDataSourceFactory() {
        // Uses its own user agent string instead of userAgent, and no bandwidth meter.
        return new DefaultDataSourceFactory(this, Util.getUserAgent(this, "RTS Planeta"));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    private static Tracker mTracker;

	/**
	 * loadOnlyOne and showTill6am return compile-time false constants.
	 */
	public static boolean loadOnlyOne() {
		return loadOnlyOne;
	}

	public static boolean showTill6am() {
		return showTill6am;
	}

	synchronized public static Tracker getDefaultTracker() {
		// Synchronized so concurrent first calls create one tracker. It dispatches every 1800
		// seconds and is reused until onDestroy sets it back to null.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(App.getContext());
			analytics.setLocalDispatchPeriod(1800);
			mTracker = analytics.newTracker("UA-XXXXXX-X");
			mTracker.enableExceptionReporting(true);
			mTracker.enableAdvertisingIdCollection(true);
			mTracker.enableAutoActivityTracking(true);
		}
		return mTracker;
	}

	public static int getProcessImportance() {
		ActivityManager am = (ActivityManager) App.getContext().getSystemService(ACTIVITY_SERVICE);
		// Reports the importance of the first entry in the running-process list, or 0 when the
		// list is null.
		List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
		if(pids != null) {
			Logger.e("Activity", "Process importance: " + pids.get(0).importance);
			return pids.get(0).importance;
		}
		return 0;
	}
}
