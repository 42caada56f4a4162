/*
 * Runs as a background task every fifteen minutes and, while logged in, re-collects the purchased
 * and rated VOD lists when VOD is active, then refreshes the nPVR reminders. vodCollected tells
 * other code that the VOD lists were asked for during this service's life, and onDestroy clears it
 * so a later start asks again.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.service.BackgroundService;
import co.quarevio.hometv.vod.VODPurchasedContent;
import co.quarevio.hometv.vod.VODRatedContent;

/**
 * Refreshes the user's own data: purchased and rated VOD content and the nPVR recordings list.
 */
public class UserDataUpdater extends BackgroundService {

    /** Every 15 minutes. */
    private static final long REPEAT_DELAY = 15 * 60 * 1000;

    private static boolean vodCollected = false;

    /** The user's VOD lists were asked for in this period, so they are not asked for again. */
    public static boolean isVodCollected() {
        return vodCollected;
    }

    @Override
    protected void run(boolean firstExecution) {
        if (AppData.accessToken == null) {
            return;
        }
        if (App.isVodActive()) {
            // The flag is false while the two collect calls run, and true once both have returned.
            vodCollected = false;
            VODPurchasedContent.collect();
            VODRatedContent.collect();
            vodCollected = true;
        }
        // Runs on every logged-in pass, whether or not VOD is active.
        App.updateNpvrReminders();
    }

    @Override
    public void onDestroy() {
        vodCollected = false;
        super.onDestroy();
    }

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }
}
