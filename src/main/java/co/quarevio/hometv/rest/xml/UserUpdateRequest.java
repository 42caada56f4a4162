/*
 * Builds the XML request body for updating a subscriber's profile and settings. Each constructor
 * fills one group of values, such as filters, PIN with rating, or app preferences, and setters add
 * others. All elements are optional. Wrapper types leave unset numbers null, so they are left out
 * when Simple writes the request.
 */
package co.quarevio.hometv.rest.xml;

import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.FiltersHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="request", strict = false)
public class UserUpdateRequest {

    public UserUpdateRequest() { }

    public UserUpdateRequest(String activeFilters) {
        this.activeFilters = activeFilters;
    }

    public UserUpdateRequest(String pinCode, String rating) {
        this.pinCode = pinCode;
        this.ratingString = rating;
    }

    /**
     * Takes the default language from the flavor settings, or from a string resource when that is
     * null or empty. That value is then passed as the fallback to the stored "app-lang" read.
     */
    public UserUpdateRequest(boolean use3G, boolean usePushes, boolean fullscreen){
        String defLang = App.getFlavorSetting("default_language");

        if (defLang == null || defLang.isEmpty()){
            defLang = App.getContext().getString(R.string.default_app_language);
        }

        this.use3g = bool2int(use3G);
        this.usePushNotifications = bool2int(usePushes);
        this.appLanguage = App.getStorage().readString("app-lang", defLang);

        this.activeFilters = FiltersHelper.getActiveFilters();

        // Writes "full_screen" or "original"; the profile response treats only "full_screen" as
        // forcing fullscreen.
        this.pictureFormat = fullscreen ? "full_screen" : "original";
    }

    @Element(name = "first_name", required = false)
    private String firstName;

    @Element(name = "last_name", required = false)
    private String lastName;

    @Element(name = "current_password", required = false)
    private String currentPassword;

    @Element(name = "password", required = false)
    private String newPassword;

    @Element(name = "pin_code", required = false)
    private String pinCode;

    @Element(name = "active_filters", required = false)
    private String activeFilters;

    /**
     * Integer rather than int so it can stay null; the three-flag constructor stores 1 or 0 here
     * through bool2int.
     */
    @Element(name = "use_mobile_networks", required = false)
    private Integer use3g;

    @Element(name = "rating", required = false)
    private String ratingString;

    @Element(name = "push_notifications", required = false)
    private Integer usePushNotifications;

    /**
     * Long so it stays null unless setBitrate is called.
     */
    @Element(name = "bitrate", required = false)
    private Long bitrate;

    @Element(name = "application_language", required = false)
    private String appLanguage;

    @Element(name = "picture_format", required = false)
    private String pictureFormat;


    private int bool2int(boolean bool){
        return bool ? 1 : 0;
    }



    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setUse3g(int use3g) {
        this.use3g = use3g;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setUsePushNotifications(int usePushNotifications) {
        this.usePushNotifications = usePushNotifications;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public void setActiveFilters(String activeFilters) {
        this.activeFilters = activeFilters;
    }

    public void setPictureFormat(String pictureFormat) {
        this.pictureFormat = pictureFormat;
    }
}
