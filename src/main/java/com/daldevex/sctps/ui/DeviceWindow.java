/*
 * Shows a device status panel with the connection state, the device identity fields and a battery
 * bar whose width, colour and padding follow the battery percentage. On tablets, onFinishInflate
 * inflates the tablet layout into this view, looks up its child views and makes taps around the
 * device card hide the panel. updateInfo fills the panel. It is called from showDevice, from
 * onFinishInflate, and from a handler and a local broadcast receiver that are registered only
 * while the view is attached. The isInForeground flag is set by showDevice and cleared by
 * invisible, so those two sources only update a panel that is shown.
 */
package com.daldevex.sctps.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.communication.ScheduledExecutorService;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

public class DeviceWindow extends LinearLayout {

	private LinearLayout mDevicePage;
	TextView batteryStrengthTextView;
	TextView connectionStatus;
	TextView deviceNameTextView, deviceModelTextView, deviceBuildTextView,
			deviceDateTextView, deviceSerialTextView;
	View mBatteryColor = null;
	View mBatteryCharging = null;
	Resources mResource = null;
	/**
	 * Pixel width of a full battery bar: 390 dp converted with the display density in
	 * onFinishInflate. It stays 0 until then.
	 */
	float mDimensions = 0;
	/**
	 * Layout params of the battery bar, kept so that updateInfo can change their width and set
	 * them back on the view.
	 */
	ViewGroup.LayoutParams mBatteryView = null;

	/**
	 * True between showDevice and invisible. The handler and the receiver skip updates while it is
	 * false.
	 */
	private boolean isInForeground = false;

	public DeviceWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Method which makes the view visible and update the UI based on connection
	 * status
	 */
	public void showDevice() {
		super.setVisibility(VISIBLE);
		mDevicePage.setVisibility(VISIBLE);
		isInForeground = true;
		updateInfo(InternalSettings.getConnectionStateOnMainUi());
	}

	/**
	 * Method which hides the view and stops updating the UI
	 */
	public void invisible() {
		super.setVisibility(INVISIBLE);
		isInForeground = false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout is inflated, and the child views are looked up and wired, only when the
		// device is a tablet.
		if (GuiUtils.isDeviceTypeTablet(getContext())) {
			((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.device_layout_tablet, this);

			mDevicePage = (LinearLayout) findViewById(R.id.device_page);
			final LinearLayout LeftSideSpaceLayout = (LinearLayout) findViewById(R.id.left_space_layout);
			final RelativeLayout DeviceSpaceLayout = (RelativeLayout) findViewById(R.id.main_device_layout);

			batteryStrengthTextView = (TextView) findViewById(R.id.batteryStrengthTextView);
			mBatteryColor = findViewById(R.id.battery_indicator);
			mBatteryCharging = findViewById(R.id.battery_charging);
			connectionStatus = (TextView) findViewById(R.id.connectionStatus);
			deviceNameTextView = (TextView) findViewById(R.id.deviceNameTextView);
			deviceModelTextView = (TextView) findViewById(R.id.deviceModelTextView);
			deviceDateTextView = (TextView) findViewById(R.id.deviceDateTextView);
			deviceSerialTextView = (TextView) findViewById(R.id.deviceSerialTextView);
			deviceBuildTextView = (TextView) findViewById(R.id.deviceBuildTextView);
			mResource = getResources();
			// At a density of 2.0 the 390 dp bar becomes 780 px.
			mDimensions = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 390,
					mResource.getDisplayMetrics());

			mBatteryView = mBatteryColor.getLayoutParams();

			//code to support click outside popup window to dismiss device window
			LeftSideSpaceLayout.setOnClickListener(new OnClickListener()
			{

				public void onClick(View arg0)
				{
					// A tap on the area outside the device card clears the battery text and hides
					// the whole panel.
					batteryStrengthTextView.setText("");
					setVisibility(INVISIBLE); 

				}
			});

			// The same dismiss action is attached to the main device layout.
			DeviceSpaceLayout.setOnClickListener(new OnClickListener()
			{

				public void onClick(View arg0)
				{
					batteryStrengthTextView.setText("");
					setVisibility(INVISIBLE);

				}
			});
			// Fills the panel once at inflation from the stored connection state, before any
			// update message arrives.
			updateInfo(InternalSettings.getConnectionStateOnMainUi());
		}
	}

