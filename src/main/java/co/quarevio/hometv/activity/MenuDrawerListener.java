/*
 * Toggles one menu drawer while a DrawerManager tracks which drawer is open. postToggle opens the
 * menu when nothing is open and closes it when it is the open drawer. When another drawer is open,
 * it closes that one and sets mToggleRequested, and onClosed then opens the menu and clears the
 * flag.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.Drawer;

class MenuDrawerListener extends Drawer.StateListener 
{
	private Drawer mMenuDrawer;
	private DrawerManager mDrawerManager;
	private boolean mToggleRequested = false;

	public MenuDrawerListener(DrawerManager manager, Drawer drawer) 
	{
		mDrawerManager = manager;
		mMenuDrawer = drawer;
	}

	public void postToggle() 
	{
		Drawer activeDrawer = mDrawerManager.getActiveDrawer();
		if (activeDrawer == null) 
		{
			mMenuDrawer.open();
		} 
		else if (activeDrawer == mMenuDrawer) 
		{
			mMenuDrawer.close();
		} 
		else 
		{
			mDrawerManager.closeActiveDrawer();
			mToggleRequested = true;
		}
	}

	@Override
	public void onOpened(Drawer drawer) 
	{
		super.onOpened(drawer);
		if (mToggleRequested && drawer == mMenuDrawer) 
		{
			mMenuDrawer.close();
			mToggleRequested = false;
		}
	}

	@Override
	public void onClosed(Drawer drawer) 
	{
		super.onClosed(drawer);
		if (!mToggleRequested)
			return;

		mMenuDrawer.open();
		mToggleRequested = false;
	}
}
