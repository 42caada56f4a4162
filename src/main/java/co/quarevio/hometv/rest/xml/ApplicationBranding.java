/*
 * Holds the branding values that Simple XML reads from the server and applies them to the UI.
 * Colors arrive as hex strings without a leading '#'. Each color getter checks its isAvailable
 * rule (present and free of '/') before calling Color.parseColor, and returns 0 otherwise; the
 * ColorFilter builders wrap those ints for tinting. checkResources sets the login logo and tints
 * the splash ring. brandingEPGMenu colors an EPG menu and publishes a ColorStateList in a static
 * field, which other code reads through getEpgMenuDaySelectorColorStateList.
 */
package co.quarevio.hometv.rest.xml;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.LoginActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.debbuging.Logger;
import co.quarevio.hometv.widget.DaysSelectorMenu;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.Toggler;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Non-strict root: unknown elements are ignored. Every field is optional, so a missing element
 * leaves its field null.
 */
@Root(strict = false)
public class ApplicationBranding {

    private static final String TAG = "ApplicationBranding";
    
    /**
     * Hex digits only; the getters prepend '#', so "FF0000" becomes "#FF0000".
     */
    @Element(name = "app_foreground_color", required = false)
    public String foregroundColor;

    @Element(name = "app_inactive_color", required = false)
    public String inactiveColor;

    @Element(name = "app_splash_loadbar_color", required = false)
    public String splashLoadBarColor;

    @Element(name = "app_menu_background", required = false)
    public String menuBackgroundColor;

    @Element(name = "app_catchup_timeline", required = false)
    public String catchupProgressColor;

    @Element(name = "app_non_catchup_timeline", required = false)
    public String nonCatchupProgressColor;

    @Element(name = "app_remaining_timeline_time", required = false)
    public String progressRemainingTime;

    @Element(name = "app_branding_logo_small", required = false)
    public String brandingLogoSmall;

    /**
     * Only used when it contains ".png", as a URL loaded into the login logo.
     */
    @Element(name = "app_branding_logo", required = false)
    public String brandingLogo;

    @Element(name = "app_partner_key", required = false)
    public String partnerKey;

    @Element(name = "app_channel_logo_background", required = false)
    public String channelLogoBackground;

    @Element(name = "app_no_thumbnail", required = false)
    public String noThumbnail;

    @Element(name = "app_contact", required = false)
    public String contact;

    @Element(name = "app_info", required = false)
    public String info;

    @Element(name = "app_help", required = false)
    public String help;

    @Element(name = "app_footer", required = false)
    public String footer;

    @Element(name = "app_footer_system", required = false)
    public String footerSystem;

    @Element(name = "app_selected_color", required = false)
    public String selectedColor;
    
    /**
     * Static, so it is shared by all instances and outlives any one menu.
     * setupEpgMenuButtonsStateColor sets it, and sets it to null when button branding is
     * unavailable.
     */
    private static ColorStateList epgMenuDaySelectorColorStateList;
    
    public static ColorStateList getEpgMenuDaySelectorColorStateList() {
        return epgMenuDaySelectorColorStateList;
    }
    
    public String getBrandingLogoSmall() {
        return this.brandingLogoSmall;
    }

    /**
     * For example, "80FF0000" gives "#80FF0000", a half-transparent red int. An absent value, or
     * one containing '/', yields 0, which is transparent black. Color.parseColor throws
     * IllegalArgumentException on text it cannot read.
     */
    public int getSelectedColor() {
        if (isAvailableSelectedColor())
            return Color.parseColor("#" + this.selectedColor);
        else
            return 0;
    }

    public int getForegroundColor() {
        if (isAvailableForegroundColor())
            return Color.parseColor("#" + this.foregroundColor);
        else
            return 0;
    }

    public int getInactiveColor() {
        if (isAvailableInactiveColor())
            return Color.parseColor("#" + this.inactiveColor);
        else
            return 0;
    }

