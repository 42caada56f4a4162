/*
 * A RecyclerView that clears a process-wide flag, shouldAutoHide, on the first touch-down any
 * instance sees, without consuming or changing the event.
 */
package co.quarevio.hometv.widget.recyclers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The player's editors' pick row. shouldAutoHide is true from app start until the user first
 * touches the row; from then on the row is shown whenever its data arrives instead of staying
 * hidden.
 */
public class MyRecyclerView extends RecyclerView {

    /**
     * Static, so a touch on any instance clears it for all of them, and it stays cleared until the
     * field is set again or the process restarts.
     */
    public static boolean shouldAutoHide = true;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only the start of a gesture matters; moves and lifts pass through untouched.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            shouldAutoHide = false;
        }
        return super.onInterceptTouchEvent(e);
    }
}
