/*
 * Empty bodies for all four AnimatorListener callbacks, so a subclass or anonymous class can
 * override just onAnimationEnd or any other single event.
 */
package co.quarevio.hometv.animation;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener that does nothing; subclasses override the callbacks they need.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
