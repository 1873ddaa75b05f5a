package com.daldevex.sctps.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open or shut by animating its height. Type 1 collapses the view and leaves it
 * GONE; type 0 makes it VISIBLE and expands it to the height given by setHeight.
 */
public class CustomAnimation extends Animation {

	public static final int EXPAND = 0;
	public static final int COLLAPSE = 1;

	private final View mView;
	private final int mType;
	private int mHeight;

	public CustomAnimation(View view, int duration, int type) {
		mView = view;
		mType = type;
		// The measured height at construction time, which is 0 if the view has not been measured.
		// Use setHeight for the expanded height.
		mHeight = view.getMeasuredHeight();
		setDuration(duration);
		setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (mType == EXPAND) {
					// Height is set to 0 before the view becomes visible, so it does not flash at
					// full height.
					mView.getLayoutParams().height = 0;
					mView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mType == COLLAPSE) {
					mView.setVisibility(View.GONE);
				}
				// The full height is restored even after a collapse, so making the view visible
				// later shows it at full size.
				mView.getLayoutParams().height = mHeight;
				mView.requestLayout();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: with height 200 at time 0.25, expand gives 50 px and collapse gives 150 px.
		float shown = mType == EXPAND ? interpolatedTime : 1.0f - interpolatedTime;
		mView.getLayoutParams().height = (int) (mHeight * shown);
		mView.requestLayout();
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}
}
