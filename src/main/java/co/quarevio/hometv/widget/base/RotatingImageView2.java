/*
 * Image view that loads its rotation animator at construction but runs it only on demand. It
 * starts when the first styleable boolean attribute is true, or when a caller uses startAnimation
 * and endAnimation. init must run before checkRotatiton, because starting needs the loaded
 * animator.
 */
package co.quarevio.hometv.widget.base;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.quarevio.hometv.R;

public class RotatingImageView2 extends ImageView {
	
	private Context mContext;
	private AnimatorSet mAnimation;
	
	public RotatingImageView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		checkRotatiton(attrs);
	}
	
	public RotatingImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        checkRotatiton(attrs);
    }
	
	public void init() {
		mAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.rotate);
		mAnimation.setTarget(this);
	}
	
	public void startAnimation() {
		mAnimation.start();
	}
	
	public void endAnimation() {
		// AnimatorSet.end jumps the animation to its final values rather than stopping where it
		// is.
		mAnimation.end();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	}
	
	private void checkRotatiton(AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.RotatingImageView2);
		// If no attributes could be obtained, it returns without starting anything.
		if (a == null) return;
		boolean rotating = a.getBoolean(0, false);
		if (rotating) {
			startAnimation();
		}
		a.recycle();
	}
}
