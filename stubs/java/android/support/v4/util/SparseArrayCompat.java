// Stand-in for support-v4's SparseArrayCompat, which TwoWayView 0.1.4 uses: the platform
// android.util.SparseArray under the support name. Not the library's code.
package android.support.v4.util;

public class SparseArrayCompat<E> extends android.util.SparseArray<E> {
}
