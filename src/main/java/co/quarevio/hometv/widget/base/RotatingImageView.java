/*
 * Image view that starts a rotation animator on itself as soon as it is constructed, choosing the
 * direction from its view tag.
 */
package co.quarevio.hometv.widget.base;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.quarevio.hometv.R;

public class RotatingImageView extends ImageView {
	
	private Context mContext;

	public RotatingImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	public RotatingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // In the layout editor's preview, the two-argument constructor skips the animation.
        if (!isInEditMode()) {
            init();
        }
    }
	
	public void init() {
		String animationType = (String) getTag();
		AnimatorSet rotateAnimator;
		// A tag of "ccw" selects the rotate_ccw animator; any other tag uses the default rotate
		// animator.
		if (animationType.equals("ccw")) {
			rotateAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.rotate_ccw);
		} else {
			rotateAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.rotate);
		}
		rotateAnimator.setTarget(this);
		rotateAnimator.start();
	}
}
