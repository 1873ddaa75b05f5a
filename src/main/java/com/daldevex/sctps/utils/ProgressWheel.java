/*
 * The wheel is a TextView, so the percentage text is its own text. setProgress and setMax update
 * the text and then redraw. onDraw paints the circle and pie first and the text last.
 */
package com.daldevex.sctps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.daldevex.sctps.R;

/**
 * A download's progress on a video row: a filled circle with the done part drawn as a pie, and
 * the percentage written over it.
 */
public class ProgressWheel extends TextView {

	private int mProgress;
	/**
	 * Defaults to 100. The max attribute can replace it.
	 */
	private int mMax = 100;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		int circleColor = res.getColor(R.color.pin_progress_default_circle_color);
		int progressColor = res.getColor(R.color.pin_progress_default_progress_color);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
			mProgress = a.getInteger(R.styleable.ProgressWheel_progress, mProgress);
			mMax = a.getInteger(R.styleable.ProgressWheel_max, mMax);
			circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);
			progressColor = a.getColor(R.styleable.ProgressWheel_progressColor, progressColor);
			// The TypedArray is recycled once its values are read.
			a.recycle();
		}
		mCirclePaint.setColor(circleColor);
		mProgressPaint.setColor(progressColor);
		setGravity(Gravity.CENTER);
		showText();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		showText();
		invalidate();
	}

	public void setMax(int max) {
		mMax = max;
		showText();
		invalidate();
	}

	private void showText() {
		// Integer division rounds down, so 1 of 3 shows "33%". A max of 0 or less shows no text
		// and avoids dividing by zero.
		setText(mMax > 0 ? (mProgress * 100 / mMax) + "%" : "");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A square centred in the view, sized to the smaller side. A 100x60 view gives the rect
		// 20,0 to 80,60.
		float size = Math.min(getWidth(), getHeight());
		mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2,
				(getWidth() + size) / 2, (getHeight() + size) / 2);
		canvas.drawOval(mRect, mCirclePaint);
		if (mMax > 0) {
			// Starts at -90 degrees, the top, and sweeps clockwise. useCenter true draws a pie, so
			// 25 of 100 fills a 90-degree wedge.
			canvas.drawArc(mRect, -90, 360f * mProgress / mMax, true, mProgressPaint);
		}
		// TextView draws the text last, so it shows over the circle.
		super.onDraw(canvas);
	}
}
