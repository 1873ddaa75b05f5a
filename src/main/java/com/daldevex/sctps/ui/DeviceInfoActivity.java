/*
 * Shows a full-screen popup with the connected device's name, model, build, date, serial number,
 * connection status and battery level. onCreate inflates the layout into the base container,
 * caches its views and computes the pixel width of a full battery bar. onStart registers
 * mUpdateTextHandler with ScheduledExecutorService and refreshes at once from InternalSettings,
 * and onStop unregisters it. Each KEY_UPDATE_DEVICE_INFO message re-reads the connection state and
 * calls updateInfo, which fills the fields from InternalSettings or blanks them, then sizes,
 * colors and pads the battery bar.
 */
package com.daldevex.sctps.ui;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldevex.sctps.R;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.communication.ScheduledExecutorService;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

public class DeviceInfoActivity extends PopupBaseActivity {

	TextView connectionStatus;
	TextView deviceNameTextView;
	TextView deviceModelTextView;
	TextView deviceBuildTextView;
	TextView deviceDateTextView;
	TextView deviceSerialTextView;
	TextView batteryStrengthTextView;

	Button btnDoneHelp = null;
	View mBatteryColor = null;
	Resources mResources = null;

	/**
	 * Pixel width of a 100% battery bar, set in onCreate from 350dp; updateInfo scales it by the
	 * percentage.
	 */
	float dimensions = 0;
	/**
	 * The battery bar's own layout params, fetched once and then mutated and reapplied on each
	 * update so only the width changes.
	 */
	ViewGroup.LayoutParams mViewBatteryLayoutParams = null;

	private RelativeLayout.LayoutParams mLayoutParams;
	SchCommunicator mSchCommunicator = null;
	View mBatteryCharging = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before the findViewById calls below, because those views exist only in the
		// layout inflated here.
		addActivity(R.layout.device_info);
		mSchCommunicator = SchCommunicator.getInstance();

		batteryStrengthTextView = (TextView) findViewById(R.id.batteryStrengthTextView);
		mBatteryCharging = findViewById(R.id.battery_charging);
		mBatteryColor = findViewById(R.id.battery_indicator);
		connectionStatus = (TextView) findViewById(R.id.connectionStatus);

		deviceNameTextView = (TextView) findViewById(R.id.deviceNameTextView);
		deviceModelTextView = (TextView) findViewById(R.id.deviceModelTextView);
		deviceDateTextView = (TextView) findViewById(R.id.deviceDateTextView);
		deviceSerialTextView = (TextView) findViewById(R.id.deviceSerialTextView);
		deviceBuildTextView = (TextView) findViewById(R.id.deviceBuildTextView);

