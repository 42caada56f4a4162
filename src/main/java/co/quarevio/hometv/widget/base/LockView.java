/*
 * A full-size view that, depending on its mode, draws nothing, a translucent dark cover, or that
 * cover with a white padlock painted from two paints and one reused RectF. The show and hide
 * methods switch the mode and visibility and ask for a redraw. onDraw reads the mode to choose
 * what to paint, and onClick reads it so that only the padlock mode reacts to taps. The view
 * starts gone, in PROGRAM mode.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;

/**
 * Cover laid over a programme or channel tile for parental control. showLock covers the item with
 * a padlock and a tap asks for the PIN; hideLock covers it without a padlock and takes no taps
 * (the item is hidden, not locked); showProgram removes the cover.
 */
public class LockView extends View implements View.OnClickListener {

    private enum Mode { PROGRAM, LOCK, HIDDEN }

    /**
     * Read by both onDraw and onClick; PROGRAM goes with GONE visibility, and the other two go
     * with VISIBLE.
     */
    private Mode mMode = Mode.PROGRAM;
    private final Paint mCoverPaint = new Paint();
    private final Paint mLockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for the shackle and then for the body in every onDraw, so nothing is allocated while
     * drawing.
     */
    private final RectF mRect = new RectF();

    public LockView(Context context) {
        super(context);
        init();
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mCoverPaint.setColor(Color.argb(0xcc, 0, 0, 0));
        mLockPaint.setColor(Color.WHITE);
        setOnClickListener(this);
        // Until showLock or hideLock is called, the cover neither draws nor catches touches.
        setVisibility(GONE);
    }

    public void showLock() {
        mMode = Mode.LOCK;
        setClickable(true);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideLock() {
        mMode = Mode.HIDDEN;
        setClickable(false);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void showProgram() {
        mMode = Mode.PROGRAM;
        // No invalidate is needed here, because a gone view is not drawn at all.
        setVisibility(GONE);
    }

    /**
     * A tap on the lock asks for the PIN and uncovers the item once it is entered. When the item
     * under the lock (an ancestor within its list row or page) has its own click listener, the
     * tap goes to it instead, since that listener runs its own PIN check before opening the item.
     */
    @Override
    public void onClick(View v) {
        if (mMode != Mode.LOCK) {
            return;
        }
        // The loop ends at an AdapterView or at a parent that is not a View, such as the view
        // root; the first ancestor with a listener gets the click, and the PIN prompt here is
        // skipped.
        for (ViewParent parent = getParent(); parent instanceof View && !(parent instanceof AdapterView); parent = parent.getParent()) {
            if (((View) parent).hasOnClickListeners()) {
                ((View) parent).performClick();
                return;
            }
        }
        // With no current activity there is nowhere to show the PIN prompt, so the tap is dropped
        // and the cover stays.
        BaseActivity activity = App.getCurrentActivity();
        if (activity == null) {
            return;
        }
        activity.enterPin(5, new BaseActivity.PopupCallback() {
            @Override
            public void onSuccess() {
                // Only a correct PIN uncovers this one view; onFailure leaves the lock in place.
                showProgram();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMode == Mode.PROGRAM) {
            return;
        }
        // HIDDEN and LOCK both paint the cover; only LOCK goes on to draw the padlock.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mCoverPaint);
        if (mMode != Mode.LOCK) {
            return;
        }

        // Padlock in the middle, a quarter of the smaller side wide: a shackle arc over a body.
        float size = Math.min(getWidth(), getHeight()) / 4f;
        // For a 200 x 100 view: size 25 and stroke about 3.1; the shackle rect runs from cy - 20
        // to cy - 2.5 and is about 16.7 wide; the body is 25 wide, from cy to cy + 17.5.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = size / 8f;

        mLockPaint.setStyle(Paint.Style.STROKE);
        mLockPaint.setStrokeWidth(stroke);
        mRect.set(cx - size / 3f, cy - size * 0.8f, cx + size / 3f, cy - size * 0.1f);
        // The upper half of the oval, starting at 180 degrees and sweeping 180, is the shackle's
        // curve; the two lines drop its ends from the oval's middle height down to cy, where the
        // body starts.
        canvas.drawArc(mRect, 180, 180, false, mLockPaint);
        canvas.drawLine(mRect.left, mRect.centerY(), mRect.left, cy, mLockPaint);
        canvas.drawLine(mRect.right, mRect.centerY(), mRect.right, cy, mLockPaint);

        // The paint is shared, so its style must switch to FILL after the strokes; the next draw
        // sets STROKE again before the shackle.
        mLockPaint.setStyle(Paint.Style.FILL);
        mRect.set(cx - size / 2f, cy, cx + size / 2f, cy + size * 0.7f);
        canvas.drawRoundRect(mRect, stroke, stroke, mLockPaint);
    }
}
