/*
 * Turns the single-choice selector menu into a multi-choice one by overriding select so that each
 * call toggles one selector in or out of mSelectedSelectors. The override never sets mSelected, so
 * the parent's click handler never skips a click. Every click on a selector therefore toggles it
 * and then runs its listeners.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import co.quarevio.hometv.utilities.UniqueList;

import java.util.ArrayList;
import java.util.List;

public class MultipleSelectorMenu extends SelectorMenu {

    private static final String TAG = "MultipleSelectorMenu";

    /**
     * Holds the currently selected selector views; views are added and removed only through
     * select.
     */
    protected List<View> mSelectedSelectors = new UniqueList<>();

    public MultipleSelectorMenu(Context context) {
        super(context);
    }

    public MultipleSelectorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each view is toggled, not forced on, so passing the same view twice leaves it as it was.
     */
    public void performSelect(View[] views) {
        for (int i = 0; i < views.length; i++) {
            select(views[i].getId());
        }
    }

    public void performSelect(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            select(ids[i]);
        }
    }

    /**
     * Returns the list itself, so changing it changes the selection state that select reads.
     */
    public List<View> getSelectedSelectors() {
        return mSelectedSelectors;
    }


    public Integer[] getSelectedSelectorsIds() {
        List<Integer> selectedSelectorsIds = new ArrayList<>();
        for(View view : mSelectedSelectors) {
            selectedSelectorsIds.add(view.getId());
        }
        return selectedSelectorsIds.toArray(new Integer[0]);
    }

    @Override
    protected boolean select(int id) {
        if (mSelectors.get(id) == null) {
            return false;
        }
        if (mSelectedSelectors.contains(mSelectors.get(id))) {
            mSelectors.get(id).setSelected(false);
            mSelectedSelectors.remove(mSelectors.get(id));
            Log.d(TAG, "Deselected selector: id = " + id + " [" + mSelectors.get(id) + "]");
        } else {
            mSelectors.get(id).setSelected(true);
            mSelectedSelectors.add(mSelectors.get(id));
            Log.d(TAG, "Selected selector: id = " + id + " [" + mSelectors.get(id) + "]");
        }
        return true;
    }
}
