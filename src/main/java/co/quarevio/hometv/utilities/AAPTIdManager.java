/*
 * Hands out ids from a shared atomic counter that wraps within 1..0x00FFFFFF, so 0 is never
 * returned.
 */
package co.quarevio.hometv.utilities;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out view ids for views made in code. They stay below 0x00FFFFFF, so they never clash
 * with the ids aapt generates (0x7Fxxxxxx).
 */
public final class AAPTIdManager {

	private static final AtomicInteger sNextId = new AtomicInteger(1);

	public static int generateViewId() {
		for (;;) {
			final int result = sNextId.get();
			int next = result + 1;
			if (next > 0x00FFFFFF) {
				next = 1;
			}
			// Retries if another thread moved the counter first. At 0x00FFFFFF it returns that id
			// and sets the counter back to 1.
			if (sNextId.compareAndSet(result, next)) {
				return result;
			}
		}
	}
}
