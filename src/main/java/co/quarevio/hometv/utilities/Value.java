/*
 * Holds one reference with get, set and a null check. Access is not synchronized.
 */
package co.quarevio.hometv.utilities;

/**
 * A mutable holder, shared by reference so later sets are seen by every holder of it.
 */
public class Value<T> {

	private T mValue;

	public Value() {
	}

	public Value(T value) {
		mValue = value;
	}

	public void set(T value) {
		mValue = value;
	}

	public T get() {
		return mValue;
	}

	public boolean isNull() {
		return mValue == null;
	}
}
