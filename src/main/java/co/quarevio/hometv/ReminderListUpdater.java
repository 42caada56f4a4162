/*
 * Runs as a background task every five minutes and, while logged in, refetches the user's
 * reminders into EPGData.reminderMap. When channels are loaded, it also attaches the reminders to
 * their programmes. The first run is skipped because the EPG service loads the first list itself.
 * A server error answer stands for an empty list, while a transport failure keeps the previous
 * map.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.rest.xml.ReminderList;
import co.quarevio.hometv.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reminder list fresh between the EPG service's refreshes and attaches it to the
 * loaded programmes.
 */
public class ReminderListUpdater extends BackgroundService {

    private static final String TAG = "ReminderListUpdater";

    /** Every 5 minutes. */
    private static final long REPEAT_DELAY = 5 * 60 * 1000;

    @Override
    protected void run(boolean firstExecution) {
        // The EPG service loads the first list itself.
        if (firstExecution || AppData.accessToken == null) {
            return;
        }
        SpectarRestClient.Reminder.list(0, AppData.sessionId, AppData.accessToken,
                new XMLListResponseHandler<Reminder>(ReminderList.class) {
                    @Override
                    public void onSuccessWithData(List<Reminder> reminders) {
                        // A fresh map replaces the old one whole, and a null list is treated as
                        // empty.
                        EPGData.reminderMap = new ReminderMap(reminders != null ? reminders : new ArrayList<Reminder>());
                        // Without a channel map there is nothing to attach to; the reminders wait
                        // in reminderMap until then.
                        if (EPGData.channelMap != null) {
                            EPGData.attachReminders();
                        }
                    }

                    @Override
                    public void onSuccessWithError(String errorMessage) {
                        // The server tells an empty list this way.
                        EPGData.reminderMap = new ReminderMap(new ArrayList<Reminder>());
                    }

                    @Override
                    public void onFailure(Throwable throwable, String response) {
                        // The previous reminder map stays in place until the next run.
                        Logger.e(TAG, "Reminders not refreshed: " + throwable);
                    }
                });
    }

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }
}
