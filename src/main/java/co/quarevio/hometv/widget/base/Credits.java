/*
 * populate clears the view, then addSection builds each non-empty list into a row and
 * populateItems fills that row. A subclass that overrides populateItems therefore changes the
 * layout of every section. Visibility ends up following whether any row was added.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;

import java.util.ArrayList;

/**
 * Credits of a programme: one section each for actors, directors and writers, a title and the
 * names. populateItems lays a section out; subclasses such as QuickCredits change that layout.
 */
public class Credits extends LinearLayout {

    protected Context mContext;

    public Credits(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the views built in addSection and populateItems.
        mContext = context;
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the shown credits with those of the programme. A list that is empty, or whose first
     * entry is a single space, gets no section; with no section at all the view is hidden.
     */
    public void populate(ProgrammeItem programme) {
        // reset(false) leaves the view visible; the lines below decide whether it stays that way.
        reset(false);
        if (programme == null) {
            setVisibility(GONE);
            return;
        }
        addSection(L10N.getTarget("video/lbl_actors", "Actors"), programme.actors);
        addSection(L10N.getTarget("video/lbl_director", "Director"), programme.directors);
        addSection(L10N.getTarget("video/lbl_writer", "Writer"), programme.writers);
        // Example: actors and writers present and directors empty gives two rows and a visible
        // view; all three empty gives no rows and GONE.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }

    /**
     * Removes all credits; hide also hides the view until the next populate.
     */
    public void reset(boolean hide) {
        removeAllViews();
        setVisibility(hide ? GONE : VISIBLE);
    }

    private void addSection(String label, ArrayList<String> items) {
        // Only the first entry is checked for a single space; later entries are shown as given.
        if (items == null || items.size() == 0 || " ".equals(items.get(0))) {
            return;
        }
        TextView title = new TextView(mContext);
        title.setText(label);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        LinearLayout content = new LinearLayout(mContext);
        populateItems(content, items, title);
        // Rows are stacked vertically in the order they are added: actors, director, writer.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Lays out one section: the title on the left, the names under each other on the right.
     */
    protected void populateItems(LinearLayout content, ArrayList<String> items, TextView title) {
        // Cleared first so the row holds only this title and these names.
        content.removeAllViews();
        content.setOrientation(LinearLayout.HORIZONTAL);
        // Weights 1 and 2 with zero width split the row: the title takes a third and the names two
        // thirds.
        content.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout names = new LinearLayout(mContext);
        names.setOrientation(LinearLayout.VERTICAL);
        for (String item : items) {
            TextView name = new TextView(mContext);
            name.setText(item);
            // Names are white; the title keeps the TextView default colour.
            name.setTextColor(mContext.getResources().getColor(R.color.white));
            names.addView(name);
        }
        content.addView(names, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
    }
}
