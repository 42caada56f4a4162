/*
 * Overrides selection from code so it takes the same onSelected path a tap uses, but skips it when
 * that tab is already open.
 */
package co.quarevio.hometv.davor.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.quarevio.hometv.widget.base.SelectorMenu;

/**
 * The settings' tab bar: selecting a tab from code opens it as a tap does, and the open tab is
 * not opened again.
 */
public class TabSelectorMenu extends SelectorMenu {

	public TabSelectorMenu(Context context) {
		super(context);
	}

	public TabSelectorMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabSelectorMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean performSelect(View view) {
		// Returns false for null or for a view whose id is not a registered selector; otherwise
		// true, even when the tab was already open and nothing ran.
		if (view == null || mSelectors.get(view.getId()) == null) {
			return false;
		}
		if (mSelected == null || mSelected.getId() != view.getId()) {
			onSelected(view, view.getId());
		}
		return true;
	}
}
