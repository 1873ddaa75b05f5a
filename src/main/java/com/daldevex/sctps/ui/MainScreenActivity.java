/*
 * Main controller screen that shows image buttons and sends taps to the device interface, VCC
 * Dazzle, the job manager, or a SmartID flow that starts by sending an obtain-lock command. On
 * resume it either reuses an SctpsInitializer kept across a configuration change or, when the VNC
 * port is still -999 and no run is under way, builds one on a background task. It then reopens
 * whichever sub-screen the static openActivityName last recorded. The SmartID path queues command
 * 14 through SchCommunicator under the home-screen caller ID. The reply arrives in
 * onResponseReceived, which saves the returned sid and opens SmartIdsActivity, or shows a "not
 * ready" dialog.
 */
package com.daldevex.sctps.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.daldevex.sctps.InitializeListener;
import com.daldevex.sctps.R;
import com.daldevex.sctps.SctpsInitializer;
import com.daldevex.sctps.communication.SchCommunicator;
import com.daldevex.sctps.network.NetworkStateManager;
import com.daldevex.sctps.schutils.McsCommands;
import com.daldevex.sctps.schutils.SchCallerID;
import com.daldevex.sctps.schutils.SchResponseListener;
import com.daldevex.sctps.schutils.SchResponseParser;
import com.daldevex.sctps.smartid.SmartIDTestActivity;
import com.daldevex.sctps.smartid.SmartIdDynamicUiMainActivity;
import com.daldevex.sctps.smartid.SmartIdTestProgressActivity;
import com.daldevex.sctps.smartid.SmartIdsActivity;
import com.daldevex.sctps.smartid.datamap.DataMapObtainLock;
import com.daldevex.sctps.utils.GuiConstants;
import com.daldevex.sctps.utils.GuiUtils;
import com.daldevex.sctps.utils.InternalSettings;
import com.daldevex.sctps.utils.JdsuLog;

import java.util.Hashtable;
import java.util.Map;

