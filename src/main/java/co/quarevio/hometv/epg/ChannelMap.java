/*
 * Indexes a list of channels by channel id, keeping insertion order, and converts the map back
 * into an array or list through utility helpers.
 */
package co.quarevio.hometv.epg;

import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Utilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChannelMap extends LinkedHashMap<Long, Channel> {

    public ChannelMap(List<Channel> channels) {
        // A null list yields an empty map. A repeated id keeps its first position but holds the
        // later channel.
        if (channels != null)
            for (Channel channel : channels)
                put(channel.id, channel);
    }

    public Channel[] toArray() {
        return Utilities.linkedHashMap2Array(this, Channel.class);
    }

    public ArrayList toArrayList() {
        return Utilities.linkedHashMap2ArrayList(this, Channel.class);
    }

}