    public int getMenuBackgroundColor() {
        if (isAvailableMenuBackgroundColor())
            return Color.parseColor("#" + this.menuBackgroundColor);
        else
            return 0;
    }

    public int getCatchupProgressColor() {
        if (isAvailableCatchupProgressColor())
            return Color.parseColor("#" + this.catchupProgressColor);
        else
            return 0;
    }

    public int getNonCatchupProgressColor() {
        if (isAvailableNonCatchupProgressColor())
            return Color.parseColor("#" + this.nonCatchupProgressColor);
        else
            return 0;
    }

    /**
     * Follows the same pattern as the other color getters, but its availability check is private.
     */
    public int getProgressRemainingTimeColor() {
        if (isAvailableProgressRemainingTime())
            return Color.parseColor("#" + this.progressRemainingTime);
        else
            return 0;

    }

    public ColorFilter getColorFilterForSelectedState() {
        return getColorFilterForSelectedState(PorterDuff.Mode.SRC_IN);
    }

    /**
     * Falls back to the foreground color when no selected color is usable. If neither is usable,
     * the filter color is 0.
     */
    public ColorFilter getColorFilterForSelectedState(PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(isAvailableSelectedColor() ? getSelectedColor() : getForegroundColor(), mode);
    }

    public ColorFilter getColorFilterForActiveState() {
        return getColorFilterForActiveState(PorterDuff.Mode.SRC_IN);
    }

    /**
     * No fallback. With an absent foreground color the filter color is 0, which under SRC_IN makes
     * the tinted drawable fully transparent.
     */
    public ColorFilter getColorFilterForActiveState(PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(getForegroundColor(), mode);
    }

    public ColorFilter getColorFilterForInactiveState() {
        return getColorFilterForInactiveState(PorterDuff.Mode.SRC_IN);
    }

    public ColorFilter getColorFilterForInactiveState(PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(getInactiveColor(), mode);
    }

    /**
     * Call this once the login screen may exist. The logo is loaded only when
     * LoginActivity.getLogoImage returns a view; otherwise a flag is raised instead. The ring tint
     * is applied to a drawable fetched fresh from resources.
     */
    public void checkResources() {
        ImageView loginLogoImageView = LoginActivity.getLogoImage();

        if (isAvailableBrandingLogo()) {
            Logger.e(TAG, "Setting logo image: " + brandingLogo + " for image: " + loginLogoImageView);
            if (loginLogoImageView != null) {
                // The flag records whether the logo still has to be loaded from branding: false
                // after loading here, true when the view did not exist yet.
                LoginActivity.loadLogoFromBranding = false;
                // R.drawable.login_logo is passed to the helper as the fallback image, used while
                // the URL loads or if it fails.
                UrlImageViewHelper.setUrlDrawable(loginLogoImageView, brandingLogo, R.drawable.login_logo);
            }
            else
                LoginActivity.loadLogoFromBranding = true;
        }
        // The logo is shown whether or not a branding logo was loaded.
        if (loginLogoImageView != null)
            loginLogoImageView.setVisibility(View.VISIBLE);
        if (isAvailableSplashLoadBarColor()) {
        		Logger.e(TAG, "Foreground color: #" + this.splashLoadBarColor);
            Drawable ringDrawable = getDrawableByResourceId(R.drawable.ring);
            if (ringDrawable != null) {
                ringDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#" + this.splashLoadBarColor), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Expects the ImageView's drawable to be a DrawableContainer whose child 1 is a BitmapDrawable
     * holding the inactive image. An id of 0 skips the lookup and returns null; any other layout
     * of the drawable fails its cast.
     */
    private BitmapDrawable getMenuButtonInactiveDrawableByResourceId(View menu, int id) {
        BitmapDrawable result = null;
        if (id != 0) {
            ImageView imgview = (ImageView) menu.findViewById(id);
            DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) imgview.getDrawable().getConstantState();
            result = (BitmapDrawable) containerState.getChildren()[1];
        }
        return result;
    }

    /**
     * Same as the inactive variant, but reads child 0, the active image.
     */
    private BitmapDrawable getMenuButtonActiveDrawableByResourceId(View menu, int id) {
        BitmapDrawable result = null;
        if (id != 0) {
            ImageView imgview = (ImageView) menu.findViewById(id);
            DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) imgview.getDrawable().getConstantState();
            result = (BitmapDrawable) containerState.getChildren()[0];
            
        }
        return result;
    }
    
    /**
     * Child 0 is the active image and child 1 the inactive one. A ColorFilter set on either child
     * tints that state only.
     */
    private BitmapDrawable getActiveStateDrawable(ImageView imgview) {
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) imgview.getDrawable().getConstantState();
        return (BitmapDrawable) containerState.getChildren()[0];
    }
    
