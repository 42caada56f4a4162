/*
 * Simple XML list of favourite channels, read from channel entries placed straight under response.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.rest.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The favourite channels: <response><channel>…</channel>…</response>.
 */
@Root(name = "response", strict = false)
public class FavoriteList implements Response<Channel> {

    /**
     * With no wrapper element, entries are read inline; the pre-built empty list means getData
     * returns a list even when no channel entry is present.
     */
    @ElementList(entry = "channel", inline = true, required = false)
    private List<Channel> channels = new ArrayList<Channel>();

    @Override
    public List<Channel> getData() {
        return channels;
    }
}
