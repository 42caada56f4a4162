// Stand-in for the Facebook SDK (AccessToken): the token of a finished login; the current one lasts until logOut.
// Not the library's code.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        // The token is kept only in memory; the Facebook SDK also caches the current token and
        // broadcasts the change.
        currentAccessToken = token;
    }

    public String getToken() {
        return token;
    }

    /** Leaves the token out, as this text ends up in crash reports. */
    @Override
    public String toString() {
        return "{AccessToken permissions:" + permissions + "}";
    }
}
