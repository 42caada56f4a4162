/*
 * A menu entry view that reads an optional VOD section from its XML attribute and offers
 * visibility helpers, so that the menu can show or hide it. The section is fixed once, at
 * inflation; the one-argument constructor, used from code, leaves it null.
 */
package co.quarevio.hometv.widget.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;

/**
 * Entry of the main menu. An entry that opens a VOD section names it with the vodCategory
 * attribute (R.styleable.MainMenuItem, index 0: videoteka 0, moj_grad 1, moja_skola 2, pgp 3);
 * the menu shows or hides such entries by the VOD categories the server offers.
 */
public class MainMenuItem extends LinearLayout {

    /**
     * VOD sections by the uriid of their top category.
     */
    public enum VodCategoryUriId {
        videoteka, moj_grad, moja_skola, pgp
    }

    private VodCategoryUriId mVodCategoryUriId;

    public MainMenuItem(Context context) {
        super(context);
    }

    public MainMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainMenuItem);
        // Gives -1 when the attribute is absent.
        int value = a.getInt(0, -1);
        a.recycle();
        VodCategoryUriId[] values = VodCategoryUriId.values();
        // Maps the attribute's integer to the enum by ordinal, so the enum's order must match the
        // attribute values; -1, 4 or any other out-of-range value gives null.
        mVodCategoryUriId = (value >= 0 && value < values.length) ? values[value] : null;
    }

    /**
     * The VOD section of this entry, or null for an entry of another kind.
     */
    public VodCategoryUriId getVodCategoryUriId() {
        return mVodCategoryUriId;
    }

    public boolean isHidden() {
        return getVisibility() == GONE;
    }

    /**
     * Unlike View.isShown, checks only this view's own visibility, not its ancestors'; INVISIBLE
     * counts as neither shown nor hidden.
     */
    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
