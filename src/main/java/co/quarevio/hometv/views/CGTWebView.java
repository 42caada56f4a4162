/*
 * A LoginWebView whose open(progress) loads the login service page for context "cgt". When urlFor
 * gives null, no page is loaded.
 */
package co.quarevio.hometv.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The CGT login page; the page hands the credentials to the "CGT" bridge.
 */
public class CGTWebView extends LoginWebView {

    public CGTWebView(Context context) {
        super(context);
    }

    public CGTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CGTWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void open(ProgressBar progress) {
        open(progress, urlFor("cgt"));
    }
}
