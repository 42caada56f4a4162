/*
 * A LoginWebView whose open(progress) loads the login service page for context "jwt". When urlFor
 * gives null, no page is loaded.
 */
package co.quarevio.hometv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The JWT login page; the page hands its token to the "JWT" bridge.
 */
public class JWTWebView extends LoginWebView {

    public JWTWebView(Context context) {
        super(context);
    }

    public JWTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JWTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void open(ProgressBar progress) {
        open(progress, urlFor("jwt"));
    }
}
