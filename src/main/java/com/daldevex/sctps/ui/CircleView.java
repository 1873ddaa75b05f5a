/*
 * Draws a gray, filled, anti-aliased circle centred in the view, sized to the smaller of its width
 * and height.
 */
package com.daldevex.sctps.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View{

	//Declare paint for circle
	private Paint circlePaint = new Paint();	

	//Constructor
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//Set paint for circlePaint
		this.circlePaint.setColor(Color.GRAY);
		this.circlePaint.setStyle(Paint.Style.FILL);
		this.circlePaint.setAntiAlias(true);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		//Initialize circle
		int circleViewWidthHalf = getMeasuredWidth()/2;
		int circleViewHeightHalf = getMeasuredHeight()/2;
		
		int radius = 0;
		
		//Radius of circle
		if(circleViewWidthHalf > circleViewHeightHalf){
			radius = circleViewHeightHalf - 5;
		}else{
			radius = circleViewWidthHalf - 5;
		}
		
		//Draw circle
		canvas.drawCircle(circleViewWidthHalf, circleViewHeightHalf, radius, circlePaint);
		
	}
}
