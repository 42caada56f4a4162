/*
 * A LoginWebView that can load any login context. Its static methods build URLs through urlFor for
 * callers outside the package, and open falls back to the "login" context when given no url. If
 * the flavour setting is missing, both URLs are null and nothing loads.
 */
package co.quarevio.hometv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The Spectar Connect login page and its follow-up pages (login response contexts); the page
 * talks to the "spectarConnect" bridge.
 */
public class SpectarConnectWebView extends LoginWebView {

    public SpectarConnectWebView(Context context) {
        super(context);
    }

    public SpectarConnectWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpectarConnectWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The page of a login flow context; null when there is no context. */
    public static String getUrlForLoginContext(String context) {
        return urlFor(context);
    }

    public static String getLoginUrl() {
        return urlFor("login");
    }

    /** Opens url, or the login page when url is null. */
    @Override
    public void open(ProgressBar progress, String url) {
        super.open(progress, url != null ? url : getLoginUrl());
    }
}
