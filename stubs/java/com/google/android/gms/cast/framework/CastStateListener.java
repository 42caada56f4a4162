// Stand-in for Google Cast framework (CastStateListener): told each change of CastContext's cast state. Not the library's code.
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
