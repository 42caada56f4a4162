/*
 * Shows a web page in a WebView under a loader overlay that hides once the page finishes loading,
 * and lets the page close the activity through a JavaScript bridge. The URL is built on each
 * resume from a flavor base URL plus query parameters for device, language, app, session and
 * token, so every resume reloads the page. Subclasses can override getUrl, initWebView or
 * setupWebViewClient. When the page calls close with true, the cached purchased content is dropped
 * and collected again before the activity goes back.
 */
package co.quarevio.hometv.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.VODPurchasedContent;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";
    protected WebView wv;
    private PackagesOverviewJSInterface jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        // Reuses an overlay that is already set and inflates the loader only when none is present.
        if (mOverlay == null) {
            mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);
        }
        showOverlay();
        initWebView();
        wv.setBackgroundColor(Utilities.getColor(this, R.color.gray));
    }

    @Override
    protected void onResume() {
        super.onResume();

        String url = getUrl();

        wv.loadUrl(url);
    }

    protected String getUrl(){
        String urlGeneral = App.getFlavorSetting("spectarConnectLoginBaseUrl");
        urlGeneral += "?uuid=" + AppData.UUID;
        urlGeneral += "&context=overview";
        urlGeneral += "&lang=" + AppData.defaultLanguage;
        urlGeneral += "&app_id=" + AppData.appPubId;
        urlGeneral += "&type=android";
        urlGeneral += "&session_id=" + AppData.sessionId;
        urlGeneral += "&access_token=" + AppData.accessToken;
        urlGeneral += "&button=true";

        return urlGeneral;
    }

    protected void initWebView(){
        wv = (WebView) findViewById(R.id.webView);

        if (jsInterface == null) {
            jsInterface = new PackagesOverviewJSInterface(this);
        }
        // Exposes jsInterface to page scripts as a global object under this name; its
        // @JavascriptInterface methods, such as close, can be called from the page.
        wv.addJavascriptInterface(jsInterface, "spectarConnect");

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        // History and the whole cache, disk files included, are cleared so the page is fetched
        // fresh rather than served from cache.
        wv.clearHistory();
        wv.clearCache(true);

        setupWebViewClient(wv);
    }

    protected void setupWebViewClient(WebView wv) {
        if(wv != null) {
            wv.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Hides the overlay shown in onCreate once the page has loaded.
                    hideOverlay();
                }
            });
        }
    }

    class PackagesOverviewJSInterface {

        private BaseActivity activity;

        PackagesOverviewJSInterface(BaseActivity a){
            activity = a;
        }

        @JavascriptInterface
        public void close(boolean purchasedPackage) {
            //if purchase was successful, purge old package and purchased content lists
            if (purchasedPackage) {
                // The purchased list is set to null before collect runs, so stale entries are not
                // kept while it reloads.
                VODData.purchasedContents = null;
                VODPurchasedContent.collect();
            }

            // Goes back through the activity given at construction, and falls back to the activity
            // App reports as current when none was given.
            if (activity != null){
                activity.performActionBack();
            }else{
                App.getCurrentActivity().performActionBack();
            }
        }
    }
}
