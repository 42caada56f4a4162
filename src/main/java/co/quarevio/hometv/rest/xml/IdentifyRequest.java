/*
 * Holds the fields of an XML request body that Simple XML serializes to identify an application
 * install and its device to the server. Every field is a String mapped to one child element. The
 * application publication id and uuid elements are required; all others are optional. One
 * constructor fills just those two required values, and the other copies device details out of a
 * keyed map. Fields that neither constructor sets stay null, so Simple leaves their optional
 * elements out of the output.
 */
package co.quarevio.hometv.rest.xml;

import java.util.LinkedHashMap;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "request", strict = false)
public class IdentifyRequest {
    /**
     * Required element: it must be non-null when the request is written, or Simple rejects the
     * serialization.
     */
    @Element(name = "application_publication_id")
    private String applicationPublicationId;

    /**
     * Also required, with the same non-null rule as the publication id.
     */
    @Element(name = "uuid")
    private String UUID;

    /**
     * This field and the others down to the fairplay certificate are never assigned in this class,
     * so they stay null in every request built here.
     */
    @Element(name = "application_id", required = false)
    private String appId;

    @Element(name = "app_plaform", required = false)
    private String appPlatform;

    @Element(name = "app_plaform_version", required = false)
    private String appPlatformVersion;

    @Element(name = "app_framework", required = false)
    private String appFrawemork;

    @Element(name = "app_framework_version", required = false)
    private String appFrawemorkVersion;

    @Element(name = "application_branding", required = false)
    private String appBranding;

    @Element(name = "default_language", required = false)
    private String defaultLanguage;

    @Element(name = "diagnostics", required = false)
    private String diagnostics;

    @Element(name = "services", required = false)
    private String services;

    @Element(name = "error_reporting_level", required = false)
    private String errorReportingLevel;

    @Element(name = "hide_login_subscriber_id", required = false)
    private String hideLoginSubscriberId;

    @Element(name = "session_id", required = false)
    private String sessionId;

    @Element(name = "currency", required = false)
    private String currency;

    @Element(name = "facebook_app_id", required = false)
    private String facebookAppId;

    @Element(name = "facebook_connect_enabled", required = false)
    private String facebookConnectEnabled;

    @Element(name = "jwt_connect_enabled", required = false)
    private String jwtConnectEnabled;

    @Element(name = "login_required", required = false)
    private String loginRequired;

    @Element(name = "auto_login", required = false)
    private String autoLogin;

    @Element(name = "fairplay_cert", required = false)
    private String fairplayCertificate;


    // additional fields
    @Element(name = "device_model_string_id", required = false)
    private String deviceModelStringId;

    @Element(name = "timezone", required = false)
    private String timezone;

    @Element(name = "os", required = false)
    private String deviceOs;

    @Element(name = "os_version", required = false)
    private String deviceOsVersion;

    @Element(name = "api_version", required = false)
    private String apiVersion;

    @Element(name = "application_version", required = false)
    private String appVersion;

    @Element(name = "screen_width", required = false)
    private String screenWidth;

    @Element(name = "screen_height", required = false)
    private String screenHeight;

    @Element(name = "screen_dpi_x", required = false)
    private String screenDpiX;

    @Element(name = "screen_dpi_y", required = false)
    private String screenDpiY;

    @Element(name = "hardware_decoding", required = false)
    private String hardwareDecoding;

    @Element(name = "device_storage_capacity", required = false)
    private String deviceStorageCapacity;

    @Element(name = "device_storage_free", required = false)
    private String deviceStorageFree;

    @Element(name = "device_memory_capacity", required = false)
    private String deviceMemoryCapacity;

    @Element(name = "device_memory_free", required = false)
    private String deviceMemoryFree;

    @Element(name = "push_notification_token", required = false)
    private String pushNotificationsToken;


    /**
     * Sets only the two required values; every optional element stays null.
     */
    public IdentifyRequest(String applicationPublicationId, String UUID) {
        this.applicationPublicationId = applicationPublicationId;
        this.UUID = UUID;
    }

    /**
     * Looks up each field by a fixed key. A key absent from the map yields null for that field.
     * Keys are matched exactly, so an entry under "uuid" would not fill the field that reads
     * "UUID".
     */
    public IdentifyRequest(LinkedHashMap<String, String> identifyFields) {
        // A null or empty map returns at once, leaving even the two required fields null.
        if (identifyFields == null || identifyFields.size() == 0) return;

        // The map's key names differ from both the field names and the XML element names. For
        // example, "appPubId" feeds application_publication_id and "HWDecoding" feeds
        // hardware_decoding.
        this.applicationPublicationId = identifyFields.get("appPubId");
        this.timezone = identifyFields.get("timezone");
        this.deviceModelStringId = identifyFields.get("deviceModel");
        this.deviceOs = identifyFields.get("os");
        this.deviceOsVersion = identifyFields.get("osVer");
        this.apiVersion = identifyFields.get("apiVer");
        this.appVersion = identifyFields.get("appVer");
        this.UUID = identifyFields.get("UUID");
        this.screenWidth = identifyFields.get("screenWidth");
        this.screenHeight = identifyFields.get("screenHeight");
        this.screenDpiX = identifyFields.get("screenDpiX");
        this.screenDpiY = identifyFields.get("screenDpiY");
        this.hardwareDecoding = identifyFields.get("HWDecoding");
        this.deviceStorageCapacity = identifyFields.get("deviceStorageCapacity");
        this.deviceStorageFree = identifyFields.get("deviceStorageFree");
        this.deviceMemoryCapacity = identifyFields.get("deviceMemoryCapacity");
        this.deviceMemoryFree = identifyFields.get("deviceMemoryFree");
        this.pushNotificationsToken = identifyFields.get("pushNotificationToken");
    }
}
