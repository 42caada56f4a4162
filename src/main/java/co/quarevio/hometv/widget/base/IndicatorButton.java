/*
 * A FrameLayout widget that inflates a row of three children (an indicator image, an optional icon
 * loaded from a URL, and a text label) and fills it from either constructor arguments or XML
 * attributes. Each constructor builds a Properties holder and hands it to create, which assigns
 * the child fields that setSelected and setTextSize later use. When app branding reports
 * button-state branding, label colors come from the branding, the indicator selector is tinted,
 * and selection changes recolor the icon. Otherwise label colors are parsed from a color XML
 * resource and kept in a static cache.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class IndicatorButton extends FrameLayout {

    public static final String TAG = "IndicatorButton";

    /**
     * Static, so it is shared by every instance and keyed by resource id; it holds at most six
     * entries and evicts the least recently used. Only color state lists are stored in it.
     */
    private static LruCache<Integer, Object> sResourceCache = new LruCache<Integer, Object>(6);

    /**
     * Branding takes precedence and bypasses the cache entirely, so cached entries are only
     * consulted when branding is absent.
     */
    private ColorStateList getColorStateList(int themeId) {

        // Check for app skin color
        if (AppData.appBranding != null && AppData.appBranding.isButtonsStateBrandingAvailable()) {
            return AppData.appBranding.getColorStateListForButtonsSelector();
        }

        // Look up cached color state list
        Object cached = sResourceCache.get(themeId);
        if (cached != null) {
            return (ColorStateList) cached;
        }

        try {
            XmlResourceParser xml = getResources().getXml(themeId);
            ColorStateList cs = ColorStateList.createFromXml(getResources(), xml);
            sResourceCache.put(themeId, cs);
            return cs;
        } catch (Exception e) {
            // Any failure, such as id 0 from a missing attribute or a resource that is not a color
            // list, yields null, and create then keeps the layout's own text color.
            return null;
        }

    }

    private Drawable getImage(int themeId) {

        // Return drawable
        return getResources().getDrawable(themeId);
    }

    /**
     * Carries the values gathered by a constructor into create; it is not kept after construction.
     */
    public class Properties {
        public Drawable indicatorImage;
        public String labelText;
        public ColorStateList labelColors;
        public String icon;

        protected Properties() {
        }
    }

    protected ImageView mLightIndicator;
    protected ImageView mIcon;
    protected TextField mLabel;

    /**
     * Both images are resource ids here, while icon is a URL string.
     */
    public IndicatorButton(Context context, int indicatorImage, int labelColorsImage,
                           String labelText, String icon) {
        super(context);
        Properties properties = new Properties();
        properties.indicatorImage = getImage(indicatorImage);
        properties.icon = icon;
        properties.labelColors = getColorStateList(labelColorsImage);
        properties.labelText = labelText;
        create(context, properties);
    }

    public IndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Properties properties = collectAttrs(context, attrs);
        create(context, properties);
    }

    public IndicatorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Properties properties = collectAttrs(context, attrs);
        create(context, properties);
    }

    /**
     * Indexes 0 to 2 follow the order of attributes in the IndicatorButton styleable. The icon is
     * never read here, so XML-inflated buttons always hide the icon.
     */
    private Properties collectAttrs(Context context, AttributeSet attrs) {
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.IndicatorButton);
        Properties properties = new Properties();
        properties.indicatorImage = styles.getDrawable(0);
        properties.labelText = styles.getString(1);
        properties.labelColors = getColorStateList(styles.getResourceId(2, 0));
        // The TypedArray must not be touched after recycling, so every value is read first.
        styles.recycle();
        return properties;
    }

    /**
     * Without branding, the icon's color filter is left unchanged. The super call still propagates
     * the selected state to the children, so the indicator selector and label colors react.
     */
    @Override
    public void setSelected(boolean selected) {
        // Update indicator icon color
        if (AppData.appBranding != null && AppData.appBranding.isButtonsStateBrandingAvailable()) {
            if (selected) {
                mIcon.setColorFilter(AppData.appBranding.getColorFilterForActiveState(PorterDuff.Mode.SRC_ATOP));
            } else {
                mIcon.setColorFilter(AppData.appBranding.getColorFilterForInactiveState(PorterDuff.Mode.SRC_ATOP));
            }
        }

        super.setSelected(selected);
    }

    protected void create(Context context, Properties properties) {

        // Inflate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching, so the row becomes a single child only when it is added at
        // the end of create.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.indicator_button, this, false);

        // Load items
        mLightIndicator = (ImageView) layout.getChildAt(0);
        mIcon = (ImageView) layout.getChildAt(1);
        mLabel = (TextField) layout.getChildAt(2);
        if (mLightIndicator == null || mLabel == null || mIcon == null) {
            throw new RuntimeException("Widget layout is invalid!");
        }

        // Apply indicator selector branding for regular mode
        if (AppData.appBranding != null && AppData.appBranding.isButtonsStateBrandingAvailable()) {
            // Requires the indicator drawable to be a StateListDrawable with at least two states:
            // the first state gets the selected filter and the second gets the inactive filter.
            StateListDrawable backgroundSelector = (StateListDrawable) properties.indicatorImage;

            // Tint the selector's children
            Drawable.ConstantState selectorState = backgroundSelector.getConstantState();
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) selectorState;
            Drawable[] children = drawableContainerState.getChildren();
            children[0].setColorFilter(AppData.appBranding.getColorFilterForSelectedState(PorterDuff.Mode.SRC_ATOP));
            children[1].setColorFilter(AppData.appBranding.getColorFilterForInactiveState(PorterDuff.Mode.SRC_ATOP));
        }

        // Set images and text
        mLightIndicator.setImageDrawable(properties.indicatorImage);
        // The icon appears only with a non-empty URL and the app setting enabled; otherwise it is
        // GONE and takes no space.
        if (!TextUtils.isEmpty(properties.icon) && App.showEpgFilterIcons()) {
            mIcon.setVisibility(View.VISIBLE);
            UrlImageViewHelper.setUrlDrawable(mIcon, properties.icon);
        } else {
            mIcon.setVisibility(View.GONE);
        }
        mLabel.setText(properties.labelText);
        if (properties.labelColors != null) {
            mLabel.setTextColor(properties.labelColors);
        }

        addView(layout);
    }

    /**
     * The size is always interpreted as density-independent pixels.
     */
    public void setTextSize(float size) {
        // Set text size
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
