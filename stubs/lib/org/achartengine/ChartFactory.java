// Stand-in for the achartengine charting library written for this project (draws plain lines): only the members this app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Builds chart views. */
public final class ChartFactory {

	private ChartFactory() {
	}

	/** Returns a view that draws every series of the dataset as a plain polyline. */
	public static GraphicalView getLineChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		// Unlike achartengine, which throws IllegalArgumentException here, this stub does not
		// check that the dataset and renderer are non-null and hold the same number of series.
		return new GraphicalView(context, dataset, renderer);
	}
}
