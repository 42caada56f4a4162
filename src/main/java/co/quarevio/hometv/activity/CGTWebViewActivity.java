package co.quarevio.hometv.activity;

/**
 * The packages overview page opened from the user settings: WebViewActivity's page with the
 * current session, which closes the screen through the "spectarConnect" bridge.
 */
public class CGTWebViewActivity extends WebViewActivity {
}
