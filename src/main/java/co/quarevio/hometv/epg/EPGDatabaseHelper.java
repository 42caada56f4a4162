/*
 * Keeps the app's downloaded EPG SQLite files current by comparing a server's Last-Modified header
 * with a time stored in App storage, then downloading and unzipping a fresh copy when needed.
 * There are two databases: a main one checked by syncDatabase and a second one checked by
 * syncSecondDatabase. Each runs a HEAD check, then a Retrofit download, then a disk write on an
 * AsyncTask. On success it stores the version, closes the helper and notifies EPGService. Both
 * static getters share one cached instance, keyed by the static name set in the constructor. The
 * DB_DIRTY flag is shared by both download paths.
 */
package co.quarevio.hometv.epg;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.HeadResponseHandler;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.base.TextField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Opens the file named at construction under the app's databases directory and never creates
 * tables itself; the content comes only from downloaded archives.
 */
public class EPGDatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = "EPGDatabaseHelper";

    /**
     * Storage key read with a default of true, so a first run with no stored flag downloads the
     * main database regardless of version. It is set by both download paths.
     */
    public final static String DB_DIRTY = "db-dirty";
    /**
     * Storage key for the main database's server time as parsed by Utilities.getUTCTime; reads
     * default to 0, and a failed write stores -1.
     */
    public final static String EPG_DB_VERSION = "epg-db-version";
    /**
     * Storage key for the second database's server time; -1, whether from no stored value or a
     * reset after failure, forces a download.
     */
    public final static String EPG_SECOND_DB_VERSION = "full-db-version";

    /**
     * Single instance shared by getHelper and getSecondDbHelper, so alternating between them with
     * different names rebuilds it each time.
     */
    private static EPGDatabaseHelper instance;

    /**
     * Name of the most recently constructed helper; static, so any construction changes what both
     * getters compare against.
     */
    private static String mName;
    private SQLiteDatabase db;
    private String dbTempDirectoryPath;

    public static boolean dbLoaded = false;
    public static boolean dbLoadingSkipped = false;

    /**
     * Updates the loading screen's percent text during a download; each instance caches the
     * activity it first sees.
     */
    class LoadingUtilities {
        private BaseActivity currentActivity;

        /**
         * Looks the activity up only once; later activity changes are not picked up by the same
         * instance.
         */
        private BaseActivity getCurrentActivity() {
            if (currentActivity == null) {
                currentActivity = App.getCurrentActivity();
            }

            return currentActivity;
        }

        /**
         * Does nothing on MainActivity or when the screen has no progress text. Showing the text
         * hides the logo loader, but hiding the text does not show the loader again.
         */
        public void setPercentVisibility(boolean visibility) {
            if (getCurrentActivity() instanceof MainActivity) {
                return;
            }

            final TextField progressText = (TextField)getCurrentActivity().findViewById(R.id.progress_text);
            final ImageView loaderImage = (ImageView)getCurrentActivity().findViewById(R.id.logo_loader);

            if (progressText == null) {
                return;
            }

            if (visibility) {
                loaderImage.setVisibility(View.GONE);
            }

            progressText.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        /**
         * Never lowers the shown value. For example, with "30%" shown, 12.6 rounds to 13 and max
         * keeps "30%"; 42.4 gives "42%".
         */
        public void setLoadingPercent(float percent) {
            if (getCurrentActivity() instanceof MainActivity) {
                return;
            }

            // Receive current progress text view
            final TextField progressText = (TextField)getCurrentActivity().findViewById(R.id.progress_text);

            if (progressText == null) {
                return;
            }

            // Receive current percent value
            String progressTextNumericValue = progressText.getText().toString().replace("%", "");
            // Precondition: the progress text must hold an integer, optionally followed by '%'.
            int currentPercentValue = Integer.parseInt(progressTextNumericValue);

            // Update current percent value
            progressText.setText(String.valueOf(Math.max(Math.round(percent), currentPercentValue)) + "%");
        }
    }

    /**
     * Resolves the main database name, falling back to the mini URL when none is set. It returns
     * the cached instance only if that was built for this same name.
     */
    public static synchronized EPGDatabaseHelper getHelper() {
        Logger.e(TAG, "getHelper(): intance: " + instance + "\n" + " Curent DB Name: " + mName + " DB name in SpectarRestClient: " + SpectarRestClient.Database.getDBName());
        String currentDBName = SpectarRestClient.Database.getCurrentDbName();

        if(currentDBName == null || currentDBName.isEmpty()) {
            // The name is read again after setting the URL, so it comes from whatever
            // SpectarRestClient derives for the fallback URL.
            SpectarRestClient.Database.setURL(AppData.epgMiniDbUrl);
            currentDBName = SpectarRestClient.Database.getCurrentDbName();
        }
        // Check if current DB is opened if not open it!
        if (instance == null || mName == null || !(mName.equals(currentDBName))) {
            instance = new EPGDatabaseHelper(App.getContext(), currentDBName);
        }

        return instance;

    }

    /**
     * Same resolution as getHelper but for the second database name, falling back to
     * AppData.dbUrl. It writes the same shared instance field.
     */
    public static synchronized EPGDatabaseHelper getSecondDbHelper() {
        Logger.e(TAG, "getHelper(): intance: " + instance + "\n" + " Curent DB Name: " + mName + " DB name in SpectarRestClient: " + SpectarRestClient.Database.getSecondDbName());
        String currentDBName = SpectarRestClient.Database.getSecondDbName();

        if(currentDBName == null || currentDBName.isEmpty()) {
            SpectarRestClient.Database.setSecondDbUrl(AppData.dbUrl);
            currentDBName = SpectarRestClient.Database.getSecondDbName();
        }
        // Check if current DB is opened if not open it!
        if (instance == null || mName == null || !(mName.equals(currentDBName))) {
            instance = new EPGDatabaseHelper(App.getContext(), currentDBName);
        }

        return instance;

    }

    /**
     * Databases directory with a trailing slash, not a file path.
     */
    private final String mDatabasePath;

    public final static String DB_DEFAULT_NAME = "epg_3";
    private static final boolean FORCE_LOCAL_DATABASE = false;

    /**
     * Uses schema version 1. The corruption handler only logs, so the SQLiteOpenHelper supplies no
     * other recovery here.
     */
    public EPGDatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 1, new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase dbObj) {
                Logger.e(TAG, "onCorruption: " + dbObj.getPath()+dbName);
            }
        });
        // Sets the static name even when the constructor is called directly rather than through a
        // getter.
        mName = dbName;

        mDatabasePath = context.getApplicationInfo().dataDir + "/databases/";


        // Ensures the directory exists before any download tries to write a zip into it.
        Utilities.createDirectory(mDatabasePath);
    }

    /**
     * Passing null makes checkServerVersion use the main URL from SpectarRestClient.
     */
    public void syncDatabase() {
        checkServerVersion(null);
    }

    public void syncSecondDatabase() {
        checkSecondDatabase();
    }

    /**
     * Returns silently with no notification when no second URL is set. Otherwise the outcome is
     * either a download or a synchronizer plus a data sync notification.
     */
    private void checkSecondDatabase() {

        String url = SpectarRestClient.Database.getSecondDbUrl();

        Logger.e(TAG, "checkSecondDatabase() URL: " + url);

        if (url == null || url.isEmpty()){
            return;
        }

        // Try to get header version from server
        SpectarRestClient.Database.check(url, new HeadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                Logger.e(TAG, "Error checking second db version online: " + error.toString());

                handleError();
            }

            @Override
            public void onHeaders(HashMap<String, String> responseHeaders, int statusCode) {
                // The server version is the Last-Modified header converted to a comparable number.
                long serverVer = Utilities.getUTCTime(responseHeaders.get("Last-Modified"));
                Logger.e(TAG, "checkSecondDatabase() received header Last-Modified: " + serverVer);

                long localVer = App.getStorage().readLong(EPG_SECOND_DB_VERSION, -1);

                if (localVer == -1 || serverVer > localVer) {
                    Logger.e(TAG, "Should download full EPG db and store version");

                    // The version is stored as soon as the download starts, not when it finishes.
                    // If the download or write fails, the error path resets it to -1 so the next
                    // check downloads again.
                    App.getStorage().storeLong(EPG_SECOND_DB_VERSION, serverVer);
                    // Start database download
                    downloadSecondDbFromServer(url, serverVer);
                } else {
                    Logger.e(TAG, "Full EPG db version is up to date");

                    // Creates the synchronizer before notifying, the same order as after a
                    // successful second download.
                    EPGService.getSelf().createSynchronizer(1);

                    // Notify about data sync
                    EPGService.getSelf().notifyDataSync();
                }
            }

            // With no current activity, the failure is dropped and no retry is offered. "Try
            // again" reuses this same handler, so a later success takes the normal path; "Cancel"
            // terminates the activity.
            private void handleError() {
                final BaseActivity currentActivity = App.getCurrentActivity();
                final HeadResponseHandler self = this;

                if (currentActivity == null) {
                    return;
                }

                // Hide overlay when using error screen
                currentActivity.hideOverlay();

                // Show error with repeat handling
                currentActivity.showYesNo(
                        L10N.getTarget("messages/lbl_error"),
                        L10N.getTarget("messages/lbl_error_db_check_content"),
                        L10N.getTarget("messages/lbl_try_again"),
                        L10N.getTarget("messages/lbl_cancel"),
                        new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                currentActivity.showOverlay();

                                // Check version again
                                SpectarRestClient.Database.check(url, self);
                            }

                            @Override
                            public void onFailure() {
                                App.getCurrentActivity().terminate();
                            }
                        }
                );
            }
        });
    }

    /**
     * Defaults to 0, unlike the second database's -1, so any positive server time counts as newer
     * when nothing is stored.
     */
    private long getLocalVersion() {
        return App.getStorage().readLong(EPG_DB_VERSION, 0);
    }

    /**
     * The parameter is used directly as the check URL when non-null. The result is passed on to
     * onServerVersionReceived rather than decided inline.
     */
    private void checkServerVersion(String dbName) {
        String url = dbName;
        if(url == null)
            url = SpectarRestClient.Database.getDbUrl();
        Logger.e(TAG, "EPG db URLs: mini: " + AppData.epgMiniDbUrl + " full: " + AppData.dbUrl);

        Logger.e(TAG, "Db name: " + dbName);

        Logger.d("Testing", "EPGDataBaseHelper / Check database");

        // Final copies are needed because the anonymous handler and its retry dialog capture them.
        final String u = url;
        final EPGDatabaseHelper self = this;

        // Try to get header version from server
        SpectarRestClient.Database.check(url, new HeadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                Logger.e(TAG, "Error checking db version online: " + error.toString());

                handleError();
            }

            @Override
            public void onHeaders(HashMap<String, String> responseHeaders, int statusCode) {
                long serverVer = Utilities.getUTCTime(responseHeaders.get("Last-Modified"));

                self.onServerVersionReceived(u, serverVer);
            }

            private void handleError() {
                final BaseActivity currentActivity = App.getCurrentActivity();
                final HeadResponseHandler self = this;

                if (currentActivity == null) {
                    return;
                }

                // Hide overlay when using error screen
                currentActivity.hideOverlay();

                // Show error with repeat handling
                currentActivity.showYesNo(
                        L10N.getTarget("messages/lbl_error"),
                        L10N.getTarget("messages/lbl_error_db_check_content"),
                        L10N.getTarget("messages/lbl_try_again"),
                        L10N.getTarget("messages/lbl_cancel"),
                        new BaseActivity.PopupCallback() {
                            @Override
                            public void onSuccess() {
                                currentActivity.showOverlay();

                                // Check version again
                                SpectarRestClient.Database.check(u, self);
                            }

                            @Override
                            public void onFailure() {
                                App.getCurrentActivity().terminate();
                            }
                        }
                );
            }
        });
    }

    /**
     * Returns the databases directory. The fallback recomputes it from the context and returns an
     * empty string if that throws.
     */
    public String getDatabaseFilePath() {
        if (mDatabasePath != null && !mDatabasePath.isEmpty()) {
            return mDatabasePath;
        } else {
            try {

                Context c = App.getContext();
                return c.getApplicationInfo().dataDir + "/databases/";

            } catch (Exception e) {
                Log.e(TAG, "getDatabaseFilePath () exception: ", e);

                return "";
            }

        }
    }

    // region Download database

    public static String getDeviceInstalledSqliteVersion()
    {
        String version="";

        // A throwaway in-memory database is enough to ask the linked SQLite library for its
        // version. The result is empty if no row comes back.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);
        while(cursor.moveToNext()){
            version = cursor.getString(0);

        }
        return version;
    }
    /**
     * Same directory as mDatabasePath but resolved through App.getSelf, so it works without a
     * constructed path.
     */
    private String getDatabaseDirPath(){
        return App.getSelf().getApplicationInfo().dataDir + "/databases/";
    }
    private File createZipFile(String dirPath, String dbName){
        return new File(dirPath + dbName + ".zip");
    }
    /**
     * Streams the body to "<dbName>.zip" in the databases directory, then unzips it there. A null
     * or empty name returns false before anything is written. Any earlier zip with the same name
     * is deleted first so the new stream does not append to it. The zip is removed only when
     * unzipping succeeds. The method returns false when unzipping fails, so true means
     * "written and unzipped".
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String dbName) {
        try {
            if(dbName == null || (dbName != null && dbName.isEmpty())){
                return false;
            }

            final String dirPath = getDatabaseDirPath();
            File zipFile = createZipFile(dirPath, dbName);

            if(zipFile.exists()){
                Logger.e(TAG, "EPG zip exist. Deleting...");
                zipFile.delete();
            }

            Log.d("DATABASE", dirPath + dbName);

            // One instance per download, so progress goes to the activity current at the first
            // update.
            final LoadingUtilities loadUtils = new LoadingUtilities();

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                // Content length from the response, used only as the divisor for the shown
                // percent.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(zipFile);

                int totalBytesRead = 0;

                while (true) {
                    // read returns -1 at end of stream, which ends the loop before anything more
                    // is written.
                    int bytesRead = inputStream.read(buffer);
                    totalBytesRead += bytesRead;

                    if (bytesRead == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, bytesRead);

                    // Copied to a final local because the Runnable runs later on the UI thread.
                    final long finalTotalBytesRead = totalBytesRead;
                    // update epg downloading percent on screen
                    if(App.getCurrentActivity() != null)
                        App.getCurrentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The download fills the first half of the bar and is capped at
                                // 49. For example, 990,000 of 1,000,000 bytes gives 49.5, which is
                                // then capped to 49.
                                float percentValue = (float)finalTotalBytesRead / fileSize * 50.0f;

                                if (percentValue > 49) {
                                    percentValue = 49;
                                }

                                loadUtils.setLoadingPercent(percentValue);
                            }
                        });

                    fileSizeDownloaded += bytesRead;

                    Log.d("EPGDatabaseHelper", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                // Unzipping into the same directory happens while the output stream is still open;
                // both streams are closed in the finally block afterwards.
                boolean isUnzipped = Utilities.unzipFile(zipFile, dirPath);
                if(isUnzipped){
                    boolean isDeleted = zipFile.delete();
                    Logger.e(TAG, "Zip file " +  zipFile +" deleted: " + isDeleted);
                }

                return isUnzipped;
            } catch (IOException e) {
                Logger.e(TAG, "Error downloading.", e);

                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads the main archive and writes it off the main thread. The file name comes from
     * SpectarRestClient.Database.getDBName(), not from the URL argument.
     */
    private void downloadFromServer(String url, final long version) {
        Log.d("Testing", "EPGDataBaseHelper / Download database from server");

        SpectarRestClient.EPG.getEpgDbFromUrl(url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("EPGDatabaseHelper", "server contacted and has file");

                    AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... voids) {
                            boolean writtenToDisk = writeResponseBodyToDisk(response.body(), SpectarRestClient.Database.getDBName());

                            Log.d("EPGDatabaseHelper", "file download was a success? " + writtenToDisk);

                            if (!writtenToDisk) {
                                return "error";
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(String error) {
                            // The "error" string is the failure signal; null means written and
                            // unzipped.
                            if ("error".equals(error)) {
                                handleError();
                            } else {
                                // Only after a full write and unzip are the dirty flag cleared and
                                // the version stored, so a partial download never counts as
                                // current.
                                App.getStorage().storeBoolean(DB_DIRTY, false);

                                App.getStorage().storeLong(EPG_DB_VERSION, version);
                                close(); // the next getReadableDatabase() opens the new file

                                onDatabaseSynced();
                            }
                        }

                        // Marks the database dirty and the version -1 so the next check downloads
                        // again. No UI is shown and onDatabaseSynced is not called.
                        public void handleError() {
                            App.getStorage().storeBoolean(DB_DIRTY, true);

                            App.getStorage().storeLong(EPG_DB_VERSION, -1);
                        }
                    };
                    asyncTask.execute();
                } else {
                    Log.d("EPGDatabaseHelper", "server contact failed");

                    // A non-2xx response is routed into onFailure so it is logged and reported the
                    // same way as a network error.
                    onFailure(call, new Throwable("server contact failed on download epg db! response message: "+response.message()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // handle exception
                Logger.e(TAG, "Error on epg db download! Message: " + t.getMessage());
                SpectarRestClient.reportExceptionToCrashlytics(new Exception("EPG db download"), t.getMessage(), call.request().url().url().toString());
            }
        });
    }

    /**
     * Mirrors downloadFromServer for the second database, but uses its own name and version key.
     * It shares the DB_DIRTY flag with the main path.
     */
    private void downloadSecondDbFromServer(String url, final long version) {
        Log.d("Testing", "EPGDataBaseHelper / Download database from server");

        SpectarRestClient.EPG.getEpgDbFromUrl(url, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("EPGDatabaseHelper", "server contacted and has file");

                    AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

                        @Override
                        protected String doInBackground(Void... voids) {
                            boolean writtenToDisk = writeResponseBodyToDisk(response.body(), SpectarRestClient.Database.getSecondDbName());

                            Log.d("EPGDatabaseHelper", "file download was a success? " + writtenToDisk);

                            if (!writtenToDisk) {
                                return "error";
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(String error) {
                            if ("error".equals(error)) {
                                handleError();
                            } else {
                                App.getStorage().storeBoolean(DB_DIRTY, false);

                                App.getStorage().storeLong(EPG_SECOND_DB_VERSION, version);
                                // Closing makes the next open read the newly unzipped file.
                                close();

                                // Starts the synchronizer before notifying, the same order as the
                                // up-to-date branch of checkSecondDatabase.
                                EPGService.getSelf().createSynchronizer(1);

                                onDatabaseSynced();
                            }
                        }

                        public void handleError() {
                            App.getStorage().storeBoolean(DB_DIRTY, true);

                            App.getStorage().storeLong(EPG_SECOND_DB_VERSION, -1);
                        }
                    };
                    asyncTask.execute();
                } else {
                    onFailure(call, new Throwable("server contact failed on download second epg db! response message: "+response.message()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // handle exception
                Logger.e(TAG, "Error on second epg db download! Message: " + t.getMessage());
                // Undoes the version stored when the download started, so the next
                // checkSecondDatabase downloads again.
                App.getStorage().storeLong(EPG_SECOND_DB_VERSION, -1);
                SpectarRestClient.reportExceptionToCrashlytics(new Exception("EPG db second download"), t.getMessage(), call.request().url().url().toString());
            }
        });
    }

    // endregion

    // region Callbacks

    private void onServerVersionReceived(String url, long serverVer) {
        Logger.d("Testing", "EPGDataBaseHelper / Checked database, server version received");

        long localVer = getLocalVersion();

        // A dirty flag forces a download even when the versions match. It defaults to true, so an
        // unset flag counts as dirty.
        boolean dbIsDirty = App.getStorage().readBoolean(DB_DIRTY, true);

        if(dbIsDirty) {
            Logger.i(TAG, "Current db file is dirty, downloading server version... (serverVer = " + serverVer +")");

            downloadFromServer(url, serverVer);
        } else {
            Logger.i(TAG, "Checking database version: localVer = " + localVer + ", serverVer = " + serverVer);

            // Strictly greater, so equal times count as current. For example, local 0 and server
            // 1000 downloads, while local 1000 and server 1000 just notifies.
            if (serverVer > localVer) {
                Logger.i(TAG, "Starting database download...");

                // Start database download
                downloadFromServer(url, serverVer);
            } else {
                Logger.i(TAG, "Local version is newest...");

                onDatabaseSynced();
            }
        }
    }


    /**
     * Used after a main download, after a second download, and when the main version is current.
     */
    private void onDatabaseSynced() {
        Logger.d("Testing", "EPGDataBaseHelper / Local database is synced");

        Logger.d(TAG, "Local database synced");
        // Notify about data sync
        EPGService.getSelf().notifyDataSync();
    }

    // endregion

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // No tables are created here; it only logs the path and version of the newly created file.
        Logger.e(TAG, "onCreate(SQLiteDatabase db)");
        Logger.e(TAG, "Db path: " + db.getPath() + " Db version: " + db.getVersion());
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Nothing is migrated; it only logs the old and new version numbers.
        Logger.e(TAG, "onUpgrade SQLite Db newVersion: " + i1 + " oldVersion: " + i);
    }
}
