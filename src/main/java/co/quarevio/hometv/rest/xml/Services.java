/*
 * Reads the flags of a services element, each kept as the raw string the server sends. It resolves
 * whether network recording is on from two differently named elements.
 */
package co.quarevio.hometv.rest.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Services {
    // service <service> tag contents
    @Element(name = "affiliates", required = false)
    public String affiliates;

    @Element(name = "advertisement", required = false)
    public String advertisement;

    @Element(name = "epg", required = false)
    public String epg;

    @Element(name = "payment", required = false)
    public String payment;

    @Element(name = "playlist", required = false)
    public String playlist;

    @Element(name = "secure_streaming", required = false)
    public String secure_streaming;

    @Element(name = "subscribers", required = false)
    public String subscribers;

    @Element(name = "statistics", required = false)
    public String statistics;

    @Element(name = "cms", required = false)
    public String cms;

    @Element(name = "watch_folder", required = false)
    public String watch_folder;

    @Element(name = "vod", required = false)
    public String vod;

    @Element(name = "webcast", required = false)
    public String webcast;

    @Element(name = "catchup_tv", required = false)
    public String catchup_tv;

    @Element(name = "linear_channel", required = false)
    public String linear_channel;

    @Element(name = "notifications", required = false)
    public String notifications;

    @Element(name = "push_notifications", required = false)
    public String push_notifications;

    @Element(name = "vod_catalog", required = false)
    public String vod_catalog;

    @Element(name = "geo_lock", required = false)
    public String geo_lock;

    @Element(name = "self_care_portal", required = false)
    public String self_care_portal;

    @Element(name = "client_api", required = false)
    public String client_api;

    @Element(name = "parental_control", required = false)
    public String parental_control;
    
    @Element(name = "localization", required = false)
    public String localization;

    /**
     * XML names are case-sensitive, so nPVR here and npvr below are separate elements.
     */
    @Element(name = "nPVR", required = false)
    public String npvrAPIv1;
    
    /**
     * Starts at -1 so a missing npvr element can be told apart from an explicit 0.
     */
    @Element(name = "npvr", required = false)
    public int npvr = -1;
    
    /**
     * An npvr value of 0 or above decides alone: 1 gives true, and 0 or 2 give false. Only while
     * npvr is still below 0 is nPVR consulted, and then just the string "1" gives true. For
     * example, npvr absent with nPVR "1" is true, but npvr 0 with nPVR "1" is false.
     */
    public boolean isNpvrActive() {
        if (npvr > -1){
            return npvr == 1;
        } else {
            if (npvrAPIv1 != null && !npvrAPIv1.isEmpty()){
                return "1".equals(npvrAPIv1);
            } else {
                return false;
            }
        }
    }
}
