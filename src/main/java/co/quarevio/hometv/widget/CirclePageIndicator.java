/*
 * Draws page dots for a bound ViewPager and relays its page events. setViewPager registers this
 * view as the pager's page-change listener. onPageSelected records the page in mCurrentPage and
 * redraws, and all three page callbacks are passed on to the optional listener from
 * setOnPageChangeListener. onDraw reads the page count from the pager's adapter on every draw, so
 * notifyDataSetChanged only needs to request a redraw.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import co.quarevio.hometv.widget.base.PageIndicator;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this: other pages get translucent white and the current page solid
     * white.
     */
    private void init() {
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing, which also keeps this view from being added twice
        // as its listener.
        if (mViewPager == view) {
            return;
        }
        // The previous pager stops sending events here before the new one is bound.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Binding comes first because setCurrentItem throws while no pager is bound.
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Stored here as well as in onPageSelected, so the filled dot matches the requested item
        // as soon as this returns.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is bound, and nothing is drawn for an
        // empty adapter.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Dots of radius r spaced 3r apart, centred in the view.
        float radius = Math.min(getHeight() / 2f, getWidth() / (3f * count));
        float y = getHeight() / 2f;
        // Worked example: width 300, height 20, five pages: radius = min(10, 300/15 = 20) = 10,
        // first centre x = (300 - 3*10*4)/2 = 90, centres 90, 120, 150, 180, 210, so the row spans
        // 80 to 220 and is centred.
        float x = (getWidth() - 3f * radius * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // If mCurrentPage is outside 0..count-1, every dot is drawn dim.
            canvas.drawCircle(x + 3f * radius * i, y, radius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }
}
