// Stand-in for support-v4's LongSparseArray, which TwoWayView 0.1.4 uses: the platform
// android.util.LongSparseArray under the support name. Not the library's code.
package android.support.v4.util;

public class LongSparseArray<E> extends android.util.LongSparseArray<E> {
}
