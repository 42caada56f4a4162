/*
 * Cycles one child view through adapter positions. setAdapter and attachment start a FLIP_INTERVAL
 * timer, each tick advances mPosition and shows that position's view, and detachment stops the
 * timer. Ticks stop rescheduling while the adapter holds fewer than two items and resume only on
 * setAdapter or reattachment.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

/**
 * Shows the items of its adapter one at a time, moving on to the next position every FLIP_INTERVAL
 * ms while it is attached. The adapter wraps positions itself (WeatherAdapter reports an endless
 * count), so the carousel only counts up.
 */
public class AutoCarousel extends FrameLayout {

    private static final int FLIP_INTERVAL = 5000;

    private ArrayAdapter<?> mAdapter;
    private int mPosition;

    private final Runnable mFlip = new Runnable() {
        @Override
        public void run() {
            if (mAdapter == null || mAdapter.getCount() < 2) {
                return;
            }
            // Wraps before overflow: at Integer.MAX_VALUE - 1 the next position is 0, and
            // otherwise it grows by one.
            mPosition = mPosition == Integer.MAX_VALUE - 1 ? 0 : mPosition + 1;
            show();
            postDelayed(this, FLIP_INTERVAL);
        }
    };

    public AutoCarousel(Context context) {
        super(context);
    }

    public AutoCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ArrayAdapter<?> adapter) {
        removeCallbacks(mFlip);
        mAdapter = adapter;
        mPosition = 0;
        show();
        postDelayed(mFlip, FLIP_INTERVAL);
    }

    private void show() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            // An empty or missing adapter leaves the carousel with no child.
            removeAllViews();
            return;
        }
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        // The current child is passed as the reusable view. If the adapter returns that same view,
        // the child stays in place.
        View view = mAdapter.getView(mPosition, old, this);
        if (view != old) {
            removeAllViews();
            addView(view);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first stops a second timer chain from starting when setAdapter has already
        // posted one.
        removeCallbacks(mFlip);
        postDelayed(mFlip, FLIP_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFlip);
        super.onDetachedFromWindow();
    }
}
