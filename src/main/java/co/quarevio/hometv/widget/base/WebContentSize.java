/*
 * Resizes a TextArea to the content height its page reports over the JavaScript bridge: the bridge
 * call stores the height, then posts the change to the view's thread, which scales CSS pixels by
 * screen density.
 */
package co.quarevio.hometv.widget.base;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

/**
 * JavaScript side of a TextArea ("porthole"): the page reports its content size, in CSS pixels,
 * and the text area takes the content's height (the width follows its layout) so it shows all of it without scrolling.
 */
public class WebContentSize {

    private final TextArea mTextArea;
    private int mHeight;

    public WebContentSize(TextArea textArea) {
        mTextArea = textArea;
    }

    /**
     * Called from the page's script on the WebView's JavaScript thread.
     */
    @JavascriptInterface
    public void setContentSize(int width, int height) {
        // The posted task reads this field when it runs, so if several reports arrive before it
        // runs, the latest one wins.
        mHeight = height;
        mTextArea.post(new Runnable() {
            @Override
            public void run() {
                float density = mTextArea.getResources().getDisplayMetrics().density;
                ViewGroup.LayoutParams params = mTextArea.getLayoutParams();
                if (params == null) {
                    return;
                }
                // For example, 300 CSS pixels at density 1.5 become 450 screen pixels.
                params.height = Math.round(mHeight * density);
                mTextArea.setLayoutParams(params);
            }
        });
    }
}
