// Stand-in for Google Cast framework (SessionProvider): a source of extra session kinds; only named as a type by
// OptionsProvider here. Not the library's code.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
