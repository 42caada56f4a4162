/*
 * A horizontal LinearLayout that animates its own layout-param width between a collapsed width and
 * that width plus a delta, both read from attributes. On attach it compares its layout width with
 * the collapsed width to decide whether it starts collapsed or expanded. toggle and shrink build a
 * ValueAnimator from the current measured width to the target and pass it to startAnimating, whose
 * listener moves mState through EXPANDING or SHRINKING to EXPANDED or NORMAL. The state, current
 * animator, chosen action and caller's listener are shared fields, and each toggle or shrink call
 * replaces the listener with the one passed in, null included.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

public class HorizontalExpandableLayout extends LinearLayout {

    private Expansion.State mState = Expansion.State.NORMAL;

    private ValueAnimator mAnimator;

    private ExpansionListener mListener = null;

    /**
     * Collapsed width in pixels; the expanded width is mWidth + mDelta.
     */
    private int mWidth;

    /**
     * Extra pixels when expanded; while it is zero, toggle and shrink return without animating.
     */
    private int mDelta;
    /**
     * Animation length in ms, used whenever a caller passes zero or less.
     */
    private int mDuration;

    private static int DEFAULT_DURATION = 250;

    /**
     * Set by getWidthAnimator and reported to the listener on start and end, so it names the
     * action of the latest animator.
     */
    private Expansion.Action mAnimationAction;


    public HorizontalExpandableLayout(Context context) {
        super(context);

        // Without attributes the delta stays 0, so this instance never animates.
        mDelta = 0;

        setOrientation(LinearLayout.HORIZONTAL);
    }

    public HorizontalExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);

        init(context, attrs);
    }

    public HorizontalExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes come from the HorizontalExpandableLayout styleable: index 0 is the delta,
        // index 2 the collapsed width and index 1 the duration; the two sizes default to 0 pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalExpandableLayout);

        // index 0: expansion delta, index 2: collapsed width, index 1: duration
        mDelta = a.getDimensionPixelSize(0, 0);
        mWidth = a.getDimensionPixelSize(2, 0);
        mDuration = a.getInteger(1, DEFAULT_DURATION);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a layout width equal to mWidth counts as collapsed; any other value, WRAP_CONTENT
        // included, starts it EXPANDED.
        if (mWidth == getLayoutParams().width) {
            mState = Expansion.State.NORMAL;
        } else {
            mState = Expansion.State.EXPANDED;
        }

    }

    public Expansion.State getState() {
        return mState;
    }


    public void toggle(long millis, ExpansionListener listener) {
        toggleState(millis, listener);
    }


    public void toggle(ExpansionListener listener) {
        toggleState(-1, listener);
    }

    public void toggle() {
        toggleState(-1, null);
    }

    /**
     * Example: mWidth 200 and mDelta 120; a collapsed layout animates 200 to 320, and a toggle at
     * 260 during that expansion cancels it and animates 260 back to 200.
     */
    private void toggleState(long duration, ExpansionListener listener) {
        if (mDelta == 0) return;

        if (duration <= 0) duration = mDuration;
        // Replaced on every call, so toggle() with no listener drops one passed earlier.
        mListener = listener;

        switch (mState) {
            case NORMAL:
                mAnimator = getWidthAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;

            case EXPANDED:
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;

            case EXPANDING:
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
                startAnimating(mAnimator, Expansion.State.SHRINKING);
                break;

            case SHRINKING:
                cancelCurrentAnimation();
                mAnimator = getWidthAnimator(Expansion.Action.EXPAND, duration);
                startAnimating(mAnimator, Expansion.State.EXPANDING);
                break;
        }

    }
    
    public void shrink() {
        doShrinking(-1, null);
    }

    public void shrink(long duration) {
        doShrinking(duration, null);
    }

    public void shrink(long duration, ExpansionListener listener) {
        doShrinking(duration, listener);
    }

    private void doShrinking(long duration, ExpansionListener listener) {
        if (mDelta == 0) return;

        if (duration <= 0) duration = mDuration;
        mListener = listener;

        // The cases fall through, so every state except EXPANDED cancels more than once; unlike
        // toggleState, a shrink is then started from every state, NORMAL included.
        switch (mState) {
            case NORMAL:
                cancelCurrentAnimation();

            case SHRINKING:
                cancelCurrentAnimation();

            case EXPANDING:
                cancelCurrentAnimation();
                break;

            case EXPANDED:
                break;
        }

        cancelCurrentAnimation();

        mAnimator = getWidthAnimator(Expansion.Action.SHRINK, duration);
        startAnimating(mAnimator, Expansion.State.SHRINKING);
    }


    private ValueAnimator getWidthAnimator(Expansion.Action action, long duration) {
        int toWidth;

        mAnimationAction = action;

        if (action.equals(Expansion.Action.EXPAND)) {
            toWidth = mWidth + mDelta;
        } else {
            toWidth = mWidth;
        }


        final HorizontalExpandableLayout self = this;

        // Starting at the measured width means a reversal continues from wherever the cancelled
        // animation left the layout.
        ValueAnimator animator =  ValueAnimator.ofInt(getWidth(), toWidth);
        animator.setDuration(duration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer val = (Integer) valueAnimator.getAnimatedValue();

                self.getLayoutParams().width = val;

                self.requestLayout();
            }
        });

        return animator;
    }

    private void startAnimating(ValueAnimator animator, final Expansion.State nextState) {
        // Decelerating, so the width changes fast at first and settles into the target.
        animator.setInterpolator(new DecelerateInterpolator());
        final HorizontalExpandableLayout self = this;

        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mState = nextState;

                if (mListener != null) {
                    mListener.onStart(self, mAnimationAction);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Anything that was not expanding, including a shrink started from NORMAL, ends in
                // NORMAL.
                if (mState == Expansion.State.EXPANDING) {
                    mState = Expansion.State.EXPANDED;
                } else {
                    mState = Expansion.State.NORMAL;
                }

                if (mListener != null) {
                    mListener.onEnd(self, mAnimationAction);
                }
            }
        });

        animator.start();
    }


    /**
     * The null check lets this run before any animation exists; listeners are removed first so
     * that neither cancel nor end sets the old animator's final state or calls the caller's
     * listener.
     */
    public void cancelCurrentAnimation() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            mAnimator.end();
        }

    }


    /**
     * Both callbacks receive the action of the animator that started or ended, EXPAND or SHRINK.
     */
    public interface ExpansionListener {
        void onStart(HorizontalExpandableLayout view, Expansion.Action action);
        void onEnd(HorizontalExpandableLayout view, Expansion.Action action);
    }

    
}
