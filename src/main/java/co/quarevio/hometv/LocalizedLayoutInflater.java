/*
 * Wraps LayoutInflater: after inflating, it walks the view tree and replaces each TextView text
 * shaped like an L10N key with its translation. All other texts are left untouched.
 */
package co.quarevio.hometv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Inflates a layout and replaces each text that is an L10N key ("section/lbl_name") with its
 * translation; other texts stay as they are.
 */
public class LocalizedLayoutInflater {

    private final LayoutInflater inflater;

    private LocalizedLayoutInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public static LocalizedLayoutInflater from(Context context) {
        return new LocalizedLayoutInflater(context);
    }

    public View inflate(int layout, ViewGroup root) {
        // When a root is given, LayoutInflater attaches the layout to it and returns the root, so
        // the walk then covers all of the root's children.
        View view = inflater.inflate(layout, root);
        localize(view);
        return view;
    }

    private static void localize(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Only lowercase letters and underscores before the single slash, and lowercase
            // letters, digits and underscores after it, match. "messages/lbl_ok" is translated,
            // while "OK" or "Messages/Ok" stays. A key with no loaded text stays as it was.
            if (text != null && text.toString().matches("[a-z_]+/[a-z_0-9]+")) {
                ((TextView) view).setText(L10N.getTarget(text.toString(), text.toString()));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                localize(group.getChildAt(i));
            }
        }
    }
}
