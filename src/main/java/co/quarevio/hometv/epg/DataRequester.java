/*
 * Callback that receives the channel map when a request for it is answered.
 */
package co.quarevio.hometv.epg;

/**
 * Asks for the channel map, answered once it is available.
 */
public interface DataRequester {
    void onDataObtained(ChannelMap channelMap);
}
