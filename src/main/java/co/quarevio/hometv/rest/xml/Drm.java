/*
 * Holds the Widevine license URL from a drm element; null when the element is absent.
 */
package co.quarevio.hometv.rest.xml;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * DRM settings: <drm><widevine_la_url>URL</widevine_la_url></drm>.
 */
@Root(strict = false)
public class Drm implements Serializable {

    @Element(name = "widevine_la_url", required = false)
    public String widevine_la_url;
}
