/*
 * Shows the path between two smart ID letters: a MapCustomView of the map and, in landscape, a
 * sweep chart of level against frequency for that path. onCreateView reads the letters from its
 * arguments and calls updateView. updateView finds the pyramid limit check for the pair, builds
 * the chart title, draws the chart through openChart and replaces the container's contents with
 * the map. ChangeText and ChangeTextForLandscape fill the detail labels from static values of
 * SmartIdDynamicUiMainActivity. The selected map section survives recreation through
 * SctpsApplication.SCTPSBundle: onSaveInstanceState writes it and updateView reads it back.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.SctpsApplication;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNode;
import com.daldevex.sctps.smartid.datamap.DataMapPyramidNodeLimitChecks;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDPathData;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatus;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartidgraphics.MapCustomView;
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

/**
 * <Shows the map and the path sweep chart for a selected pair of letters.> </br> 
 */
public class PathDetailFragment extends Fragment {

	private View mView;

	private Context mContext;
	/**
	 * Set in updateView. openChart uses it to decide how the chart is added to its layout.
	 */
	private int mOreintation;

	MapCustomView mapCustomView;

	private DataMapSmartIDStatus mDataMapSmartIDStatus;

	String sourceString, destinationString;
	DataMapPyramidNodeLimitChecks mLimit;
	/**
	 * Set to the most recently created instance in onCreateView.
	 */
	public static PathDetailFragment pathDetailFragmentInstance;
	String mGraphTitle;
	private String mPathSweepGraphTitle;

	RelativeLayout linPathDetailsContainer;
	private TextView nodataText;

	private String[] mMonth = {"", "", "", "", "", "", "", "", "", "", "", ""};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(
				R.layout.temp_path_detalis_layout, container, false);
		// v is the root view that ChangeText and ChangeTextForLandscape search for their labels.
		v = mView;
		pathDetailFragmentInstance = this;

		mContext = getActivity().getApplicationContext();
		Bundle bundle = getArguments();

		// The indices stay -1 when there are no arguments or no letters, and updateView is still
		// called with them.
		int srcIndex = -1;
		int destIndex = -1;
		int TabIndex = -1;

		if (bundle != null) {
			String[] letters = bundle.getStringArray("lettres");
			TabIndex = bundle.getInt("SELECTED_TAB_INDEX");
			mGraphTitle = bundle.getString("path_sweep_graph_title");

			if (letters != null) {
				// Each index is the character code of the first character of an entry, so "A"
				// gives 65. Two entries are read.
				srcIndex = letters[0].toCharArray()[0];
				destIndex = letters[1].toCharArray()[0];
			} else {
				JdsuLog.e("Map View", "Letters are null!");
			}
		}

		nodataText = (TextView) mView.findViewById(R.id.nosweepdatattext);

		linPathDetailsContainer = (RelativeLayout) mView
				.findViewById(R.id.linPathDetailsContainer);

		updateView(srcIndex, destIndex, TabIndex);

