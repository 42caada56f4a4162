/*
 * Holds only the four states an expandable widget passes through and the two actions that move it
 * between them; the private constructor keeps the class from being instantiated.
 */
package co.quarevio.hometv.widget.base;

/**
 * States and actions shared by the expandable widgets (ExpandableFrame and its relatives).
 */
public final class Expansion {

    /**
     * NORMAL is collapsed; EXPANDING and SHRINKING last while the size animates.
     */
    public enum State {
        NORMAL, EXPANDING, EXPANDED, SHRINKING
    }

    public enum Action {
        EXPAND, SHRINK
    }

    private Expansion() {
    }
}
