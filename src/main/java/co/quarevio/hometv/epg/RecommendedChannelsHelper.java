/*
 * Asks the running EPGService for its channel map without blocking. It replaces each channel's
 * programmes with the list for today, then passes the map to the caller's DataRequester. If the
 * service is not running, or a lookup throws NullPointerException, the caller is never called
 * back.
 */
package co.quarevio.hometv.epg;

import android.util.Log;

import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.Utilities;

public class RecommendedChannelsHelper {
	private static final int REPEAT_DELAY_DEFAULT = 15;

	/**
	 * Read once when the class loads, falling back to 15 if storage has no value; here it is only
	 * logged.
	 */
	private static final int REPEAT_DELAY = App.getStorage().readInteger("channel-home-refresh-interval", REPEAT_DELAY_DEFAULT);
	
	private static ChannelMap mMap;

	public static void getDataAsync(final DataRequester requester){
	    Log.d("MyDebug", "channel-home-refresh-interval:"+REPEAT_DELAY);

        Log.d("Testing", "RecommendedChannelsHelper / Geting recommended channels");

        if (EPGService.getSelf() == null) {
            return;
        }

        EPGService.getSelf().getDataAsync(new DataRequester(){

            @Override
            public void onDataObtained(ChannelMap map) {
                // read today's programme for each channel in the map
                try
                {
                    Channel[] chArray = map.toArray();
                    Day d = Utilities.getTodaysDay();
                    for (int i = 0 ; i < chArray.length ; i++) {
                        Channel currentChannelObject = chArray[i];
                        // Each channel is looked up again by id, and its programmes become today's
                        // entry from programmesMap, which is null if there is no list for that
                        // Day.
                        map.get(currentChannelObject.id).programmes = currentChannelObject.programmesMap.get(d);
                    }
                    requester.onDataObtained(map);
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            
        });
    }
}
