/*
 * Simple XML mapping of a server reminder, plus two fields the client fills in later.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.model.ProgrammeItem;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A programme reminder as the server lists it:
 * <reminder><id/><programe_id/><channel_id/><title/><start/><description/><category/><cover_image_url/></reminder>,
 * start in epoch seconds. channelLogoUrl and programme are filled on the client.
 */
@Root(name = "reminder", strict = false)
public class Reminder implements Serializable {

    /**
     * id is required, so a reminder without it fails to parse; the other primitive fields fall
     * back to 0 when absent.
     */
    @Element(name = "id")
    public long id;

    @Element(name = "programe_id", required = false)
    public long programmeId;

    /**
     * Boxed, so a missing channel id stays null instead of becoming 0.
     */
    @Element(name = "channel_id", required = false)
    public Long channelId;

    @Element(name = "title", required = false)
    public String title;

    @Element(name = "start", required = false)
    public long start;

    @Element(name = "description", required = false)
    public String description;

    @Element(name = "category", required = false)
    public String category;

    @Element(name = "cover_image_url", required = false)
    public String coverImageUrl;

    /**
     * No annotation, so Simple neither reads nor writes this field or programme.
     */
    public String channelLogoUrl;

    public ProgrammeItem programme;
}
