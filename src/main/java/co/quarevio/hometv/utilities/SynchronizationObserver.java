/*
 * Callback that Synchronizer runs when its count reaches zero, receiving that Synchronizer.
 */
package co.quarevio.hometv.utilities;

public interface SynchronizationObserver {
	void onSynced(Synchronizer sync);
}
