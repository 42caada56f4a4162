/*
 * Exposes two page-callable methods. The WebView calls them off the UI thread, so each one posts
 * its LoginActivity call through runOnUiThread.
 */
package co.quarevio.hometv.views;

import android.webkit.JavascriptInterface;

import co.quarevio.hometv.activity.LoginActivity;

/**
 * JavaScript bridge "CGT" of the CGT login page: login(username, password) logs in,
 * check() shows the login page again.
 */
public class CGTWebViewJSInterface {

    private final LoginActivity mActivity;

    public CGTWebViewJSInterface(LoginActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void login(final String username, final String password) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.executeCGTLogin(username, password);
            }
        });
    }

    @JavascriptInterface
    public void check() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.checkCGTLogin();
            }
        });
    }
}
