/*
 * Maps the server's XML response with the subscriber's profile into public fields via Simple XML,
 * ignoring unknown elements. Most values stay raw strings. The country is read from attributes
 * into a nested block, and subscribed packages go into a package list. Three helpers interpret the
 * parental control mode, picture format and push notification values as booleans.
 */
package co.quarevio.hometv.rest.xml;

import android.text.TextUtils;

import co.quarevio.hometv.widget.SpectarData;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class ProfileResponse {
    /**
     * Required, as are first_name, subscriber_id, last_name, updated_at, active_devices and
     * max_allowed_devices; a profile without any of them fails to parse.
     */
    @Element
    public String username;

    @Element(name="first_name")
    public String firstName;

    @Element(name="subscriber_id")
    public String subscriberId;

    @Element(name="last_name")
    public String lastName;

    @Element(required = false)
    public String email;

    @Element(name="updated_at")
    public String profileUpdatedAt;

    /**
     * Not bound to any XML element and not set in this class, so they are null after parsing.
     */
    public Date profileUpdateDate, expirationDate;

    @Element(name="active_devices")
    public String activeDevices;

    @Element(name="external_id", required = false)
    public String externalId;

    @Element(name="max_allowed_devices")
    public String maxAllowedDevices;

    @Element(name="rating", required = false)
    public String rating;

    @Element(name="rating_type", required = false)
    public String ratingType;

    @Element(name="active_filters", required = false)
    public String activeFilters;

    @Element(name="adult_enable", required = false)
    public String adultEnable;

    @Element(name="application_language", required = false)
    public String activeLanguage;

    @Element(name="audio_language", required = false)
    public String audioLanguage;

    @Element(name="subtitle_language", required = false)
    public String subtitleLanguage;

    @Element(name="birth_date", required = false)
    public String birthDate;

    @Element(name="country", required = false)
    public CountryBlock country;

    @Element(name="city", required = false)
    public String city;

    @Element(name="phone", required = false)
    public String phone;

    @Element(name="pin_code", required = false)
    public String pin;

    @Element(name="purchase_pin_code", required = false)
    public String purchasePin;

    @Element(name="picture_format", required = false)
    public String pictureFormat;

    @Element(name="push_notifications", required = false)
    public String pushNotifications;

    @Element(name="prefered_pvr_target", required = false)
    public String preferedPvrTarget;

    @Element(name="external_username", required = false)
    public String externalUsername;

    @Element(name="external_password", required = false)
    public String externalPassword;

    @Element(name="gender", required = false)
    public String gender;

    @Element(name="parental_control_mode", required = false)
    public String parentalControl;

    @Element(name="services", required = false)
    public Services services;

    @Element(name="subscription_expiration_date", required = false)
    public String subscriptionExpirationDate;

    /**
     * Read from a packages element whose package entries each become a SpectarPackage, collected
     * into SpectarData.PackagesList.
     */
    @ElementList(required = false, type = SpectarPackage.class)
    public SpectarData.PackagesList packages;



    @Root(name = "package", strict = false)
    public static class SpectarPackage{
        /**
         * One required annotation covers both fields, so each package needs both a name and a code
         * element.
         */
        @Element
        public String name, code;
    }

    public static class CountryBlock {
        @Attribute(name="name")
        String nameValue;

        @Attribute(name="code_name")
        String codeValue;

        public String name, code;


        /**
         * Simple fills this from the name and code_name attributes. Only the public name and code
         * fields receive them; the package-private ones stay null.
         */
        CountryBlock(@Attribute(name="name")String name, @Attribute(name="code_name")String code) {
            this.name = name;
            this.code = code;
        }
    }

    /**
     * Same rule as the login response: "hide" in any letter case hides programs, while null or
     * empty does not.
     */
    public boolean hidePrograms() {
        return !TextUtils.isEmpty(parentalControl) && "hide".equals(parentalControl.toLowerCase());
    }

	public boolean forceFullscreen(){
        // Exact, case-sensitive match, so "FULL_SCREEN" returns false. The update request writes
        // this same value when fullscreen is chosen.
        return "full_screen".equals(pictureFormat);
    }

    public boolean forcePushNotifications(){
        return "1".equals(pushNotifications);
    }
}