public class MainScreenActivity extends BaseActivity implements
		InitializeListener, SchResponseListener {
	
	/**
	 * Codes stored in openActivityName so that onResume can reopen the last sub-screen;
	 * MAIN_SCREEN_ACTIVITY means no sub-screen was open.
	 */
	public final static int DEVICE_INTERFACE  = 1;
	public final static int VCC_DAZZEL        = 2;
	public final static int JOB_MANAGER	      = 3;
	public final static int SMART_ID_LOCATE_ACTIVITY	= 4;
	public final static int SMART_ID_TEST_ACTIVITY	    = 5;
	public final static int SMART_ID_TEST_PROGRESS_ACTIVITY = 6;
	public final static int SMART_ID_DYNAMIC_UI_ACITIVITY  = 7;
	public final static int MAIN_SCREEN_ACTIVITY  = 8;
	
	private RelativeLayout.LayoutParams mLayoutParams;
	private ImageView mDeviceInterface;
	private ImageView mVCC;
	private ImageView mJobManager;
	private ImageView mSmartId;
	
	/**
	 * Static, so it outlives this activity instance; starts at -1, each launch method sets its own
	 * code, and onResume sets it to MAIN_SCREEN_ACTIVITY when no known code matches.
	 */
	public static int openActivityName = -1; 
	
	/**
	 * Created by initAppAsynchTask on a background thread, also published to
	 * InternalSettings.mSctpsInitializer, and passed across configuration changes through
	 * onRetainNonConfigurationInstance.
	 */
	SctpsInitializer mSctpsInitializer = null;
	
	/**
	 * Static handler created when the class loads; onRestoreInstanceState uses it to delay showing
	 * the "not ready" dialog again.
	 */
	static Handler sHandler = new Handler(); 

	/**
	 * Session id from the last obtain-lock reply that was parsed; the same value is also saved as
	 * "sid" in the default shared preferences.
	 */
	String mSid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before onAttachedToWindow, which uses mJobManager and mSmartId, both assigned
		// inside addActivity.
		addActivity(R.layout.main_screen);
		mActionBar.setTitle("Controller");

		// Registers for replies to commands queued with this caller ID; the matching unregister is
		// in onDestroy.
		SchCommunicator.getInstance().registerListener(this, SchCallerID.SCH_SMART_ID_HOME_SCREEN);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Tablets hide the job manager button and other devices hide the SmartID button, so only
		// one of the two is ever visible.
		if(GuiUtils.isDeviceTypeTablet(this)) {
			mJobManager.setVisibility(View.GONE);
		} else {
			mSmartId.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the activity to base activity container
	 * 
	 * @param resourceLayout
	 */
	private void addActivity(int resourceLayout) {
		// Inflated with a null parent, so the view takes its layout from mLayoutParams below,
		// which centers it in the base container.
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(
				resourceLayout, null);

		mLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Clears any earlier content so the main screen layout is the container's only child.
		mBaseActivityContainer.removeAllViews();
		mBaseActivityContainer.addView(layout, mLayoutParams);

		mDeviceInterface = (ImageView)layout.findViewById(R.id.device_interface_btn);
		mVCC = (ImageView) layout.findViewById(R.id.vcc_btn);
		mSmartId = (ImageView) layout.findViewById(R.id.smart_id_btn);
		mJobManager = (ImageView)layout.findViewById(R.id.job_manager_btn);
		
		mJobManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				launchJobManagerActivity();
			}
		});
				
		mDeviceInterface.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// These three listeners first dismiss an open help window, or else an open device
				// window, and launch only when neither is visible, so a tap that closes a window
				// does nothing more. The job manager listener does no such check.
				if (mHelpWindow.getVisibility() == View.VISIBLE) {
					mHelpWindow.setVisibility(View.INVISIBLE);
				} else if (mDeviceWindow.getVisibility() == View.VISIBLE) {
					mDeviceWindow.setVisibility(View.INVISIBLE);
				} else {
					launchDeviceInterface();
				}
			}
		});
		
		mVCC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mHelpWindow.getVisibility() == View.VISIBLE) {
					mHelpWindow.setVisibility(View.INVISIBLE);
				} else if (mDeviceWindow.getVisibility() == View.VISIBLE) {
					mDeviceWindow.setVisibility(View.INVISIBLE);
				} else {
					launchVCCDazzleActivity();
				}
			}
		});
		
		mSmartId.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mHelpWindow.getVisibility() == View.VISIBLE) {
					mHelpWindow.setVisibility(View.INVISIBLE);
				} else if (mDeviceWindow.getVisibility() == View.VISIBLE) {
					mDeviceWindow.setVisibility(View.INVISIBLE);
				} else {
					sendSmartIdLauchRequest();
				}
			}
		});
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		JdsuLog.i("Sch DazzleTransceiver","Configuration Changed, Storing SctpsInit instance..");
		// Returned so that onResume can take it back through getLastNonConfigurationInstance after
		// rotation instead of starting another initialization; it may be null.
		return mSctpsInitializer;
	}

	@Override
	public void onInitializationCompleted(boolean isSuccess) {
		JdsuLog.i("Application Initializer","----Application Initialization Completed-----");
		// Clears the flag that onResume checks, so a later resume can start initialization again
		// if the VNC port still reads -999.
		InternalSettings.mAppInitializing = false;
		Message messageToParent = Message.obtain();
		Bundle messageData = new Bundle();
		messageToParent.what= GuiConstants.KEY_CONNECTION;

		// Byte sent under "connection state" with what set to KEY_CONNECTION: 1 on success, 0 on
		// failure; for example isSuccess false gives 0.
		byte connectionState=1;
		if(isSuccess)
			connectionState = 1;
		else
			connectionState = 0;
		messageData.putByte("connection state",
				connectionState);
		messageToParent.setData(messageData);
		Handler handler = InternalSettings.getMainScreenHandler();
		// With no main screen handler registered, the result is dropped.
		if (handler != null) {
			handler.sendMessage(messageToParent);
		}

	}

	@Override
	public void onBackPressed() {
		// Closes the initializer before super finishes the activity.
		closeApplication();
		super.onBackPressed();
	}

	/**
	 * Closes the application
	 */
	public void closeApplication(){
		JdsuLog.i("Application Initializer","Closing Application...");
		// The shared instance in InternalSettings is closed first; the local field is used only
		// when the shared one is null. When initAppAsynchTask created it, both refer to the same
		// object.
		if(InternalSettings.mSctpsInitializer != null) {
			InternalSettings.mSctpsInitializer.closeApplication();
			InternalSettings.mSctpsInitializer = null;
		} else if(mSctpsInitializer != null){
			mSctpsInitializer.closeApplication();
			mSctpsInitializer = null;
		}  
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// Marks the controller tab as active, both in the shared setting and in the bottom bar,
		// each time the screen becomes visible.
		InternalSettings.setCurrentTab(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
		mBottomBar.handleMenuSeletion(BottomBar.CONTROLLER_BOTTOM_BAR_TAB);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Zero animation ids turn off the transition animation when this screen comes back.
		overridePendingTransition(0, 0);
		if (!InternalSettings.isUnitOptioned) {
			showUnitNotOptionedDialog();
		}
		
		SctpsInitializer retainedSctpsInit = (SctpsInitializer) getLastNonConfigurationInstance();
		if (retainedSctpsInit != null) {  //Configuration changed, e.g. device rotated
			JdsuLog.i("Sch DazzleTransceiver","Configuration Changed, Retrieving SctpsInit instance..");
			mSctpsInitializer = retainedSctpsInit;
		} else {
			// The flag is set here on the UI thread before the task starts, so a second resume
			// before onInitializationCompleted cannot start another run.
			if(InternalSettings.getVncPort() == -999 && !InternalSettings.mAppInitializing) { 
				JdsuLog.i("Sch DazzleTransceiver","Running SctpsInitializer..");
				InternalSettings.mAppInitializing = true;
				// Creates the network manager only the first time; after that the existing one
				// just refreshes its connectivity status.
				if(InternalSettings.getNetworkStateManager() == null){
					NetworkStateManager netMgr = new NetworkStateManager(getApplicationContext());
					InternalSettings.setNetworkStateManager(netMgr);
				} else {
					InternalSettings.getNetworkStateManager().updateConnectivityStatus();
				}
				initAppAsynchTask task = new initAppAsynchTask();
				task.execute(getApplicationContext());
			}		
		}
		
		// Reopens the recorded sub-screen; any value outside 1 to 7, including the initial -1,
		// falls to the last branch.
		if(openActivityName == DEVICE_INTERFACE)
		{
			launchDeviceInterface();
		}
		else if(openActivityName == VCC_DAZZEL)
		{
			launchVCCDazzleActivity();
		}
		else if(openActivityName == JOB_MANAGER)
		{
			launchJobManagerActivity();
		}
		else if(openActivityName == SMART_ID_LOCATE_ACTIVITY)
		{
			launchSmartIdsActivity();
		}
		else if(openActivityName == SMART_ID_TEST_ACTIVITY)
		{
			launchSmartIdTestActivity();
		}
		else if(openActivityName == SMART_ID_TEST_PROGRESS_ACTIVITY)
		{
			launchSmartIdTestProgressActivity();
		}
		else if(openActivityName == SMART_ID_DYNAMIC_UI_ACITIVITY)
		{
			launchSmartIdDynamicActivity();
		}
		else
			openActivityName = MAIN_SCREEN_ACTIVITY;
	}

	/**
	 * Launching the SmartID dynamic UI activity. 
	 */
	private void launchSmartIdDynamicActivity() {
		
		Intent intent = new Intent();
		intent.setClass(this, SmartIdDynamicUiMainActivity.class);
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target activity to the
		// front instead of stacking a new one; the other launch methods use the same flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		openActivityName = SMART_ID_DYNAMIC_UI_ACITIVITY;  
	}

	/**
	 * Launching the SmartID Test Progress activity. 
	 */
	private void launchSmartIdTestProgressActivity() {
		
		Intent intent = new Intent();
		intent.setClass(this, SmartIdTestProgressActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		openActivityName = SMART_ID_TEST_PROGRESS_ACTIVITY;  
	}

	/**
	 * Launching the SmartID Test activity. 
	 */
	private void launchSmartIdTestActivity() {
		
		Intent intent = new Intent();
		intent.setClass(this, SmartIDTestActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		openActivityName = SMART_ID_TEST_ACTIVITY;  
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		// Stores the raw visibility constants; onRestoreInstanceState reopens a window only when
		// the saved value equals View.VISIBLE.
		outState.putInt("wasDeviceWindowShowing", mDeviceWindow.getVisibility() );
		outState.putInt("wasHelpWindowShowing", mHelpWindow.getVisibility() );
		
		//If a dialog was open, store that dialog title.
		if (GuiUtils.mAlertbox != null && GuiUtils.mAlertbox.isShowing()) {
			// Only the title is stored; onRestoreInstanceState knows just two titles and ignores
			// any other.
			outState.putString("KEY_ALERT_DIALOG_OPEN", GuiUtils.currentDialogTitle);
		}
	}

	/**
	 * This callback will be used to handle the response received for each command 
	 * which was registered with the SchCommunicator class.
	 */
	@Override
	public void onResponseReceived(int aCommandType, String aResponse,
			Object userData) {
	
	}
	
	/**
	 * This callback will be used to handle the response received for each command 
	 * which was registered with the SchCommunicator class.
	 */
	@Override
	public void onResponseReceived(int aCommandType, String aResponse) {
		
		  try{
		try{
			// Parses the plist reply into a map. A parse failure, a missing "result" key or a
			// non-numeric result throws and ends in the catch below, where it is only logged.
			Map<String, NSObject> parsedHashMap = SchResponseParser
					.getHashMap(aResponse);
			NSDictionary dictionary = (NSDictionary) parsedHashMap
					.get("reply");

			int resultCode = Integer.parseInt(parsedHashMap.get("result").toString());

			boolean parseResponse = true;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();

			// Codes 100 to 103 mark the device as not ready, which leads to the dialog below. Code
			// 0 leaves parseResponse true, and so does any other code after it is logged. For
			// example, result 101 shows the dialog, and result 7 is logged and then parsed as a
			// lock reply.
			switch (resultCode) {
			case 100:
				parseResponse = false;
				break;
			case 101:
				parseResponse = false;
				break;
			case 102:
				parseResponse = false;
				break;
			case 103:
				String sid = preferences.getString("sid", null);
				parseResponse = false;
				
				break;
			case 0:
				parseResponse = true;
				break;
			default:
				JdsuLog.e(getClass().getSimpleName(), "Result Code: " + resultCode);
				break;
			}

			// Only command 14, obtain lock, is handled; replies to any other command type are
			// ignored.
			switch (aCommandType) {
			case 14: // obtain lock
				if (parseResponse) {
					DataMapObtainLock data = SchResponseParser.parseResponseObtainLock(aResponse);
					// commit writes the sid synchronously before SmartIdsActivity starts.
					editor.putString("sid", data.sid);
					mSid = data.sid;
					editor.commit();
					launchSmartIdsActivity();
				} else {
				
				// Routed through runOnUiThread so the dialog is shown on the UI thread, whichever
				// thread delivers the reply.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						    GuiUtils.showDialog(MainScreenActivity.this, "SmartClass TPS Not Ready",
							" The SmartClass TPS must be at its main menu before starting remote testing "); 					
					}
				});	
				}
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			JdsuLog.e(exception.getClass().getSimpleName(),
					exception.getMessage());
		}
	
		
		
		  } finally {
                 
	    }

	}

	private void launchSmartIdsActivity() {
		
		Intent intent = new Intent();
		intent.setClass(this, SmartIdsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		openActivityName = SMART_ID_LOCATE_ACTIVITY;  
	}

	/**
	 * This method will queue the command in the SchCommunicator 
	 * command queue. This will be given for processing to the SchCommunicator. 
	 */
	public void queueCommand(final int aMCSCommand) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String uploadCommand = null;
		Hashtable<String, String> params = null;

		// Only command 14 gets a body built; for any other command uploadCommand stays null and is
		// queued as null.
		int callerID = SchCallerID.SCH_SMART_ID_HOME_SCREEN;
		if(aMCSCommand == 14){
			params = getParamForCommandObtainLock();
			uploadCommand = McsCommands.getCommandWithXmlHeaderFooter(aMCSCommand, params);
		}

		SchCommunicator.getInstance().queueCommand(aMCSCommand, uploadCommand, callerID);	
	}

	/**
	 * This method provides parameters for the sch obtain lock command. 
	 */
	public Hashtable<String, String> getParamForCommandObtainLock() {

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// Values at indexes 0 to 3 of InternalSettings.mSecret, sent as strings under keys a to d;
		// the array must hold at least four elements or this throws.
		parameters.put("a", String.valueOf(InternalSettings.mSecret[0]));
		parameters.put("b", String.valueOf(InternalSettings.mSecret[1]));
		parameters.put("c", String.valueOf(InternalSettings.mSecret[2]));
		parameters.put("d", String.valueOf(InternalSettings.mSecret[3]));
		parameters.put("deviceName", "Android");

		return parameters;
	}

	/**
	 * This callback will be used to handle the response timeout case for each command 
	 * which was registered with the SchCommunicator class.
	 */
	@Override
	public void onResponseTimeout(int commandType, String response,
			Object userData) {

	}
	
	/**
	 * This callback will be used to handle the response timeout case for each command 
	 * which was registered with the SchCommunicator class.
	 */
	@Override
	public void onResponseTimeout(int commandType, String aResponse) {
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();	
		// Matches the registration in onCreate, so no more replies reach this instance after it is
		// destroyed.
		SchCommunicator.getInstance().unRegisterListener(this, SchCallerID.SCH_SMART_ID_HOME_SCREEN);
	}
	
	
	/**
	 * Launches device interface activity
	 */
	public void launchDeviceInterface() {

		NetworkStateManager networkMgr = InternalSettings.getNetworkStateManager();
		// Needs a network manager that reports a connection to the SmartClass TPS; otherwise the
		// "No Connection" dialog is shown, and onSaveInstanceState can store its title.
		if(networkMgr != null && networkMgr.isSctpsConnected()) {

			if (mHelpWindow.getVisibility() == View.VISIBLE) {
				mHelpWindow.setVisibility(View.INVISIBLE);
			} else if (mDeviceWindow.getVisibility() == View.VISIBLE) {
				mDeviceWindow.setVisibility(View.INVISIBLE);
			} else {
				Intent intent = new Intent();
				// Tablets get the tablet-specific device interface activity.
				if(GuiUtils.isDeviceTypeTablet(this)) {
					intent.setClass(this, DeviceInterfaceActivityTab.class);
				} else {
					intent.setClass(this,DeviceInterfaceActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// Slides the new screen in from the right; the VCC and job manager launches use
				// the same animation.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				openActivityName = DEVICE_INTERFACE; 
			}

		} else {
			GuiUtils.showDialog(this, "No Connection",
			"You are not connected to a SmartClass TPS. Use the Settings app to connect to a SmartClass TPS.");

		} 
	}
	
	/**
	 * Launches VCC Dazzle activity
	 */
	public void launchVCCDazzleActivity() {
		// Repeats the dismiss check, so when onResume calls this while a window is open, the call
		// only closes that window.
		if (mHelpWindow.getVisibility() == View.VISIBLE) {
			mHelpWindow.setVisibility(View.INVISIBLE);
		} else if (mDeviceWindow.getVisibility() == View.VISIBLE) {
			mDeviceWindow.setVisibility(View.INVISIBLE);
		} else {
			Intent intent = new Intent();
				intent.setClass(this, VCCDazzleActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			openActivityName = VCC_DAZZEL; 	
		}
	}
	
	public void launchJobManagerActivity() {
		
		Intent intent = new Intent();
		intent.setClass(this, ManageJobsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		openActivityName = JOB_MANAGER;  
	}

	/**
	 * Sends the SmartID obtain lock request if connected to the
	 * SmartClass TPS, otherwise shows a "No Connection" dialog.
	 */
	public void sendSmartIdLauchRequest() {

		NetworkStateManager networkMgr = InternalSettings.getNetworkStateManager();
		// Three conditions must all hold: the network manager reports a connection, an MCS port
		// above zero is known, and the main UI connection state is 1.
		byte isConnected = InternalSettings.getConnectionStateOnMainUi();

		if(networkMgr != null && networkMgr.isSctpsConnected() 
				&& InternalSettings.getMcsPort() > 0
				&& isConnected == 1) {
			
			// Unlike the other launchers, closing a window here does not stop the command from
			// being sent.
			if (mHelpWindow.getVisibility() == View.VISIBLE) {
				mHelpWindow.setVisibility(View.INVISIBLE);
			} else if (mDeviceWindow.getVisibility() == View.VISIBLE) {
				mDeviceWindow.setVisibility(View.INVISIBLE);
			} 

			// The reply arrives later through onResponseReceived, which either opens the SmartID
			// screen or shows the not-ready dialog.
			queueCommand(McsCommands.SMART_ID_OBTAIN_LOCK_MCS_COMMAND);	

		} else {

			GuiUtils.showDialog(this, "No Connection", 
			"You are not connected to a SmartClass TPS. Use the Settings app to connect to a SmartClass TPS.");
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {

			int visibility = savedInstanceState.getInt("wasDeviceWindowShowing");
			// Compares with View.VISIBLE because onSaveInstanceState stored the raw visibility
			// value.
			if(visibility == View.VISIBLE )
			{
				mDeviceWindow.showDevice();
			}
			visibility = savedInstanceState.getInt("wasHelpWindowShowing");
			if(visibility == View.VISIBLE )	{
				// Reopens help on whatever page the static HelpWindow.mCurrentWindow still holds.
				mHelpWindow.showHelp(HelpWindow.mCurrentWindow);
			}

			//Restore State of Alert Dialog
			final String dialogKey = savedInstanceState.getString("KEY_ALERT_DIALOG_OPEN");
			// Only the two dialog titles this class shows can be restored; an empty or missing key
			// restores nothing.
			if(!TextUtils.isEmpty(dialogKey)) {	
				if (dialogKey.equals("No Connection")) {
					GuiUtils.showDialog(this, "No Connection",
					"You are not connected to a SmartClass TPS. Use the Settings app to connect to a SmartClass TPS.");
				} else if (dialogKey.equals("SmartClass TPS Not Ready")) {
					//Show the dialog after a short delay so that the Activity
					//is attached back to the window
					sHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							GuiUtils.showDialog(MainScreenActivity.this, "SmartClass TPS Not Ready",
							" The SmartClass TPS must be at its main menu before starting remote testing ");
						}
					}, 250); 
				}
			}
		}
	}

	/**
	 * This class performs Background application related initialization
	 *
	 */
	private class initAppAsynchTask extends AsyncTask<Context, Void, Void> {

		@Override
		protected Void doInBackground(Context... context) {
			
			if (mSctpsInitializer == null) {
				mSctpsInitializer = new SctpsInitializer(getApplicationContext());
				InternalSettings.mSctpsInitializer =   mSctpsInitializer;				 		
			} 

			// Passes this activity as the InitializeListener, so the outcome comes back through
			// onInitializationCompleted.
			mSctpsInitializer.initializeAppliation(MainScreenActivity.this);
			return null;
		}

	}
}
