/*
 * Draws a frequency sweep for one path between two labelled points as a line chart. onCreateView
 * reads the two labels from the fragment arguments, turns each into a one-character string and
 * looks up a limit-checks record in the model's pyramid to build the chart title. onResume records
 * the current orientation and calls openChart. openChart fetches sweep frequencies and levels for
 * the same label pair, scales them to MHz and dB, and replaces the chart layout's content, or
 * shows the no-data text if there is no sweep. openChart relies on the labels, limit record and
 * view that onCreateView sets up.
 */
package com.daldevex.sctps.smartid;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNodeLimitChecks;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDPathData;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatus;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.HashMap;
import java.util.Vector;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PathSweepFragment extends Fragment {

	View mView;
	private TextView nodataText;
	private String mPathSweepGraphTitle;
	String mGraphTitle;
	String sourceString, destinationString;
	private DataMapSmartIDStatus mDataMapSmartIDStatus;
	DataMapPyramidNodeLimitChecks mLimit;
	private int mOreintation;
	private Context mContext;
	/**
	 * Set to the fragment whose view was created most recently.
	 */
	static PathSweepFragment instance;
	private String[] mMonth = { "", "", "", "", "", "", "", "", "", "", "",
			"" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.path_sweep, container, false);
		Bundle b = this.getArguments();
		// If the arguments or the letters are missing, these stay -1, and the cast below turns
		// them into the character U+FFFF rather than leaving the strings null.
		int sourceLabel = -1;
		int destinationLabel = -1;
		if (b != null) {
			String letters[] = b.getStringArray("lettres");
			b.getInt("SELECTED_TAB_INDEX");
			mGraphTitle = b.getString("path_sweep_graph_title");
			if (letters != null) {
				// Source comes from the second array entry and destination from the first, and
				// only the first character of each is used. The array needs at least two non-empty
				// strings.
				sourceLabel = letters[1].toCharArray()[0];
				destinationLabel = letters[0].toCharArray()[0];
			}
			else
				JdsuLog.e("Map View", "Letters are null!");

		}
		sourceString = String.valueOf((char) sourceLabel);
		destinationString = String.valueOf((char) destinationLabel);

		// Looks up pyramid[source][destination], so the order of the two arguments matters.
		mLimit = ParseResponse6(sourceString, destinationString);

		// For example, labels A and B give a title like "A to B (name2 value)".
		if (mLimit != null)
			mPathSweepGraphTitle = sourceString + " to " + destinationString + " (" + mLimit.name2 + ")";

		instance = this;
		// The application context is kept so that openChart can build the chart view.
		mContext = getActivity().getApplicationContext();
		nodataText = (TextView) mView.findViewById(R.id.nosweepdatattext);
		return mView;
	}

	public void openChart() {
		SCHSmartIDsModel model = InternalSettings.getSmartIdModelObject();

		DataMapSmartIDPathData sweepData = null;
		// Both strings are non-null once onCreateView has run, so this check only matters if
		// openChart is called before that.
		if (sourceString != null && destinationString != null) {
			if (model != null)
				sweepData = model.sweepDataForLabelString(sourceString, destinationString, 0);

			int freqs[] = null;
			int levels[] = null;
			if (sweepData != null) {
				freqs = sweepData.freqs;
				levels = sweepData.levels;
			}
			// These margins are given in top, left, bottom, right order.
			int[] margins = new int[] { 30, 50, 0, 20 };

			// Drawing chart based on the received data
			XYSeries series = new XYSeries("");

			if (freqs != null && levels != null) {
				for (int i = 0; i < freqs.length; i++) {
					// Frequencies are stored in Hz and levels in hundredths of a dB. For example,
					// 850000000 plots at 850.0 MHz and -2350 plots at -23.5 dB. The levels array
					// must be at least as long as freqs.
					series.add(freqs[i] / 1000000.0, levels[i] / 100.0);
				}

				/* get start,stop freq */
				long startFreq = 0, stopFreq = 0;
				// Finds the lowest and highest frequency, because the array is not assumed to be
				// sorted. For example, {500, 300, 900} gives start 300 and stop 900.
				if (freqs != null && freqs.length > 0) {
					startFreq = freqs[0];
					stopFreq = startFreq;
					for (int j = 0; j < freqs.length; j++) {
						long tempFreq = freqs[j];
						if (startFreq > tempFreq)
							startFreq = tempFreq;
						else if (stopFreq < tempFreq)
							stopFreq = tempFreq;
					}
				}

				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				dataset.addSeries(series);

				// Creating a XYSeriesRenderer to customize levels series
				XYSeriesRenderer levelsRenderer = new XYSeriesRenderer();
				levelsRenderer.setColor(Color.BLACK);
				levelsRenderer.setLineWidth(1);
				levelsRenderer.setFillBelowLine(true);
				levelsRenderer.setFillBelowLineColor(Color.BLACK);

				XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
				mRenderer.setZoomEnabled(false, false);
				mRenderer.setPanEnabled(false, false);
				mRenderer.setApplyBackgroundColor(true);
				mRenderer.setBackgroundColor(Color.parseColor("#504A4B"));
				mRenderer.setLegendHeight(0);

				// The X range is forced to the sweep span only when a limit record exists.
				// Otherwise the chart library picks the range.
				if (mLimit != null) {
					/* set graph limit based on stop or start freq in MHz */
					mRenderer.setXAxisMax((double) stopFreq / 1000000.0);
					mRenderer.setXAxisMin((double) startFreq / 1000000.0);
				}

				// The Y axis is fixed from -60 to 0 dB, and 7 labels put them 10 dB apart.
				mRenderer.setYAxisMax(0);
				mRenderer.setYAxisMin(-60);
				mRenderer.setYLabels(7);
				mRenderer.setXLabels(11);
				if (mPathSweepGraphTitle != null)
					mRenderer.setChartTitle(mPathSweepGraphTitle);

				mRenderer.setXTitle("MHz");
				mRenderer.setChartTitleTextSize(20);
				mRenderer.setAxisTitleTextSize(20);
				mRenderer.setLabelsTextSize(20);
				mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
				mRenderer.setYTitle("dB");
				mRenderer.setZoomEnabled(true);

				mRenderer.setMargins(margins);
				for (int i = 0; i < freqs.length; i++) {
					mRenderer.addXTextLabel(2, "");
				}
				mRenderer.setShowGrid(true);
				mRenderer.setShowGridY(true);
				mRenderer.setShowGridX(true);
				mRenderer.setGridColor(Color.WHITE);
				mRenderer.addSeriesRenderer(levelsRenderer);
				JdsuLog.e("PathSweepFrag", "mContext is : " + mContext);
				// Creating the line chart view from dataset and multipleRenderer
				GraphicalView mChart = ChartFactory.getLineChartView(mContext, dataset, mRenderer);
				final LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dashboard_chart_layout);

				if (layout != null) {
					// Clearing first keeps repeated onResume calls from stacking several charts in
					// the layout.
					layout.removeAllViews();
					// A chart is added only for portrait or landscape. Any other orientation value
					// leaves the layout empty.
					if (mOreintation == Configuration.ORIENTATION_PORTRAIT) {
						// this is for portrait
						layout.addView(mChart, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					} else if (mOreintation == Configuration.ORIENTATION_LANDSCAPE) {
						// this is for landscape
						layout.addView(mChart, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

					}
				}

			} else {
				// Reached when the model, the sweep data or either of its arrays is missing.
				nodataText.setVisibility(View.VISIBLE);
			}
		} else {
			JdsuLog.i("Map View", "Sweep source and destination string fouded null!");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The orientation has to be read before openChart, which uses it to decide whether to add
		// the chart.
		mOreintation = getResources().getConfiguration().orientation;
		openChart();

	}

	/**
	 * Builds a status object from the model's root-first smart ID list and its pyramid, stores it
	 * in mDataMapSmartIDStatus, then returns the first limit-checks entry of
	 * pyramid[lowerLabel][upperLabel]. If the model, either map level or the node is missing, it
	 * returns the freshly created default object. Any exception during the lookup is printed, and
	 * the default is returned.
	 */
	public DataMapPyramidNodeLimitChecks ParseResponse6(String lowerLabel, String upperLabel) {
		DataMapPyramidNodeLimitChecks foundLimitChecks;

		DataMapSmartIDStatus dataMapSmartIDStatus;
		DataMapPyramidNode pyramidNode;
		Vector<DataMapSmartIDStatusSID> smartIDs = null;
		HashMap<String, HashMap<String, DataMapPyramidNode>> pyramid = null;

		// get the smartid data
		SCHSmartIDsModel model = InternalSettings.getSmartIdModelObject();
		if (model != null) {
			smartIDs = model.foundSmartIDsRootFirst();
			pyramid = model.getPyramid();
		}

		// The status object is built even when the model is null, in which case both of its fields
		// are null.
		dataMapSmartIDStatus = new DataMapSmartIDStatus();
		dataMapSmartIDStatus.smartIDs = smartIDs;
		dataMapSmartIDStatus.pyramid = pyramid;
		mDataMapSmartIDStatus = dataMapSmartIDStatus;

		foundLimitChecks = new DataMapPyramidNodeLimitChecks();

		try {
			// look up the node for the label pair and take its first limit checks object
			if (mDataMapSmartIDStatus != null) {
				if (mDataMapSmartIDStatus.pyramid != null) {
					HashMap<String, HashMap<String, DataMapPyramidNode>> pyramid2 = mDataMapSmartIDStatus.pyramid;
					HashMap<String, DataMapPyramidNode> pLevel1 = pyramid2.get(lowerLabel);
					if (pLevel1 != null) {
						if (pLevel1.keySet() != null) {
							pLevel1.keySet();
							pyramidNode = pLevel1.get(upperLabel);
							if (pyramidNode != null) {
								// Only the first entry of the node's limit checks is used for the
								// title.
								foundLimitChecks = pyramidNode.limitChecks.get(0);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foundLimitChecks;

	}

}