		mActionBar.setTitle("Device Info");
		mResources = getResources();
		// For example, at a display density of 2.0 this gives 350 * 2.0 = 700 pixels.
		dimensions = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				350, mResources.getDisplayMetrics());
		mViewBatteryLayoutParams = mBatteryColor.getLayoutParams();
		mActionBar.setDoneBtn("Done");
		btnDoneHelp = (Button) findViewById(R.id.popup_action_bar_done_btn);
		btnDoneHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold, R.anim.slide_in_up);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
	}

	@Override
	protected void onStart() {
		super.onStart();
		JdsuLog.i("DeviceInfo", "Register handler to scheduler : "
				+ mUpdateTextHandler);
		// Registering here and unregistering in onStop limits updates to the started period; the
		// direct updateInfo call fills the screen without waiting for the first message.
		ScheduledExecutorService.registerHandler(mUpdateTextHandler);
		updateInfo(InternalSettings.getConnectionStateOnMainUi());
	}

	/**
	 * Clears the container before adding, so the inflated layout becomes its only child and fills
	 * it in both directions.
	 */
	private void addActivity(int resourceLayout) {
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(
				resourceLayout, null);
		mLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(layout, mLayoutParams);
	}

	// connectionState: 1 = good connection, 2 = poor connection, other = not connected
	@TargetApi(16)
	private void updateInfo(byte connectionState) {
		if (SchConstants.mCommunicationErrorFlag
				&& (connectionState == 1 || connectionState == 2)) {
			connectionStatus.setTextColor(android.graphics.Color.RED);
			connectionStatus.setText("Communication Error");
			mBatteryColor.setVisibility(View.VISIBLE);
		} else if (connectionState == 1) {
			mBatteryColor.setVisibility(View.VISIBLE);
			connectionStatus.setTextColor(android.graphics.Color.GREEN);
			connectionStatus.setText("Good Connection");
		} else if (connectionState == 2) {
			mBatteryColor.setVisibility(View.VISIBLE);
			connectionStatus.setTextColor(android.graphics.Color.YELLOW);
			connectionStatus.setText("Poor Connection");
		} else {

			connectionStatus.setTextColor(android.graphics.Color.RED);
			connectionStatus.setText("Not Connected");
			deviceNameTextView.setText("--");
			deviceModelTextView.setText("--");
			deviceBuildTextView.setText("--");
			deviceDateTextView.setText("--");
			deviceDateTextView.setTextColor(android.graphics.Color.GRAY);
			deviceSerialTextView.setText("--");

			mBatteryCharging.setVisibility(View.INVISIBLE);
			batteryStrengthTextView.setText("");
			mBatteryColor.setVisibility(View.GONE);
			return;
		}

		deviceNameTextView.setText(InternalSettings.mServiceName);
		deviceModelTextView.setText(InternalSettings.mModel);
		deviceBuildTextView.setText(InternalSettings.mVersion);
		deviceDateTextView.setText(InternalSettings.mBuildDate);
		deviceDateTextView.setTextColor(android.graphics.Color.WHITE);
		deviceSerialTextView.setText(InternalSettings.mSerialNumber);
		int percentage = InternalSettings.getBatteryPercentage();
		int power = InternalSettings.getExternalPower();
		// A percentage of -1 clears the text only; the bar keeps whatever width, color and
		// visibility it had before.
		if (percentage == -1) {
			batteryStrengthTextView.setText("");
		} else {
			// An external-power value of 1 shows the charging icon and suffix; any other value
			// hides the icon.
			if (power == 1) {
				mBatteryCharging.setVisibility(View.VISIBLE);
				batteryStrengthTextView.setText(percentage + "%" + " (Charging)");
			} else {
				mBatteryCharging.setVisibility(View.GONE);
				batteryStrengthTextView.setText(percentage + "%");
			}

			int intPerCentage = Integer.valueOf(percentage);
			
			// The product is cast to int before integer division by 100, so it truncates: 45% of
			// 700 pixels is 31500 / 100 = 315, and 33% is 23100 / 100 = 231.
			int width = (int) (intPerCentage * (dimensions)) / 100;
			mViewBatteryLayoutParams.width = width;
			JdsuLog.e("UILayer", "Battry indicator width = " + width);
			mBatteryColor.setLayoutParams(mViewBatteryLayoutParams);

			int left = 0;
			int top = 0;
			int right = 0;
			int bottom = 0;

			// padding of the battery image for each charge level
			if (intPerCentage <= 10) { 				// for 10%
				left = 20;
				top = -10;
				right = -2;
				bottom = -5;
			}else if (intPerCentage <= 20) { 			// for 20%
				left = 10;
				top = -2;
				right = -2;
				bottom = -2;
			} else if (intPerCentage <= 30) { 			// for 30%
				left = 3;
				top = 0;
				right = -2;
				bottom = 0;
			} else if (intPerCentage <= 40) { 			// for 40%
				left = 2;
				top = 0;
				right = -2;
				bottom = 0;
			} else if (intPerCentage <= 50) { 			// for 50 %
				left = 1;
				top = 0;
				right = -2;
				bottom = 0;
			} else if (intPerCentage <= 60) { 			// for 60 %
				left = 0;
				top = 0;
				right = -2;
				bottom = 0;
			} else if (intPerCentage <= 70) { 			// for 70 %
				left = -1;
				top = 0;
				right = -2;
				bottom = 0;
			} else if (intPerCentage <= 80) { 			// for 80 %
				left = -1;
				top = 0;
				right = -2;
				bottom = 0;
			} else if (intPerCentage <= 90) { 			// for 90 %
				left = -1;
				top = 0;
				right = -2;
				bottom = 0;
			} else { 									// for 100 %
				left = -2;
				top = 0;
				right = -2;
				bottom = 0;
			}

			// These bounds are strict, unlike the padding ones: 10% is drawn yellow though it took
			// the 10% padding row, 29% is yellow and 30% is green.
			if (intPerCentage < 10 ) {
				JdsuLog.e("UILayer", "Filling battery level with red");
				mBatteryColor.setBackground(getResources().getDrawable(R.drawable.battery_fill_red));
			} else if (intPerCentage<30) {
				JdsuLog.e("UILayer", "Filling battery level with yellow");
				mBatteryColor.setBackground(getResources().getDrawable(R.drawable.battery_fill_yellow));
			} else {
				JdsuLog.e("UILayer", "Filling battery level with green");
				mBatteryColor.setBackground(getResources().getDrawable(R.drawable.battery_fill_green));
			}

			// The padding goes on the layout holding the battery image, not on the bar whose width
			// was set above.
			RelativeLayout batteryImageLayout = (RelativeLayout) findViewById(R.id.batteryImageView);
			batteryImageLayout.setPadding(left, top, right, bottom);
		}
	}

	/**
	 * Created as a field while the activity is constructed, so the no-argument Handler is bound to
	 * that thread's looper and updateInfo runs there.
	 */
	public Handler mUpdateTextHandler = new Handler() {
		@Override
		@TargetApi(16)
		public void handleMessage(Message msg) {
			// 12 = KEY_UPDATE_DEVICE_INFO
			if (msg.what == GuiConstants.KEY_UPDATE_DEVICE_INFO) {
				JdsuLog.i("UILayer", "Event received : "
						+ "KEY_UPDATE_DEVICE_INFO");
				byte connectionState = InternalSettings
						.getConnectionStateOnMainUi();
				updateInfo(connectionState);
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		JdsuLog.i("DeviceInfo", "Unregister handler to scheduler : "
				+ mUpdateTextHandler);
		// Stops the scheduler from posting to this handler once the activity is no longer visible.
		ScheduledExecutorService.unRegisterHandler(mUpdateTextHandler);
	}

}
