/*
 * An ImageButton whose four constructors each pass their arguments to the matching ImageButton
 * constructor. Each then logs, at error level under its tag, whether the view has a parent yet.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

public class NpvrDeleteReminderImageButton extends ImageButton {
    private static final String TAG = "NpvrDeleteReminderBtn";

    public NpvrDeleteReminderImageButton(Context context) {
        super(context);
        // getParent returns the ViewGroup set when the view is added to one, and that cannot have
        // happened to this instance while its constructor is still running.
        if (this.getParent() != null) {
            Log.e(TAG, "getParent not null");
        } else {
            Log.e(TAG, "getParent is null");
        }
    }

    public NpvrDeleteReminderImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.getParent() != null) {
            Log.e(TAG, "getParent not null");
        } else {
            Log.e(TAG, "getParent is null");
        }
    }

    public NpvrDeleteReminderImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (this.getParent() != null) {
            Log.e(TAG, "getParent not null");
        } else {
            Log.e(TAG, "getParent is null");
        }
    }

    /**
     * This super constructor exists only from API level 21.
     */
    public NpvrDeleteReminderImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (this.getParent() != null) {
            Log.e(TAG, "getParent not null");
        } else {
            Log.e(TAG, "getParent is null");
        }
    }
}
