// Stand-in for Google Cast framework (IntroductoryOverlay): the "cast is here" hint over the cast button, kept as state
// only (nothing is drawn); a single-time overlay shows once per process. Not the library's code.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class IntroductoryOverlay {
    private static final Set<String> shownSingleTime = new HashSet<>();

    private final Activity activity;
    private final View view;
    private boolean singleTime;
    private boolean showing;

    private IntroductoryOverlay(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    public void show() {
        if (showing || activity.isFinishing()) {
            return;
        }
        if (singleTime && !shownSingleTime.add(activity.getClass().getName() + "/" + view.getId())) {
            return;
        }
        showing = true;
    }

    /** Takes the overlay away without telling the dismissed listener. */
    public void remove() {
        showing = false;
    }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    public static class Builder {
        private final IntroductoryOverlay overlay;

        public Builder(Activity activity, View view) {
            overlay = new IntroductoryOverlay(activity, view);
        }

        public Builder setTitleText(String titleText) {
            return this;
        }

        public Builder setOverlayColor(int colorRes) {
            return this;
        }

        public Builder setSingleTime() {
            overlay.singleTime = true;
            return this;
        }

        /**
         * The listener is dropped, so no dismissal is ever reported, unlike Cast.
         */
        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            return this;
        }

        public IntroductoryOverlay build() {
            return overlay;
        }
    }
}
