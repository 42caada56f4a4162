/*
 * A single-method callback that receives a result of type T.
 */
package co.quarevio.hometv.utilities;

public interface DataCallback<T> {
	void onDataObtained(T data);
}
