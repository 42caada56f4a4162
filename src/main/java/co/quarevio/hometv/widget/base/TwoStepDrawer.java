/*
 * Coordinates a Drawer and a Shelf so they open and close in two steps: the drawer opens only
 * while the shelf is fully closed, and closing starts with the shelf and ends with the drawer. The
 * class registers itself for both widgets' callbacks, and those callbacks drive the next step,
 * lock or unlock the shelf and forward events to one optional StateListener. A request that
 * arrives while the drawer is animating is stored in a flag and carried out by the callback that
 * ends that animation.
 */
package co.quarevio.hometv.widget.base;

import android.view.View;

import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;

public class TwoStepDrawer extends Drawer.StateListener
        implements Shelf.OnShelfOpenListener, Shelf.OnShelfCloseListener {
    public interface StateListener {
        void onDrawerOpened();

        void onDrawerClosed();

        void onOpened();

        void onClosed();

        void onShelfOpened();

        void onShelfClosed();
    }

    private StateListener mListener;
    private boolean drawerCloseRequested = false;
    private boolean drawerOpenRequested = false;
    private boolean chained = false;
    private Shelf mShelf;
    private Drawer mDrawer;

    TwoStepDrawer(Drawer drawer, Shelf shelf) {
        mShelf = shelf;
        mDrawer = drawer;
        mShelf.mDrawer = mDrawer;

        mShelf.setOnDrawerOpenListener(this);
        mShelf.setOnDrawerCloseListener(this);
        mDrawer.addStateListener(this);
    }

    /**
     * After this call only closeDrawer, onShelfClosed and onShelfOpened check these references for
     * null; the other methods use them directly and must not run afterwards.
     */
    public void clearData() {
        mListener = null;
        mDrawer = null;
        mShelf = null;
    }

    public void hide() {
        mShelf.setVisibility(View.GONE);
    }

    public void show() {
        mShelf.setVisibility(View.VISIBLE);
    }

    public void setStateListener(StateListener listener) {
        mListener = listener;
    }

    public void removeStateListener() {
        mListener = null;
    }

    public static TwoStepDrawer generateFrom(Drawer drawer, Shelf shelf) {
        return new TwoStepDrawer(drawer, shelf);
    }

    /**
     * A shelf that is still animating counts as not closed, so openDrawer and openShelf wait until
     * it has stopped.
     */
    public boolean isShelfClosed() {
        return !mShelf.isOpened() && !mShelf.isMoving();
    }

    public void closeAll() {
        closeShelf();
    }

    /**
     * A drawer that is still OPENING cannot close yet, so the request is stored and onOpened
     * carries it out; CLOSED and CLOSING need nothing.
     */
    private void closeDrawer() {
        if (mDrawer != null) {
            switch (mDrawer.getState()) {
                case OPEN:
                    mDrawer.close();
                    break;
                case OPENING:
                    drawerCloseRequested = true;
            }
        }
    }

    /**
     * An open or moving shelf animates closed first, and onShelfClosed then closes the drawer;
     * otherwise the drawer closes at once.
     */
    private void closeShelf() {
        if (!isShelfClosed()) {
            mShelf.animateClose();
        } else {
            closeDrawer();
        }
    }

    public void openAll() {
        chained = true;
        openDrawer();
    }

    /**
     * Works like closeDrawer in reverse: a CLOSING drawer gets a deferred open that onClosed
     * performs.
     */
    public void openDrawer() {
        if (!isShelfClosed()) {
            return;
        }

        switch (mDrawer.getState()) {
            case CLOSED:
                mDrawer.open();
                break;
            case CLOSING:
                drawerOpenRequested = true;
        }
    }

    public void openShelf() {
        if (isShelfClosed() && !mShelf.isLocked() && mDrawer.getState() != Drawer.State.OPEN) {
            mShelf.animateOpen();
        }
    }

    public void forceOpenShelf() {
        mShelf.animateOpen();
    }

    @Override
    public void onOpen(Drawer drawer) {
        super.onOpen(drawer);
    }

    @Override
    public void onOpened(Drawer drawer) {
        super.onOpened(drawer);

        if (mListener != null) {
            mListener.onDrawerOpened();
        }

        // Unlocking comes first because openShelf skips a locked shelf.
        mShelf.unlock();

        if (drawerCloseRequested) {
            mDrawer.close();
            drawerCloseRequested = false;
        } else {
            openShelf();

            if (chained) {
                chained = false;
            }
        }
    }

    @Override
    public void onClose(Drawer drawer) {
        super.onClose(drawer);
    }

    @Override
    public void onClosed(Drawer drawer) {
        super.onClosed(drawer);

        // Locking keeps openShelf from showing the shelf again until the drawer has reopened.
        mShelf.lock();
        mShelf.close();

        if (mListener != null) {
            mListener.onDrawerClosed();
            mListener.onClosed();
        }

        // Replays an open that was requested while the drawer was CLOSING.
        if (drawerOpenRequested) {
            mDrawer.open();
            drawerOpenRequested = false;
        }
    }

    @Override
    public void onShelfClosed(Shelf shelf) {
        if (mShelf != null) {
            mShelf.lock();
        }

        if (mListener != null) {
            mListener.onShelfClosed();
        }

        closeDrawer();
    }

    @Override
    public void onShelfOpened(Shelf shelf) {
        if (mListener != null) {
            mListener.onShelfOpened();
            mListener.onOpened();
        }

        if (mDrawer != null) {
            mDrawer.open();
        }
        if (App.getCurrentActivity() instanceof MainActivity) {
            ((MainActivity) App.getCurrentActivity()).fillCredits();
        }
    }
}
