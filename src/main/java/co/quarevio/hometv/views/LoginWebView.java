/*
 * Builds the login service URL from a flavour setting and the current AppData session values. It
 * loads that URL with JavaScript and DOM storage on, showing a progress bar while a page loads.
 * Subclasses choose the context: the CGT and JWT views pass a fixed one, while
 * SpectarConnectWebView accepts any context and falls back to "login".
 */
package co.quarevio.hometv.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.application.App;

/**
 * A login page of the operator's login service (flavour setting spectarConnectLoginBaseUrl) in
 * a given context; the page answers through the JavaScript bridge the login screen adds.
 */
abstract class LoginWebView extends WebView {

    LoginWebView(Context context) {
        super(context);
    }

    LoginWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    LoginWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The login service's page for the context ("login", "jwt", "overview" …); null for none. */
    static String urlFor(String context) {
        String base = App.getFlavorSetting("spectarConnectLoginBaseUrl");
        if (base == null || context == null || context.isEmpty()) {
            return null;
        }
        // AppData values are read at each call. Context "jwt" gives
        // base?uuid=…&context=jwt&lang=…&app_id=…&type=android&session_id=….
        return base + "?uuid=" + AppData.UUID
                + "&context=" + context
                + "&lang=" + AppData.defaultLanguage
                + "&app_id=" + AppData.appPubId
                + "&type=android"
                + "&session_id=" + AppData.sessionId;
    }

    /** Loads url with the progress bar shown until the page has finished. */
    void open(final ProgressBar progress, String url) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // Each open installs a new client in place of any earlier one, so the progress bar passed
        // last is the one that gets toggled.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                    // bringToFront keeps the bar above the page within its parent.
                    progress.bringToFront();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
        // With a null url the settings and client are still applied, but no page is loaded.
        if (url != null) {
            loadUrl(url);
        }
    }
}
