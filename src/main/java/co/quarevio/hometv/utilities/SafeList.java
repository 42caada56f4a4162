/*
 * An ArrayList with a bounds-checked getter. A null result may also be a stored null element.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;

/**
 * An ArrayList whose safeGet gives null instead of throwing for an index out of range.
 */
public class SafeList<T> extends ArrayList<T> {

	public T safeGet(int index) {
		if (index < 0 || index >= size()) {
			return null;
		}
		return get(index);
	}
}
