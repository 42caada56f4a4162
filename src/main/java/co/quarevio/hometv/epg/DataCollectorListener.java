/*
 * Callback fired once a collector's programmes are in the shared channel map.
 */
package co.quarevio.hometv.epg;

/**
 * Told when a collector has filled its day's programmes into the channel map.
 */
public interface DataCollectorListener {
    void onDataCollected(ChannelMap channelMap);
}
