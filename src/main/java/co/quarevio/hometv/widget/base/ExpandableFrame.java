/*
 * A FrameLayout that opens and closes along one axis by animating its own layout-param height or
 * width between 0 and a target size taken from its first child. On attach it picks up that child,
 * reads its own starting size to decide whether it begins collapsed or expanded, and records the
 * child's size along the axis. Each expand or shrink builds a ValueAnimator toward or away from
 * the target and passes it to startAnimating, whose listener moves mState through EXPANDING or
 * SHRINKING to EXPANDED or NORMAL. The state, the current animator and the cached target are
 * shared by these steps, so reversing mid-animation cancels the running animator before a new one
 * is built. Two optional listeners hear an expansion start, an expansion finish and a shrink
 * finish.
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

public class ExpandableFrame extends FrameLayout {
    private static final String TAG = "ExpandableFrame";
    /**
     * Stays true while the child's recorded size is MATCH_PARENT, so the target is re-read from
     * the parent before every animation; setupTargetSize clears it once it meets a fixed size, and
     * mFinalSize is reused from then on.
     */
    private boolean mCalculateFinalSize = true;

    private View mChild;
    /**
     * Corrected by setupStartSize on attach; afterwards only the animator listener in
     * startAnimating changes it.
     */
    private Expansion.State mState = Expansion.State.NORMAL;
    /**
     * Latest animator, kept so a reversal can cancel it; null until the first expand or shrink.
     */
    private ValueAnimator mAnimator;

    private ExpansionListener mListener = null;
    private ExpansionListener2 mListener2 = null;

    private int mDuration = DEFAULT_DURATION;
    private Direction mDirection;
    /**
     * Child's layout-param size along the axis as read on attach, which may be the negative
     * MATCH_PARENT constant rather than pixels.
     */
    private int mInitialSize = 0;
    /**
     * Pixel size the frame opens to: expansion runs 0 to this, shrinking runs this to 0.
     */
    private int mFinalSize = 0;

    private static int DEFAULT_DURATION = 250;

    public ExpandableFrame(Context context) {
        super(context);
        // Without attributes the axis is vertical and mDuration keeps DEFAULT_DURATION.
        mDirection = Direction.VERTICAL;
    }

    public ExpandableFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ExpandableFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Missing attributes fall back to vertical and DEFAULT_DURATION; Direction.fromValue gives
        // null for any integer other than 0 or 1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableFrame);

        // index 1: direction, index 0: duration
        mDirection = Direction.fromValue(a.getInteger(1, Direction.VERTICAL.value()));
        mDuration = a.getInteger(0, DEFAULT_DURATION);
    }

    /**
     * True in every state except NORMAL, so a frame that is still shrinking counts as visible.
     */
    public boolean isVisible() {
        return !(mState == Expansion.State.NORMAL);
    }

    /**
     * True while open or opening; a shrinking frame is visible but not active.
     */
    public boolean isActive() {
        return (mState == Expansion.State.EXPANDED) || (mState == Expansion.State.EXPANDING);
    }

    public boolean isExpanded() {
        return (mState == Expansion.State.EXPANDED);
    }


    /**
     * Exactly 0 along the axis means collapsed; any other value, such as WRAP_CONTENT or 120 px,
     * marks the frame expanded and widens it to MATCH_PARENT so it fills its parent.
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
     * Example: a child height of MATCH_PARENT inside a parent 600 px tall sets the child to 600
     * and returns 600, repeated on each animation; a child height of 300 returns 300 and turns
     * recalculation off.
     */
    private int setupTargetSize() {
        ViewGroup.LayoutParams params = mChild.getLayoutParams();

        if (mInitialSize != ViewGroup.LayoutParams.MATCH_PARENT) {
            mCalculateFinalSize =  false;

            return mInitialSize;
        }

        View parent = (View) getParent();

        if (mDirection == Direction.VERTICAL) {
            // Writing pixels into the child's params replaces MATCH_PARENT, so the child keeps the
            // full size while the frame around it animates smaller.
            params.height = parent.getHeight();
            return params.height;
        } else {
            params.width = parent.getWidth();
            return params.width;
        }
    }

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

        // With no child the frame skips setup, leaving mChild null and mState NORMAL.
        if ((mChild = getChildAt(0)) == null) return;

        initLayout();
    }

    public void setExpansionListener(ExpansionListener listener) {
        this.mListener = listener;
    }

    public void removeExpansionListener( ) {
        this.mListener = null;
    }

    public void setExpansionListener2(ExpansionListener2 listener) {
        this.mListener2 = listener;
    }

    public void removeExpansionListener2( ) {
        this.mListener2 = null;
    }

    /**
     * A second toggle while an animation runs reverses it: EXPANDING goes to shrink, SHRINKING to
     * expand.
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
     * A non-positive duration means mDuration, which is why shrink passes -1. Collapsed or
     * collapsing frames return without starting anything; a running expansion is cancelled first.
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

        // The shrink always runs from mFinalSize down to 0, whatever size a cancelled expansion
        // had reached.
        mAnimator = getSizeAnimator(Expansion.Action.SHRINK, duration);
        startAnimating(mAnimator, Expansion.State.SHRINKING);
    }


    /**
     * Mirror of doShrinking: open or opening frames return, and a running shrink is cancelled
     * before the new expansion.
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

        if (mCalculateFinalSize) {
            // The child is re-laid out because setupTargetSize may have rewritten its params.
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


        final ExpandableFrame self = this;

        // Example: expanding with mFinalSize 600 yields values 0 to 600 over the duration; each
        // value is written to the frame's height (width when horizontal) and a layout is requested
        // so the parent remeasures it.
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
        final ExpandableFrame self = this;

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The state changes when the animator reports its start, not when startAnimating
                // is called.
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
                    if (mListener2 != null) mListener2.onExpanded(self);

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
     * Listeners are removed first because ValueAnimator.cancel also fires onAnimationEnd, which
     * would otherwise overwrite the state and notify listeners after the reversal was chosen.
     */
    private void cancelCurrentAnimation() {
        mAnimator.removeAllListeners();
        mAnimator.cancel();
    }


    /**
     * onExpand fires as an expansion starts; onShrinked fires after a shrink ends with state
     * NORMAL.
     */
    public interface ExpansionListener {
        public void onExpand(ExpandableFrame view);
        public void onShrinked(ExpandableFrame view);
    }

    /**
     * onExpanded fires when an expansion has finished and the state is EXPANDED.
     */
    public interface ExpansionListener2 {
        public void onExpanded(ExpandableFrame view);
    }

    public enum Direction {
        HORIZONTAL (0),
        VERTICAL (1);

        private int value;

        public int value() { return value; }
        /**
         * Maps the attribute integer: 0 to HORIZONTAL, 1 to VERTICAL, anything else to null.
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
