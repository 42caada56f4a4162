/*
 * Three page-callable methods. Each posts one LoginActivity call to the UI thread because the
 * WebView calls them off it: login calls executeSpectarConnectLogin, facebook calls
 * checkSpectarConnectLogin, and reload calls reloadLoginWebView.
 */
package co.quarevio.hometv.views;

import android.webkit.JavascriptInterface;

import co.quarevio.hometv.activity.LoginActivity;

/**
 * JavaScript bridge "spectarConnect" of the Spectar Connect pages: login(username, password)
 * logs in, facebook() starts the Facebook login, reload() shows the login page again.
 */
public class SpectarConnectWebViewJSInterface {

    private final LoginActivity mActivity;

    public SpectarConnectWebViewJSInterface(LoginActivity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void login(final String username, final String password) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Username and password are forwarded unchanged, as the page sent them.
                mActivity.executeSpectarConnectLogin(username, password);
            }
        });
    }

    @JavascriptInterface
    public void facebook() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.checkSpectarConnectLogin();
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.reloadLoginWebView();
            }
        });
    }
}