    private BitmapDrawable getInactiveStateDrawable(ImageView imgview) {
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) imgview.getDrawable().getConstantState();
        return (BitmapDrawable) containerState.getChildren()[1];        
    }
    
    /**
     * Sets the background first, then the button states. Each step checks its own colors, so
     * either can apply without the other.
     */
    public void brandingEPGMenu(View menu) {
        setupEpgMenuBackgroundColor(menu);
        setupEpgMenuButtonsStateColor(menu);
    }
    
    /**
     * The views are looked up before the availability check, but they are only used after it
     * passes.
     */
    private void setupEpgMenuButtonsStateColor(View menu) {
        DaysSelectorMenu daysMenu = (DaysSelectorMenu) menu.findViewById(R.id.epg_days_selector);
        Toggler btnReminders = (Toggler) menu.findViewById(R.id.epg_btn_reminders);
        Toggler btnFilters = (Toggler) menu.findViewById(R.id.epg_btn_filters);
        
        // Button branding needs both the foreground and the inactive color. When either is
        // missing, the shared list is cleared so that readers do not keep an earlier menu's
        // colors.
        if (!isButtonsStateBrandingAvailable()) {
            epgMenuDaySelectorColorStateList = null;           
            return;
        }
        
        epgMenuDaySelectorColorStateList = getColorStateListForButtonsSelector();
        
        if (btnFilters != null) {
            getActiveStateDrawable(btnFilters).setColorFilter(getColorFilterForActiveState());
            getInactiveStateDrawable(btnFilters).setColorFilter(getColorFilterForInactiveState());
        }
        if (btnReminders != null) {
            getActiveStateDrawable(btnReminders).setColorFilter(getColorFilterForActiveState());
            getInactiveStateDrawable(btnReminders).setColorFilter(getColorFilterForInactiveState());
        }        

        // Each child of the days selector is taken to be a LinearLayout whose first child is the
        // day-name TextField. All of them get the same state list.
        int numChildren = daysMenu.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            LinearLayout daySelectorWrapper = (LinearLayout) daysMenu.getChildAt(i);
            TextField day_name_text_field = (TextField) daySelectorWrapper.getChildAt(0);
            day_name_text_field.setTextColor(epgMenuDaySelectorColorStateList);
        }
    }
    
    /**
     * Four state rows, each requiring enabled, not activated and not focused, and differing only
     * in selected and pressed. A negative entry means that state must be absent. ColorStateList
     * returns the color of the first row that matches, so the row order must stay aligned with the
     * colors array built from it.
     */
    public int[][] getAndroidStates() {
        return new int[][] {
            new int[] { 
                android.R.attr.state_selected, 
                android.R.attr.state_pressed,
                -android.R.attr.state_activated,
                android.R.attr.state_enabled,               
                -android.R.attr.state_focused
            },
            new int[] { 
                android.R.attr.state_selected, 
                -android.R.attr.state_pressed,
                -android.R.attr.state_activated,
                android.R.attr.state_enabled,               
                -android.R.attr.state_focused
            },     
            new int[] {
                -android.R.attr.state_selected,
                android.R.attr.state_pressed,
                -android.R.attr.state_activated,
                android.R.attr.state_enabled,
                -android.R.attr.state_focused
            },
            new int[] {
                -android.R.attr.state_selected, 
                -android.R.attr.state_pressed,
                -android.R.attr.state_activated,
                android.R.attr.state_enabled,               
                -android.R.attr.state_focused
            }            
        };
    }
    
    /**
     * Selected rows (pressed or not) take the selected color, or the foreground color when no
     * selected color is given, and unselected rows take the inactive color. A state matching no
     * row falls back to 0.
     */
    public ColorStateList getColorStateListForButtonsSelector() {
        int[][] states = getAndroidStates();
        // The first two rows (selected, pressed or not) share this color; the last two
        // (unselected) share the inactive color.
        int selected = isAvailableSelectedColor() ? getSelectedColor() : getForegroundColor();
        int[] colors = new int[] {
            selected,
            selected,
            getInactiveColor(),
            getInactiveColor()
        };
        return new ColorStateList(states, colors);
    }
    
    private void setupEpgMenuBackgroundColor(View menu) {
        Logger.e(TAG, "Setup menu: " + menu + " background color: " + menuBackgroundColor);
        
        // The hot corner is optional in the layout, so it is recolored only when it is found. It
        // gets the same color as the menu.
        if (isAvailableMenuBackgroundColor()) {
            int menuBackground = getMenuBackgroundColor();
            menu.setBackgroundColor(menuBackground);
            View hotCorner = menu.findViewById(R.id.epg_hot_corner);
            if (hotCorner !=  null)
                hotCorner.setBackgroundColor(menuBackground);
        }
        
    }

    /**
     * A value counts as usable when it is non-null and has no '/'. An empty string passes this
     * check.
     */
    public boolean isAvailableSelectedColor() {
        return this.selectedColor != null && !this.selectedColor.contains("/");
    }

    public boolean isAvailableForegroundColor() {
        return this.foregroundColor != null && !this.foregroundColor.contains("/");
    }

    public boolean isAvailableInactiveColor() {
        return this.inactiveColor != null && !this.inactiveColor.contains("/");
    }

    /**
     * A logo counts as present when ".png" appears anywhere in its text, not only at the end.
     */
    public boolean isAvailableBrandingLogo() {
        return this.brandingLogo != null && this.brandingLogo.contains(".png");
    }

    public boolean isAvailableBrandingLogoSmall() {
        return this.brandingLogoSmall != null && this.brandingLogoSmall.contains(".png");
    }

    public boolean isAvailableSplashLoadBarColor() {
        return this.splashLoadBarColor != null && !this.splashLoadBarColor.contains("/");
    }

    public boolean isAvailableMenuBackgroundColor() {
        return this.menuBackgroundColor != null && !this.menuBackgroundColor.contains("/");
    }

    public boolean isAvailableCatchupProgressColor() {
        return this.catchupProgressColor != null && !this.catchupProgressColor.contains("/");
    }

    public boolean isAvailableNonCatchupProgressColor() {
        return this.nonCatchupProgressColor != null && !this.nonCatchupProgressColor.contains("/");
    }

    private boolean isAvailableProgressRemainingTime() {
        return this.progressRemainingTime != null && !this.progressRemainingTime.contains("/");
    }
    
    /**
     * The selected color is not required, because every use of it falls back to the foreground
     * color.
     */
    public boolean isButtonsStateBrandingAvailable() {
        return isAvailableForegroundColor() && isAvailableInactiveColor();
    }

    /**
     * Uses the application context from App, so this works without an Activity.
     */
    private Drawable getDrawableByResourceId(int resId) {
        return ContextCompat.getDrawable(App.getContext(), resId);
    }

}
