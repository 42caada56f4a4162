/*
 * Collects the resource lists the server sends per module inside a modules element, each parsed
 * into a ResourcesList by Simple XML.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Modules {

    /**
     * This element and those for epg, image, error, user, reminder, favorite_channel and playready
     * are required, so a response missing any one of them fails to parse. The remaining six are
     * optional and stay null when absent.
     */
    @Element(name = "channel")
    public ResourcesList channelResources;

    @Element(name = "epg")
    public ResourcesList epgResources;

    @Element(name = "image")
    public ResourcesList imageResources;

    @Element(name = "error")
    public ResourcesList errorResources;

    @Element(name = "user")
    public ResourcesList userResources;

    @Element(name = "reminder")
    public ResourcesList reminderResources;

    @Element(name = "vod_catalog", required = false)
    public ResourcesList vodCatalogResources;

    @Element(name = "favorite_channel")
    public ResourcesList favoriteChannelResources;

    @Element(name = "purchase", required = false)
    public ResourcesList purchaseResources;

    @Element(name = "playready")
    public ResourcesList playReadyResources;

    @Element(name = "vod", required = false)
    public ResourcesList vodResources;

    @Element(name = "advertisement", required = false)
    public ResourcesList advertisementResources;

    @Element(name = "catchup", required = false)
    public ResourcesList catchupResources;

    @Element(name = "vod_rating", required = false)
    public ResourcesList vodRatingResources;
}
