/*
 * open and close both run through slide, which animates the translation from closedOffset to 0 or
 * back. It sets the moving state and notifies listeners at once, then sets the final state and
 * notifies again when the animator ends. closedOffset is one full width or height beyond the
 * chosen edge, so a closed drawer sits just outside its own bounds, and onSizeChanged keeps it
 * there when the size changes. The drawer is INVISIBLE while CLOSED and visible from open onward.
 */
package co.quarevio.hometv.widget.base;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import co.quarevio.hometv.R;
import co.quarevio.hometv.animation.SimpleAnimatorListener;

import java.util.ArrayList;

/**
 * Panel that slides in from one edge of its parent (R.styleable.Drawer: index 0 duration in ms,
 * index 1 direction left 0, top 1, right 2, bottom 3). States run CLOSED -> OPENING -> OPEN ->
 * CLOSING -> CLOSED; open acts only when CLOSED and close only when OPEN, so a request against a
 * running animation is dropped. Listeners hear onOpen / onClose when the slide starts and onOpened
 * / onClosed when it ends, in the order they were added.
 *
 * All drawers share one idle timer: opening a drawer, touching it or restartTimer() starts it
 * over, and once IDLE_PERIOD passes the callback set with setOnIdleCallback is told.
 */
public class Drawer extends FrameLayout {

    /**
     * OPENING and CLOSING last as long as the slide animation.
     */
    public enum State {
        OPEN, OPENING, CLOSED, CLOSING
    }

    /**
     * Listener with no-op callbacks, so users override only what they need.
     */
    public static class StateListener {
        public void onOpen(Drawer drawer) {
        }

        public void onOpened(Drawer drawer) {
        }

        public void onClose(Drawer drawer) {
        }

        public void onClosed(Drawer drawer) {
        }
    }

    /**
     * Called by the shared idle timer; only one callback is held for all drawers.
     */
    public interface IdleCallback {
        void onIdle();
    }

    /**
     * Direction values read from the layout attribute; any other value acts like LEFT, since
     * closedOffset falls back to the width and setOffset to the X axis.
     */
    private static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;
    private static final int DEFAULT_DURATION = 300;
    private static final long IDLE_PERIOD = 8000;

    private static IdleCallback sIdleCallback;
    /**
     * Created once for the class. The runnable reads sIdleCallback when the timer fires, so a
     * callback set later is still notified, and with none set nothing happens.
     */
    private static final IdleTimer sIdleTimer = IdleTimer.notifyAfter(IDLE_PERIOD).setAction(new Runnable() {
        @Override
        public void run() {
            if (sIdleCallback != null) {
                sIdleCallback.onIdle();
            }
        }
    });

    /**
     * Kept free of null and duplicates by addStateListener.
     */
    private final ArrayList<StateListener> mListeners = new ArrayList<StateListener>();
    private State mState = State.CLOSED;
    private int mDirection = LEFT;
    private int mDuration = DEFAULT_DURATION;
    /**
     * The running or last slide animator; a new one is made for each slide.
     */
    private ValueAnimator mAnimator;

    public Drawer(Context context) {
        super(context);
        init(context, null);
    }

    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Drawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 is the duration and index 1 the direction; missing attributes keep the
            // defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Drawer);
            mDuration = a.getInteger(0, DEFAULT_DURATION);
            mDirection = a.getInteger(1, LEFT);
            a.recycle();
        }
        // Closed drawers are out of sight; their offset is set once their size is known.
        setVisibility(INVISIBLE);
    }

    public static void restartTimer() {
        sIdleTimer.restart();
    }

    public static void setOnIdleCallback(IdleCallback callback) {
        sIdleCallback = callback;
    }

    public State getState() {
        return mState;
    }

    /**
     * The tag as text, for logs.
     */
    public String getTagStr() {
        return String.valueOf(getTag());
    }

    public void addStateListener(StateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        mListeners.remove(listener);
    }

    public void removeAllStateListeners() {
        mListeners.clear();
    }

    public void open() {
        if (mState != State.CLOSED) {
            return;
        }
        // Opening counts as activity, just as touches do.
        restartTimer();
        // Made visible before the slide starts, so the drawer is seen moving in from its closed
        // offset.
        setVisibility(VISIBLE);
        slide(closedOffset(), 0, State.OPENING, State.OPEN);
    }

    public void close() {
        if (mState != State.OPEN) {
            return;
        }
        // Closing does not restart the idle timer.
        slide(0, closedOffset(), State.CLOSING, State.CLOSED);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch inside an open drawer counts as activity.
        restartTimer();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An open or moving drawer keeps its offset; a closed one is moved to the new closed
        // offset.
        if (mState == State.CLOSED) {
            setOffset(closedOffset());
        }
    }

    private float closedOffset() {
        // Example: a RIGHT drawer 400 px wide rests at +400 and slides from 400 to 0 to open; a
        // TOP drawer 300 px high rests at -300.
        switch (mDirection) {
            case TOP:
                return -getHeight();
            case RIGHT:
                return getWidth();
            case BOTTOM:
                return getHeight();
            default:
                return -getWidth();
        }
    }

    private void setOffset(float offset) {
        // TOP and BOTTOM move on Y; every other direction moves on X.
        if (mDirection == TOP || mDirection == BOTTOM) {
            setTranslationY(offset);
        } else {
            setTranslationX(offset);
        }
    }

    private void slide(float from, float to, final State moving, final State done) {
        // The state change and the first listener call happen before the animator starts, so
        // onOpen and onClose see OPENING or CLOSING.
        mState = moving;
        notifyListeners(moving);

        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame moves the drawer; the animated value is a Float because the animator
                // was built with ofFloat.
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final state is set before listeners run, so onOpened sees OPEN and onClosed
                // sees CLOSED.
                mState = done;
                if (done == State.CLOSED) {
                    // Hidden only after the slide out has finished.
                    setVisibility(INVISIBLE);
                }
                notifyListeners(done);
            }
        });
        mAnimator.start();
    }

    /**
     * Listeners may add or remove listeners from their callbacks, so a copy is walked.
     */
    private void notifyListeners(State state) {
        for (StateListener listener : new ArrayList<StateListener>(mListeners)) {
            switch (state) {
                case OPENING:
                    listener.onOpen(this);
                    break;
                case OPEN:
                    listener.onOpened(this);
                    break;
                case CLOSING:
                    listener.onClose(this);
                    break;
                case CLOSED:
                    listener.onClosed(this);
                    break;
            }
        }
    }
}
