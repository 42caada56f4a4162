/*
 * Tracks a vertical drag that starts with the list at its top and turns it into a header pull.
 * onTouchEvent moves through the RefreshState values, and setState rewrites the header text and
 * spinner only when the state changes. showHeader moves the header by changing its top padding.
 * While REFRESHING, every touch goes to the list unchanged, and only onRefreshComplete returns the
 * list to IDLE.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that loads more when pulled down past its top. Its first row is a refresh header,
 * hidden above the list until pulled; pulled far enough it shows the release text, and released
 * there it shows the refreshing text and calls the OnRefreshListener, until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private enum RefreshState { IDLE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

    // Pulled distance counts half, so the header follows the finger at half speed.
    private static final float PULL_RATIO = 0.5f;

    private OnRefreshListener mOnRefreshListener;
    private RefreshState mState = RefreshState.IDLE;
    private LinearLayout mHeader;
    private TextView mHeaderText;
    private ProgressBar mHeaderProgress;
    /**
     * Full header height in pixels (48dp); pulling this far, after PULL_RATIO is applied, arms the
     * refresh.
     */
    private int mHeaderHeight;
    /**
     * Y of the touch where a pull at the top began, or -1 while no pull can start.
     */
    private float mDownY = -1;

    private CharSequence mTextPullToRefresh = "";
    private CharSequence mTextReleaseToRefresh = "";
    private CharSequence mTextRefreshing = "";

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // For example, at a density of 2.0 this is 96 px, which gives a 48 px square spinner and
        // 24 px of text padding.
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());

        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setIndeterminate(true);
        mHeaderProgress.setVisibility(GONE);
        mHeader.addView(mHeaderProgress, new LinearLayout.LayoutParams(mHeaderHeight / 2, mHeaderHeight / 2));
        mHeaderText = new TextView(context);
        mHeaderText.setPadding(mHeaderHeight / 4, 0, 0, 0);
        mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mHeaderHeight));
        mHeaderText.setGravity(Gravity.CENTER_VERTICAL);

        // Added as a non-selectable header row, so it sits above the adapter's rows and is counted
        // in getHeaderViewsCount.
        addHeaderView(mHeader, null, false);
        // Starts hidden above the first row.
        showHeader(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Click positions are given without the refresh header, so position 0 is the adapter's first
     * row; getItemAtPosition still counts the header.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is read at click time, not when the listener is set.
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    public void setTextPullToRefresh(CharSequence text) {
        mTextPullToRefresh = text;
        updateHeader();
    }

    public void setTextReleaseToRefresh(CharSequence text) {
        mTextReleaseToRefresh = text;
        updateHeader();
    }

    public void setTextRefreshing(CharSequence text) {
        mTextRefreshing = text;
        updateHeader();
    }

    /**
     * Ends a refresh: the header hides again and the list can be pulled anew.
     */
    public void onRefreshComplete() {
        // Set directly rather than through setState, so updateHeader runs even when the state is
        // already IDLE.
        mState = RefreshState.IDLE;
        updateHeader();
        showHeader(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A refresh in progress ignores pulls, and the list scrolls normally.
        if (mState == RefreshState.REFRESHING) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down away from the top cannot start a pull.
                mDownY = isAtTop() ? event.getY() : -1;
                break;

            case MotionEvent.ACTION_MOVE:
                // If the gesture began below the top, the pull starts from the point where the
                // list reaches its top.
                if (mDownY < 0) {
                    if (isAtTop()) {
                        mDownY = event.getY();
                    }
                    break;
                }
                // Example: a finger 200 px below mDownY gives pulled = 100.
                float pulled = (event.getY() - mDownY) * PULL_RATIO;
                // Moving back to or above the start point hides the header and lets the list
                // scroll again.
                if (pulled <= 0) {
                    setState(RefreshState.IDLE);
                    showHeader(0);
                    break;
                }
                // This runs only on the first move of a pull, while the state is still IDLE.
                if (mState == RefreshState.IDLE) {
                    // The list gives up the gesture (no tap or long press) once the pull starts.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy made by obtain is recycled once the list has seen it.
                    cancel.recycle();
                }
                showHeader((int) pulled);
                // With a 96 px header, pulled = 100 shows the release text and pulled = 60 shows
                // the pull text.
                setState(pulled >= mHeaderHeight ? RefreshState.RELEASE_TO_REFRESH : RefreshState.PULL_TO_REFRESH);
                // The list stays still while its header is pulled.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                // Only a lift past the threshold refreshes; a cancel there, or a lift short of it,
                // takes the branch below and only hides the header.
                if (mState == RefreshState.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(RefreshState.REFRESHING);
                    // The header stays fully shown during the refresh, until onRefreshComplete
                    // hides it.
                    showHeader(mHeaderHeight);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh();
                    }
                    // Consumed so the list does not treat the lift as a tap.
                    return true;
                }
                // Consumed for the same reason after a pull that fell short.
                if (mState != RefreshState.IDLE) {
                    setState(RefreshState.IDLE);
                    showHeader(0);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // If the first child's top is at or below the top padding, nothing is scrolled off; with
        // no child laid out, the list counts as at top.
        return first == null || first.getTop() >= getPaddingTop();
    }

    private void setState(RefreshState state) {
        // Repeated MOVE events in the same state leave the header text alone.
        if (mState != state) {
            mState = state;
            updateHeader();
        }
    }

    private void updateHeader() {
        switch (mState) {
            case RELEASE_TO_REFRESH:
                mHeaderText.setText(mTextReleaseToRefresh);
                break;
            case REFRESHING:
                mHeaderText.setText(mTextRefreshing);
                break;
            // IDLE and PULL_TO_REFRESH both show the pull text.
            default:
                mHeaderText.setText(mTextPullToRefresh);
        }
        mHeaderProgress.setVisibility(mState == RefreshState.REFRESHING ? VISIBLE : GONE);
    }

    /**
     * Shows the given height of the header; 0 hides it above the list.
     */
    private void showHeader(int visibleHeight) {
        // Top padding runs from -height (hidden) to +height. With a 96 px header, 0 gives -96, 96
        // gives 0 (just shown), and 300 is capped at 192, which adds 96 px of space above it.
        mHeader.setPadding(0, Math.min(visibleHeight, 2 * mHeaderHeight) - mHeaderHeight, 0, 0);
    }
}
