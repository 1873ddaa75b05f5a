/*
 * Tablet-only panel that shows the connected device's details. On tablets, onFinishInflate
 * inflates the job_manager layout into this view and stores its text views in static fields.
 * showDevice fills those fields from InternalSettings and makes the panel visible, so it depends
 * on that inflation having run. Tapping the left spacer area clears the battery text and hides the
 * panel.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;

public class TabletEditWindow extends LinearLayout {

	private LinearLayout mDevicePage;
	Resources mResource = null;
	float mDimensions = 0;
	/**
	 * Static fields are shared by every instance, so they point at the views of the most recently
	 * inflated panel.
	 */
	static TextView connectionStatus;
	static TextView deviceNameTextView;
	static TextView deviceModelTextView;
	static TextView deviceBuildTextView;
	static TextView deviceDateTextView;
	static TextView deviceSerialTextView;
	static TextView batteryStrengthTextView;

	static View mBatteryColor = null;
	static View mBatteryCharging = null;
	static ViewGroup.LayoutParams mBatteryView = null;



	public TabletEditWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows both the container and its device page, then copies the service name, model, version,
	 * build date and serial number from InternalSettings.
	 */
	public void showDevice() {
		this.setVisibility(View.VISIBLE);
		mDevicePage.setVisibility(View.VISIBLE);
			
		deviceNameTextView.setText(InternalSettings.mServiceName);
		deviceModelTextView.setText(InternalSettings.mModel);
		deviceBuildTextView.setText(InternalSettings.mVersion);
		deviceDateTextView.setText(InternalSettings.mBuildDate);
		deviceSerialTextView.setText(InternalSettings.mSerialNumber);
	}

	public void invisible() {
		this.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// layout is only loaded on tablets
		if (GuiUtils.isDeviceTypeTablet(this.getContext())) {
			((Activity) this.getContext()).getLayoutInflater().inflate(
					R.layout.job_manager, this);
			
			mDevicePage = (LinearLayout) this.findViewById(R.id.device_page);
			batteryStrengthTextView = (TextView) this.findViewById(R.id.batteryStrengthTextView);
			deviceNameTextView = (TextView) this.findViewById(R.id.deviceNameTextView);
			deviceModelTextView = (TextView) this.findViewById(R.id.deviceModelTextView);
			deviceBuildTextView = (TextView) this.findViewById(R.id.deviceBuildTextView);
			deviceDateTextView = (TextView) this.findViewById(R.id.deviceDateTextView);
			deviceSerialTextView = (TextView) this.findViewById(R.id.deviceSerialTextView);
			LinearLayout LeftSideSpaceLayout = (LinearLayout) this
					.findViewById(R.id.left_space_layout);
			mResource = this.getResources();
			// Converts 380 dp to pixels using the screen density; at a density of 2.0 this stores
			// 760 in mDimensions.
			mDimensions = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 380,
					mResource.getDisplayMetrics());

			// The spacer works as a tap-outside area. INVISIBLE hides the panel but keeps its
			// layout space, and the battery text is cleared on each dismiss.
			LeftSideSpaceLayout.setOnClickListener(new OnClickListener() {
			    	@Override
			      public void onClick(View v) {
			    		// Clear text , when the edit window goes off screen
			    		batteryStrengthTextView.setText(""); 
			    	    TabletEditWindow.this.setVisibility(View.INVISIBLE);			    		
			       }
			    });
		}
	}



	
}
