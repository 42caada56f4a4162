/*
 * Reads one string attribute at construction, checks it against PATTERN, turns it into an asset
 * path and sets the matching typeface. Each typeface is loaded once and shared through a static
 * LRU cache of 12 entries. Any failure logs an error and leaves the default typeface in place.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.widget.TextView;

import co.quarevio.hometv.R;

/**
 * TextView whose typeface comes from the "typeface" attribute (R.styleable.TextField, index 0),
 * written "<font family>|<ttf or otf>" and loaded from assets/fonts/<family>.<ttf or otf>.
 */
public class TextField extends TextView {

    private static final String TAG = "TextField";

    private static final String PATTERN = "\\s*[A-Za-z0-9_-]*\\s*\\|\\s*(?:otf|ttf)\\s*";

    // Loaded typefaces by asset path, shared by all text fields
    private static final LruCache<String, Typeface> sTypefaceCache = new LruCache<String, Typeface>(12);

    /**
     * Without attributes, no font is set.
     */
    public TextField(Context context) {
        super(context);
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context, attrs);
    }

    public TextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont(context, attrs);
    }

    private void setFont(Context context, AttributeSet attrs) {
        // Skipped in the layout editor and when no attributes are given.
        if (attrs == null || isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextField);
        String typeface = a.getString(0);
        a.recycle();

        if (typeface == null) {
            return;
        }
        if (!typeface.matches(PATTERN)) {
            Log.e(TAG, "Invalid typeface \"" + typeface + "\", must be \"<font family>|<ttf or otf>\"");
            return;
        }

        // " Body | ttf " splits into " Body " and " ttf ", which are trimmed into fonts/Body.ttf;
        // PATTERN has already ensured there is exactly one bar.
        String[] tokens = typeface.split("\\|");
        String filePath = String.format("fonts/%s.%s", tokens[0].trim(), tokens[1].trim());

        Typeface loaded = sTypefaceCache.get(filePath);
        if (loaded == null) {
            try {
                loaded = Typeface.createFromAsset(context.getAssets(), filePath);
            } catch (RuntimeException e) {
                Log.e(TAG, "Font asset " + filePath + " cannot be loaded", e);
                return;
            }
            sTypefaceCache.put(filePath, loaded);
        }

        setTypeface(loaded);
        // Subpixel positioning is added to the existing paint flags rather than replacing them.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
