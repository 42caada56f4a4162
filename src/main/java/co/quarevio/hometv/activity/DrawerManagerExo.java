/*
 * Interface through which a screen records, reads and closes its single active drawer.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.Drawer;

/**
 * A screen with drawers, of which at most one is active (open or opening) at a time.
 */
public interface DrawerManagerExo {

    void setActiveDrawer(Drawer drawer);

    /**
     * The active drawer, or null when all are closed.
     */
    Drawer getActiveDrawer();

    void closeActiveDrawer();
}