		return mView;
	}

	public void updateView(int srcIndex, int destIndex, int TabIndex) {

		// Stops when the fragment is not attached to an activity, because getResources and the map
		// view below need one.
		if (!isAdded()) {
			JdsuLog.e("Map View",
					"Update View fired...unable to add fragment, activity is null!");
			return;
		}

		if (linPathDetailsContainer == null && mView != null) {
			linPathDetailsContainer = (RelativeLayout) mView
					.findViewById(R.id.linPathDetailsContainer);
		}

		// The character of destIndex becomes sourceString and that of srcIndex becomes
		// destinationString, and the map below receives them in that same order. With srcIndex 65
		// and destIndex 67, the title reads "C to A (...)".
		sourceString = String.valueOf((char) destIndex);
		destinationString = String.valueOf((char) srcIndex);
		// ParseResponse6 itself falls back to a blank object, so the title is skipped only when
		// the stored limit check is null.
		mLimit = ParseResponse6(sourceString, destinationString);
		if (mLimit != null) {
			mPathSweepGraphTitle = sourceString + " to " + destinationString
					+ " (" + mLimit.name2 + ")";
		}

		// The section index saved by onSaveInstanceState, or 0 if none was saved, is handed to the
		// new map view.
		int selectSubGroupIndex = SctpsApplication.SCTPSBundle.getInt(
				"path_details_highlight_index", 0);

		if (getActivity() == null) {
			JdsuLog.e("Map View", "getActivity() is null");
			return;
		}

		mapCustomView = new MapCustomView(getActivity(),
				linPathDetailsContainer, destIndex, srcIndex, TabIndex,
				selectSubGroupIndex, this);

		mOreintation = getResources().getConfiguration().orientation;

		// The chart is drawn here only in landscape. ChangeTextForLandscape also calls openChart.
		if (mOreintation == Configuration.ORIENTATION_LANDSCAPE) {
			openChart();
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Clearing first keeps exactly one map view in the container across repeated calls.
		linPathDetailsContainer.removeAllViews();
		linPathDetailsContainer.addView(mapCustomView, params);
	}

	/**
	 * 
	 * Displays the path sweep chart for the current source and destination.
	 */
	public void openChart() {
		// Needs sourceString and destinationString from updateView. If either is null, the method
		// only logs at the end.
		nodataText = (TextView) mView.findViewById(R.id.nosweepdatattext);

		SCHSmartIDsModel smartIDLibraryController = InternalSettings
				.getSmartIdModelObject();

		DataMapSmartIDPathData sweepData = null;

		if (sourceString != null && destinationString != null) {
			if (smartIDLibraryController != null) {
				// Without a model object, sweepData stays null, which leads to the no-data branch
				// below.
				sweepData = smartIDLibraryController.sweepDataForLabelString(
						sourceString, destinationString, 0x00);
			}

			int[] frequencies = null;
			int[] values = null;

			if (sweepData != null) {
				frequencies = sweepData.freqs;
				values = sweepData.levels;
			}

			// Margins are in achartengine's top, left, bottom, right order: 30, 50, 0 and 20.
			int[] xyValues = new int[4];
			xyValues[0] = 30;
			xyValues[1] = 50;
			xyValues[3] = 20;

			int series_index = 2;
			XYSeries xySeries = new XYSeries("");

			int i = 0;

			// Add values to XY chart series
			if (frequencies != null && values != null) {
				// Frequencies are divided by 1,000,000 and levels by 100, so a sample of 55000000
				// and -2350 is plotted at 55.0 MHz and -23.5 dB. values must be at least as long
				// as frequencies.
				for (i = 0; i < frequencies.length; i++) {
					double freq = (double) frequencies[i] / 1000000.0;
					double amp = (double) values[i] / 100.0;
					xySeries.add(freq, amp);
				}
			} else {
				// With no sweep data, the no-data text is shown and the method returns before any
				// chart is built. Any chart already in the layout stays there.
				if(nodataText!=null){
					nodataText.setVisibility(View.VISIBLE);
				}
				return;
			}

			int minFreq = 0x00;
			int maxFreq = 0x00;

			if (frequencies != null && frequencies.length > 0) {
				// Both bounds start at the first sample. A sample below the minimum cannot also
				// exceed the maximum, so the else-if still finds both. For 50, 30, 80 the range is
				// 30 to 80.
				int minValue = maxFreq = frequencies[0];

				int temp = 0x00;
				for (i = 0; i < frequencies.length; i++) {
					temp = frequencies[i];

					if (minValue > temp) {
						minValue = temp;
					} else if (maxFreq < temp) {
						maxFreq = temp;
					}
				}

				minFreq = minValue;
			}

			XYMultipleSeriesDataset xyDataSet = new XYMultipleSeriesDataset();
			xyDataSet.addSeries(xySeries);

			int col = Color.BLACK;

			XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
			xySeriesRenderer.setColor(col);
			xySeriesRenderer.setLineWidth(1);

			xySeriesRenderer.setFillBelowLine(true);
			xySeriesRenderer.setFillBelowLineColor(col);

			XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
			mRenderer.setZoomEnabled(false, false);
			mRenderer.setPanEnabled(false, false);
			mRenderer.setApplyBackgroundColor(true);
			mRenderer.setBackgroundColor(Color.parseColor("#504A4B"));
			mRenderer.setLegendHeight(0);

			// The x range, converted to MHz, is set only when a limit check exists. The y range is
			// fixed at -60 to 0 dB.
			if (mLimit != null) {
				mRenderer.setXAxisMax(maxFreq / 1000000.0);
				mRenderer.setXAxisMin(minFreq / 1000000.0);
			}
			mRenderer.setYAxisMax(0);
			mRenderer.setYAxisMin(-60.0);

			mRenderer.setYLabels(7);
			mRenderer.setXLabels(11);

			if (mPathSweepGraphTitle != null) {
				mRenderer.setChartTitle(mPathSweepGraphTitle);
			}

			mRenderer.setXTitle("MHz");
			mRenderer.setChartTitleTextSize(14.0f);
			mRenderer.setAxisTitleTextSize(14.0f);
			mRenderer.setLabelsTextSize(12.0f);

			mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
			mRenderer.setYTitle("dB");
			mRenderer.setZoomEnabled(true);
			mRenderer.setMargins(xyValues);
			// Empty x-axis text labels
			for (i = 0; i < frequencies.length; i++) {
				int countseries = 5;
				double preFreq = (float) series_index;
				mRenderer.addXTextLabel(preFreq, "");
				double nextFreq = (float) preFreq + countseries;
			}

			mRenderer.setShowGrid(true);
			mRenderer.setShowGridY(true);
			mRenderer.setShowGridX(true);
			mRenderer.setGridColor(Color.WHITE);

			mRenderer.addSeriesRenderer(xySeriesRenderer);

			JdsuLog.e("PathSweepFrag", "mContext is : " + mContext);

			// The chart is built with the application context taken in onCreateView.
			GraphicalView mChartView = ChartFactory.getLineChartView(mContext,
					xyDataSet, mRenderer);

			LinearLayout mLayout = (LinearLayout) mView
					.findViewById(R.id.dashboard_chart_layout);
			// The old chart is removed first, so repeated calls leave one chart. In both
			// orientations it fills the layout.
			if (mLayout != null) {
				mLayout.removeAllViews();
				if (mOreintation == Configuration.ORIENTATION_PORTRAIT) {
					mLayout.addView(mChartView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
				} else if (mOreintation == Configuration.ORIENTATION_LANDSCAPE) {
					mLayout.addView(mChartView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
				}
			}
			return;
		}
		JdsuLog.i("Map View", "Sweep source and destination string fouded null!");
	}

	private View v;
	private TextView ingressval;
	private TextView pathlength;
	private TextView maxloss1;
	private TextView minloss1;
	private TextView maxloss2;
	private TextView minloss2;
	private TextView splitterdist1;
	private TextView splitterdist2;
	private TextView disancebetsmart;
	private ImageView exclamation1;
	private ImageView exclamation2;

	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private ImageView devImgView1, devImgView2;
	private TextView smartIdtext;
	private RelativeLayout dev1, dev2;
	private TextView text6;
	private TextView text7;
	private RelativeLayout smartIdDeviceLayout;
	private RelativeLayout smartIdDeviceLayout1;

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Relies on the field v, which is set in onCreateView; a null v throws, and the catch only
	 * prints the trace. letter needs at least two entries.
	 */
	public void ChangeText(String letter[]) {

		try {

			// All labels are looked up again on each call, so the current root view is always the
			// one filled.
			text1 = (TextView) v.findViewById(R.id.text1);
			text2 = (TextView) v.findViewById(R.id.text2);
			text3 = (TextView) v.findViewById(R.id.text3);
			text4 = (TextView) v.findViewById(R.id.text4);
			text5 = (TextView) v.findViewById(R.id.text5);
			text6 = (TextView) v.findViewById(R.id.letter1);
			text7 = (TextView) v.findViewById(R.id.letter);
			exclamation1 = (ImageView) v.findViewById(R.id.exclamation1);
			exclamation2 = (ImageView) v.findViewById(R.id.exclamation2);

			ingressval = (TextView) v.findViewById(R.id.ingressvalue);
			splitterdist1 = (TextView) v.findViewById(R.id.distancesplitter1);
			splitterdist2 = (TextView) v.findViewById(R.id.distancesplitter2);
			maxloss1 = (TextView) v.findViewById(R.id.maxloss1);
			maxloss2 = (TextView) v.findViewById(R.id.maxloss2);
			minloss1 = (TextView) v.findViewById(R.id.minloss1);
			minloss2 = (TextView) v.findViewById(R.id.minloss2);
			pathlength = (TextView) v.findViewById(R.id.pathlength);
			disancebetsmart = (TextView) v.findViewById(R.id.distancesmartId);

			// Values are read from static fields of SmartIdDynamicUiMainActivity at call time, and
			// units are appended here: feet, dBmV, dB and MHz.
			pathlength.setText("Path Length : "
					+ SmartIdDynamicUiMainActivity.pathLength + " ft ");
			ingressval.setText("Ingress : "
					+ SmartIdDynamicUiMainActivity.ingress1 + " dBmV ");
			maxloss1
					.setText("Max Loss :" + SmartIdDynamicUiMainActivity.maxLoss
							+ " dB @ "
							+ SmartIdDynamicUiMainActivity.maxfreqLoss + " MHz ");
			minloss1
					.setText("Min Loss :" + SmartIdDynamicUiMainActivity.minLoss
							+ " dB @ "
							+ SmartIdDynamicUiMainActivity.minfreqLoss + " MHz ");
			maxloss2
					.setText("Max Loss :"
							+ SmartIdDynamicUiMainActivity.maxLoss2 + " dB @ "
							+ SmartIdDynamicUiMainActivity.maxfreqLoss2
							+ " MHz ");
			minloss2
					.setText("Min Loss :"
							+ SmartIdDynamicUiMainActivity.minLoss2 + " dB @ "
							+ SmartIdDynamicUiMainActivity.minfreqLoss2
							+ " MHz ");

			// letter[1] goes to text1, text2, text5 and letter1. letter[0] goes to text3, text4
			// and letter.
			text1.setText(letter[1]);
			text2.setText(letter[1]);
			text3.setText(letter[0]);
			text4.setText(letter[0]);
			text5.setText(letter[1]);
			text6.setText(letter[1]);
			text7.setText(letter[0]);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Refreshes the path texts and redraws the chart.
	 */
	public void ChangeTextForLandscape(String letter[]) {
		try {

			// The labels are filled the same way as in ChangeText. If any lookup or setText
			// throws, the catch also skips openChart, so the chart is not redrawn.
			text1 = (TextView) v.findViewById(R.id.text1);
			text2 = (TextView) v.findViewById(R.id.text2);
			text3 = (TextView) v.findViewById(R.id.text3);
			text4 = (TextView) v.findViewById(R.id.text4);
			text5 = (TextView) v.findViewById(R.id.text5);
			text6 = (TextView) v.findViewById(R.id.letter1);
			text7 = (TextView) v.findViewById(R.id.letter);
			exclamation1 = (ImageView) v.findViewById(R.id.exclamation1);
			exclamation2 = (ImageView) v.findViewById(R.id.exclamation2);

			ingressval = (TextView) v.findViewById(R.id.ingressvalue);
			splitterdist1 = (TextView) v.findViewById(R.id.distancesplitter1);
			splitterdist2 = (TextView) v.findViewById(R.id.distancesplitter2);
			maxloss1 = (TextView) v.findViewById(R.id.maxloss1);
			maxloss2 = (TextView) v.findViewById(R.id.maxloss2);
			minloss1 = (TextView) v.findViewById(R.id.minloss1);
			minloss2 = (TextView) v.findViewById(R.id.minloss2);
			pathlength = (TextView) v.findViewById(R.id.pathlength);
			disancebetsmart = (TextView) v.findViewById(R.id.distancesmartId);

			pathlength.setText("Path Length : "
					+ SmartIdDynamicUiMainActivity.pathLength + " ft ");
			ingressval.setText("Ingress : "
					+ SmartIdDynamicUiMainActivity.ingress1 + " dBmV ");
			maxloss1
					.setText("Max Loss :" + SmartIdDynamicUiMainActivity.maxLoss
							+ " dB @ "
							+ SmartIdDynamicUiMainActivity.maxfreqLoss + " MHz ");
			minloss1
					.setText("Min Loss :" + SmartIdDynamicUiMainActivity.minLoss
							+ " dB @ "
							+ SmartIdDynamicUiMainActivity.minfreqLoss + " MHz ");
			maxloss2
					.setText("Max Loss :"
							+ SmartIdDynamicUiMainActivity.maxLoss2 + " dB @ "
							+ SmartIdDynamicUiMainActivity.maxfreqLoss2
							+ " MHz ");
			minloss2
					.setText("Min Loss :"
							+ SmartIdDynamicUiMainActivity.minLoss2 + " dB @ "
							+ SmartIdDynamicUiMainActivity.minfreqLoss2
							+ " MHz ");

			text1.setText(letter[1]);
			text2.setText(letter[1]);
			text3.setText(letter[0]);
			text4.setText(letter[0]);
			text5.setText(letter[1]);
			text6.setText(letter[1]);
			text7.setText(letter[0]);

			// openChart runs whatever the current orientation is, using the orientation stored by
			// the last updateView to add the chart.
			openChart();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mapCustomView exists only after updateView has passed its checks. The saved index is
		// what the next updateView passes to the map it builds.
		int selectedIndex = mapCustomView.getmSchSmartMapView()
				.getDetailSectIndex();
		SctpsApplication.SCTPSBundle.putInt("path_details_highlight_index",
				selectedIndex);

	}

	public DataMapPyramidNodeLimitChecks ParseResponse6(String srcDevLabel,
			String destDevLabel) {

		DataMapSmartIDStatus dataMapSmartIDStatus = null;
		Vector<DataMapSmartIDStatusSID> devVector = null;
		HashMap<String, HashMap<String, DataMapPyramidNode>> pyramid = null;

		// The model supplies the smart IDs, root first, and the pyramid, which maps a source label
		// to a map of destination labels to nodes. Both stay null without a model.
		SCHSmartIDsModel smartIdModelObject = InternalSettings
				.getSmartIdModelObject();

		if (smartIdModelObject != null) {
			devVector = smartIdModelObject.foundSmartIDsRootFirst();
			pyramid = smartIdModelObject.getPyramid();
		}

		dataMapSmartIDStatus = new DataMapSmartIDStatus();
		dataMapSmartIDStatus.smartIDs = devVector;
		dataMapSmartIDStatus.pyramid = pyramid;

		mDataMapSmartIDStatus = dataMapSmartIDStatus;

		// A blank limit check is returned whenever no node matches, so callers get a non-null
		// value unless the stored entry is null.
		DataMapPyramidNodeLimitChecks limitCheck = new DataMapPyramidNodeLimitChecks();

		try {
			if (mDataMapSmartIDStatus != null) {
				if (mDataMapSmartIDStatus.pyramid != null) {
					HashMap<String, HashMap<String, DataMapPyramidNode>> pyramidDataFromLibrary = mDataMapSmartIDStatus.pyramid;
					HashMap<String, DataMapPyramidNode> destMap = pyramidDataFromLibrary
							.get(srcDevLabel);
					if (destMap != null && destMap.keySet() != null) {
						destMap.keySet();
						// The lookup is pyramid[srcDevLabel][destDevLabel], and only the node's
						// first limit check is used. An empty list throws, and the catch prints
						// the trace before the blank default is returned.
						DataMapPyramidNode destNode = destMap.get(destDevLabel);
						if (destNode != null) {
							limitCheck = destNode.limitChecks.get(0);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return limitCheck;
	}
}
