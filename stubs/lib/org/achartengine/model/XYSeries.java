// Stand-in for the achartengine charting library written for this project (draws plain lines): only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of (x, y) points, kept in the order they were added. */
public class XYSeries {

	private final String title;
	private final List<double[]> points = new ArrayList<>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		// Points keep the order added; achartengine's XYSeries sorts them by x.
		points.add(new double[] { x, y });
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
