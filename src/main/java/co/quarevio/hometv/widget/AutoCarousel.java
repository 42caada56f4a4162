package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterViewFlipper;
import android.widget.ArrayAdapter;

/**
 * Shows the items of its adapter one at a time, moving on to the next every FLIP_INTERVAL ms and
 * starting over after the last.
 */
public class AutoCarousel extends AdapterViewFlipper {

    private static final int FLIP_INTERVAL = 5000;

    public AutoCarousel(Context context) {
        super(context);
        init();
    }

    public AutoCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFlipInterval(FLIP_INTERVAL);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        stopFlipping();
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 1) {
            startFlipping();
        }
    }
}
