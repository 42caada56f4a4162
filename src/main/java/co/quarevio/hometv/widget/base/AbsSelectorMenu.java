/*
 * Subclasses implement getSelectors. onViewAdded calls it once for each direct child as the child
 * is added, and the subclass walks that child's descendants itself.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Base of the selector menus: every child added to the menu, from XML or in code, is handed to
 * getSelectors so subclasses can register the selectors it holds. The constructors do not call
 * getSelectors, because subclass fields are not initialised yet while they run.
 */
public abstract class AbsSelectorMenu extends LinearLayout {

    public AbsSelectorMenu(Context context) {
        super(context);
    }

    public AbsSelectorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers the selectors found in the given view and its descendants.
     */
    protected abstract void getSelectors(View view);

    @Override
    public void onViewAdded(View child) {
        // The child is attached before getSelectors sees it.
        super.onViewAdded(child);
        getSelectors(child);
    }
}
