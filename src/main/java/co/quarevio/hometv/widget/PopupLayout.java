/*
 * mOpen, not visibility or alpha, decides whether open and close act, so repeated calls are
 * ignored. Each call cancels the running fade before starting its own.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Panel that pops up over the player controls: open fades it in, close fades it out and removes
 * it from the layout. It starts closed.
 */
public class PopupLayout extends FrameLayout {

    private static final int DURATION = 200;

    private boolean mOpen = false;

    public PopupLayout(Context context) {
        super(context);
        init();
    }

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Hidden and fully transparent, so the first open fades in from alpha 0.
        setVisibility(GONE);
        setAlpha(0f);
    }

    public void open() {
        if (mOpen) {
            return;
        }
        mOpen = true;
        animate().cancel();
        // Made visible before fading in, otherwise the fade would not be seen.
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(DURATION).start();
    }

    public void close() {
        if (!mOpen) {
            return;
        }
        mOpen = false;
        animate().cancel();
        animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Skipped if open ran after this fade began, so a reopened panel is not hidden.
                if (!mOpen) {
                    setVisibility(GONE);
                }
            }
        }).start();
    }
}
