// Stand-in for ExoPlayer 2 (2.7-era API): the windows of the prepared media. Not the library's code.
package com.google.android.exoplayer2;

public abstract class Timeline {

    /** The timeline of a player with no media. */
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException("Empty timeline has no window " + windowIndex);
        }
    };

    /** One window of a timeline, filled in by getWindow. */
    public static final class Window {
        /** Wall-clock time of the window's start in ms since the epoch, or C.TIME_UNSET. */
        public long windowStartTimeMs;
        public boolean isSeekable;
        /** True while the window can still change, as for a live stream. */
        public boolean isDynamic;
    }

    public abstract int getWindowCount();

    /**
     * In the library this lookup takes more arguments and a timeline also has periods; here a
     * timeline has windows only, each with three fields.
     */
    public abstract Window getWindow(int windowIndex, Window window);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    /** The timeline of a single window that started at the given wall-clock time: live (dynamic) or finished. */
    static Timeline singleWindow(final long windowStartTimeMs, final boolean isDynamic) {
        return new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                if (windowIndex != 0) {
                    throw new IndexOutOfBoundsException("No window " + windowIndex);
                }
                window.windowStartTimeMs = windowStartTimeMs;
                window.isSeekable = true;
                window.isDynamic = isDynamic;
                return window;
            }
        };
    }
}
