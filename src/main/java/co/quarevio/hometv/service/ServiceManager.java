/*
 * Starts or stops the fixed set of session services through the application context and keeps the
 * runOnResume flag in step with them. startAllServices sets the flag and starts every class in ALL
 * in array order. stopAllServices clears it, stops the same classes and also EPGCleaner, which is
 * not in ALL. Both skip each service without error while App.getContext() is null.
 */
package co.quarevio.hometv.service;

import android.content.Intent;

import co.quarevio.hometv.FavoriteListUpdater;
import co.quarevio.hometv.ReminderListUpdater;
import co.quarevio.hometv.UserDataUpdater;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.cache.SpectarDataService;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGCleaner;
import co.quarevio.hometv.epg.EPGService;

/**
 * Starts and stops the app's background services. Once the logged-in services are started they
 * are started again whenever the application comes back to the front (runOnResume).
 */
public class ServiceManager {

    private static final String TAG = "ServiceManager";

    /** Services run again when an activity resumes; set by startAllServices, cleared by stopAllServices. */
    public static boolean runOnResume = false;

    /**
     * The services that startAllServices and stopAllServices act on, in the order they are
     * started.
     */
    private static final Class<?>[] ALL = {EPGService.class, SpectarDataService.class,
            UserDataUpdater.class, ReminderListUpdater.class, FavoriteListUpdater.class};

    public static void startService(Class<?> service) {
        // Without an application context no Intent can be built, so the call is dropped without
        // error.
        if (App.getContext() == null) {
            return;
        }
        Logger.d(TAG, "start " + service.getSimpleName());
        App.getContext().startService(new Intent(App.getContext(), service));
    }

    public static void stopService(Class<?> service) {
        if (App.getContext() == null) {
            return;
        }
        App.getContext().stopService(new Intent(App.getContext(), service));
    }

    /** The services of a logged-in session; EPGService starts EPGCleaner itself. */
    public static void startAllServices() {
        runOnResume = true;
        for (Class<?> service : ALL) {
            startService(service);
        }
    }

    public static void stopAllServices() {
        runOnResume = false;
        for (Class<?> service : ALL) {
            stopService(service);
        }
        stopService(EPGCleaner.class);
    }
}
