/*
 * A FrameLayout that collapses to zero and opens to a target size along one axis by animating its
 * own layout-param height or width. When attached it takes its first child, derives its starting
 * state from its own size, and records the child's size, which later decides whether the target is
 * fixed or read from the parent. expand, shrink and toggle choose a direction from mState, build a
 * ValueAnimator in getSizeAnimator, and start it through startAnimating, whose listener advances
 * the state and notifies one optional listener. Any running animator is cancelled, with its
 * listeners stripped, before a reversal starts.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

public class ExpandableFrameLayout extends FrameLayout {
    private static final String TAG = "ExpandableFrame";
    /**
     * True while the target must be recomputed from the parent on each animation; setupTargetSize
     * clears it once the child has a fixed size.
     */
    private boolean mCalculateFinalSize = true;

    private View mChild;
    /**
     * Set from the frame's own size on attach, then changed only by the animator listener.
     */
    private Expansion.State mState = Expansion.State.NORMAL;
    /**
     * Latest animator; cancelCurrentAnimation reaches it only in EXPANDING or SHRINKING, which are
     * entered only once an animator has started.
     */
    private ValueAnimator mAnimator;

    private ExpansionListener mListener = null;

    private int mDuration = DEFAULT_DURATION;
    /**
     * Vertical unless the direction attribute says otherwise; init overwrites it with null for
     * values other than 0 or 1.
     */
    private Direction mDirection = Direction.VERTICAL;
    /**
     * Child's size along the axis from its layout params on attach, possibly the MATCH_PARENT
     * constant.
     */
    private int mInitialSize = 0;
    /**
     * Open size in pixels, the end of an expansion and the start of a shrink.
     */
    private int mFinalSize = 0;

    private static int DEFAULT_DURATION = 250;

    public ExpandableFrameLayout(Context context) {
        super(context);
    }

    public ExpandableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ExpandableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Attributes come from the ExpandableFrame styleable: index 1 is the direction and index 0
        // the duration.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableFrame);

        // index 1: direction, index 0: duration
        mDirection = Direction.fromValue(a.getInteger(1, Direction.VERTICAL.value()));
        mDuration = a.getInteger(0, DEFAULT_DURATION);
    }

    /**
     * Any state but NORMAL, including SHRINKING, counts as visible.
     */
    public boolean isVisible() {
        return !(mState == Expansion.State.NORMAL);
    }

    /**
     * EXPANDED or EXPANDING; a shrinking frame is visible but not active.
     */
    public boolean isActive() {
        return (mState == Expansion.State.EXPANDED) || (mState == Expansion.State.EXPANDING);
    }

    public boolean isExpanded() {
        return (mState == Expansion.State.EXPANDED);
    }


    /**
     * A zero size along the axis starts the frame collapsed; any non-zero value, for example 80
     * px, starts it expanded and replaces that value with MATCH_PARENT.
     */
    private void setupStartSize() {
        ViewGroup.LayoutParams params = getLayoutParams();

        if (mDirection == Direction.VERTICAL) {
            if (params.height == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (params.width == 0) {
                mState = Expansion.State.NORMAL;
            } else {
                mState = Expansion.State.EXPANDED;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

    }


    /**
     * A fixed child size, say 250 px, is returned as is and cached; a MATCH_PARENT child is set to
     * the parent's current size, e.g. 720, and that is returned, repeated on every animation.
     */
    private int setupTargetSize() {
        ViewGroup.LayoutParams params = mChild.getLayoutParams();

        if (mInitialSize != ViewGroup.LayoutParams.MATCH_PARENT) {
            mCalculateFinalSize =  false;

            return mInitialSize;
        }

        View parent = (View) getParent();

        if (mDirection == Direction.VERTICAL) {
            // The pixel value replaces MATCH_PARENT in the child's params so the child stays full
            // size while the frame shrinks around it.
            params.height = parent.getHeight();
            return params.height;
        } else {
            params.width = parent.getWidth();
            return params.width;
        }
    }

    /**
     * Reads the child's params, so mChild must be set first.
     */
    private void setupInitialSize() {
        ViewGroup.LayoutParams params = mChild.getLayoutParams();

        if (mDirection == Direction.VERTICAL) {
            mInitialSize = params.height;
        } else {
            mInitialSize = params.width;
        }
    }


    private void initLayout() {
        setupStartSize();

        setupInitialSize();

        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Without a child nothing is set up and the state stays NORMAL.
        if ((mChild = getChildAt(0)) == null) return;

        initLayout();
    }

    public void setExpansionListener(ExpansionListener listener) {
        this.mListener = listener;
    }

    public void removeExpansionListener( ) {
        this.mListener = null;
    }

    /**
     * A second call while animating reverses direction, since EXPANDING maps to shrink and
     * SHRINKING to expand.
     */
    public void toggle() {

        switch (mState) {
            case EXPANDED:
            case EXPANDING:
                shrink();
                break;

            case NORMAL:
            case SHRINKING:
                expand();
                break;
        }
    }

    public void shrink() {
        doShrinking(-1);
    }

    public void expand() {
        doExpanding(-1);
    }


    /**
     * Durations of zero or less fall back to mDuration. NORMAL and SHRINKING return early;
     * EXPANDING cancels its animator before the shrink is built.
     */
    private void doShrinking(long duration) {
        if (duration <= 0) {
            duration = mDuration;
        }

        switch (mState) {
            case NORMAL:
                return;

            case SHRINKING:
                return;

            case EXPANDING:
                cancelCurrentAnimation();
                break;

            case EXPANDED:
                break;
        }

        // The shrink always starts from mFinalSize, not the height a cancelled expansion had
        // reached.
        mAnimator = getSizeAnimator(Expansion.Action.SHRINK, duration);
        startAnimating(mAnimator, Expansion.State.SHRINKING);
    }


    /**
     * EXPANDING and EXPANDED return early; a running shrink is cancelled before expanding.
     */
    private void doExpanding(long duration) {
        if (duration <= 0) {
            duration = mDuration;
        }

        switch (mState) {
            case NORMAL:
                break;

            case SHRINKING:
                cancelCurrentAnimation();
                break;

            case EXPANDING:
            case EXPANDED:
                return;
        }

        mAnimator = getSizeAnimator(Expansion.Action.EXPAND, duration);
        startAnimating(mAnimator, Expansion.State.EXPANDING);
    }


    private ValueAnimator getSizeAnimator(Expansion.Action action, long duration) {
        int fromSize;
        int toSize;

        // Runs before the from and to values are picked, so both directions use the current
        // target.
        if (mCalculateFinalSize) {
            mFinalSize = setupTargetSize();
            mChild.requestLayout();
        }

        if (action.equals(Expansion.Action.EXPAND)) {
            fromSize = 0;
            toSize = mFinalSize;
        } else {
            fromSize = mFinalSize;
            toSize = 0;
        }


        final ExpandableFrameLayout self = this;

        // Example: shrinking with mFinalSize 400 yields 400 down to 0; each value becomes the
        // frame's width when horizontal, otherwise its height, followed by a layout request.
        ValueAnimator animator =  ValueAnimator.ofInt(fromSize, toSize);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer val = (Integer) valueAnimator.getAnimatedValue();

                if (mDirection == Direction.HORIZONTAL) {
                    self.getLayoutParams().width = val;
                } else {
                    self.getLayoutParams().height = val;
                }

                self.requestLayout();
            }
        });

        return animator;
    }

    public void startAnimating(ValueAnimator animator, final Expansion.State nextState) {
        final ExpandableFrameLayout self = this;

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The state changes when the animator reports its start, and onExpand is sent only
                // for expansions.
                mState = nextState;

                if (mListener == null) return;

                if (mState == Expansion.State.EXPANDING) {
                    mListener.onExpand(self);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Any end that was not an expansion, that is a shrink, lands in NORMAL, and only
                // then is onShrinked sent.
                if (mState == Expansion.State.EXPANDING) {
                    mState = Expansion.State.EXPANDED;
                } else {
                    mState = Expansion.State.NORMAL;
                }

                if (mListener == null) return;

                if(mState == Expansion.State.NORMAL) {
                    mListener.onShrinked(self);
                }
            }
        });

        animator.start();
    }


    /**
     * Listeners go first because ValueAnimator.cancel also fires onAnimationEnd, which would
     * otherwise set EXPANDED or NORMAL and notify the listener.
     */
    private void cancelCurrentAnimation() {
        mAnimator.removeAllListeners();
        mAnimator.cancel();
    }


    /**
     * onExpand fires when an expansion starts; onShrinked fires when a shrink ends in NORMAL.
     */
    public interface ExpansionListener {
        public void onExpand(ExpandableFrameLayout view);
        public void onShrinked(ExpandableFrameLayout view);
    }

    public enum Direction {
        HORIZONTAL (0),
        VERTICAL (1);

        private int value;

        public int value() { return value; }
        /**
         * 0 gives HORIZONTAL, 1 gives VERTICAL, any other value null.
         */
        public static Direction fromValue(int val) {
            switch (val) {
                case 0: return HORIZONTAL;
                case 1: return VERTICAL;
            }

            return null;
        }

        Direction(int val)
        {
            this.value = val;
        }
    }
}
