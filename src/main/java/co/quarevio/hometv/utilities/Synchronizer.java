/*
 * Counts down under the object's lock and notifies a copy of the observer list outside it.
 * Observers may therefore add or clear observers, or call recycle, while being notified. recycle
 * keeps the observers and only resets the count.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A countdown barrier: each notifySync counts one down, and when the count reaches zero every
 * observer's onSynced runs once, on the thread of the last notifySync. recycle starts the count
 * over from its initial value.
 */
public class Synchronizer {

	private final int mInitialCount;
	private int mCount;
	private final List<SynchronizationObserver> mObservers = new ArrayList<SynchronizationObserver>();

	public Synchronizer(int count) {
		mInitialCount = count;
		mCount = count;
	}

	public Synchronizer(int count, SynchronizationObserver observer) {
		this(count);
		addObserver(observer);
	}

	public synchronized void addObserver(SynchronizationObserver observer) {
		if (observer != null) {
			mObservers.add(observer);
		}
	}

	public synchronized void removeAllObservers() {
		mObservers.clear();
	}

	public synchronized void recycle() {
		mCount = mInitialCount;
	}

	public void notifySync() {
		List<SynchronizationObserver> observers;
		synchronized (this) {
			if (mCount <= 0) {
				// already synced; extra notifications are ignored until recycle
				return;
			}
			// With count 2, the first call leaves 1 and returns here. The second reaches 0 and
			// notifies. A third is stopped by the check above.
			if (--mCount > 0) {
				return;
			}
			observers = new ArrayList<SynchronizationObserver>(mObservers);
		}
		for (SynchronizationObserver observer : observers) {
			observer.onSynced(this);
		}
	}
}
