// Stand-in for the Facebook SDK (login.LoginManager): a login request is only recorded and never succeeds by itself;
// a try or test ends it with completeLogin(token), cancelLogin() or failLogin(exception), the stand-in's own calls,
// which tell the registered callback. Not the library's code.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private List<String> pendingPermissions;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The callback that ends the logins started for this callback manager's activity; a later one replaces it. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK registers the callback with it so that activity
        // results reach it.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Only records the request; the SDK starts Facebook's login screen here.
        pendingPermissions = new ArrayList<>(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** Stand-in only: the permissions of the login waiting to be ended, or null when none waits. */
    public List<String> getPendingPermissions() {
        return pendingPermissions;
    }

    /** Stand-in only: Facebook accepts the waiting login with this token. */
    public void completeLogin(String token) {
        AccessToken accessToken = new AccessToken(token, takePending());
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    /** Stand-in only: the user backs out of the waiting login. */
    public void cancelLogin() {
        takePending();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /** Stand-in only: the waiting login fails with this error. */
    public void failLogin(FacebookException error) {
        takePending();
        if (callback != null) {
            callback.onError(error);
        }
    }

    private List<String> takePending() {
        if (pendingPermissions == null) {
            throw new IllegalStateException("No login was requested");
        }
        List<String> permissions = pendingPermissions;
        pendingPermissions = null;
        return permissions;
    }
}
