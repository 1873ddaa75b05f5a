/*
 * onCreate records the screen size in static fields, inflates base_screen and looks up its bars,
 * panels and icons for subclasses to use. onResume installs this activity's handler in
 * InternalSettings, so connection messages go to the screen resumed last, and redraws the icons
 * from the stored state. The option receiver stays registered from onCreate to onDestroy, so a
 * screen in the background still gets the dialog.
 */
package com.daldevex.sctps.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldevex.sctps.R;
import com.daldevex.sctps.schutils.SchConstants;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;

/**
 * Base of the app's full screens: the action bar, the screen container, the bottom bar and the
 * help and device panels of base_screen, and the connection icons of the action bar.
 */
public class BaseActivity extends Activity {

	/** Screen size in pixels, set before any screen loads Constants. */
	public static int WIDTH_SCREEN;
	/**
	 * Both sizes are overwritten by every screen's onCreate, so they hold the metrics of the
	 * screen created last.
	 */
	public static int HEIGHT_SCREEN;

	/**
	 * Each local broadcast with this action shows the not-optioned dialog. No extras are read.
	 */
	public static final String ACTION_UNIT_OPTION_STATUS = "com.daldevex.sctps.ACTION_UNIT_OPTION_STATUS";

	protected JDSUActionBar mActionBar;
	protected BottomBar mBottomBar;
	protected HelpWindow mHelpWindow;
	protected DeviceWindow mDeviceWindow;
	protected RelativeLayout mBaseActivityContainer;
	protected LayoutInflater mLayoutInflater;
	protected ImageView mActionDevice;
	protected ImageView mWifiImage;
	protected ImageView mLagImage;
	protected ImageView mActionKeyboard;
	/**
	 * Both drawables are loaded once in onCreate and reused by every redraw.
	 */
	protected Drawable mDrawableConnected;
	protected Drawable mDrawableDisconnected;
	protected boolean isXlargeDevice;

	/** Takes message 1011 ("connection state") for whichever screen is in front. */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GuiConstants.KEY_CONNECTION) {
				// A missing key gives 0, which shows as not connected.
				byte state = msg.getData().getByte("connection state");
				// The state is stored again, so the next onResume redraws the same state.
				InternalSettings.setConnectionStateOnMainUi(state);
				showConnectionState(state);
			}
		}
	};

	private final BroadcastReceiver mOptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnitNotOptionedDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		WIDTH_SCREEN = metrics.widthPixels;
		HEIGHT_SCREEN = metrics.heightPixels;
		isXlargeDevice = GuiUtils.isDeviceTypeTablet(this);

		setContentView(R.layout.base_screen);
		mLayoutInflater = getLayoutInflater();
		mActionBar = (JDSUActionBar) findViewById(R.id.jdsu_action_bar);
		mActionBar.setActivity(this);
		mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);
		mHelpWindow = (HelpWindow) findViewById(R.id.help_window);
		mDeviceWindow = (DeviceWindow) findViewById(R.id.device_window);
		mBaseActivityContainer = (RelativeLayout) findViewById(R.id.activity_container);
		mActionDevice = (ImageView) findViewById(R.id.action_bar_device);
		mWifiImage = (ImageView) findViewById(R.id.action_bar_wifi);
		mLagImage = (ImageView) findViewById(R.id.action_bar_lagging);
		mActionKeyboard = (ImageView) findViewById(R.id.action_bar_keyboard);
		mDrawableConnected = getResources().getDrawable(R.drawable.schgreen);
		mDrawableDisconnected = getResources().getDrawable(R.drawable.sch_gray);

		// Registered for the activity's whole life, not only while it is resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(mOptionReceiver,
				new IntentFilter(ACTION_UNIT_OPTION_STATUS));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so the screen in front receives connection messages.
		InternalSettings.setBaseActivityHandler(mHandler);
		// Redrawn because the state may have changed while this screen was paused.
		showConnectionState(InternalSettings.getConnectionStateOnMainUi());
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mOptionReceiver);
		super.onDestroy();
	}

	/**
	 * 0 not connected, 1 connected over Wi-Fi, 2 connected but lagging; while connected, a
	 * communication error keeps the light red icon (the SmartID screens set it before resuming).
	 */
	private void showConnectionState(byte state) {
		// Skipped when the layout gave no device icon.
		if (mActionDevice == null) {
			return;
		}
		// The error flag only matters while connected. In state 0 the gray icon shows even after
		// an error.
		if (state != 0 && SchConstants.mCommunicationErrorFlag) {
			setCommunicationErrorIcon();
		} else {
			mActionDevice.setImageDrawable(state == 0 ? mDrawableDisconnected : mDrawableConnected);
		}
		if (mWifiImage != null) {
			// The Wi-Fi icon shows only in state 1 and the lag icon only in state 2. State 0 hides
			// both.
			mWifiImage.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		}
		if (mLagImage != null) {
			mLagImage.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the light red device icon after a communication error. */
	protected void setCommunicationErrorIcon() {
		mActionDevice.setImageResource(R.drawable.sch_error);
	}

	protected void makeSoftKeyInvisible() {
		// With no focused view the keyboard is left as it is.
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	protected void showUnitNotOptionedDialog() {
		GuiUtils.showDialog(this, "Unit Not Optioned",
				"This unit is not optioned for remote control.");
	}
}
