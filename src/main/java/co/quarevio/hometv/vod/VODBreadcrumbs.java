/*
 * Shows a horizontal trail of tappable text crumbs, one per navigated VOD holder, separated by
 * arrow images, and keeps a parallel stack of holder/view pairs. Adding a crumb dims the earlier
 * ones and highlights the new one. Tapping an earlier crumb notifies the listener, removes every
 * later view and pops later entries, resetting their data. backPress and restart navigate by
 * simulating taps on crumbs.
 */
package co.quarevio.hometv.vod;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.R;

import java.util.Stack;

public class VODBreadcrumbs extends LinearLayout {

    private Stack<Holder> mStack = new Stack<Holder>();
    LinearLayout.LayoutParams params, imageParams;
    OnClickListener onClickListener;

    public VODBreadcrumbs(Context context) {
        super(context);
        init();
    }

    public VODBreadcrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VODBreadcrumbs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        setGravity(Gravity.CENTER_VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageParams.setMargins((int) getResources().getDimension(R.dimen.vod_breadcrumbs_margin), 0, (int) getResources().getDimension(R.dimen.vod_breadcrumbs_margin), 0);
    }

    public void addBreadcrumb(iVODHolder holder) {

        addBreadcrumb(holder, false);
    }

    /**
     * noArrow suppresses the separator; otherwise an arrow goes before every crumb except when the
     * stack is empty, that is, the first one.
     */
    public void addBreadcrumb(iVODHolder holder, boolean noArrow) {

        if (holder == null)
            return;

        if (!noArrow && mStack.size() > 0)
            addView(getArrow(), imageParams);

        final int colorBase = getResources().getColor(R.color.vod_breadcrumbs_color);
        final int colorActive = getResources().getColor(R.color.vod_breadcrumbs_color_active);

        for (Holder tempH : mStack) {
            tempH.tv.setTextColor(colorBase);
        }

        TextView tv = new TextView(getContext());
        tv.setTextColor(colorActive);
        tv.setText(holder.getName());
        tv.setTextSize(15);
        tv.setTag(holder);
        tv.setGravity(Gravity.CENTER);

        addView(tv, params);

        Log.d("VOD_ACTIVITY", holder.getName() + " add");

        mStack.push(new Holder(holder, tv));

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the current top crumb are ignored; any other crumb truncates the trail
                // back to itself, and the listener must have been set through
                // addOnItemClickListener first.
                if (mStack == null || !(mStack.size() > 0 && mStack.peek().tv == v)) {
                    onClickListener.onClick(v);
                    ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                    // Removes every child after the tapped one, arrows included; e.g. with 5
                    // children and the tap at index 2, children 3 and 4 go.
                    removeViewsInLayout(indexOfChild(v) + 1, getChildCount() - (indexOfChild(v) + 1));
                    postInvalidate();

                    // Starting from the stack size means that if the view is not found, the pop
                    // loop below does nothing.
                    int a = mStack.size();

                    for (Holder h : mStack) {
                        if (v == h.tv) {
                            a = mStack.indexOf(h);
                            break;
                        }
                    }
                    // Pops until the tapped crumb is on top, resetting the data of each holder
                    // left behind.
                    while (a + 1 < mStack.size())
                        mStack.pop().holder.resetData();
                }
            }
        });
    }

    public void addOnItemClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private ImageView getArrow() {
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.vod_breadcrumbs_arrow);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return iv;
    }

    public void scrollParent() {
        // Wraps content so the parent scroll view can measure the whole trail, then scrolls to its
        // right end to show the newest crumb; the parent must be a HorizontalScrollView.
        setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        getParent().requestLayout();

        this.requestLayout();
        ((HorizontalScrollView) getParent()).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }

    /**
     * With two or more crumbs, back taps the previous one and reports the press as handled;
     * otherwise the stack is replaced with an empty one and false lets the caller handle back.
     */
    public boolean backPress() {
        if (mStack != null && mStack.size() > 1) {
            mStack.get(mStack.size() - 2).tv.performClick();
            return true;
        } else {
            mStack = new Stack<>();
        }
        return false;
    }

    public void emptyStack() {
        if (mStack == null)
            return;

        // Pops and resets every holder except the bottom one; the crumb views stay in the layout.
        int remove = 1;
        while (remove < mStack.size()) {
            Holder holder = mStack.pop();
            holder.holder.resetData();
        }
    }

    public void restart() {
        // Tapping the first crumb returns to the root and truncates everything after it.
        if (mStack != null && mStack.size() > 0)
            mStack.get(0).tv.performClick();
    }

    /**
     * A crumb: the VOD holder it leads to and its text view.
     */
    static class Holder {
        final iVODHolder holder;
        final TextView tv;

        Holder(iVODHolder holder, TextView tv) {
            this.holder = holder;
            this.tv = tv;
        }
    }
}
