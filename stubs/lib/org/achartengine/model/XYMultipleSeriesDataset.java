// Stand-in for the achartengine charting library written for this project (draws plain lines): only the members this app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series shown in one chart. */
public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
