/*
 * Extends SeekBar into a 0–100 progress bar whose colours come from AppData.appBranding and whose
 * touch input can be switched off. init keeps the background, progress and secondary-progress
 * layers of the progress drawable. The applyBranding methods tint those layers with PorterDuff
 * filters and write them back into the layer drawable. setPercent posts its animation and its
 * setProgress call to the view's message queue. enable and disable swap the thumb drawable and
 * decide whether onTouchEvent passes touches on.
 */
package co.quarevio.hometv.davor;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.R;

public class ProgressIndicator extends SeekBar {
	
	private boolean appliedBrandingForProgressRemainingTime;
	LayerDrawable progressBackgroundDrw;
	Drawable backgroundDrawable;
	Drawable progressDrawable;
	Drawable secondaryProgressDrawable;
	
	LayerDrawable progressThumb;
	private boolean enabled = true;

	public ProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Setting max to 0 first makes the following setMax(100) differ from the current max even
		// if it was already 100.
		setMax(0);
		setMax(100);


		// The cast needs the themed progress drawable to be a LayerDrawable, or init throws
		// ClassCastException.
		progressBackgroundDrw = (LayerDrawable) getProgressDrawable();

		backgroundDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.background);
		progressDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.progress);
		secondaryProgressDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.secondaryProgress);
		

		progressThumb = ((LayerDrawable) getResources().getDrawable(R.drawable.progress_thumb));

		// Prepare the background drawable before branding
		if (AppData.appBranding == null || AppData.appBranding.getCatchupProgressColor() == 0) {
			// Without a branding colour the progress drawable is replaced, and the saved layer
			// references are taken again from the new drawable.
			setProgressDrawable(getResources().getDrawable( R.drawable.progress_bkg));
			progressBackgroundDrw = (LayerDrawable) getProgressDrawable();
			backgroundDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.background);
			progressDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.progress);
			secondaryProgressDrawable = progressBackgroundDrw.findDrawableByLayerId(android.R.id.secondaryProgress);
		}
		else
		{
			int[] colors = new int[4];   
			// All four entries get the same colour. ColorStateList pairs each state set from
			// getAndroidStates with the colour at the same index, so the thumb has one tint in
			// every listed state.
			colors[0] = AppData.appBranding.getCatchupProgressColor();
			colors[1] = AppData.appBranding.getCatchupProgressColor();
			colors[2] = AppData.appBranding.getCatchupProgressColor();
			colors[3] = AppData.appBranding.getCatchupProgressColor();
			
			// setThumbTintList exists only from API 21, so on older devices the branded thumb
			// keeps its default look.
			if (Build.VERSION.SDK_INT >= 21) {
				ColorStateList bs = new ColorStateList(AppData.appBranding.getAndroidStates(), colors);
				setThumbTintList(bs);
			}

		}
	
		
		refreshDrawableState();

	}

	public void setPercent(final float percent) {

		post(new Runnable() {

			public void run() {

				Log.d("progressUpdate", "current: " + getProgress() + ", set to: " + percent);

				// With a single target value, the animator takes its start from the current
				// progress when start() is called, before setProgress below changes it. The
				// percent is truncated, so 42.9 targets 42. Only the direct setProgress call
				// clamps values above 100.
				ObjectAnimator progressAnim = ObjectAnimator.ofInt(ProgressIndicator.this, "progress", new int[] { (int) (percent) });
				progressAnim.setDuration(200);
				progressAnim.setInterpolator(new DecelerateInterpolator());
				progressAnim.start();
				if (percent > 100) {
					setProgress(100);
				} else {
					setProgress((int) percent);
				}
				requestLayout();

				refreshDrawableState();
				
			}
		});

	}
	
	public void animatePercent(float percent, long duration) {
		setPercent(percent);
	}
	
	public void enable() {
		enabled = true;
		setThumb(getResources().getDrawable(R.drawable.progress_thumb));
	}
	
	public void disable() {
		enabled = false;
		setThumb(getResources().getDrawable(R.drawable.transparent_thumb));
	}
	
	public boolean enabled() {
		return enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While disabled, every touch is consumed and reported as handled, so the thumb cannot be
		// dragged.
		return enabled ? super.onTouchEvent(event) : true;
	}

	
	
	
	public void applyBrandingForCatchupChannels() {
		
		// A colour of 0 means there is no branding colour, and the drawable is left as it is.
		// AppData.appBranding must be non-null here, unlike in init, which checks for null.
		if(AppData.appBranding.getCatchupProgressColor()==0)
			return;

		// SRC_IN replaces the layer's colour with the branding colour and keeps the layer's alpha
		// shape.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(AppData.appBranding.getCatchupProgressColor(), PorterDuff.Mode.SRC_IN);
		progressDrawable.setColorFilter(colorFilter);
		// The three saved layers are written back by id, so the layer drawable draws these tinted
		// instances.
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.progress, progressDrawable);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);

		refreshDrawableState();
	}

	public void applyBrandingForNonCatchupChannels() {
		
		if(AppData.appBranding.getNonCatchupProgressColor()==0)
			return;

		// Tints the same progress layer as the catchup method, so whichever of the two runs last
		// sets the colour.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(AppData.appBranding.getNonCatchupProgressColor(), PorterDuff.Mode.SRC_IN);
		progressDrawable.setColorFilter(colorFilter);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.progress, progressDrawable);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);

		
		refreshDrawableState();
	}
	
	public void applyBrandingForProgressRemainingTime() {
		
		if(AppData.appBranding.getProgressRemainingTimeColor()==0)
			return;
		
		// The background layer, the part of the track beyond the progress, is tinted once per
		// view. Later calls return here even if the branding colour has changed.
		if(appliedBrandingForProgressRemainingTime) {
			return;
		}

		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(AppData.appBranding.getProgressRemainingTimeColor(), PorterDuff.Mode.SRC_IN);
		backgroundDrawable.setColorFilter(colorFilter);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.background, backgroundDrawable);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.progress, progressDrawable);
		progressBackgroundDrw.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);

		refreshDrawableState();
		
		appliedBrandingForProgressRemainingTime = true;
	}
}
