// Stand-in for the achartengine charting library written for this project (draws plain lines): only the members this app calls.
package org.achartengine.renderer;

import android.graphics.Color;

/** How one series is drawn: line colour and width, and an optional fill below the line. */
public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private float lineWidth = 1f;
	private boolean fillBelowLine;
	private int fillBelowLineColor = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setFillBelowLine(boolean fill) {
		this.fillBelowLine = fill;
	}

	public boolean isFillBelowLine() {
		return fillBelowLine;
	}

	public void setFillBelowLineColor(int color) {
		this.fillBelowLineColor = color;
	}

	public int getFillBelowLineColor() {
		return fillBelowLineColor;
	}
}
