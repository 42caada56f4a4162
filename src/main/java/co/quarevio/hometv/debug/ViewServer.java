/*
 * Process-wide singleton, created on the first get, that maps each registered activity's decor
 * view to a name and remembers the focused one. Every public method holds the instance lock, so
 * the map and the focus field only change under that one lock.
 */
package co.quarevio.hometv.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Debugging aid for the hierarchy viewer: keeps the windows of the activities that register
 * themselves, and which of them has focus.
 */
public class ViewServer {

	private static ViewServer sServer;

	private final HashMap<View, String> mWindows = new HashMap<View, String>();
	private View mFocusedWindow;

	public static synchronized ViewServer get(Context context) {
		if (sServer == null) {
			sServer = new ViewServer();
		}
		return sServer;
	}

	public synchronized void addWindow(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		pruneDetachedWindows(decor);
		// Pruning first drops views whose window token is gone, except the one being added; the
		// name is the title and the hash in hex, e.g. "Home/ff" for hash 255.
		mWindows.put(decor, activity.getTitle() + "/" + Integer.toHexString(activity.hashCode()));
	}

	private void pruneDetachedWindows(View keep) {
		Iterator<View> it = mWindows.keySet().iterator();
		while (it.hasNext()) {
			View window = it.next();
			if (window != keep && window.getWindowToken() == null) {
				it.remove();
			}
		}
		if (mFocusedWindow != null && mFocusedWindow != keep && mFocusedWindow.getWindowToken() == null) {
			mFocusedWindow = null;
		}
	}

	public synchronized void setFocusedWindow(Activity activity) {
		// Only records focus; the view is not added to the map here.
		mFocusedWindow = activity.getWindow().getDecorView();
	}
}
