/*
 * An ImageView made clickable in every constructor. Its performClick flips the selected state
 * before the base class runs the listeners, so a listener reading isSelected sees the new state.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button with an on and an off look: its drawable is a state list keyed on the selected
 * state, and a click flips that state before the click listeners run.
 */
public class Toggler extends ImageView {

    public Toggler(Context context) {
        super(context);
        setClickable(true);
    }

    public Toggler(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public Toggler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Anything that goes through performClick flips the state, including key presses and calls
        // from code.
        setSelected(!isSelected());
        return super.performClick();
    }
}
