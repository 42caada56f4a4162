/*
 * Rejects duplicates by equals through contains, which is a linear scan on every add.
 */
package co.quarevio.hometv.utilities;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that holds each element at most once; adding one already present changes nothing.
 */
public class UniqueList<E> extends ArrayList<E> {

	@Override
	public boolean add(E e) {
		if (contains(e)) {
			return false;
		}
		return super.add(e);
	}

	@Override
	public void add(int index, E e) {
		if (!contains(e)) {
			super.add(index, e);
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		// Goes through add, so duplicates within c are dropped too. Returns true if any element
		// was added.
		boolean changed = false;
		for (E e : c) {
			changed |= add(e);
		}
		return changed;
	}
}
