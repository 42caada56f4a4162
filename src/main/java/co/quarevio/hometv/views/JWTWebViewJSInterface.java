/*
 * Passes the page's token and check calls on to LoginActivity. The WebView invokes them on a
 * background thread, so each posts its work with runOnUiThread and returns at once.
 */
package co.quarevio.hometv.views;

import android.webkit.JavascriptInterface;

import co.quarevio.hometv.activity.LoginActivity;

/**
 * JavaScript bridge "JWT" of the JWT login page: login(token) logs in with the token,
 * check() shows the login page again.
 */
public class JWTWebViewJSInterface {

    private final LoginActivity mActivity;

    public JWTWebViewJSInterface(LoginActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void login(final String token) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The token string is passed on as the page gave it.
                mActivity.executeJWTLogin(token);
            }
        });
    }

    @JavascriptInterface
    public void check() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.checkJWTLogin();
            }
        });
    }
}
