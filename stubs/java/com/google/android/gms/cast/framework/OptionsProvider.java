// Stand-in for Google Cast framework (OptionsProvider): the app class named in the manifest that gives the CastOptions. Not the library's code.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
