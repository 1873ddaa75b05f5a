package com.daldevex.sctps.smartidgraphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daldevex.sctps.utils.JdsuLog;

/**
 * The tap bubble shown over the network map. It fills its parent with a transparent layer that
 * catches taps, and shows the content in a bordered bubble next to an origin rect. A tap outside
 * the bubble dismisses it.
 */
public class PopoverView extends RelativeLayout implements View.OnTouchListener {

	// Direction the (not drawn) arrow points to: Up puts the bubble below the origin rect, Down
	// above it, Left to its right and Right to its left.
	public static final int PopoverArrowDirectionUp = 1;
	/**
	 * These are bit flags that can be combined; Any is 1|2|4|8 = 15.
	 */
	public static final int PopoverArrowDirectionDown = 2;
	public static final int PopoverArrowDirectionLeft = 4;
	public static final int PopoverArrowDirectionRight = 8;
	public static final int PopoverArrowDirectionAny = 15;

	private static final int BUBBLE_PADDING = 6;

	/** Receives the show and dismiss events of a <code>PopoverView</code>. */
	public static interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);

		void popoverViewDidShow(PopoverView view);

		void popoverViewWillDismiss(PopoverView view);

		void popoverViewDidDismiss(PopoverView view);
	}

	private RelativeLayout mBubble;
	/**
	 * Default content size in pixels until setContentSizeForViewInPopover is called.
	 */
	private Point mContentSize = new Point(200, 100);
	private PopoverViewDelegate mDelegate;

	/** Creates a popover whose content is inflated from the given layout. */
	public PopoverView(Context context, int layoutRes) {
		this(context, LayoutInflater.from(context).inflate(layoutRes, null));
	}

	/** Creates a popover showing the given content view. */
	public PopoverView(Context context, View content) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		setOnTouchListener(this);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.rgb(250, 250, 250));
		background.setStroke(2, Color.rgb(51, 51, 51));
		background.setCornerRadius(8);

		mBubble = new RelativeLayout(context);
		mBubble.setBackground(background);
		mBubble.setPadding(BUBBLE_PADDING, BUBBLE_PADDING, BUBBLE_PADDING, BUBBLE_PADDING);
		mBubble.addView(content, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The bubble starts at 0x0; its real size and margins are set when it is shown.
		addView(mBubble, new RelativeLayout.LayoutParams(0, 0));
	}

	/** Sets the size, in pixels, of the content shown in the bubble. */
	public void setContentSizeForViewInPopover(Point size) {
		// Copied, so later changes to the caller's Point have no effect.
		mContentSize = new Point(size);
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Adds this view to the parent, filling it, and places the bubble next to the origin rect
	 * (given in the parent's coordinates) on the first allowed side where it fits, in the order
	 * below, above, left, right. The bubble is kept inside the parent. The animated flag is ignored.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup parent, Rect originRect, int arrowDirections,
			boolean animated) {
		if (parent == null || originRect == null) {
			JdsuLog.w("Popover", "Popover not shown, parent view or origin rect is null!");
			return;
		}
		// A value with none of the four bits is treated as Any.
		if ((arrowDirections & PopoverArrowDirectionAny) == 0) {
			arrowDirections = PopoverArrowDirectionAny;
		}

		// Example: a parent 400 wide with 10 padding on each side gives 380. Content 200 wide
		// gives a bubble 212 wide.
		int parentWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		int parentHeight = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
		int width = mContentSize.x + 2 * BUBBLE_PADDING;
		int height = mContentSize.y + 2 * BUBBLE_PADDING;
		// A parent not laid out yet measures 0 or less, and then no size clamp is applied.
		if (parentWidth > 0 && width > parentWidth) {
			width = parentWidth;
		}
		if (parentHeight > 0 && height > parentHeight) {
			height = parentHeight;
		}

		// The arrow points at the origin, so an Up arrow puts the bubble below it.
		boolean below = (arrowDirections & PopoverArrowDirectionUp) != 0;
		boolean above = (arrowDirections & PopoverArrowDirectionDown) != 0;
		boolean left = (arrowDirections & PopoverArrowDirectionRight) != 0;
		boolean right = (arrowDirections & PopoverArrowDirectionLeft) != 0;
		int x;
		int y;
		// A side is taken when the bubble fits there, or when no later side is allowed. The last
		// allowed side is therefore used even without room.
		if (below && (originRect.bottom + height <= parentHeight || !(above || left || right))) {
			x = originRect.centerX() - width / 2;
			y = originRect.bottom;
		} else if (above && (originRect.top - height >= 0 || !(left || right))) {
			x = originRect.centerX() - width / 2;
			y = originRect.top - height;
		} else if (left && (originRect.left - width >= 0 || !right)) {
			x = originRect.left - width;
			y = originRect.centerY() - height / 2;
		} else {
			x = originRect.right;
			y = originRect.centerY() - height / 2;
		}
		// Clamped into the parent. Example: origin centerX 50 and width 212 give x = -56, which
		// becomes 0. When the bubble is wider than the parent, x ends at 0.
		x = Math.max(0, Math.min(x, parentWidth - width));
		y = Math.max(0, Math.min(y, parentHeight - height));

		RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(width, height);
		bubbleParams.leftMargin = x;
		bubbleParams.topMargin = y;
		mBubble.setLayoutParams(bubbleParams);

		// Detached from any earlier parent first, since a view that already has a parent cannot be
		// added again.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		if (mDelegate != null) {
			mDelegate.popoverViewWillShow(this);
		}
		parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		if (mDelegate != null) {
			mDelegate.popoverViewDidShow(this);
		}
	}

	/** Removes the popover from its parent. The animated flag is ignored. */
	public void dissmissPopover(boolean animated) {
		// Does nothing when not shown, and the delegate is not called.
		if (!(getParent() instanceof ViewGroup)) {
			return;
		}
		if (mDelegate != null) {
			mDelegate.popoverViewWillDismiss(this);
		}
		((ViewGroup) getParent()).removeView(this);
		if (mDelegate != null) {
			mDelegate.popoverViewDidDismiss(this);
		}
	}

	// Every touch is consumed so the map below does not get it; a press outside the bubble
	// dismisses the popover.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect bubbleFrame = getFrameForView(mBubble);
			// Touch coordinates are relative to this view, which fills the parent, so they match
			// the bubble frame's coordinates.
			if (!bubbleFrame.contains((int) event.getX(), (int) event.getY())) {
				dissmissPopover(true);
			}
		}
		return true;
	}

	/** Returns the frame of the view in its parent's coordinates. */
	public static Rect getFrameForView(View v) {
		return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	/**
	 * Returns the rect rounded to whole pixels. The rect is expected to be in the container's
	 * coordinates already, as the map objects' rects are (the map view sits at the container's
	 * origin), so the container is not used.
	 */
	public static Rect getFrameForRect(RectF rect, ViewGroup container) {
		Rect frame = new Rect();
		rect.round(frame);
		return frame;
	}
}
