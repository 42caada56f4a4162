/*
 * Horizontal bar that shows a percentage as two weighted children: a coloured indicator on the
 * left and a transparent spacer filling the rest, over the layout's own background colour. The
 * percentage maps to the indicator weight as percent/100, and the spacer always gets the
 * remainder, so the two weights sum to 1. setPercent jumps to a value at once, while
 * animatePercent moves the weight from its current value over time.
 */
package co.quarevio.hometv.widget.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.quarevio.hometv.R;

public class ProgressIndicator extends LinearLayout {

	private static final String TAG = "ProgressIndicator";

	private static final long DEFAULT_ANIMATION_DURATION = 250;

	/**
	 * Holds only the percent read from the layout attributes at construction; later calls to
	 * setPercent and animatePercent change the weights alone.
	 */
	private float mPercent;

	private View mIndicator;
	private View mSpacer;

	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPercent = 0.0f;
		init(context, attrs);
	}

	public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPercent = 0.0f;
		init(context, attrs);
	}

	private View createIndicator(Context context, float weight) {
		View view = new View(context);
		// A width of 0 with a weight makes LinearLayout share the horizontal space purely by
		// weight.
		view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
		return view;
	}

	private View createSpacer(Context context, float weight) {
		View view = new View(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
		return view;
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray styled =  context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicator);
		int indicatorColor = styled.getColor(1, Color.WHITE);
		int backgroundColor = styled.getColor(0, Color.BLACK);
		mPercent = styled.getFloat(2, 0);
		styled.recycle();
		// For example, an attribute value of 35 gives weights of 0.35 and 0.65.
		float indicatorWeight = mPercent/100;
		float spacerWeight = 1 - indicatorWeight;

		mIndicator = createIndicator(context, indicatorWeight);
		mSpacer = createSpacer(context, spacerWeight);
		setBackgroundColor(backgroundColor);
		mIndicator.setBackgroundColor(indicatorColor);
		mSpacer.setBackgroundColor(Color.TRANSPARENT);
		setOrientation(LinearLayout.HORIZONTAL);
		addView(mIndicator);
		addView(mSpacer);
	}

	/**
	 * Both weights change so the total weight stays 1; for example, 20 gives 0.2 against 0.8,
	 * which fills 20%.
	 */
	public void setPercent(float percent) {
		LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) mIndicator.getLayoutParams();
		indicatorParams.weight = percent/100;
		((LinearLayout.LayoutParams) mSpacer.getLayoutParams()).weight = 1 - indicatorParams.weight;
		mIndicator.requestLayout();
	}

	public void animatePercent(float percent, long duration) {
		final LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) mIndicator.getLayoutParams();
		// Starts from the weight now in the layout params, so an animation begun midway continues
		// from where the bar is; at 0.2 with a target of 50 it runs from 0.2 to 0.5.
		ValueAnimator animator = ValueAnimator.ofFloat(indicatorParams.weight, percent/100);
		// Animation updates
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator updatedAnimator) {
				indicatorParams.weight = (Float) updatedAnimator.getAnimatedValue();
				((LinearLayout.LayoutParams) mSpacer.getLayoutParams()).weight = 1 - indicatorParams.weight;
				mIndicator.requestLayout();
			}
		});
		// Animation time
		animator.setDuration(duration > 0 ? duration : DEFAULT_ANIMATION_DURATION);
		// Animate
		animator.start();
	}
}
