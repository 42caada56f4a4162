package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.SelectorMenu;

/**
 * Interface implemented in Activities to enable setting on selections resulting
 * from Selectors (SelectorMenus) without knowing which data field is in question.
 * 
 */
interface SelectableActivity {

	/**
	 * Method called when a MixedSelector's selection changes.
	 * 
	 * 
	 * @param scrollMenu
	 */
	void setupActivityToggle(SelectorMenu scrollMenu);

	/**
	 * Method called when a MixedSelector's selection changes.
	 * The newValue is TRUE if changing to ON state, false otherwise.
	 * 
	 * 
	 * @param scrollMenu
	 */
	void setupActivityToggle(SelectorMenu scrollMenu, boolean newValue);

	/**
	 * Method called when a MixedSelector's selection changes.
	 * 
	 * 
	 * @param scrollMenu
	 */
	void setupActivitySelector(SelectorMenu scrollMenu);
}
