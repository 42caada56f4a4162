/*
 * Switches between expandable frames so one at a time is tracked as active, relying on the frames
 * reporting back through the expansion callbacks. toggleFrame either toggles the requested frame
 * directly or stores it and shrinks the active one, and onShrinked then expands the stored frame.
 * onExpand records the active frame. While the fixed frame is active, switching is refused, and
 * the observer hears when it opens or closes.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.ExpandableFrame;

class FrameManager implements ExpandableFrame.ExpansionListener {
    private ExpandableFrame mFixedFrame = null;
    private ExpandableFrame mActiveFrame = null;
    /**
     * Pending target set by toggleFrame, expanded and cleared once the active frame reports it has
     * shrunk.
     */
    private ExpandableFrame mNextFrame = null;
    private Observer mObserver;

    public interface Observer {
        void onFixedFrameClosed(ExpandableFrame frame);

        void onFixedFrameOpen(ExpandableFrame frame);
    }

    FrameManager(ExpandableFrame fixed) {
        mFixedFrame = fixed;
    }

    public static FrameManager withFixed(ExpandableFrame fixed) {
        return new FrameManager(fixed);
    }

    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    public void toggleFrame(ExpandableFrame next) {
        if (mActiveFrame != null && next != mActiveFrame) {
            // While the fixed frame is open no other frame may take its place
            if (mFixedFrame == mActiveFrame) {
                return;
            }
            // Expand the next frame once the active one has finished shrinking
            mNextFrame = next;
            mActiveFrame.shrink();
        } else {
            // With nothing active, or the active frame requested again, toggling closes or opens
            // it directly.
            next.toggle();
        }
    }

    /**
     * Returns true only when a shrink of the open fixed frame was started.
     */
    public boolean shrinkFixedFrame() {
        if (mFixedFrame == mActiveFrame) {
            mActiveFrame.shrink();
            return true;
        }
        return false;
    }

    @Override
    public void onShrinked(ExpandableFrame frame) {
        // Cleared first so the next frame's onExpand records it afresh.
        mActiveFrame = null;
        if (frame == mFixedFrame) {
            if (mObserver != null) {
                mObserver.onFixedFrameClosed(frame);
            }
        }

        // A plain close with no pending switch ends here.
        if (mNextFrame == null)
            return;

        mNextFrame.expand();
        mNextFrame = null;
    }

    @Override
    public void onExpand(ExpandableFrame frame) {
        mActiveFrame = frame;
        if (mActiveFrame == mFixedFrame) {
            if (mObserver != null) {
                mObserver.onFixedFrameOpen(frame);
            }
        }
    }
}