	/**
	 * Method which populates the device details and the battery indicator
	 * based on the connection state
	 * 
	 * @param connectionState
	 *            byte which is current connection state
	 */
	private void updateInfo(byte connectionState) {
		// The communication error flag only replaces the status text for states 1 and 2. The
		// device fields and the battery bar below are still filled.
		if (SchConstants.mCommunicationErrorFlag
				&& (connectionState == 1 || connectionState == 2)) {
			connectionStatus.setTextColor(Color.RED);
			connectionStatus.setText("Communication Error");
			mBatteryColor.setVisibility(VISIBLE);
		} else {
			if (connectionState == 1) {
				connectionStatus.setTextColor(Color.GREEN);
				connectionStatus.setText("Good Connection");
				mBatteryColor.setVisibility(VISIBLE);
			} else if (connectionState == 2) {
				connectionStatus.setTextColor(Color.YELLOW);
				connectionStatus.setText("Poor Connection");
				mBatteryColor.setVisibility(VISIBLE);
			} else {
				// Any state other than 1 or 2 counts as not connected. Each field is reset to a
				// dash, the bar is removed with GONE, and the method returns before the battery
				// logic.
				connectionStatus.setTextColor(Color.RED);
				connectionStatus.setText("Not Connected");
				deviceNameTextView.setText("--");
				deviceModelTextView.setText("--");
				deviceBuildTextView.setText("--");
				deviceDateTextView.setText("--");
				deviceDateTextView.setTextColor(Color.GRAY);
				deviceSerialTextView.setText("--");
				mBatteryCharging.setVisibility(INVISIBLE);
				batteryStrengthTextView.setText("");
				mBatteryColor.setVisibility(GONE);
				return;
			}
		}
		deviceNameTextView.setText(InternalSettings.mServiceName);
		deviceModelTextView.setText(InternalSettings.mModel);
		deviceBuildTextView.setText(InternalSettings.mVersion);
		deviceDateTextView.setText(InternalSettings.mBuildDate);
		deviceDateTextView.setTextColor(Color.WHITE);
		deviceSerialTextView.setText(InternalSettings.mSerialNumber);

		//getting the battery percentage from the static variables
		int percentage = InternalSettings.getBatteryPercentage();
		int power = InternalSettings.getExternalPower();
		//based on the percentage value setting the views
		if (percentage == -1) {
			// A percentage of -1 means there is no reading. Only the text is cleared, and the bar,
			// the charging icon and the colour keep their last state.
			batteryStrengthTextView.setText("");
		} else {
			// An external power value of 1 shows the charging icon and text such as "80%
			// (charging)". Any other value hides the icon and shows only "80%".
			if (power == 1) {
				mBatteryCharging.setVisibility(VISIBLE);
				batteryStrengthTextView.setText(percentage + "%" + " "
						+ "(charging)");
			} else {
				mBatteryCharging.setVisibility(GONE);
				batteryStrengthTextView.setText(percentage + "%");
			}
			int intPerCentage = Integer.valueOf(percentage);
			// The bar scales linearly with the percentage. For 45% with mDimensions of 780,
			// (int)(45*780) = 35100, and dividing by 100 gives 351 px.
			int width = (int) (intPerCentage * mDimensions) / 100;
			mBatteryView.width = width;
			mBatteryColor.setVisibility(VISIBLE);
			mBatteryColor.setLayoutParams(mBatteryView);

			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;
			// The padding of the battery image container is chosen by ten-point band of the
			// percentage. For 35, the <=40 branch gives left 5, top 0 and bottom 0, with right set
			// to the WRAP_CONTENT constant.
			if(intPerCentage <= 10) {
				left = 10;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else if(intPerCentage <= 20) {
				left = 10;
	
				top = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else if(intPerCentage <= 30) {
				left = 3;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else if(intPerCentage <= 40) {
				left = 5;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else if(intPerCentage <= 50) {
				left = 1;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else if(intPerCentage <= 60) {
				left = 0;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else if(intPerCentage <= 70) {
				left = -1;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else if(intPerCentage <= 80) {
				left = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else if(intPerCentage <= 90) {
				left = -1;
	
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} else {
				left = RelativeLayout.LayoutParams.WRAP_CONTENT;
				
				top = 0;
		
				right = RelativeLayout.LayoutParams.WRAP_CONTENT;

				bottom = 0;
			} 

			// The colour bands use strict bounds, unlike the padding bands: 9 is red, 10 to 29
			// yellow, and 30 and up green.
			if (intPerCentage < 10) {
				setBackground_custom(getResources().getDrawable(R.drawable.battery_fill_red));
			} else if(intPerCentage < 30) {
				setBackground_custom(getResources().getDrawable(R.drawable.battery_fill_yellow));
			} else {
				setBackground_custom(getResources().getDrawable(R.drawable.battery_fill_green));
			}
			
			// The padding chosen above is applied only after the bar width and colour have been
			// set.
			RelativeLayout v = (RelativeLayout) findViewById(R.id.batteryImageView);
			v.setPadding(left, top, right, bottom);
		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	void setBackground_custom(Drawable draw) {
		
		// setBackground exists only from API 16, so older versions fall back to the deprecated
		// setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			mBatteryColor.setBackgroundDrawable(draw);
		} else {
			mBatteryColor.setBackground(draw);
		}
	}

	//Handler will receive message from service
	public Handler mUpdateTextHandler = new Handler() {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void handleMessage(Message msg) {
			// Messages that arrive while the panel is hidden are dropped. showDevice refreshes
			// from the stored state when the panel is shown again.
			if (isInForeground) {
				byte connectionState = InternalSettings
						.getConnectionStateOnMainUi();
				// For a connection message, the byte stored under "connection state" in its bundle
				// replaces the stored state. The log line before it prints the stored value.
				if(msg.what == GuiConstants.KEY_CONNECTION)
				{
				    JdsuLog.i("UILayer", "connection state : "+ connectionState);
				    Bundle bundle = msg.getData();
				    if(bundle != null)
				    {
				        connectionState = bundle.getByte("connection state");
				    }
				}
				updateInfo(connectionState);
			}
		}
	};

	//Receiver for broadcast event
	private BroadcastReceiver mLocalBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries no data, so the panel is refreshed from the stored connection
			// state.
			if (isInForeground) {
				byte connectionState = InternalSettings
						.getConnectionStateOnMainUi();
				updateInfo(connectionState);
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		JdsuLog.i("DeviceWindow", "onAttachedToWindow");
		JdsuLog.i("DeviceWindow", "Register handler : "
				+ mUpdateTextHandler);
		// Registering here and unregistering in onDetachedFromWindow limits both update sources to
		// the time the view is attached.
		ScheduledExecutorService.registerHandler(mUpdateTextHandler);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				mLocalBroadcast, new IntentFilter("broadcastevent"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		JdsuLog.i("DeviceWindow", "onDetachedFromWindow");
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				mLocalBroadcast);
		JdsuLog.i("DeviceWindow", "Unregister handler : "
				+ mUpdateTextHandler);
		ScheduledExecutorService.unRegisterHandler(mUpdateTextHandler);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change, the weight is read again from resources so that the value
		// for the new configuration is applied. This is done only for the tablet layout.
		if (GuiUtils.isDeviceTypeTablet(getContext())) {
			LinearLayout llDeviceWindow = (LinearLayout) findViewById(R.id.actual_device_layout);
			LayoutParams llDevWndowParam = (LayoutParams) llDeviceWindow
					.getLayoutParams();
			llDevWndowParam.weight = getResources().getInteger(R.integer.help_layout_weight);
			llDeviceWindow.setLayoutParams(llDevWndowParam);
			
		}
	}
}
