/*
 * Extends SlidingDrawer and keeps two lock flags; their OR decides the base class's lock state,
 * and the hard flag alone refuses open, animateOpen and any opening toggle. The base class's open
 * and close callbacks are bound once in init to forwarders that hand this shelf to the listeners
 * set through the shelf's own setters. Touches are intercepted only while the owning Drawer is
 * open, and each one let through restarts the Drawer's timer.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

/**
 * Sliding panel (a SlidingDrawer: its layout names the handle and content children with
 * android:handle and android:content) that lives in a Drawer and expands the drawer's quick view
 * into details. It takes touches only while that drawer is open.
 *
 * Two locks stop it from opening: lock / unlock, which the owning drawer logic switches, and
 * hardLock / hardUnlock, set when there is nothing to show; while hard locked it opens neither by
 * touch nor by animateOpen, whatever unlock says.
 */
public class Shelf extends SlidingDrawer {

    public interface OnShelfOpenListener {
        void onShelfOpened(Shelf shelf);
    }

    public interface OnShelfCloseListener {
        void onShelfClosed(Shelf shelf);
    }

    /**
     * The drawer holding this shelf, set by TwoStepDrawer.
     */
    Drawer mDrawer;

    /**
     * Each flag changes only through its own pair of methods, so unlock never clears a hard lock
     * and hardUnlock never clears a soft one.
     */
    private boolean mLocked = false;
    private boolean mHardLocked = false;
    private OnShelfOpenListener mOpenListener;
    private OnShelfCloseListener mCloseListener;

    public Shelf(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Shelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is used because this class's own setOnDrawerOpenListener and
        // setOnDrawerCloseListener take other listener types; the forwarders stay installed and
        // read the current listener on each callback.
        super.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                if (mOpenListener != null) {
                    mOpenListener.onShelfOpened(Shelf.this);
                }
            }
        });
        super.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                if (mCloseListener != null) {
                    mCloseListener.onShelfClosed(Shelf.this);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnDrawerOpenListener(OnShelfOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnShelfCloseListener listener) {
        mCloseListener = listener;
    }

    public boolean isLocked() {
        return mLocked || mHardLocked;
    }

    @Override
    public void lock() {
        mLocked = true;
        applyLock();
    }

    @Override
    public void unlock() {
        mLocked = false;
        applyLock();
    }

    public void hardLock() {
        mHardLocked = true;
        applyLock();
    }

    public void hardUnlock() {
        mHardLocked = false;
        applyLock();
    }

    /**
     * Recomputes the lock from both flags, so call order does not matter: hardLock followed by
     * unlock still leaves the base class locked.
     */
    private void applyLock() {
        if (isLocked()) {
            super.lock();
        } else {
            super.unlock();
        }
    }

    @Override
    public void open() {
        if (!mHardLocked) {
            super.open();
        }
    }

    @Override
    public void animateOpen() {
        if (!mHardLocked) {
            super.animateOpen();
        }
    }

    @Override
    public void toggle() {
        // An open shelf may always toggle, so a hard-locked shelf can still be closed; a closed
        // shelf toggles open only without the hard lock.
        if (isOpened() || !mHardLocked) {
            super.toggle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no Drawer set, the check is skipped and every touch goes to the base class.
        if (mDrawer != null && mDrawer.getState() != Drawer.State.OPEN) {
            return false;
        }
        // Runs before the base class decides, so any touch that reaches an open drawer's shelf
        // counts as activity.
        Drawer.restartTimer();
        return super.onInterceptTouchEvent(event);
    }
}
