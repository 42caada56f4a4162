/*
 * Runs as a background task every ten minutes and, while a user is logged in, fetches the
 * favourite channels and replaces EPGData.favoriteList with their ids. A server error answer
 * clears the list through EPGData.clearFavoriteList, while a transport failure is only logged and
 * leaves the previous list in place.
 */
package co.quarevio.hometv;

import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLListResponseHandler;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.rest.xml.FavoriteList;
import co.quarevio.hometv.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ids of the user's favourite channels in EPGData.favoriteList.
 */
public class FavoriteListUpdater extends BackgroundService {

    private static final String TAG = "FavoriteListUpdater";

    /** Every 10 minutes. */
    private static final long REPEAT_DELAY = 10 * 60 * 1000;

    @Override
    protected void run(boolean firstExecution) {
        // Without a token no user is logged in, so no request is sent; the next repeat tries
        // again.
        if (AppData.accessToken == null) {
            return;
        }
        SpectarRestClient.FavouriteChannel.list(AppData.sessionId, AppData.accessToken,
                new XMLListResponseHandler<Channel>(FavoriteList.class) {
                    @Override
                    public void onSuccessWithData(List<Channel> channels) {
                        // The id list is built in full and then assigned in one step, so readers
                        // of favoriteList never see it half filled.
                        List<Long> ids = new ArrayList<Long>();
                        for (Channel channel : channels) {
                            ids.add(channel.id);
                        }
                        EPGData.favoriteList = ids;
                    }

                    @Override
                    public void onSuccessWithError(String errorMessage) {
                        EPGData.clearFavoriteList();
                    }

                    @Override
                    public void onFailure(Throwable throwable, String response) {
                        // The previous favourites stay in place, and the next scheduled run
                        // retries.
                        Logger.e(TAG, "Favourite channels not refreshed: " + throwable);
                    }
                });
    }

    @Override
    protected long getRepeatDelay() {
        return REPEAT_DELAY;
    }
}
