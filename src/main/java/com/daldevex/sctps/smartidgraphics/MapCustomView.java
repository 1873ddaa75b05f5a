/*
 * Draws a network map by delegating to an SCHSmartIDsMapView helper, and reacts to taps on the
 * map's nodes. onDraw reads the container size and the screen metrics, then passes the source,
 * destination, tab index and highlighted section to the helper's updateMap. A touch-down hit-tests
 * the helper's map objects against their node rectangles. On tab 0 it looks up the node's status
 * in the shared Smart ID model and shows a popover. On tab 1 it switches the helper's detail
 * section and redraws.
 */
package com.daldevex.sctps.smartidgraphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.smartid.PathDetailFragment;
import com.daldevex.sctps.smartid.datamap.DataMapSmartIDStatusSID;
import com.daldevex.sctps.smartidmodel.SCHSmartIDsModel;
import com.daldevex.sctps.utils.GeneralUtilityMethods;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.Vector;

/**
 * This class is responsible creating MapCustomView object and updating map view.
 */

public class MapCustomView extends View {

	Context mContext = null;
	private Handler mHandler = null;
	private SCHSmartIDsModel mSmarIdModel;
	/**
	 * Holds the last canvas handed to onDraw.
	 */
	private Canvas mCanvas;
	private RelativeLayout mViewContainer;
	private int source;
	private int destination;
	/**
	 * Selects the tap behaviour in showDialog: 0 opens a popover and 1 changes the detail section.
	 * Any other value ignores taps once the model lookup is done.
	 */
	int mTabIndex ;
	/**
	 * Passed to the helper both at construction and on every draw.
	 */
	private int highLightSection;
	SCHSmartIDsMapView mSchSmartMapView;
	PathDetailFragment mPathdetails;
	/**
	 * Refreshed from the container on every draw.
	 */
	int width, height;
	int screenHeight, screenWidth;

	/**
	 * This is <code>MapCustomView</code> constructor method.
	 * 
	 * @param context
	 * @param viewContainer
	 * @param source
	 * @param destination
	 * @param index
	 * @param highLightSection
	 */
	public MapCustomView(Context context, RelativeLayout viewContainer, int source, int destination, int index,
			int highLightSection) {
		super(context);

		mContext = context;
		mViewContainer = viewContainer;
		this.source = source;
		this.destination = destination;
		mTabIndex = index;
		this.highLightSection = highLightSection;
		// The helper is created once per view, with the same highlight section that each updateMap
		// call also receives.
		if (mSchSmartMapView == null) {
			mSchSmartMapView = new SCHSmartIDsMapView(mContext, highLightSection);
		}
	}

	/**
	 * This is <code>MapCustomView</code> constructor method.
	 * 
	 * @param context
	 * @param viewContainer
	 * @param source
	 * @param destination
	 * @param index
	 * @param highLightSection
	 * @param pathdetails
	 */
	public MapCustomView(Context context, RelativeLayout viewContainer, int source, int destination, int index,
			int highLightSection, PathDetailFragment pathdetails) {
		// Same setup as the shorter constructor, but it also keeps the given PathDetailFragment.
		super(context);

		mContext = context;
		mViewContainer = viewContainer;
		this.source = source;
		this.destination = destination;
		mTabIndex = index;
		this.highLightSection = highLightSection;
		if (mSchSmartMapView == null) {
			mSchSmartMapView = new SCHSmartIDsMapView(mContext, highLightSection);
		}
		this.mPathdetails = pathdetails;
	}

	/** This method returns instance of class <code>SCHSmartIDsMapVIew</code>. */
	public SCHSmartIDsMapView getmSchSmartMapView() {
		return mSchSmartMapView;
	}

	// Custom View update method
	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		// The map is sized to the container's bounds, not to this view's own.
		width = mViewContainer.getWidth();
		height = mViewContainer.getHeight();
		WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

		JdsuLog.i("Map View", "Dimentions: Width:" + width + ", Height:" + height);

