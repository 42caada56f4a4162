/*
 * Mirrors an ExpandableFrame's expansion on a Toggler and passes it on to a FrameManager: onExpand
 * selects the toggler and forwards the frame, and onShrinked deselects it and does the same.
 * Instances come only from wrap. Either collaborator may be null and is then skipped, so one
 * observer can drive just the button or just the manager.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.Toggler;

/**
 * Keeps a toggle button in step with the frame it opens: the button is selected while the frame
 * expands or is expanded, and the frame manager hears every expansion change as well.
 */
class ExpansionObserver implements ExpandableFrame.ExpansionListener {

    private final Toggler mToggler;
    private final FrameManager mFrameManager;

    private ExpansionObserver(Toggler toggler, FrameManager frameManager) {
        mToggler = toggler;
        mFrameManager = frameManager;
    }

    /**
     * Returns the observer typed as the plain listener, so callers register it on a frame without
     * depending on this class.
     */
    public static ExpandableFrame.ExpansionListener wrap(Toggler toggler, FrameManager frameManager) {
        return new ExpansionObserver(toggler, frameManager);
    }

    @Override
    public void onExpand(ExpandableFrame view) {
        if (mToggler != null) {
            mToggler.setSelected(true);
        }
        if (mFrameManager != null) {
            mFrameManager.onExpand(view);
        }
    }

    @Override
    public void onShrinked(ExpandableFrame view) {
        if (mToggler != null) {
            mToggler.setSelected(false);
        }
        if (mFrameManager != null) {
            mFrameManager.onShrinked(view);
        }
    }
}