		if (mSchSmartMapView == null) {
			JdsuLog.i("Map View", "Network map view onbject was unable to create.");
		} else {
			// super.onDraw runs only after the helper has drawn, and only when the helper exists.
			mSchSmartMapView.updateMap(canvas, source, destination, mTabIndex, width, height, mViewContainer,
					highLightSection);
			super.onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only ACTION_DOWN is handled. The base View result decides whether the rest of the
		// gesture arrives, so a non-clickable view gets no later events.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float x = event.getX();
			float y = event.getY();
			showDialog(x, y);
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * This method is responsible to create dialog View.
	 */
	public void showDialog(float x, float y) {
		if (mSchSmartMapView == null) {
			JdsuLog.i("Map View", "View was not initialized !");
			return;
		}
		Vector<SCHSmartIDsMapObject> mapObjects = null;
		mapObjects = mSchSmartMapView.getMapObject();
		if (mapObjects == null) {
			JdsuLog.i("Map View", "Map object was null");
			return;
		}

		SCHSmartIDsMapObject schSmartIDsMapObject = null;
		boolean isClickObjectExist = false;

		// The first node whose rectangle contains the point wins, with edges inclusive. For
		// example, a rect with left 10, right 50, top 20 and bottom 40 matches a tap at (50, 20).
		// A null element ends the whole search with no popup.
		for (int i = 0; i < mapObjects.size(); i++) {
			schSmartIDsMapObject = mapObjects.get(i);
			if (schSmartIDsMapObject == null) {
				return;
			}

			if ((x >= schSmartIDsMapObject.nodeRect.left && x <= schSmartIDsMapObject.nodeRect.right)
					&& (y >= schSmartIDsMapObject.nodeRect.top && y <= schSmartIDsMapObject.nodeRect.bottom)) {
				isClickObjectExist = true;
				break;
			}
		}
		// The flag is needed because schSmartIDsMapObject still holds the last element checked
		// even when nothing was hit.
		if (!isClickObjectExist) {
			JdsuLog.i("Map View", "Operation stop, pop-up is not exist for seletted node!");
			return;
		}

		// This is required Smart Id Model class object:

		mSmarIdModel = InternalSettings.getSmartIdModelObject();
		if (mSmarIdModel == null) {
			JdsuLog.e("Map View", "Operation failed, Smart Id model Object doesn't exist!");
			return;
		}

		// Check node label, could not be null.
		if (schSmartIDsMapObject.nodeLabel == null) {
			JdsuLog.e("Map View", "Operation failed, Smart Id label doesn't exist!");
			return;
		}

		// Looks up the node's status by its label. A null result only stops tab 0, because tab 1
		// never uses it.
		DataMapSmartIDStatusSID dataMapSmartIDStatusSID = mSmarIdModel.smartIDWithLabelString(schSmartIDsMapObject.nodeLabel);
		// SECTIONS, PATH TAB
		if (mTabIndex == 0) {

			if (dataMapSmartIDStatusSID == null) {
				JdsuLog.i("Map View", "Operation Stop, (SID )Smart Id label doesn't exist!");
				return;
			}

			openDialog(dataMapSmartIDStatusSID, schSmartIDsMapObject, x, y);
		}
		// NODE DETAILS TAB
		else if (mTabIndex == 1) {
			// Invalidates only when the index changes, so repeated taps on the same node cause no
			// redraw. The next onDraw draws the new section through the helper.
			if (schSmartIDsMapObject.detailIndex != mSchSmartMapView.getDetailSectIndex()) {
				mSchSmartMapView.setDetailSectIndex(schSmartIDsMapObject.detailIndex);
				invalidate();
			}
		}
	}

	/**
	 * This method is responsible to create dialog instance.
	 */
	private void openDialog(DataMapSmartIDStatusSID dataMapSmartIDStatusSID, final SCHSmartIDsMapObject schSmartIDsMapObject,
			float x, float y) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no parent, so the popover, not a layout parent, decides the content's
		// size.
		View dialogView = inflater.inflate(R.layout.network_map_popover_dialog_layout, null);
		TextView tvNodeLabel = (TextView) dialogView.findViewById(R.id.tvNodeLabel);
		TextView tvIngressValue = (TextView) dialogView.findViewById(R.id.tvIngressValue);
		TextView tvBatteryInfo = (TextView) dialogView.findViewById(R.id.tvBatteryInfo);

		// Check node label, could not be null.
		if (schSmartIDsMapObject.nodeLabel == null) {
			JdsuLog.e("Map View", "Operation failed, Smart Id label doesn't exist!");
			return;
		}

		if (tvNodeLabel == null || tvIngressValue == null || tvBatteryInfo == null) {
			JdsuLog.e("Map View", "Operation failed, Smart Id label view doesn't exist!");
			return;
		}

		tvNodeLabel.setText(schSmartIDsMapObject.nodeLabel);

		// Ingress level is shown with the "0.00" format.
		tvIngressValue.setText(GeneralUtilityMethods.formattedStringNF(dataMapSmartIDStatusSID.ingressLevel, "0.00") + " dB");

		String batteryInfo = "";
		// The combined case is tested first. For example, lowBattery true with outdatedFirmware 2
		// gives "Battery / Firmware". lowBattery false with incompatibleFirmware true gives
		// "Outdated Firmware". With neither condition the text is set to the empty string.
		if (dataMapSmartIDStatusSID.lowBattery && (dataMapSmartIDStatusSID.outdatedFirmware > 0 || dataMapSmartIDStatusSID.incompatibleFirmware)) {
			batteryInfo = "Battery / Firmware";
		} else if (dataMapSmartIDStatusSID.lowBattery) {
			batteryInfo = "Low Battery";
		} else if (dataMapSmartIDStatusSID.outdatedFirmware > 0 || dataMapSmartIDStatusSID.incompatibleFirmware) {
			batteryInfo = "Outdated Firmware";
		}

		tvBatteryInfo.setText(batteryInfo);

		JdsuLog.e("Map View", "Dialog appearing for : " + schSmartIDsMapObject.nodeLabel);

		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		PopoverView popoverView = new PopoverView(mContext, dialogView);
		// The content size is fixed at 200 by 90 whatever the label length.
		popoverView.setContentSizeForViewInPopover(new Point(200, 90));
		// Every delegate callback is empty, so showing and dismissing the popover trigger no
		// further work here.
		popoverView.setDelegate(new PopoverView.PopoverViewDelegate() {

			@Override
			public void popoverViewWillShow(PopoverView view) {
			}

			@Override
			public void popoverViewWillDismiss(PopoverView view) {
			}

			@Override
			public void popoverViewDidShow(PopoverView view) {
			}

			@Override
			public void popoverViewDidDismiss(PopoverView view) {
			}
		});

		// Arrow direction flags (15)
		popoverView.showPopoverFromRectInViewGroup(mViewContainer,
				PopoverView.getFrameForRect(schSmartIDsMapObject.nodeRect, mViewContainer),
				15, true);

	}
}
